/*
 * Binds a tip row of the participants list. The text colour is skinned once in the constructor,
 * and the bean's text is filled in only for show type 1.
 */
package com.calsatec.chat.topic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.utils.IMSkinUtils;

public class TopicParticipantsTipHolder extends TopicHolder<ParticipantsBean> {

    private TextView mTipText;

    public TopicParticipantsTipHolder(View itemView) {
        super(itemView);
        mTipText = (TextView) itemView.findViewById(R.id.topic_participants_tip);
        IMSkinUtils.setTextColor(mTipText, "text_subtitle_color");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, ParticipantsBean cardBody, int position) {
        // show type 1: tip row
        if (cardBody.getShowType() == 1){
            // For any other show type the view keeps the text it last had.
            mTipText.setText(cardBody.getText());
        }
    }
}
