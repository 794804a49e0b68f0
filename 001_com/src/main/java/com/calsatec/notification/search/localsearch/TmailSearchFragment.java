package com.calsatec.notification.search.localsearch;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.notification.adapter.TmailSearchAdapter;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.notification.contract.TmailSearchContract;
import com.calsatec.notification.presenter.TmailSearchPresenter;
import com.calsatec.common.view.AfterTextChangedWatcher;
import com.syvero.toon.view.navigationBar.NavigationBuilder;

import java.util.List;

/**
 * 本地搜索页。参数（见 TmailSearchPresenter.initBundle）：a_search_type 1000 会话页搜索、1001 单聊、
 * 1002 群聊，及 a_my_temail、a_talker_temail、a_session_id、a_session_flag。输入即搜，只显示
 * 与当前输入相同的关键字的结果；除群聊外可“查看更多聊天记录”（云端搜索页）。
 */
public class TmailSearchFragment extends BaseTitleFragment implements TmailSearchContract.View, Promise {

    private TmailSearchContract.Presenter mPresenter;
    private TmailSearchAdapter mAdapter;
    private EditText mInput;
    private TextView mEmptyView;
    private TextView mMoreView;
    private RecyclerView mResultView;
    private boolean mMoreAllowed = true;
    private String mKeyword = "";

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return builder;
    }

    @Override
    public View onCreateContentView() {
        setHeaderVisibility(View.GONE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notice_fragment_tmail_search, null);
        mInput = (EditText) view.findViewById(R.id.notice_search_input);
        mEmptyView = (TextView) view.findViewById(R.id.notice_search_empty);
        mMoreView = (TextView) view.findViewById(R.id.notice_search_more);
        mResultView = (RecyclerView) view.findViewById(R.id.notice_search_result);
        IMSkinUtils.setEditTextColor(mInput, "text_main_color", "text_placeholder_color");
        mResultView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TmailSearchAdapter(getActivity());
        mAdapter.setSearchListener(new TmailSearchAdapter.OnSearchItemListener() {
            @Override
            public void onItemListener(TmailSearchBean bean) {
                if (mPresenter != null) {
                    mPresenter.onItemClick(bean);
                }
            }
        });
        mResultView.setAdapter(mAdapter);
        view.findViewById(R.id.notice_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyBoard();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null && !TextUtils.isEmpty(mKeyword)) {
                    mPresenter.gotoCloudsSearch(mKeyword);
                }
            }
        });
        mInput.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    dismissKeyBoard();
                    return true;
                }
                return false;
            }
        });
        ActionDispatcher.getInstance().bind(TmailSearchAction.class, TmailSearchViewState.class, this);
        mPresenter = new TmailSearchPresenter(this);
        mPresenter.initBundle(getArguments());
        return view;
    }

    /**
     * 关键字变了：空时清空结果，否则交给 presenter 按搜索类型搜索。
     */
    void search(String text) {
        mKeyword = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(mKeyword)) {
            mAdapter.clearDate();
            mEmptyView.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            return;
        }
        if (mPresenter != null) {
            mPresenter.gotoSearch(mKeyword);
        }
    }

    /**
     * 三种搜索的结果：只显示当前关键字的结果，输入已经变了时，旧关键字的结果丢弃。
     */
    @Override
    public void resolve(String action, LightBundle bundle) {
        String query = bundle.getString(TmailSearchAction.Keys.QUERY, "");
        if (mResultView == null || !TextUtils.equals(query, mKeyword)) {
            return;
        }
        List<TmailSearchBean> result = bundle.getValue(TmailSearchAction.Keys.S_SEARCH_RESULT_LIST);
        if (result == null || result.isEmpty()) {
            showEmpty();
        } else {
            refreshSearchResult(result, query);
        }
    }

    @Override
    public void dismissKeyBoard() {
        if (getActivity() != null && mInput != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void showEmpty() {
        mAdapter.clearDate();
        mEmptyView.setVisibility(View.VISIBLE);
        mMoreView.setVisibility(mMoreAllowed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshSearchResult(List<TmailSearchBean> result, String keyword) {
        mEmptyView.setVisibility(View.GONE);
        mAdapter.refreshData(result, keyword);
        mMoreView.setVisibility(mMoreAllowed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideMoreResult(boolean isHide) {
        mMoreAllowed = !isHide;
        if (isHide && mMoreView != null) {
            mMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(TmailSearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void reject(String action, int code, String message) {
    }

    @Override
    public void onDestroyView() {
        ActionDispatcher.getInstance().unBind(TmailSearchAction.class, this);
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        mResultView = null;
        super.onDestroyView();
    }
}
