/*
 * Keeps its own copy of the receiver list and one display flag, and replaceList replaces both
 * together. Every row is bound through FeedContactRow with no avatar URL and no highlighting.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calsatec.chat.bean.CreateChatReceiverBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建聊天时输入收件人的匹配结果：每行昵称与地址（isShowNickname 为 false 或没有昵称时标题用地址），
 * 点一行回调 {@link OnSearchItemClickListener}，带上这位收件人与当时的 isShowNickname。
 */
public class ChatCreateSingleSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<CreateChatReceiverBean> mList = new ArrayList<>();
    private boolean mIsShowNickname;
    private OnSearchItemClickListener mListener;

    public interface OnSearchItemClickListener {
        void onClick(CreateChatReceiverBean itemBean, boolean isShowNickname);
    }

    /**
     * The context is not kept; rows take theirs from the parent view.
     */
    public ChatCreateSingleSearchResultAdapter(Context context, boolean isShowNickname) {
        mIsShowNickname = isShowNickname;
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        mListener = listener;
    }

    public void replaceList(List<CreateChatReceiverBean> list, boolean isShowNickname) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // The flag is swapped together with the list, so every row rebound by the notify below
        // uses the new mode.
        mIsShowNickname = isShowNickname;
        notifyDataSetChanged();
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return FeedContactRow.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CreateChatReceiverBean bean = mList.get(position);
        // Example: with the flag on, nickname Ann and address a@b give the title Ann. With the
        // flag off, or with an empty nickname, the title is a@b.
        String title = mIsShowNickname && !TextUtils.isEmpty(bean.getNickName()) ? bean.getNickName() : bean.getTmailId();
        // When the title already is the address, the subtitle is left empty, and FeedContactRow
        // hides an empty subtitle. So the address is never shown twice.
        String sub = TextUtils.equals(title, bean.getTmailId()) ? "" : bean.getTmailId();
        FeedContactRow row = (FeedContactRow) holder;
        // The divider appears on every row except the last.
        row.bind(title, sub, null, 4, bean.getTmailId(), null, position < mList.size() - 1);
        // Captured at bind time, so the click reports the mode this row was drawn with.
        final boolean showNickname = mIsShowNickname;
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(bean, showNickname);
                }
            }
        });
    }
}
