/*
 * Binds TNPGroupChatMember entries from dataList into FeedContactRow rows with mSearchKey
 * highlighted; entries of other types are not bound.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calsatec.chat.bean.TNPGroupChatMember;

/**
 * 群成员的本地搜索结果：每行头像、群昵称（没有时用成员标题）与地址，搜索词高亮；
 * 点击与长按交给 ClickCallBack。
 */
public class ChatGroupMemberSearchAdapter extends ABaseSearchAdapter {

    public ChatGroupMemberSearchAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return FeedContactRow.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Object obj = dataList.get(position);
        FeedContactRow row = (FeedContactRow) holder;
        if (obj instanceof TNPGroupChatMember) {
            // The divider appears on every row except the last.
            row.bindMember((TNPGroupChatMember) obj, mSearchKey, position < getItemCount() - 1);
        }
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. The size check stops a click from reading
                // past a list that setSearchData has since shortened.
                if (clickCallBack != null && position < dataList.size()) {
                    clickCallBack.onItemClick(dataList.get(position), position);
                }
            }
        });
        row.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickCallBack != null && position < dataList.size()) {
                    clickCallBack.onItemLongClick(dataList.get(position), position);
                    // The long press is consumed only when a callback handled it; returning false
                    // leaves it unhandled for the view.
                    return true;
                }
                return false;
            }
        });
    }
}
