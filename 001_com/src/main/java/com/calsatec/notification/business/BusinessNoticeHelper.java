/*
 * Static helpers for the notice screen: two of them write the assistant session's unread count
 * into a DragBubbleView and set its margins, one loads the session list from the session store for
 * every configured temail, and one tests a menu flag against a fixed set.
 */
package com.calsatec.notification.business;

import android.view.View;
import android.widget.RelativeLayout;

import com.syvero.toon.view.DragBubbleView;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.noticemore.NoticeMoreHelper;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.List;

public class BusinessNoticeHelper {

    /**
     * Shared static slot for a preloaded session list; nothing in this class reads or writes it.
     */
    public static List<CTNSession> mPreLoadCache = null;

    /**
     * Does nothing unless the bubble is visible and the assistant session exists. The layout
     * params cast assumes the bubble sits in a RelativeLayout.
     */
    public static void updateBottomBubble(final DragBubbleView bottomBubble) {
        if (bottomBubble != null && bottomBubble.getVisibility() == View.VISIBLE) {
            CTNSession assistant = NoticeMoreHelper.getAssistant();
            if (assistant != null) {
                bottomBubble.setMsg(String.valueOf(assistant.getUnreadCount()));

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        bottomBubble.getLayoutParams();

                layoutParams.setMargins(0, ScreenUtil.dp2px(20.0F), ScreenUtil.dp2px(15.0F), 0);

                bottomBubble.setLayoutParams(layoutParams);
            }
        }
    }

    public static List<CTNSession> preLoadSession() {
        List<String> list = new TmailInitManager().getTemails();
        // Null, not an empty list, when there are no temails.
        if (list != null && !list.isEmpty()) {
            return NativeApiServices.ChatServer.getSessionList(list, false);
        }
        return null;
    }

    public static void updateTopRightBubble(DragBubbleView topRightBubble) {
        if (topRightBubble != null && topRightBubble.getVisibility() == View.VISIBLE) {
            CTNSession assistant = NoticeMoreHelper.getAssistant();
            if (assistant != null) {
                int count = assistant.getUnreadCount();

                // A positive count is not shown as a number; -1 is passed to setMsg instead. Zero
                // or less hides the bubble, but the message and margins are still set.
                if (count > 0) {
                    count = -1;
                } else {
                    topRightBubble.setVisibility(View.GONE);
                }

                topRightBubble.setMsg(String.valueOf(count));

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        topRightBubble.getLayoutParams();

                layoutParams.setMargins(0, ScreenUtil.dp2px(5.0F), 0, 0);

                topRightBubble.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * True for exactly six flag values. Five of them are the cases filter in
     * BusinessNoticeViewState handles, and 4112 is the one getSessionTitle accepts.
     */
    public static boolean isShowDataCurrent(int sessionFlag) {
        return sessionFlag == 4096 || sessionFlag == 4097
                || sessionFlag == 4112
                || sessionFlag == 4098
                || sessionFlag == 4115
                || sessionFlag == 4116;
    }
}
