/*
 * Drives a RecyclerView of name cards where the user picks one card or taps a trailing create
 * entry. The list given to the constructor is held, not copied, and refreshData clears and refills
 * that same list. Selection lives both in each card's select flag and in selectPos. Binding reads
 * the flag back into selectPos. A click moves the flag, updates selectPos, redraws every row and
 * then reports the card to the listener. A card with an empty temail is drawn as a create entry
 * instead of a card.
 */
package com.calsatec.notification.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.adapter.BaseViewHolder;
import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.entitys.CdtpCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Tmail name card list adapter
 */

public class TmailSelectVcardAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context mContext;
    private List<CdtpCard> mTmailDetailList = null;
    private OnTmailQRListItemClickListener mListener;
    /**
     * Index of the selected card, or -1 when none is known; set during binding and on click,
     * cleared by refreshData.
     */
    private int selectPos = -1;
    private Drawable pickDrawable;
    private ToonDisplayImageConfig avatarOption;

    public TmailSelectVcardAdapter(Context context, List<CdtpCard> tMailCardList, OnTmailQRListItemClickListener listener) {
        this.mContext = context;
        this.mTmailDetailList = tMailCardList;
        mListener = listener;
        // Built once and shared by every row's check mark, after passing through ThemeConfigUtil
        // with the "choose_icon_color" key.
        pickDrawable = context.getResources().getDrawable(R.drawable.picth_on);
        pickDrawable = ThemeConfigUtil.getDrawableWithColor(pickDrawable, "choose_icon_color");
        avatarOption = new ToonDisplayImageConfig.Builder()
                .showImageOnLoading(com.syvero.card.R.drawable.default_head_person132)
                .showImageForEmptyUri(com.syvero.card.R.drawable.default_head_person132)
                .showImageOnFail(com.syvero.card.R.drawable.default_head_person132)
                .setFormat(".webp")
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * A null or empty list is ignored, so the previous rows stay on screen. When the held list is
     * the one passed to the constructor, clearing it also empties that caller's list.
     */
    public void refreshData(List<CdtpCard> datalist){
        if (datalist == null || datalist.size() == 0) {
            return;
        }

        if (mTmailDetailList == null) {
            mTmailDetailList = new ArrayList<>();
        }
        mTmailDetailList.clear();
        mTmailDetailList.addAll(datalist);
        // Reset before redrawing; binding sets it again for whichever card still has its select
        // flag on.
        selectPos = -1;
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @NonNull RecyclerViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tmail_select_vcard_item, parent, false));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(@Nullable RecyclerViewHolder holder, int position) {

        BaseViewHolder viewHolder = holder.getViewHolder();

        View containerView = viewHolder.get(R.id.rl_tmail_sv);
        ShapeImageView headpic = viewHolder.get(R.id.head_pic);
        ImageView card_shade = viewHolder.get(R.id.card_shade);
        ImageView pitch_on = viewHolder.get(R.id.pitch_on);

        TextView nameview = viewHolder.get(R.id.tv_item_card_name);
        TextView cardtitle = viewHolder.get(R.id.tv_item_card_title);
        TextView cardorg = viewHolder.get(R.id.tv_item_card_org);
        TextView create_vcf_text = viewHolder.get(R.id.create_vcf_text);

        pitch_on.setImageDrawable(pickDrawable);

        IMSkinUtils.setTextColor(nameview,"text_main_color");
        IMSkinUtils.setTextColor(cardtitle,"text_subtitle_color");
        IMSkinUtils.setTextColor(cardorg,"text_subtitle_color");
        IMSkinUtils.setTextColor(create_vcf_text,"text_main_color");
        // Rows are rebound, so each branch sets every view's visibility to override the state left
        // by the previous card.
        CdtpCard bean = mTmailDetailList.get(position);
        if (bean != null) {
            String name = bean.getName();
            if (!TextUtils.isEmpty(name)) {
                nameview.setText(name);
                nameview.setVisibility(View.VISIBLE);
            }
            else {
                nameview.setVisibility(View.GONE);
            }

            String defStr = mContext.getResources().getString(R.string.create_new_chat_default);
            // For a default card the localized default label is appended with padding spaces, e.g.
            // title "Sales" gives "Sales <label> ". Without a title the row shows just the padded
            // label, or empty text.
            if (!TextUtils.isEmpty( bean.getTitle())) {
                if(bean.isDefault()) {
                    cardtitle.setText(bean.getTitle() + " " + defStr + " ");
                }
                else {
                    cardtitle.setText(bean.getTitle());
                }
                cardtitle.setVisibility(View.VISIBLE);
            }
            else {
                if(bean.isDefault()) {
                    cardtitle.setText(" " + defStr + " ");
                }
                else {
                    cardtitle.setText("");
                }
                cardtitle.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(bean.getOrg())) {
                cardorg.setText(bean.getOrg());
                cardorg.setVisibility(View.VISIBLE);
            }
            else {
                cardorg.setVisibility(View.GONE);
            }

            // An empty temail marks the create entry: it shows the create icon and text, hides
            // name, title and org even if set above, and keeps only the border with a transparent
            // fill.
            if (TextUtils.isEmpty(bean.getTemail())) {
                headpic.enableDrawText(false);
                headpic.setImageResource(R.drawable.create_vcard);
                create_vcf_text.setVisibility(View.VISIBLE);
                card_shade.setVisibility(View.GONE);
                nameview.setVisibility(View.GONE);
                cardtitle.setVisibility(View.GONE);
                cardorg.setVisibility(View.GONE);
                setViewBg(containerView, "card_border_color", "");
            }
            else {
                setViewBg(containerView, "card_border_color", "card_background_color");

                card_shade.setVisibility(View.VISIBLE);
                create_vcf_text.setVisibility(View.GONE);

                MessageModel.getInstance().showAvatar(bean.getAvatar(), 4, bean.getTemail(), headpic);
            }

            // If several cards carry the select flag, selectPos ends as the last one bound.
            if (bean.isSelect()) {
                selectPos = position;
                pitch_on.setVisibility(View.VISIBLE);
            }
            else {
                pitch_on.setVisibility(View.GONE);
            }

        }

        // Attached even when bean is null; the listener keeps the card and position seen at bind
        // time.
        containerView.setOnClickListener(new BtnListener(bean, position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return mTmailDetailList == null ? 0 : mTmailDetailList.size();
    }

    /**
     * Only acts when the background is a GradientDrawable; others are left untouched. The stroke
     * is 0.5dp converted to pixels, and an empty solid key gives a fill with zero alpha.
     */
    private void setViewBg(View view, String stroke, String solid) {
        if (view.getBackground() instanceof GradientDrawable) {
            GradientDrawable containerDrawable = (GradientDrawable) view.getBackground();
            int strokeColor = ThemeConfigUtil.getColor(stroke);
            containerDrawable.setStroke(ScreenUtil.dp2px((float) 0.5), strokeColor);
            int bgColor = !TextUtils.isEmpty(solid) ? ThemeConfigUtil.getColor(solid) : Color.parseColor("#00ffffff");
            containerDrawable.setColor(bgColor);
        }
    }

    private class BtnListener implements View.OnClickListener {
        private CdtpCard bean;
        private int pos;

        public BtnListener(CdtpCard bean,int pos) {
            this.bean = bean;
            this.pos = pos;
        }

        public void onClick(View v) {
            if (mListener != null) {

                // The create callback fires only for the last position with an empty temail; an
                // empty-temail entry anywhere else goes through the selection branch like a card.
                if (pos == getItemCount()-1 && TextUtils.isEmpty(bean.getTemail())) {
                    mListener.onItemClick(null, true);
                }
                else if (selectPos != pos) {
                    // The previous card's flag is cleared first so clicks leave one flag set;
                    // notifyDataSetChanged then redraws both check marks before the listener is
                    // told.
                    if(selectPos != -1) {
                        mTmailDetailList.get(selectPos).setSelect(false);
                    }
                    mTmailDetailList.get(pos).setSelect(true);
                    selectPos = pos;

                    notifyDataSetChanged();

                    mListener.onItemClick(bean, false);
                }
            }
        }
    }

    /**
     * isClickCreate is true with a null card for the create entry, false with the chosen card
     * otherwise.
     */
    public interface OnTmailQRListItemClickListener {
        void onItemClick(CdtpCard card, boolean isClickCreate);
    }
}
