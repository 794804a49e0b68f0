/*
 * Adapts group members for a ListView on top of ArrayListAdapter. It recycles FeedContactRow
 * holders through the view tag and forwards row taps to an OnItemClickListener it keeps itself.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calsatec.chat.bean.TNPGroupChatMember;

import java.util.List;

/**
 * 群成员列表（ListView）：每行头像、群昵称（没有时用成员标题）与成员地址。点一行回调
 * 设置的 {@link AdapterView.OnItemClickListener}（parent 为 null）。
 */
public class ChatGroupMemberAdapter extends ArrayListAdapter<TNPGroupChatMember> {

    private AdapterView.OnItemClickListener mItemClickListener;

    public ChatGroupMemberAdapter(Context context, List<TNPGroupChatMember> members) {
        super(context);
        // setList copies the members into the adapter's own list, so the caller's list is not
        // shown live.
        setList(members);
    }

    public void replaceList(List<TNPGroupChatMember> members) {
        setList(members);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeedContactRow row;
        // A new row stores its holder in the tag; a recycled view gets the holder back from there.
        if (convertView == null) {
            row = FeedContactRow.create(parent);
            convertView = row.itemView;
            convertView.setTag(row);
        } else {
            row = (FeedContactRow) convertView.getTag();
        }
        TNPGroupChatMember member = getItem(position);
        if (member != null) {
            row.bindMember(member, null, position < getCount() - 1);
        }
        final View itemView = convertView;
        // A fresh listener is set each time, since a recycled view may now stand for another
        // position. The id passed equals the position, matching getItemId.
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(null, itemView, position, position);
                }
            }
        });
        return convertView;
    }
}
