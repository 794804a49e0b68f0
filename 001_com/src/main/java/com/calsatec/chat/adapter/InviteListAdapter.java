/*
 * Keeps its own copy of the inviting members, set by setDataList, and binds each one through
 * FeedContactRow.bindMember without search highlighting.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calsatec.chat.bean.TNPGroupChatMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 群里"邀请中"的成员列表：每行头像、昵称（没有时用标题）与地址，点一行回调 {@link InviteListener}。
 */
public class InviteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<TNPGroupChatMember> mList = new ArrayList<>();
    private InviteListener mListener;

    public interface InviteListener {
        void inviteOnClickListener(TNPGroupChatMember bean);
    }

    /**
     * 行视图按列表自己的 context 建出，context 参数不再另存
     */
    public InviteListAdapter(Context context) {
        super();
    }

    public void setOnclicklistener(InviteListener listener) {
        mListener = listener;
    }

    public void setDataList(List<TNPGroupChatMember> list) {
        mList.clear();
        // A null list leaves the adapter empty. Otherwise the entries are copied, so later changes
        // to the caller's list do not show until the next call.
        if (list != null) {
            mList.addAll(list);
        }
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
        final TNPGroupChatMember member = mList.get(position);
        FeedContactRow row = (FeedContactRow) holder;
        // The divider appears on all rows but the last.
        row.bindMember(member, null, position < mList.size() - 1);
        // The member is captured at bind time; rebinding after setDataList installs a new listener
        // with the new member.
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.inviteOnClickListener(member);
                }
            }
        });
    }
}
