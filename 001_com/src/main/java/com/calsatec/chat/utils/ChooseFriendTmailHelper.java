/*
 * Keeps one listener for the friend-picking screen in a process-wide singleton: the opener
 * registers it before starting the screen, and the screen reads it back when the user cancels.
 * Access is synchronized, each set replaces the previous listener, and setting null clears it.
 */
package com.calsatec.chat.utils;

/**
 * 选人页面（群成员列表等）与打开它的一方之间的回调：打开前用 {@link #setmChooseFriendActionListener} 放入监听，
 * 选人页面按"取消"返回时通知它。
 */
public class ChooseFriendTmailHelper {

    private static final ChooseFriendTmailHelper INSTANCE = new ChooseFriendTmailHelper();

    private ChooseFriendActionListener mChooseFriendActionListener;

    /**
     * 选人页面的回调
     */
    public interface ChooseFriendActionListener {
        /**
         * 按左上角"取消"离开了选人页面
         */
        void onLeftBackButtonAction();
    }

    public static ChooseFriendTmailHelper getInstance() {
        return INSTANCE;
    }

    public synchronized ChooseFriendActionListener getmChooseFriendActionListener() {
        return mChooseFriendActionListener;
    }

    public synchronized void setmChooseFriendActionListener(ChooseFriendActionListener listener) {
        mChooseFriendActionListener = listener;
    }
}
