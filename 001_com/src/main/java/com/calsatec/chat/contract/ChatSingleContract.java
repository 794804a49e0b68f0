/*
 * Builds the single-chat presenter and view on ChatBaseContract's Presenter and View. It adds
 * one-to-one actions such as creating a contact, sending the user's own card, setting the
 * blacklist and opening a new topic, and view hooks for the add-contact panel, head operations and
 * the avatar. Unlike its siblings, the nested interfaces are named ChatSinglePresenter and
 * ChatSingleView, not Presenter and View.
 */
package com.calsatec.chat.contract;

/**
 *单聊
 */

public interface ChatSingleContract {

    interface ChatSinglePresenter extends ChatBaseContract.Presenter{
        /*
        创建联系人
         */
        void createContact(String memberTmail, boolean needAddContact);
        /*
         * 发送我的名片
         */
        void sendMyCard();
        /**
         * 单聊设置黑名单
        * */
        void setBlackStatus();
        /**
         * 跳转到编辑页
         * @param myTmail  我的tmail
         * @param talkerTmail  对方tmail
         */
        void jumpNewTopic(String myTmail, String talkerTmail);


    }

   interface ChatSingleView extends ChatBaseContract.View{
        /**
         * 设置枚举条件
         */
        boolean setOperationView();
        /**
         * 显示添加联系人的view
         */
       void showHandleView(String myTmail, String talkerTmail);
       /**
        * 隐藏添加联系人的view
        */
       void hideHandleView(boolean isShowInput);
       /**
        * 设置操作条件
        */
       void setHeadOperation(String tmail, final String myTmail);
       /**
        * 设置查看其他聊天室
        */
       void cancelHeadOperationView(boolean cancelView);

       /**
        * 设置头像
        */
       void setPanelAvatar(String tmailName, String avatarName);

    }
}
