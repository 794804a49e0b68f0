package com.calsatec.notification.search.cloudsearch;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.notification.adapter.TmailSearchAdapter;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.notification.contract.TmailCloudsSearchContract;
import com.calsatec.notification.presenter.TmailCloudsSearchPresenter;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * “查看更多聊天记录”：按关键字 key 分页列出聊天记录（参数同本地搜索页：a_my_temail、a_talker_temail），
 * 滑到底时取下一页，直到某页不满一页。点一条打开聊天并定位到该消息。
 */
public class TmailCloudsSearchFragment extends BaseTitleFragment implements TmailCloudsSearchContract.View, Promise {

    private TmailCloudsSearchContract.Presenter mPresenter;
    private TmailSearchAdapter mAdapter;
    private RecyclerView mListView;
    private TextView mEmptyView;
    private final List<TmailSearchBean> mResult = new ArrayList<>();
    private String mKey = "";
    private int mLoadedPage = 0;
    private boolean mLoading = false;
    private boolean mHasMore = true;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, getString(R.string.search_result), this);
    }

    @Override
    public View onCreateContentView() {
        Bundle args = getArguments();
        String myTemail = null;
        String talker = null;
        if (args != null) {
            mKey = args.getString(TmailCloudsSearchAction.Keys.KEY, "");
            myTemail = args.getString("a_my_temail");
            talker = args.getString("a_talker_temail");
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notice_fragment_list, null);
        mListView = (RecyclerView) view.findViewById(R.id.notice_list_recycler);
        mEmptyView = (TextView) view.findViewById(R.id.notice_list_empty);
        mEmptyView.setText(R.string.notice_search_empty);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(layoutManager);
        mAdapter = new TmailSearchAdapter(getActivity());
        mAdapter.setSearchListener(new TmailSearchAdapter.OnSearchItemListener() {
            @Override
            public void onItemListener(TmailSearchBean bean) {
                if (mPresenter != null) {
                    mPresenter.onItemClick(bean);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    loadNextPage();
                }
            }
        });
        ActionDispatcher.getInstance().bind(TmailCloudsSearchAction.class, TmailCloudsSearchViewState.class, this);
        mPresenter = new TmailCloudsSearchPresenter(this, myTemail, talker);
        loadNextPage();
        return view;
    }

    void loadNextPage() {
        if (mLoading || !mHasMore || mPresenter == null) {
            return;
        }
        mLoading = true;
        mPresenter.gotoSearch(mKey, mLoadedPage + 1);
    }

    @ActionResolve(TmailCloudsSearchAction.GROUP_CHAT_SEARCH_ACTION)
    public void onSearchResult(LightBundle bundle) {
        int pageNum = bundle.getInt(TmailCloudsSearchAction.Keys.pageNum, 1);
        if (mListView == null || pageNum != mLoadedPage + 1) {
            return;
        }
        mLoading = false;
        mLoadedPage = pageNum;
        List<TmailSearchBean> page = bundle.getValue(TmailCloudsSearchAction.Keys.S_SEARCH_RESULT_LIST);
        int size = page == null ? 0 : page.size();
        mHasMore = size >= TmailCloudsSearchViewState.DEFAULT_PAGE_SIZE;
        if (size > 0) {
            // 每页都各自标了 first，接在后面的页不再显示组标题
            if (!mResult.isEmpty()) {
                page.get(0).setFirst(false);
            }
            mResult.addAll(page);
        }
        if (mResult.isEmpty()) {
            showEmpty();
        } else {
            mEmptyView.setVisibility(View.GONE);
            mAdapter.refreshData(mResult, mKey);
        }
    }

    @Override
    public void showEmpty() {
        mAdapter.clearDate();
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(TmailCloudsSearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void resolve(String action, LightBundle args) {
    }

    @Override
    public void reject(String action, int code, String message) {
    }

    @Override
    public void onDestroyView() {
        ActionDispatcher.getInstance().unBind(TmailCloudsSearchAction.class, this);
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        mListView = null;
        super.onDestroyView();
    }
}
