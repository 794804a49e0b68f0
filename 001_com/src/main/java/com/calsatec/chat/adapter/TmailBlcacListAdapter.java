/*
 * Lists CdtpContact entries with avatar, name and tmail, and passes taps to an
 * OnBlackListItemLongClickListener. refreshData copies a new list into the adapter's own list and
 * redraws. A long press hands the contact itself to the listener, and a tap wraps it in a
 * ChatReaderBean that also carries the owner's tmail from the constructor.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvero.card.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.view.ShapeImageView;
import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.adapter.BaseViewHolder;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.entitys.CdtpContact;

import java.util.ArrayList;
import java.util.List;

public class TmailBlcacListAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private List<CdtpContact> mTmailDetailList;
    private Context mContext;
    private OnBlackListItemLongClickListener mListener;
    /**
     * Owner tmail copied into each ChatReaderBean on click.
     */
    private String mMyTmail;
    private int selectPos = -1;
    private ToonDisplayImageConfig avatarOption;


    public TmailBlcacListAdapter(Context context, String myTmail, OnBlackListItemLongClickListener blackListItemLongClickListener) {
        this.mContext = context;
        this.mMyTmail = myTmail;
        this.mTmailDetailList = new ArrayList<>();
        this.mListener = blackListItemLongClickListener;
        avatarOption = new ToonDisplayImageConfig.Builder()
                .showImageOnLoading(R.drawable.default_head_person132)
                .showImageForEmptyUri(R.drawable.default_head_person132)
                .showImageOnFail(R.drawable.default_head_person132)
                .setFormat(".webp")
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public void refreshData(List<CdtpContact> datalist) {
        // A null or empty list is ignored and the old rows stay, so this method can't clear the
        // list.
        if (datalist == null || datalist.size() == 0) {
            return;
        }
        if(mTmailDetailList == null) {
            mTmailDetailList = new ArrayList<>();
        }
        mTmailDetailList.clear();
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // don't alter the rows until the next refresh.
        mTmailDetailList.addAll(datalist);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; changes made through it show only after a notify call.
     */
    public List<CdtpContact> getList() {
        return mTmailDetailList;
    }

    @Override
    @NonNull
    public RecyclerViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(com.email.t.message.R.layout.item_tmail_black_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@Nullable RecyclerViewHolder holder, final int position) {
        // Views come from BaseViewHolder lookups on every bind.
        BaseViewHolder baseHolder = holder.getViewHolder();
        View containerView = (View) baseHolder.get(com.email.t.message.R.id.rl_tmail_sv);
        ShapeImageView headpic = (ShapeImageView) baseHolder.get(com.email.t.message.R.id.head_pic);
        TextView nameview = (TextView) baseHolder.get(com.email.t.message.R.id.tv_item_card_name);
        TextView tmail = (TextView) baseHolder.get(com.email.t.message.R.id.tv_item_tmail);
        View lineview = (View) baseHolder.get(com.email.t.message.R.id.lineview);

        final CdtpContact bean = (CdtpContact) mTmailDetailList.get(position);
        if (bean != null) {
            // Avatar is loaded by MessageModel from the contact's avatar and tmail, with type
            // argument 4 as it stands.
            MessageModel.getInstance().showAvatar(bean.getAvartar(), 4, bean.getTemail(), headpic);
            String name = bean.getName();
            // Empty name or tmail hides its TextView rather than showing blank text.
            if (!TextUtils.isEmpty(name)) {
                nameview.setText(name);
                nameview.setVisibility(View.VISIBLE);
            } else {
                nameview.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(bean.getTemail())) {
                tmail.setText(bean.getTemail());
                tmail.setVisibility(View.VISIBLE);
            } else {
                tmail.setVisibility(View.GONE);
            }

            // The divider is hidden on the final row only, e.g. with 3 contacts position 2 has
            // none.
            if (position == getItemCount() - 1) {
                lineview.setVisibility(View.GONE);
            } else {
                lineview.setVisibility(View.VISIBLE);
            }
        }
        // New listener objects are made on each bind, capturing this row's bean.
        containerView.setOnLongClickListener(new BtnListener(bean, position));
        containerView.setOnClickListener(new BtnOnClickListener(bean, position));
        // Skin colours are reapplied on every bind, so recycled rows pick up the current theme.
        IMSkinUtils.setTextColor(nameview, "text_main_color");
        IMSkinUtils.setTextColor(tmail, "text_subtitle_color");
        IMSkinUtils.setViewBgColor(lineview, "separator_color");
    }

    @Override
    public int getItemCount() {
        return mTmailDetailList == null ? 0 : mTmailDetailList.size();
    }

    private class BtnListener implements View.OnLongClickListener {
        private CdtpContact bean;
        private int pos;

        public BtnListener(CdtpContact bean, int pos) {
            this.bean = bean;
            this.pos = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true even with no listener, so the long press is always consumed.
            if (mListener != null) {
                mListener.onItemLongClick(bean);
            }
            return true;
        }
    }

    private class BtnOnClickListener implements View.OnClickListener {
        private CdtpContact bean;
        private int pos;

        public BtnOnClickListener(CdtpContact itembean, int pos) {
            this.bean = itembean;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The reader targets the contact's getTemail, with mMyTmail as our own tmail.
                // Card id -1, result code 101 and source 8 are passed as they stand.
                ChatReaderBean readerBean = new ChatReaderBean();
                readerBean.setTargetTmail(bean.getTemail());
                readerBean.setMyTemail(mMyTmail);
                readerBean.setVcardInfo(bean.getCardContent());
                readerBean.setCardid(-1);
                readerBean.setEdit(false);
                readerBean.setIsmSelf(false);
                readerBean.setResultCode(101);
                readerBean.setCdtpContact(bean);
                readerBean.setSource(8);
                // The listener gets only the built bean, not the row position.
                mListener.onItemClick(readerBean);
            }
        }
    }

    /**
     * 长按操作接口
     */
    public interface OnBlackListItemLongClickListener {
        /**
         * Receives the raw contact on a long press.
         */
        void onItemLongClick(CdtpContact bean);

        /**
         * Receives the ChatReaderBean built from the tapped contact.
         */
        void onItemClick(ChatReaderBean readCardBean);
    }
}
