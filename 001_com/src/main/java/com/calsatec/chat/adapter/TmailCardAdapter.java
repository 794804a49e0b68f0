/*
 * Binds a list of CdtpCard items into rows that show an avatar, a name, the temail text, a
 * default-card marker and edit and delete actions, and turns taps into calls on one registered
 * OnItemClickListener. getView restyles and rebinds every row on each call and gives each
 * clickable view a new ItemClickListener. Each listener holds the card it was bound with and a
 * TYPE, so the TYPE decides which callback runs. The delete path also reads the shared
 * isDeleteAble flag at click time, so setDeleteAble takes effect on the next tap and not when the
 * row is drawn.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.syvero.tutils.ui.ViewHolder;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.UISizeChangeUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.notification.utils.IMThemeUtil;
import com.calsatec.sdk.entitys.CdtpCard;

public class TmailCardAdapter extends ArrayListAdapter<CdtpCard> {
    private Context mContext;
    /**
     * Starts true, so deletion is allowed until setDeleteAble(false) is called.
     */
    private boolean isDeleteAble = true;
    private OnItemClickListener mListener;

    public TmailCardAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only ItemClickListener reads the flag, at the moment a delete is tapped; rows hold no copy
     * of it.
     */
    public void setDeleteAble(boolean isAble) {
        isDeleteAble = isAble;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row keeps its old views, listeners and text, so each step below overwrites
        // that state.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tmail_card_sub, null);
        }

        View cardLayout = ViewHolder.get(convertView, R.id.vcard_content_layout);
        View container = ViewHolder.get(convertView, R.id.rl_tmail_card_container);
        final ShapeImageView headIcon = ViewHolder.get(convertView, R.id.siv_tmail_card_avatar);
        TextView vcardName = ViewHolder.get(convertView, R.id.tv_tmail_card_title);
        TextView vcardContent = ViewHolder.get(convertView, R.id.tv_tmail);
        ImageView ivDefault = ViewHolder.get(convertView,R.id.iv_tmail_card_default);
        TextView rightBottomText = ViewHolder.get(convertView, R.id.tv_tmail_card_default);
        TextView rightTopText = ViewHolder.get(convertView, R.id.tv_tmail_card_edit);
        TextView rightNextText = ViewHolder.get(convertView, R.id.tv_tmail_card_delete);
        LinearLayout delVcard = ViewHolder.get(convertView, R.id.delVcard);
        LinearLayout editVcard = ViewHolder.get(convertView, R.id.editVcard);
        View cardDivideLine = ViewHolder.get(convertView, R.id.groupline);

        // Sizes and skin colours are reapplied on every bind, so recycled rows follow the current
        // theme settings.
        UISizeChangeUtils.changeImageSize(headIcon, "DX1", 60);
        UISizeChangeUtils.changeTextSize(vcardName, "DX1", 18);
        UISizeChangeUtils.changeTextSize(vcardContent, "DX1", 14);
        UISizeChangeUtils.changeImageSize(ivDefault,"DX1", 18);
        UISizeChangeUtils.changeTextSize(rightBottomText, "DX1", 13);
        UISizeChangeUtils.changeTextSize(rightTopText, "DX1", 13);
        UISizeChangeUtils.changeTextSize(rightNextText, "DX1", 13);

        IMSkinUtils.setViewBgColor(container, "card_background_color");
        IMSkinUtils.setTextColor(vcardName, "text_main_color");
        IMSkinUtils.setTextColor(vcardContent, "text_subtitle_color");
        IMSkinUtils.setTextColor(rightBottomText, "text_subtitle_color");
        IMSkinUtils.setTextColor(rightTopText, "text_subtitle_color");
        IMSkinUtils.setTextColor(rightNextText, "text_subtitle_color");
        // Only a GradientDrawable background is tinted; any other background type keeps its own
        // colour.
        if(cardLayout.getBackground() instanceof GradientDrawable) {
            GradientDrawable myGrad = (GradientDrawable)cardLayout.getBackground();
            myGrad.setColor(ThemeConfigUtil.getColor("card_background_color"));
        }
        IMSkinUtils.setViewBgColor(cardDivideLine, "separator_color");

        CdtpCard data = getItem(position);
        if (data != null) {
            MessageModel.getInstance().showAvatar(data.getAvatar(), 4, data.getTemail(), headIcon);
            vcardName.setText(data.getName());
            if(!TextUtils.isEmpty(data.getTemail())){
                vcardContent.setText(data.getTemail());
            }
            // A new listener per bind replaces the one a recycled row held for an earlier
            // position.
            container.setOnClickListener(new ItemClickListener(getItem(position), TYPE.ONITEMCLICK));
            Drawable drawable;
            // A default card gets the selected icon and no click handlers on its marker, so
            // tapping it does nothing. Any other card gets the unchecked icon and ONDEFAULT
            // handlers on both the icon and its label.
            if(data.isDefault()){
                drawable = mContext.getResources().getDrawable(R.drawable.icon_bottom_right_corner_select);
                ivDefault.setOnClickListener(null);
                rightBottomText.setOnClickListener(null);
                rightBottomText.setText(mContext.getString(R.string.tmail_card_default_card));
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable.card_uncheck);
                ivDefault.setOnClickListener(new ItemClickListener(getItem(position), TYPE.ONDEFAULT));
                rightBottomText.setOnClickListener(new ItemClickListener(getItem(position), TYPE.ONDEFAULT));
                rightBottomText.setText(mContext.getString(R.string.tmail_card_default_setting));
            }
            drawable = IMThemeUtil.getDrawableWithColor(drawable, "choose_icon_color");
            ivDefault.setImageDrawable(drawable);
            rightTopText.setOnClickListener(new ItemClickListener(getItem(position), TYPE.ONEDIT));
            rightNextText.setOnClickListener(new ItemClickListener(getItem(position), TYPE.ONDELETE));
            // Both branches set visibility explicitly, because a recycled row may still hide these
            // from an org card bound earlier.
            if(data.isOrg()){
                delVcard.setVisibility(View.GONE);
                editVcard.setVisibility(View.GONE);
            }else{
                delVcard.setVisibility(View.VISIBLE);
                editVcard.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public enum TYPE {
        ONITEMCLICK,
        ONDEFAULT,
        ONEDIT,
        ONDELETE,
    }

    /**
     * Each instance is fixed to one card and one TYPE, and onClickBack dispatches on that TYPE.
     * With no listener registered, every tap does nothing except a delete that is blocked.
     */
    private class ItemClickListener extends OnClickListenerThrottle {
        private CdtpCard cdtpCard;
        private TYPE type;

        public ItemClickListener(CdtpCard cdtpCard, TYPE type) {
            this.type = type;
            this.cdtpCard = cdtpCard;
        }

        public void onClickBack(View v) {
            switch (type){
                case ONITEMCLICK:
                    if(mListener != null){
                        mListener.onItemClick(cdtpCard);
                    }
                    break;
                case ONDEFAULT:
                    // This second isDefault check also drops the call if the card has become the
                    // default since the row was bound.
                    if(mListener != null && !cdtpCard.isDefault()){
                        mListener.onDefault(cdtpCard);
                    }
                    break;
                case ONEDIT:
                    if(mListener != null){
                        mListener.onEdit(cdtpCard);
                    }
                    break;
                case ONDELETE:
                    // While deletion is disabled a hint toast appears even when no listener is
                    // set. The listener runs only when deletion is allowed.
                    if (!isDeleteAble) {
                        ToastUtil.showTextViewPrompt(mContext.getResources().getString(R.string.my_tmail_setting_del_hint));
                    } else {
                        if(mListener != null){
                            mListener.onDelete(cdtpCard);
                        }
                    }
                    break;
                    default:
                        break;
            }
        }
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null turns off all
     * callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CdtpCard vcard);

        void onDefault(CdtpCard card);

        void onEdit(CdtpCard card);

        void onDelete(CdtpCard card);
    }

}
