/*
 * Shows a list of participant addresses in a RecyclerView and hands them back as strings. setData
 * replaces the list and redraws everything, while addTemails and removeTemail edit it in place and
 * send range or item notifications so only the changed rows are redrawn. Each created
 * TopicSenderHolder forwards long presses to the listener set through setOnItemClickListener. That
 * field is read at click time, so a listener set after holders exist still takes effect.
 */
package com.calsatec.chat.topic.topic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.email.t.message.R;
import com.calsatec.chat.topic.TopicHolder;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicSenderAdapter extends RecyclerView.Adapter<TopicHolder> {

    private Context mContext;
    /**
     * setData keeps the caller's list itself, so later adds and removes also change that list.
     */
    private List<TmailDetail> mList;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently created
     * holder.
     */
    private TopicSenderHolder mTopicHolder;
    private TopicSenderHolder.OnItemClickListener mOnItemClickListener;

    public TopicSenderAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(TopicSenderHolder.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setData(List<TmailDetail> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * getItemCount is read before addAll so startPos is the old size; with 3 rows and 2 new items
     * this notifies an insert of 2 rows at position 3.
     */
    public void addTemails(List<TmailDetail> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (mList == null) {
            mList = new ArrayList<>();
        }

        int startPos = this.getItemCount();

        mList.addAll(list);

        notifyItemRangeInserted(startPos, list.size());

    }

    /**
     * contains and indexOf match by equals, so only the first equal entry is removed; an absent
     * entry or null list changes nothing.
     */
    public void removeTemail(TmailDetail temail) {
        if (mList == null || !mList.contains(temail)) {
            return;
        }
        int pos = mList.indexOf(temail);
        mList.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Builds a fresh list in display order, skipping null entries, so editing the result does not
     * touch the adapter's data.
     */
    public List<String> getTemails() {
        List<String> temails = new ArrayList<>();
        if (mList == null) {
            return temails;
        }
        for (TmailDetail tmailDetail : mList) {
            if (tmailDetail != null) {
                temails.add(tmailDetail.getTmail());
            }
        }

        return temails;
    }


    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View viewContact = LayoutInflater.from(mContext).inflate(R.layout.item_participants_contact,
                parent, false);
        mTopicHolder = new TopicSenderHolder(viewContact);
        mTopicHolder.setOnItemClickListener(new TopicSenderHolder.OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, TmailDetail tmailDetail) {
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(view, tmailDetail);

            }
        });
        return mTopicHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {

        // Passes an empty payload list so both bind overloads reach the holder through the same
        // call.
        holder.onBindViewHolder(holder, mList.get(position), Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position, @NonNull List<Object> payloads) {

        holder.onBindViewHolder(holder, mList.get(position), payloads);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, letting the view render before setData is called.
        return mList == null ? 0 : mList.size();
    }
}
