/*
 * Renders a topic chat message as a bubble on the left or right side, chosen once at inflate time
 * from mListType, and fills a vertical container with an optional bracketed title, a separator and
 * one child view per content entry built by ItemViewFactory. For chat type 2 a receiver and CC
 * count strip is shown and the bubble shadow gets a 34dp top band. For other types that strip is
 * hidden, and the reply-count strip appears instead when the message has replies. buildItemView
 * has to run before the bind methods, because it sets every view field and creates the factory
 * that buildTopicContent uses. A tap on the count strip opens the participant list for the
 * message's session, and a tap on the reply strip is passed to the ChatActionListener.
 */
package com.calsatec.chat.itemholder.itemPanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.customviews.MessageItemViewGroup;
import com.calsatec.chat.customviews.msgitemview.ItemBaseView;
import com.calsatec.chat.customviews.msgitemview.ItemViewFactory;
import com.calsatec.chat.interfaces.ChatActionListener;
import com.calsatec.chat.topic.TopicParticipantsHelper;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.message.CTNMessage;

import java.util.List;

public class MessageTopicItem extends MessageBaseItemFactory {
    /**
     * Bubble whose background is themed in initSkin and whose top shadow is sized per chat type in
     * buildTopicContent; it is also the long-press target.
     */
    private MessageItemViewGroup mTopicLayout;
    private FrameLayout mTopicRecerverContainer;        //收件人及抄送人数布局
    private ItemViewFactory mFactory;
    private TopicBody mTopicBody;
    /**
     * Vertical holder that is emptied and refilled on every bind with the title, separator lines
     * and content item views.
     */
    private LinearLayout mTopicContainer;
    private FrameLayout mTopicReplyContainer;       //订阅消息回复布局

    private TextView mTvReceiverCount;     //收件人数
    private TextView mTvCcCount;           //抄送人数

    private TextView mTopicReply;          //订阅消息回复状态


    public MessageTopicItem(Context cxt) {
        this(cxt, null, 0);
    }

    public MessageTopicItem(Context cxt, ChatActionListener listener, int position) {
        super(cxt, listener, position);
    }

    @Override
    protected View buildItemView(ViewGroup parent) {
        View topicView;
        // -1 selects the left-hand layout and any other value the right-hand one; both branches
        // bind the same fields because the rest of the class uses them without checking the side.
        if (mListType == -1) {
            topicView = View.inflate(mContext, R.layout.item_chat_topic_left, parent);
            mTopicLayout = (MessageItemViewGroup) topicView.findViewById(R.id.layout_topic_left);
            mTopicRecerverContainer = (FrameLayout) topicView.findViewById(R.id.topic_left_receiver);
            mTvReceiverCount = (TextView) topicView.findViewById(R.id.topic_left_receiver_count);
            mTvCcCount = (TextView) topicView.findViewById(R.id.topic_left_cc_count);
            mTopicLayout.setPosition(MessageItemViewGroup.Position.LEFT);
            mTopicContainer = (LinearLayout) topicView.findViewById(R.id.topic_left_container);
            mTopicReplyContainer = (FrameLayout) topicView.findViewById(R.id.topic_left_reply);
            mTopicReply = (TextView) topicView.findViewById(R.id.tv_topic_reply_left);
        } else {
            topicView = View.inflate(mContext, R.layout.item_chat_topic_right, parent);
            mTopicLayout = (MessageItemViewGroup) topicView.findViewById(R.id.layout_topic_right);
            mTopicRecerverContainer = (FrameLayout) topicView.findViewById(R.id.topic_right_receiver);
            mTvReceiverCount = (TextView) topicView.findViewById(R.id.topic_right_receiver_count);
            mTvCcCount = (TextView) topicView.findViewById(R.id.topic_right_cc_count);
            mTopicLayout.setPosition(MessageItemViewGroup.Position.RIGHT);
            mTopicContainer = (LinearLayout) topicView.findViewById(R.id.topic_right_container);
            mTopicReplyContainer = (FrameLayout) topicView.findViewById(R.id.topic_right_reply);
            mTopicReply = (TextView) topicView.findViewById(R.id.tv_topic_reply_right);
        }
        // Runs after mTopicLayout is bound because it paints it; if the theme color lookup throws,
        // only a warning is logged and the layout keeps its inflated background.
        initSkin();
        mFactory = new ItemViewFactory(mContext);
        return topicView;
    }

    private void initSkin(){
        try {
            mTopicLayout.setBackgroundColor(ThemeConfigUtil.getColor("msg_bg_main_color"));
        }catch (Exception e){
            IMLog.log_w("MessageCardItem","initSkin is failed");
        }
    }


    /**
     * 显示回复状态
     * */
    @Override
    protected void showReplyStatus(){
        // The shared reply view from the base class is hidden because this item shows replies in
        // its own strip.
        if (mReplyView != null) {
            mReplyView.setVisibility(View.GONE);
        }
        int replyCount = mChatMessageBean.getReplyCount();
        int unreadReplyCount = mChatMessageBean.getUnreadReplyCount();
        int chatType = mChatMessageBean.getType();
        // Type 2 hides the reply strip whatever the count; otherwise it is visible only when
        // replyCount is above zero, so 0 or a negative count hides it.
        if(chatType == 2){
            mTopicReplyContainer.setVisibility(View.GONE);
        }
        else if(replyCount <=0) //展示没有回复
            mTopicReplyContainer.setVisibility(View.GONE);
        else
            mTopicReplyContainer.setVisibility(View.VISIBLE);
        // The text is set even when the strip is hidden; e.g. 4 replies with 0 unread fills
        // message_reply_count with "4" and clears the drawable, while 2 unread of 4 fills
        // message_reply_unread_count with "2" and "4" and puts the red circle at the start, 3dp
        // from the text.
        if(unreadReplyCount <= 0){ //如果全部被读完展示全部回复
            String str = String.format(mContext.getString(R.string.message_reply_count),String.valueOf(replyCount));
            mTopicReply.setText(str);
            mTopicReply.setCompoundDrawables(null, null, null, null);
        }
        else{
            Drawable unreadDrawable = mContext.getResources().getDrawable(R.drawable.txt_circle_red_bg);
            String str = String.format(mContext.getString(R.string.message_reply_unread_count), String.valueOf(unreadReplyCount), String.valueOf(replyCount));
            mTopicReply.setText(str);
            mTopicReply.setCompoundDrawablesWithIntrinsicBounds(unreadDrawable, null, null, null);
            mTopicReply.setCompoundDrawablePadding(ScreenUtil.dp2px(3));
        }
    }


    @Override
    protected void showChatMessageView(CTNMessage bean) {
        // Only a TopicBody replaces mTopicBody; for any other body type the field keeps the value
        // from the previous bind.
        if(bean.getMsgBody() instanceof TopicBody)
            mTopicBody = (TopicBody) bean.getMsgBody();
        showChatContent();
        setItemViewLongClick(mTopicLayout);
    }

    @Override
    protected void setItemViewListener() {
        mTopicRecerverContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Does nothing when no message is bound or when the context is not an Activity,
               // since the participant screen is opened from an Activity.
               if(mChatMessageBean != null){
                   if(mContext instanceof Activity){
                       TopicParticipantsHelper.openParticipants((Activity)mContext,mChatMessageBean.getSessionId());
                   }
               }
            }
        });
        mTopicReplyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChatActionListener != null) {
                    mChatActionListener.onReplyMessage(mChatMessageBean);
                }
            }
        });
    }

    private void showChatContent() {
        buildTopicContent();
    }

    private void buildTopicContent() {
        // Cleared before anything else so a recycled item does not keep children from its previous
        // message; with no body the container stays empty.
        mTopicContainer.removeAllViews();
        if(mTopicBody == null)
            return;
        String receiverStr;
        String ccStr;
        // A missing message bean counts as type 0, so the count strip is hidden.
        int chatType = mChatMessageBean == null?0:mChatMessageBean.getType();
        if(chatType == 2){ //展示收件人及抄送人数
            mTopicRecerverContainer.setVisibility(View.VISIBLE);
            receiverStr = String.format(mContext.getString(R.string.message_reply_receiver_count),String.valueOf(mTopicBody.getReceiveCount()));
            ccStr = String.format(mContext.getString(R.string.message_reply_cc_count),String.valueOf(mTopicBody.getCcCount()));
            mTvReceiverCount.setText(receiverStr);
            mTvCcCount.setText(ccStr);
            // The 34dp top shadow band sits behind the receiver strip; the other branch sets the
            // band to 0 so a recycled bubble loses it.
            mTopicLayout.setShadow(Color.parseColor("#9ACAFF"),ScreenUtil.dp2px(34),Gravity.TOP);
        }else{
            mTopicRecerverContainer.setVisibility(View.GONE);
            mTopicLayout.setShadow(Color.parseColor("#9ACAFF"),0,Gravity.TOP);
        }

        // Added first so that a non-zero child count below means a title is present.
        buildTitleView(mTopicBody.getTitle());

        List<TopicBody.TopicContentBody> data = mTopicBody.getContent();
        if (data == null || data.isEmpty())
            return;


        // One params object is shared by every content child, giving each a 10dp top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtil.dp2px(10);
        // A separator goes between the title and the content only when the title was added.
        if(mTopicContainer.getChildCount() > 0)
            buildLineView();

        int index = 0;
        // lastIndex is the list size, so the check below only passes entries with a neighbour on
        // both sides.
        int lastIndex = data.size();
        for (TopicBody.TopicContentBody topicbody : data) {
            View topicItem = mFactory.obtainItemView(topicbody.bodyType, topicbody.getBody());
            if (topicItem != null) {
                if (topicItem instanceof ItemBaseView) {
                    ((ItemBaseView) topicItem).setMessage(mChatMessageBean);
                    ((ItemBaseView) topicItem).setListener(mChatActionListener);
                }
                mTopicContainer.addView(topicItem, params);

            }

            // Worked example: body types [1, 14, 1] give the type-14 entry at index 1 a line
            // inserted before it and one appended after it, so the container ends up as item 1,
            // line, item 14, line, item 1; first and last entries get no lines.
            if (index > 0 && index < lastIndex - 1 && topicbody.bodyType == 14
                    && topicItem != null) {
                int preType = data.get(index - 1).bodyType;
                int nextType = data.get(index + 1).bodyType;

                // 分割线
                View line = new View(mContext);
                IMSkinUtils.setViewBgColor(line,"separator_color");
                LinearLayout.LayoutParams lineP = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(1));
                lineP.topMargin = ScreenUtil.dp2px(10);
                if (preType == 1) {
                    // The type-14 view was just appended at childCount - 1, so inserting at that
                    // index places the line directly above it.
                    int viewIndex = mTopicContainer.getChildCount();

                    if (viewIndex > 0)
                        mTopicContainer.addView(line, viewIndex - 1, lineP);
                }

                // Appended now, the line lands between this view and the next entry, which is
                // added on the next pass; it reuses lineP, so it also gets the 1dp height and 10dp
                // margin.
                if (nextType == 1){
                    View nextLine = new View(mContext);
                    IMSkinUtils.setViewBgColor(nextLine,"separator_color");
                    mTopicContainer.addView(nextLine, lineP);

                }
            }
            index++;
        }
    }



    /**
     * 添加标题 布局
     */
    private void buildTitleView(String title) {
        // An empty or null title adds no view, which also keeps buildTopicContent from adding the
        // title separator.
        if (TextUtils.isEmpty(title))
            return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtil.dp2px(10);
        TextView titleView = new TextView(mContext);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Up to three lines, ellipsized at the end, at 17dip; the title is wrapped in brackets, so
        // "Plan" shows as "[Plan]".
        titleView.setMaxLines(3);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        IMSkinUtils.setTextColor(titleView,"text_main_color");
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setText("[" + title + "]");
        mTopicContainer.addView(titleView, params);
    }

    /**
     * 添加分割线布局
     */
    private void buildLineView() {
        // A 1dp-tall full-width line with a 10dp top margin, appended after the current last
        // child.
        View line = new View(mContext);
        IMSkinUtils.setViewBgColor(line,"separator_color");
        LinearLayout.LayoutParams lineP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(1));
        lineP.topMargin = ScreenUtil.dp2px(10);
        mTopicContainer.addView(line, lineP);
    }
}
