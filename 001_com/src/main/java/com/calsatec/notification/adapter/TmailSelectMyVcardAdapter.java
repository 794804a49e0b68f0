/*
 * Lists the user's own cards in a RecyclerView so one can be picked, and draws any entry without a
 * temail address as a create-new-card tile. onBindViewHolder fills each row and records in
 * selectPos the card whose selected flag is set. BtnListener uses that index to move the flag on a
 * tap, rebinds every row and reports the choice through OnTmailQRListItemClickListener. The
 * selected state lives on the CdtpCard objects themselves, so the flags and selectPos have to
 * change together.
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

public class TmailSelectMyVcardAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Holds the very list object the caller passed in. refreshData clears and refills it in place,
     * so the caller's list changes as well.
     */
    private List<CdtpCard> mTmailDetailList = null;
    private OnTmailQRListItemClickListener mListener;
    private Context mContext;
    /**
     * Tinted once with the theme's choose colour and reused as the check mark on every row.
     */
    private Drawable pickDrawable;
    /**
     * Index of the card whose selected flag is set, or -1 when none has been seen. It is updated
     * both while binding and on a click.
     */
    private int selectPos = -1;
    /**
     * Uses a default person head while loading, for an empty URI and on failure, decodes as
     * RGB_565, and caches in memory and on disk.
     */
    private ToonDisplayImageConfig avatarOption;

    public TmailSelectMyVcardAdapter(Context context, List<CdtpCard> tmailDetailList,
                                     OnTmailQRListItemClickListener listener) {
        this.mContext = context;
        this.mTmailDetailList = tmailDetailList;
        this.mListener = listener;

        pickDrawable = context.getResources().getDrawable(R.drawable.picth_on);
        pickDrawable = ThemeConfigUtil.getDrawableWithColor(pickDrawable, "choose_icon_color");

        // 用户的头像使用默认头像
        avatarOption = new ToonDisplayImageConfig.Builder()
                .showImageOnLoading(com.syvero.card.R.drawable.default_head_person132)
                .showImageForEmptyUri(com.syvero.card.R.drawable.default_head_person132)
                .showImageOnFail(com.syvero.card.R.drawable.default_head_person132)
                .setFormat(".webp")
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Null or empty input returns early and leaves the current cards on screen.
     */
    public void refreshData(List<CdtpCard> datalist) {
        if (datalist == null || datalist.size() == 0)
            return;
        if (this.mTmailDetailList == null) {
            this.mTmailDetailList = new ArrayList<>();
        }
        this.mTmailDetailList.clear();
        this.mTmailDetailList.addAll(datalist);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTmailDetailList == null ? 0 : mTmailDetailList.size();
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.
                item_tmail_select_my_vcard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@Nullable RecyclerViewHolder holder, final int position) {
        BaseViewHolder viewHolder = holder.getViewHolder();
        View rl_tmail_qr_item = viewHolder.get(R.id.rl_tmail_sv);
        ShapeImageView head_pic = (ShapeImageView) viewHolder.get(R.id.head_pic);
        ImageView card_shade = (ImageView) viewHolder.get(R.id.card_shade);
        ImageView pitch_on = (ImageView) viewHolder.get(R.id.pitch_on);
        TextView nameview = (TextView) viewHolder.get(R.id.tv_item_card_name);
        TextView cardtitle = (TextView) viewHolder.get(R.id.tv_item_card_title);
        TextView cardorg = (TextView) viewHolder.get(R.id.tv_item_card_org);
        TextView create_vcf_text = (TextView) viewHolder.get(R.id.create_vcf_text);

        pitch_on.setImageDrawable(pickDrawable);

        IMSkinUtils.setTextColor(nameview, "text_main_color");
        IMSkinUtils.setTextColor(cardtitle, "text_subtitle_color");
        IMSkinUtils.setTextColor(cardorg, "text_subtitle_color");
        IMSkinUtils.setTextColor(create_vcf_text, "text_main_color");

        CdtpCard bean = mTmailDetailList.get(position);
        if (bean != null) {
            String name = bean.getName();
            if (!TextUtils.isEmpty(name)) {
                nameview.setText(name);
                nameview.setVisibility(View.VISIBLE);
            } else {
                nameview.setVisibility(View.GONE);
            }

            // When the card is the default one, the default marker is added with spaces around it.
            // For example, title "Sales" shows "Sales <marker> ", and an empty title shows "
            // <marker> ". A non-default card with no title gets an empty line that stays visible.
            String defStr = mContext.getResources().getString(R.string.create_new_chat_default);
            if (!TextUtils.isEmpty(bean.getTitle())) {
                if (bean.isDefault()) {
                    cardtitle.setText(bean.getTitle() + " " + defStr + " ");
                } else {
                    cardtitle.setText(bean.getTitle());
                }
            } else {
                if (bean.isDefault()) {
                    cardtitle.setText(" " + defStr + " ");
                } else {
                    cardtitle.setText("");
                }
            }
            cardtitle.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(bean.getOrg())) {
                cardorg.setText(bean.getOrg());
                cardorg.setVisibility(View.VISIBLE);
            } else {
                cardorg.setVisibility(View.GONE);
            }

            // An entry with no temail is drawn as the create tile: the text lines are hidden, the
            // create image replaces the avatar, and the border keeps a transparent fill.
            if (TextUtils.isEmpty(bean.getTemail())) {
                head_pic.enableDrawText(false);
                head_pic.setImageResource(R.drawable.create_vcard);
                create_vcf_text.setVisibility(View.VISIBLE);
                card_shade.setVisibility(View.GONE);
                nameview.setVisibility(View.GONE);
                cardtitle.setVisibility(View.GONE);
                cardorg.setVisibility(View.GONE);
                setViewBg(rl_tmail_qr_item, "card_border_color", "");
            } else {
                setViewBg(rl_tmail_qr_item, "card_border_color", "card_background_color");
                card_shade.setVisibility(View.VISIBLE);
                create_vcf_text.setVisibility(View.GONE);
                MessageModel.getInstance().showAvatar(bean.getAvatar(), 4, bean.getTemail(), head_pic);
            }
            // selectPos follows whichever bound row carries the flag, so it is current only once
            // that row has been bound.
            if (bean.isSelect()) {
                selectPos = position;
                pitch_on.setVisibility(View.VISIBLE);
            } else {
                pitch_on.setVisibility(View.GONE);
            }
        }

        // Each row gets its own listener holding the bean and position from this bind.
        rl_tmail_qr_item.setOnClickListener(new BtnListener(bean, position));
    }

    /**
     * Only a GradientDrawable background is changed; any other background is left as it is. The
     * stroke is 0.5dp in the theme colour, and an empty solidColor gives a fill with alpha 00, so
     * only the border shows.
     */
    private void setViewBg(View targetView, String strokeColor, String solidColor) {
        if (targetView.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) targetView.getBackground();
            int color = ThemeConfigUtil.getColor(strokeColor);
            drawable.setStroke(ScreenUtil.dp2px(0.5f), color);
            color = !TextUtils.isEmpty(solidColor) ?
                    ThemeConfigUtil.getColor(solidColor) :
                    Color.parseColor("#00ffffff");
            drawable.setColor(color);
        }
    }

    private class BtnListener implements View.OnClickListener {
        private int pos;
        private CdtpCard bean;

        public BtnListener(CdtpCard bean, int pos) {
            this.bean = bean;
            this.pos = pos;
        }

        @Override
        public void onClick(View arg0) {
            // Without a listener, a tap does nothing, not even a selection change. The create tile
            // reports (null, true). A tap on another card clears the old flag, sets the new one,
            // rebinds all rows and reports the card; a tap on the card already selected does
            // nothing. For example, with selectPos 2, a tap on row 0 clears row 2, sets row 0 and
            // makes selectPos 0.
            if (mListener != null) {
                if (TextUtils.isEmpty(bean.getTemail())) {
                    mListener.onItemClick(null, true);
                } else {
                    if (selectPos != pos) {
                        if (selectPos != -1) {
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
    }

    /**
     * isClickCreate is true only for the create-new-card entry, and then bean is null.
     */
    public interface OnTmailQRListItemClickListener {
        void onItemClick(CdtpCard bean, boolean isClickCreate);
    }
}
