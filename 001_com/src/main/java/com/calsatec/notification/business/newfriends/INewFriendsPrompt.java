/*
 * Defines the contract for a "new friends" prompt view: it exposes a root view, shows a count, and
 * reports whether mobile contacts were imported. Taps are forwarded to an optional click listener,
 * and the prompt can open the new-friends list itself.
 */
package com.calsatec.notification.business.newfriends;

import android.content.Context;
import android.view.View;

public interface INewFriendsPrompt {
    /**
     * 获取数据绑定的视图
     */
    View getView();

    /**
     * 是否导入了联系人
     */
    boolean isMobileImported();

    /**
     * 显示提示
     * @param newFriendsCount 新好友数量
     */
    void showPrompt(int newFriendsCount);

    /**
     * 设置点击事件的监听
     */
    void setClickListener(INewFriendsPromptClickEvent listener);

    /**
     * 点击进入新朋友列表
     */
    void enterNewFriendsList(Context context);

    /**
     * Callback for the prompt's two tap targets; implementations decide what closing or entering
     * does.
     */
    interface INewFriendsPromptClickEvent {
        /**
         * 点击关闭
         */
        void onClickClose();

        /**
         * 点击进入新朋友列表
         */
        void onClickEnter();
    }
}
