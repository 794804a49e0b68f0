/*
 * Binds a text item of a topic being composed. It renders the text with emoji expressions and
 * linked URLs, and reports cut and text clicks to a listener along with the item's index. GIF
 * drawables from expression parsing go into one list and a MultiCallback tied to the text view.
 */
package com.calsatec.chat.topic;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import com.email.t.message.R;
import com.calsatec.chat.customviews.AutoLinkTextView;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.toon.gif.MultiCallback;

import java.util.ArrayList;
import java.util.List;

public class TopicTextHolder extends TopicHolder<TopicBody.TopicContentBody> {

    private AutoLinkTextView mTextView;
    private ImageView mCutImageView;
    /**
     * Optional; while it is null, clicks are ignored.
     */
    private OnTopicItemCutClick mCutClickListener;
    private MultiCallback mMultiCallback;
    private List<Drawable> mGifDrawables;

    public TopicTextHolder(View itemView) {
        super(itemView);
        mTextView = (AutoLinkTextView) itemView.findViewById(R.id.item_new_topic_link_text);
        mCutImageView = (ImageView) itemView.findViewById(R.id.topic_text_item_cut);
        IMSkinUtils.setTextColor(mTextView, "text_main_color");

        // Created once per holder and reused on every bind, so each expression lookup gets the
        // same callback and drawable list.
        mMultiCallback = new MultiCallback(true);
        mGifDrawables = new ArrayList<>();
        mMultiCallback.addView(mTextView);
    }

    public void setOnTopicCutListener(OnTopicItemCutClick listener){
        mCutClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, TopicBody.TopicContentBody msgBean, int position) {
        // body type 1: text
        if (msgBean == null || msgBean.getBodyType() != 1){
            return;
        }
        CommonBody.TextBody textBody = (CommonBody.TextBody) msgBean.getBody();
        // Matches a bracketed token of one to three non-bracket characters, such as "[ab]", but
        // not "[abcd]" or "[]".
        String regEx_emoji = "\\[[^\\[\\]]{1,3}\\]";
        try {
            SpannableString spannableString = mTextView.matchUrl(
                    MessageModel.getInstance().getExpressionString(textBody.getText(), regEx_emoji, mGifDrawables, mMultiCallback));
            mTextView.setText(spannableString);
        } catch (Exception e) {
            // If expression parsing throws, the plain text is still shown with URLs linked, only
            // without emoji images.
            SpannableString spannableString = mTextView.matchUrl(new SpannableString(textBody.getText()));
            mTextView.setText(spannableString);
            IMLog.log_e(TopicTextHolder.class.getSimpleName(), e, "emoji match error");
        }
        // The tag holds the position at bind time, while the click handlers read the live position
        // when clicked.
        mCutImageView.setTag(holder.getAdapterPosition());
        mCutImageView.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                if (mCutClickListener != null){
                    // The index is the adapter position minus one; for example, adapter position 3
                    // reports 2.
                    mCutClickListener.onCutClick(v, mTextView.getText(), holder.getAdapterPosition() - 1);
                }
            }
        });
        mTextView.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                if (mCutClickListener != null){
                    // Same offset as the cut click, and the current text, spans included, is
                    // passed.
                    mCutClickListener.onTextClick(v, mTextView.getText(), holder.getAdapterPosition() - 1);
                }
            }
        });
    }
}
