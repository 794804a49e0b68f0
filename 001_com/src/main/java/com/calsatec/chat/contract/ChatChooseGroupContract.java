/*
 * Declares the contract for choosing a group to send a message to. The Presenter sends, loads
 * groups, shows avatars, looks up mail details and opens an address picker. The View shows groups,
 * search results, a loading dialog and the mail icon.
 */
package com.calsatec.chat.contract;

import android.widget.ImageView;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.SearchGroupInfoBean;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

public interface ChatChooseGroupContract {

    interface Presenter extends IBasePresenter<View> {
        /**
         * The tip text and the hasTip flag are passed separately, so a tip string can be given
         * while hasTip is false.
         */
        void onChatSendMessage(CTNMessage message, TNPGroupChat sendGroup, String tip, boolean hasTip);

        /**
         * Returns nothing; the View's showChatGroups takes the same List<TNPGroupChat> type.
         */
        void getGroupChatsByMyTmail(String myTmail);

        void showAvatar(String fromId, String myTmail, ImageView imageView);

        /**
         * 获取tmailDetail
         *
         * @param fromId
         */
        TmailDetail getTmailDetailByTmail(String fromId);

        /**
         * 展示下拉选择View
         *
         * @param rootView
         */
        void initTmailPop(android.view.View rootView, String myTmail);
    }

    interface View extends IBaseView<Presenter> {

        void showSearchResult(String keyword, List<SearchGroupInfoBean> results);

        void showChatGroups(List<TNPGroupChat> tnpGroupChats);

        void showChooseGroupLoadingDialog(String msg);

        void cancelChooseGroupLoadingDialog();

        void showTmailIcon(String myTmail);
    }
}
