/*
 * Shows the public-account list in a RecyclerView backed by mData, and loads it again on every
 * onResume. loadAppNo runs TNPChatService.queryAppNo on an IO thread and delivers the result on
 * the main thread. There showAppNo replaces mData, refreshes the adapter and toggles the empty
 * text, and a failure shows as an empty list. onDestroyView cancels the pending query and drops
 * the list view, so no result reaches the views of a destroyed layout.
 */
package com.calsatec.notification.view;

import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.utils.TNPChatService;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.common.base.bean.TmailMetaBean;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.bean.TNPAppNo;
import com.calsatec.notification.bean.TNPAppNoList;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 全部公众号：从业务接口（TNPChatService.queryAppNo）取公众号列表，已关注的标出；
 * 点一行打开其详情（MessageModel.openAppNoDetail）。每次回到本页重新读取，以显示最新的关注状态。
 */
public class ChatAppNoFragment extends BaseTitleFragment {

    /**
     * Passed as the last argument of the single queryAppNo call. No further request follows, so
     * the list holds only what that one call returns.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Backing list of the adapter. showAppNo clears and refills it in place and the field is
     * final, so the adapter always reads this same list.
     */
    private final List<TNPAppNo> mData = new ArrayList<>();
    private RecyclerView mListView;
    private TextView mEmptyView;
    /**
     * The query in flight, kept so that a reload or onDestroyView can cancel it.
     */
    private Subscription mSubscription;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, getString(R.string.notice_app_no_title), this);
    }

    @Override
    public View onCreateContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notice_fragment_list, null);
        mListView = (RecyclerView) view.findViewById(R.id.notice_list_recycler);
        mEmptyView = (TextView) view.findViewById(R.id.notice_list_empty);
        mEmptyView.setText(R.string.notice_app_no_empty);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setAdapter(new AppNoAdapter());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first view creation, so this single call covers the
        // initial load as well as each return to the page.
        loadAppNo();
    }

    private void loadAppNo() {
        // Cancel the previous request first, so a slower earlier response cannot overwrite the
        // list after a newer request has gone out.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = TNPChatService.queryAppNo(0, "", 1, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<TmailMetaBean, TNPAppNoList>>() {
                    @Override
                    public void call(Pair<TmailMetaBean, TNPAppNoList> result) {
                        // A null pair or a null second element is treated the same as an empty
                        // result.
                        TNPAppNoList list = result == null ? null : result.second;
                        showAppNo(list == null ? null : list.getList());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error clears the list and shows the empty text rather than keeping
                        // stale rows.
                        showAppNo(null);
                    }
                });
    }

    /**
     * Replaces the content. Null and an empty list both end with no rows and the empty view
     * visible, e.g. 0 items gives VISIBLE and 3 items gives GONE.
     */
    void showAppNo(List<TNPAppNo> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        // mData is updated even without a view, so an adapter created later reads the latest data.
        if (mListView == null) {
            return;
        }
        mListView.getAdapter().notifyDataSetChanged();
        mEmptyView.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        // Nulled so that showAppNo stops touching the views of a destroyed layout.
        mListView = null;
        super.onDestroyView();
    }

    private class AppNoAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notice_item_app_no, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // The item is captured as final so the click listener opens the same item this row was
            // bound with.
            final TNPAppNo appNo = mData.get(position);
            TextView name = holder.getViewHolder().get(R.id.notice_app_no_name);
            TextView desc = holder.getViewHolder().get(R.id.notice_app_no_desc);
            TextView state = holder.getViewHolder().get(R.id.notice_app_no_state);
            ImageView avatar = holder.getViewHolder().get(R.id.notice_app_no_avatar);
            name.setText(appNo.getName());
            desc.setText(appNo.getDesc());
            state.setText(R.string.notice_app_no_subscribed);
            // The label text is set on every bind and only its visibility follows isSubscribed, so
            // a recycled row never keeps a stale badge.
            state.setVisibility(appNo.isSubscribed() ? View.VISIBLE : View.GONE);
            MessageModel.getInstance().showAvatar(appNo.getAvatar(), 3, appNo.getTmail(), avatar);
            // Set again on each bind because holders are recycled across positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageModel.getInstance().openAppNoDetail(getActivity(), appNo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
