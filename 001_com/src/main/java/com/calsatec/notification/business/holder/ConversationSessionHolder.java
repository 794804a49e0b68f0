package com.calsatec.notification.business.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tutils.DateUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.UISizeChangeUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.business.BusinessNoticeAdapter;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.CTNSession;

import java.util.List;

/**
 * Row for a chat session: title, time, avatar, member count or draft, unread badge and no-disturb
 * marker. Skin colours are reapplied when the theme changes between binds.
 */
public class ConversationSessionHolder extends SessionViewHolder {
    /**
     * Theme resource id as of the last skin refresh; each bind compares it with the current one to
     * detect a theme switch.
     */
    String resId = ThemeConfigUtil.getCurrentResId();
    private View containerView;
    private ImageView msgChatIcon;
    private TextView msgNumDragBubble;
    private final View msgNoDisturb;
    private TextView msgTime;
    private TextView msgName;
    private TextView msgBody;
    private View lineShort;

    public ConversationSessionHolder(Context context, View itemView, BusinessNoticeAdapter.OnSessionAdapterListener listener) {
        super(context, itemView, listener);
        containerView = itemView.findViewById(R.id.rl_container);
        msgChatIcon = (ImageView) itemView.findViewById(R.id.im_chat_icon);
        msgNumDragBubble = (TextView) itemView.findViewById(R.id.drag_bubble_corner_mark);
        msgNoDisturb = itemView.findViewById(R.id.drag_bubble_corner_nodisturb);
        msgTime = (TextView) itemView.findViewById(R.id.tv_time);
        msgName = (TextView) itemView.findViewById(R.id.tv_name);
        msgBody = (TextView) itemView.findViewById(R.id.tv_message);
        lineShort = itemView.findViewById(R.id.line_short);
        UISizeChangeUtils.changeTextSize(msgName, "DX1", 18);
        UISizeChangeUtils.changeTextSize(msgBody, "DX1", 15);
        UISizeChangeUtils.changeTextSize(msgTime, "DX1", 14);
        refreshSkin();
    }

    private void refreshSkin() {
        IMSkinUtils.setTextColor(msgName, "text_main_color");
        IMSkinUtils.setTextColor(msgTime, "text_subtitle_color");
        IMSkinUtils.setTextColor(msgBody, "text_subtitle_color");
        IMSkinUtils.setViewBgColor(lineShort, "separator_color");
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, CTNSession bean) {
        super.onBindViewHolder(holder, bean);
        if (bean != null) {
            // Colours are applied once per theme, not on every bind; the stored id is updated
            // before refreshing.
            if (ThemeConfigUtil.isSkinChange(resId)) {
                resId = ThemeConfigUtil.getCurrentResId();
                refreshSkin();
            }
            String title;
            // An empty title falls back to the talker address. A null from both becomes an empty
            // string, so setText never receives null.
            if (TextUtils.isEmpty(bean.getTitle())) {
                title = bean.getTalkerTmail();
            } else {
                title = bean.getTitle();
            }
            if (title == null) {
                title = "";
            }
            msgName.setText(title);
            // A last time of 0 shows a blank time rather than a formatted date.
            if (bean.getLastTime() != 0) {
                msgTime.setText(DateUtils.getCommonTime(String.valueOf(bean.getLastTime())));
            } else {
                msgTime.setText("");
            }
            //设置头像
            setItemHeadIconAction(bean, msgChatIcon, msgName);
            //设置草稿和群聊人数
            setItemDescriceAction(bean, msgBody);
            //设置提醒数量和免打扰
            setItemUnReadAndDisturb(bean, msgNumDragBubble, msgNoDisturb, msgTime);
            //设置未读气泡颜色
            setNumDragBubbleColor(bean, msgNumDragBubble);
            //显示分割线
            lineShort.setVisibility(View.VISIBLE);
        }
        //绑定条目
        containerView.setTag(bean);
    }

    /**
     * setting session headicon  图标显示
     */
    private void setItemHeadIconAction(CTNSession bean, ImageView msgChatIcon, TextView msgName) {
        //头像标识
        int msgConstantsType;
        // Maps session type to the avatar kind passed to showAvatar2: 0→4, 1→1, 2→11, 50→2, 103→3,
        // 2001→7, 2002→8. Any other type uses 3, the same as 103.
        int type = bean.getType();
        switch (type) {
            case 0:
                //单聊
                msgConstantsType = 4;
                break;
            case 1:
                //群聊
                msgConstantsType = 1;
                break;
            case 2:
                //话题群聊
                msgConstantsType = 11;
                break;
            case 50:
                msgConstantsType = 2;
                break;
            case 103:
                msgConstantsType = 3;
                break;
            case 2001:
                msgConstantsType = 7;
                break;
            case 2002:
                msgConstantsType = 8;
                break;
            default:
                msgConstantsType = 3;
                break;
        }
        MessageModel.getInstance().showAvatar2(bean.getAvatarId(), msgConstantsType, bean.getTalkerTmail(), msgChatIcon);
    }

    /**
     * 设置session descriceText
     */
    private void setItemDescriceAction(CTNSession bean, TextView msgBody) {
        // For type 0 this shows the talker address. For group (1) and topic (2) it shows the
        // member count plus the person suffix. Other types start empty.
        if (msgBody != null) {
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            String person = mContext.getString(R.string.business_item_person);
            switch (bean.getType()) {
                case 0:
                    spannable.append(bean.getTalkerTmail());
                    break;
                case 1:
                    TNPGroupChat groupChat = bean.getGroupChatInfo();
                    if (groupChat != null) {
                        // For example, 12 current members shows "12" followed by the person
                        // string; a null group info leaves this part empty.
                        spannable.append(String.valueOf(groupChat.getCurrNum())).append(person);
                    }
                    break;
                case 2:
                    List<CdtpContact> list =  bean.getTopicParticipantsList();
                    if (list != null) {
                        spannable.append(String.valueOf(list.size())).append(person);
                    }
                    break;
                default:
                    break;
            }

            // 获取草稿
            if (!TextUtils.isEmpty(bean.getDraft())) {
                String draftText = mContext.getString(R.string.tmail_message_draft);
                SpannableString spannableString = new SpannableString(draftText);
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text appended after the draft label
                // does not pick up its colour.
                spannableString.setSpan(new ForegroundColorSpan(ThemeConfigUtil.getColor("txt_button_Color2")),
                        0, draftText.length(), 33);
                spannable.append(spannableString);
            }

            msgBody.setText(spannable);
        }
    }

    /**
     * 发送状态
     */
    private void setItemSendStatusAction(CTNSession bean, ImageView msgSendStatus) {
    }

    /**
     * 显示未读和免打扰
     */
    private void setItemUnReadAndDisturb(final CTNSession bean, final TextView msgNumDragBubble, View distrubView, TextView msgTime) {
        // Holders are recycled, so the marker and bubble visibility are set again on every bind.
        // The marker shows only for a no-disturb session with unread messages.
        if (bean.isNoDisturb() && bean.getUnreadCount() > 0) {
            distrubView.setVisibility(View.VISIBLE);
            msgNumDragBubble.setVisibility(View.GONE);
        }
        if (!bean.isNoDisturb()) {
            distrubView.setVisibility(View.GONE);
        }
        // Zero unread hides the bubble with INVISIBLE, so it keeps its space in the layout.
        if (bean.getUnreadCount() > 0) {
            // Counts are capped for display: 150 shows "99+", and 42 shows "42".
            if (bean.getUnreadCount() > 99) {
                msgNumDragBubble.setText("99+");
            } else {
                msgNumDragBubble.setText(String.valueOf(bean.getUnreadCount()));
            }
            msgNumDragBubble.setVisibility(View.VISIBLE);
        } else {
            //隐藏
            msgNumDragBubble.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on each bind, so it always holds the bean of the current bind.
        // A tap hides the bubble and reports the session.
        msgNumDragBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏
                msgNumDragBubble.setVisibility(View.INVISIBLE);
                mListener.onBubbleDisappear(bean);
            }
        });
    }

    /**
     * 设置未读气泡颜色
     */
    private void setNumDragBubbleColor(CTNSession bean, TextView msgNumDragBubble) {
        if (null != bean && null != msgNumDragBubble) {
            switch (bean.getType()) {
                default:
                    break;
            }
        }
    }

}
