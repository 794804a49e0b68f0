/*
 * Binds a business-card item of a topic. It loads the avatar, fills the name and title from the
 * card body, applies skin colours on each bind, and reports delete clicks to a listener. The org
 * text view only gets a colour here; no text is set on it.
 */
package com.calsatec.chat.topic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.TopicBody;

public class TopicVCardHolder extends TopicHolder<TopicBody.TopicContentBody> {

    private ShapeImageView mShapeImage;
    private TextView mNameText;
    private TextView mTitleText;
    private TextView mOrgText;
    private ImageView mDelImageView;
    private OnTopicItemDeleteClick mDelClickListener;

    public TopicVCardHolder(View itemView) {
        super(itemView);
        // The delete icon uses the same view id as the cut icon in TopicTextHolder.
        mDelImageView = (ImageView) itemView.findViewById(R.id.topic_text_item_cut);
        mShapeImage = (ShapeImageView) itemView.findViewById(R.id.head_pic);
        mNameText = (TextView) itemView.findViewById(R.id.tv_item_card_name);
        mTitleText = (TextView) itemView.findViewById(R.id.tv_item_card_title);
        mOrgText = (TextView) itemView.findViewById(R.id.tv_item_card_org);
    }

    public void setTopicItemDelListener(OnTopicItemDeleteClick listener){
        mDelClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, TopicBody.TopicContentBody msgBean, int position) {
        // body type 4: card
        if (msgBean == null || msgBean.getBodyType() != 4){
            // Other body types return before any view or listener is touched.
            return;
        }

        BizBody.CardBody cardBody = (BizBody.CardBody) msgBean.getBody();
        MessageModel.getInstance().showAvatar(cardBody.getUrl(), 4, cardBody.getDesc(), mShapeImage);
        mNameText.setText(cardBody.getNick());
        mTitleText.setText(cardBody.getDesc());
        IMSkinUtils.setTextColor(mNameText, "text_main_color");
        IMSkinUtils.setTextColor(mTitleText, "text_subtitle_color");
        IMSkinUtils.setTextColor(mOrgText, "text_subtitle_color");

        mDelImageView.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                if (mDelClickListener != null){
                    // Reports the live adapter position minus one, so the item at position 2 is
                    // index 1. Without a listener, nothing happens.
                    mDelClickListener.onDeleteClick(v, holder.getAdapterPosition() - 1);
                }
            }
        });
    }
}
