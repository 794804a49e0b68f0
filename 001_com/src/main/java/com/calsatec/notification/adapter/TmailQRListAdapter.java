/*
 * RecyclerView adapter over the adapter's own list of QRTmailBean items. refreshData replaces the
 * whole list and redraws. onBindViewHolder fills item_tmail_card rows: it labels each row using
 * the temail's display_name private setting and applies skin colours. A click on the row container
 * goes to the listener together with that row's bean.
 */
package com.calsatec.notification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.adapter.BaseViewHolder;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.sdk.message.QRTmailBean;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择 temail（看二维码或选定身份）的列表：每行显示一个我的 temail（有昵称 display_name 时显示昵称），
 * 点一行交给 OnTmailQRListItemClickListener。
 */
public class TmailQRListAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface OnTmailQRListItemClickListener {
        void onItemClick(QRTmailBean bean);
    }

    private final Context mContext;
    private final OnTmailQRListItemClickListener mListener;
    /**
     * Owned by the adapter; refreshData is its only writer.
     */
    private final List<QRTmailBean> mData = new ArrayList<>();

    public TmailQRListAdapter(Context context, OnTmailQRListItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * 换成这些 temail（复制一份，调用方之后改动它的列表不影响这里）。
     */
    public void refreshData(List<QRTmailBean> list) {
        mData.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tmail_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The bean is captured as final, so the click listener hands over this row's item rather
        // than a position looked up later.
        final QRTmailBean bean = mData.get(position);
        BaseViewHolder viewHolder = holder.getViewHolder();
        View container = viewHolder.get(R.id.rl_tmail_card_container);
        TextView nameView = viewHolder.get(R.id.tv_item_tmail_card_name);
        // Looked up on every bind, so a nickname change shows on the next redraw.
        String nickName = NativeApiServices.ContactServer.getPrivateSetting(bean.getName(), "display_name");
        // With a nickname, the temail follows it in full-width parentheses, e.g. nickname Amy for
        // a@b gives "Amy（a@b）". An empty or null nickname shows the temail alone.
        nameView.setText(TextUtils.isEmpty(nickName) ? bean.getName() : nickName + "（" + bean.getName() + "）");
        IMSkinUtils.setViewBgColor(container, "list_background_color");
        IMSkinUtils.setTextColor(nameView, "text_main_color");
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, tapping a row does nothing.
                if (mListener != null) {
                    mListener.onItemClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
