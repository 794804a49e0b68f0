/*
 * Renders a contact card message as a clickable box with an avatar, a name and a detail line.
 * bindData stores the card body and fills the views from its nick, desc and url, letting values
 * parsed from the body's vCard text (taken from getFeedId) override each one. Tapping the box
 * passes the stored body, plus the owning message's own address, to the vCard reader. Theme colors
 * are applied once when the view is built.
 */
package com.calsatec.chat.customviews.msgitemview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpVCardInfo;

/**
 * 消息名片
 */

public class ItemCardView extends ItemBaseView<BizBody.CardBody> {

    private BizBody.CardBody mBody;
    private RelativeLayout mCardLayout;
    private ShapeImageView mCardIconImg;
    private TextView mCardNameTxt;
    private TextView mCardDetailTxt;

    public ItemCardView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View buildItemView() {
        View view = View.inflate(mContext, R.layout.item_view_card, null);
        mCardLayout = view.findViewById(R.id.item_card_layout);
        mCardIconImg = view.findViewById(R.id.item_card_icon);
        mCardNameTxt = view.findViewById(R.id.item_card_name);
        mCardDetailTxt = view.findViewById(R.id.item_card_desc);
        mCardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openVcard();
            }
        });
        // Skinning runs after the views are looked up, because it colors the layout background and
        // the two text views.
        initSkin();
        return view;
    }

    private void initSkin() {
        try {
            // Only a GradientDrawable background can take a fill and a stroke. Any other
            // background keeps its look, while the text colors are still set.
            if (mCardLayout.getBackground() instanceof GradientDrawable) {
                GradientDrawable mGradientDrawable = (GradientDrawable) mCardLayout.getBackground();
                mGradientDrawable.setColor(ThemeConfigUtil.getColor("card_background_color"));
                int strokeColor = ThemeConfigUtil.getColor("card_border_color");
                int strokeWidth = ScreenUtil.dp2px(1.0f);
                mGradientDrawable.setStroke(strokeWidth, strokeColor);
            }
            IMSkinUtils.setTextColor(mCardNameTxt, "msg_text_main_color");
            IMSkinUtils.setTextColor(mCardDetailTxt, "msg_text_subtitle_color");
        } catch (Exception e) {
            // Any exception during theming is logged and swallowed, so a card is still shown with
            // whatever colors were set before the failure.
            IMLog.log_w("MessageCardItem", "initSkin is failed");
        }
    }

    @Override
    public void bindData(BizBody.CardBody cardBody) {
        mBody = cardBody;
        if (cardBody != null) {
            String nick = cardBody.getNick();
            String desc = cardBody.getDesc();
            String url = cardBody.getUrl();
            parseCardVcf(cardBody.getFeedId(), nick, desc, url);
        }
    }

    /**
     * Parameters start from the body's nick, desc and url. A non-empty vCard replaces each value
     * that it carries: N for the name, PHOTO for the icon, and the first EMAIL for the detail
     * line.
     */
    private void parseCardVcf(String vcardInfo, String nickname, String temail, String icon) {
        if (!TextUtils.isEmpty(vcardInfo)) {
            CdtpVCardInfo cdtpVCardInfo = ContactManager.getInstance().parseVcard(vcardInfo);
            if (cdtpVCardInfo.N != null && !TextUtils.isEmpty(cdtpVCardInfo.N.m_value)) {
                nickname = cdtpVCardInfo.N.m_value;
            }
            if (cdtpVCardInfo.PHOTO != null && !TextUtils.isEmpty(cdtpVCardInfo.PHOTO.m_value)) {
                icon = cdtpVCardInfo.PHOTO.m_value;
            }
            if (cdtpVCardInfo.EMAIL != null && cdtpVCardInfo.EMAIL.size() > 0) {
                temail = cdtpVCardInfo.EMAIL.get(0).m_value;
            }
        }
        // Empty values are shown as blank text, and an empty detail line is hidden completely so
        // that the name has the box to itself.
        mCardNameTxt.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
        mCardDetailTxt.setText(TextUtils.isEmpty(temail) ? "" : temail);
        mCardDetailTxt.setVisibility(TextUtils.isEmpty(temail) ? GONE : VISIBLE);
        MessageModel.getInstance().showAvatar(icon, 4, temail, mCardIconImg);
    }

    private void openVcard() {
        if (mBody != null) {
            // Stays empty when no message has been set on this view.
            String myTmail = "";
            if (message != null) {
                myTmail = message.getMyTmail();
            }
            // The target address comes from the body's desc, not from any email parsed out of the
            // vCard.
            String targetTmail = mBody.getDesc();
            ChatReaderBean chatReaderBean = new ChatReaderBean();
            chatReaderBean.setTargetTmail(targetTmail);
            chatReaderBean.setMyTemail(myTmail);
            chatReaderBean.setVcardInfo(mBody.getFeedId());
            chatReaderBean.setCardid(-1);
            chatReaderBean.setEdit(false);
            chatReaderBean.setSource(1);
            // The view must have been created with an Activity context, since the context is cast
            // to Activity here.
            MessageModel.getInstance().openVcardReader((Activity) mContext, chatReaderBean, null);
        }
    }
}
