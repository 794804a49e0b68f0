/*
 * Binds one participant row: avatar, nickname as title and address as subtitle, and routes long
 * presses on the whole row to an OnItemClickListener. The adapter sets that listener once when it
 * creates the holder. The row's long-click handler is set again on every bind so that it captures
 * the item currently shown. Skin colours for the background and both texts are applied once in the
 * constructor.
 */
package com.calsatec.chat.topic.topic;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.calsatec.chat.topic.TopicHolder;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.message.TmailDetail;

public class TopicSenderHolder extends TopicHolder<TmailDetail> {

    private ShapeImageView mHeaderView;
    private TextView mTitle;
    private TextView mSubTitle;
    private OnItemClickListener mOnItemClickListener;
    private LinearLayout parendView;

    public TopicSenderHolder(View itemView) {
        super(itemView);

        parendView = (LinearLayout) itemView.findViewById(R.id.parendView);

        mHeaderView = (ShapeImageView) itemView.findViewById(R.id.item_participants_header);

        mTitle = (TextView) itemView.findViewById(R.id.item_participants_title);
        mSubTitle = (TextView) itemView.findViewById(R.id.item_participants_sub_title);
        // Colours come from the skin resource names given here, so recycled rows keep them without
        // reapplying on bind.
        IMSkinUtils.setViewBgColor(itemView, "backgroundColor");
        IMSkinUtils.setTextColor(mTitle, "text_main_color");
        IMSkinUtils.setTextColor(mSubTitle, "text_subtitle_color");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, TmailDetail tmailDetail, int payload) {

        //头像
        MessageModel.getInstance().showAvatar(tmailDetail.getAvatar(), 4,
                tmailDetail.getTmail(), mHeaderView);

        //TT号
        if (TextUtils.isEmpty(tmailDetail.getNickname())) {
            // An empty nickname hides the title instead of leaving a blank line.
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(tmailDetail.getNickname());
            // Must be set explicitly because a recycled row may still be GONE from an earlier item
            // without a nickname.
            mTitle.setVisibility(View.VISIBLE);
        }

        // A new handler per bind captures this row's tmailDetail; one set once in the constructor
        // would keep reporting the first item after the view is recycled. With no listener it
        // returns false, so the long press is not consumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, tmailDetail);

            }
        });

        //TT邮箱
        mSubTitle.setText(tmailDetail.getTmail());

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Returning true consumes the long press.
     */
    public interface OnItemClickListener {
        boolean onItemLongClick(View view, TmailDetail tmailDetail);
    }

}
