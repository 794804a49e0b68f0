/*
 * Shows a list of tmail accounts, each row labelled with its nickname or, when that is empty, its
 * tmail address, and passes the tapped row's view and account to the listener. The list starts
 * null, so the count is zero until refreshData supplies data. Each refresh copies the given items
 * into the adapter's own list, so later changes to the caller's list are not seen.
 */
package com.calsatec.notification.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.UISizeChangeUtils;
import com.calsatec.common.adapter.BaseViewHolder;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.sdk.message.UserTamil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tmail name card list adapter
 */

public class TmailSettingAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private List<UserTamil> mTmailDetailList = null;
    private OnTmailSettingItemClickListener mListener;

    public TmailSettingAdapter(Context context, OnTmailSettingItemClickListener listener) {
        this.mContext = context;
        mListener = listener;
    }

    /**
     * Only null is ignored; an empty list clears every row, unlike the card-picking adapter.
     */
    public void refreshData(List<UserTamil> datalist){
        if (datalist == null) {
            return;
        }

        if (mTmailDetailList == null) {
            mTmailDetailList = new ArrayList<>();
        }
        mTmailDetailList.clear();
        mTmailDetailList.addAll(datalist);
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @NonNull RecyclerViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tmail_card, parent, false));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(@Nullable RecyclerViewHolder holder, int position) {
        // The item is read before the holder check, so position must be within the current list.
        final UserTamil bean = mTmailDetailList.get(position);
        if (bean == null || holder == null) {
            return;
        }

        BaseViewHolder viewHolder = holder.getViewHolder();

        final View containerView = viewHolder.get(R.id.rl_tmail_card_container);
        TextView nameView = viewHolder.get(R.id.tv_item_tmail_card_name);

        // Falls back to the tmail address, e.g. an account whose nickname is "" shows its address.
        if (TextUtils.isEmpty(bean.getNickname())) {
            nameView.setText(bean.getTmail());
        }
        else {
            nameView.setText(bean.getNickname());
        }

        UISizeChangeUtils.changeTextSize(nameView, "DX1", 18);

        // The bean is final so this per-bind listener reports the account bound at this position;
        // rebinding replaces it.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v,bean);
                }
            }
        });

        //setting color
        IMSkinUtils.setViewBgColor(containerView,"list_background_color");
        IMSkinUtils.setTextColor(nameView,"text_main_color");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return mTmailDetailList == null ? 0 : mTmailDetailList.size();
    }

    public interface OnTmailSettingItemClickListener {
        void onItemClick(View view, UserTamil userTamil);
    }
}
