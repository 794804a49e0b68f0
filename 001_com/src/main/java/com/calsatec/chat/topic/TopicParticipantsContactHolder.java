/*
 * Binds a contact row of the member list: the avatar through MessageModel, the name when there is
 * one, and the contact's address as subtitle. Theme colors are set once in the constructor, and a
 * tap on the row hands the bound ParticipantsBean to the registered OnAvatarClickListener.
 */
package com.calsatec.chat.topic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.entitys.CdtpContact;

public class TopicParticipantsContactHolder extends TopicHolder<ParticipantsBean> {

    //成员头像
    private ShapeImageView mHeaderView;
    //成员姓名
    private TextView mTitle;
    //邮箱地址
    private TextView mSubTitle;
    private OnAvatarClickListener mOnAvatarClickListener;
    private LinearLayout parendView;

    public TopicParticipantsContactHolder(View itemView) {
        super(itemView);
        parendView = (LinearLayout) itemView.findViewById(R.id.parendView);
        mHeaderView = itemView.findViewById(R.id.item_participants_header);
        mTitle = itemView.findViewById(R.id.item_participants_title);
        mSubTitle = itemView.findViewById(R.id.item_participants_sub_title);

        IMSkinUtils.setViewBgColor(itemView,"backgroundColor");
        IMSkinUtils.setTextColor(mTitle, "text_main_color");
        IMSkinUtils.setTextColor(mSubTitle, "text_subtitle_color");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final ParticipantsBean messageBody, int payloadType) {
        // Only show type 2 is bound; the bean must not be null, and for type 2 its contact must
        // not be null either.
        if (messageBody.getShowType() != 2) {
            return;
        }

        final CdtpContact contact = messageBody.getContact();
        MessageModel.getInstance().showAvatar(contact.getAvartar(), 4, contact.getTemail(), mHeaderView);

        // An empty or null name hides the title, and it is made visible again when a later item
        // has a name, since the row may be reused.
        if (TextUtils.isEmpty(contact.getName())) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(contact.getName());
            mTitle.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind so that a tap delivers the item bound now, not one
        // bound earlier.
        parendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnAvatarClickListener!=null){
                    mOnAvatarClickListener.onAvatarClick(messageBody);
                }
            }
        });

        mSubTitle.setText(contact.getTemail());
    }
    /**
     * Optional; with no listener set, row taps do nothing.
     */
    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener){
        mOnAvatarClickListener = onAvatarClickListener;
    }
    public interface OnAvatarClickListener{
        void onAvatarClick(ParticipantsBean messageBody);
    }
}
