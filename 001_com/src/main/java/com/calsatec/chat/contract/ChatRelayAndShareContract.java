/*
 * Defines the roles for forwarding a chat message or sharing content to other sessions. The
 * presenter loads recent sessions, searches contacts and groups, opens the group and contact
 * pickers, creates a group, and sends through onChatRelayMessage. The View shows the session list,
 * search results, a send dialog, a create dialog and an avatar. Results come back either as an
 * Activity result with an int code or as a fragment result with a String code and an Object.
 */
package com.calsatec.chat.contract;

import android.content.Intent;
import android.widget.ImageView;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.SearchGroupInfoBean;
import com.calsatec.chat.view.ChatRelayAndShareFragment;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

public interface ChatRelayAndShareContract {

    interface View extends IBaseView<Presenter> {
        void showChatRelayList(List<CTNSession> dataBeanList);

        /**
         * tmail is varargs after groupTmail, so it may be empty.
         */
        void showSendMsgDialog(int relayModel, String myTmail, String groupTmail, String... tmail);

        void showCreateDialog(String name);

        void showSearchResult(List<TmailSearchBean> searchResultList, String keyword);
        void showTmailAvatar(String avatarPic);
    }


    interface Presenter extends IBasePresenter<View> {
        void getRecentConversation(String tmail);
        /**
         * tmailList is varargs and comes last, so it may be empty, and a call can pass several
         * targets.
         */
        void onChatRelayMessage(int relayMode, String content, String title, CTNMessage message, String myTmail, boolean isNormal, final String... tmailList);
        void clearSearchContactTmails();
        void onActivityResult(int relayMode, int requestCode, Intent data);

        /**
         * SendType comes from ChatRelayAndShareFragment, so this contract depends on that view
         * class.
         */
        void chooseChatGroup(String myTmail, final CTNMessage message, boolean isNormal, ChatRelayAndShareFragment.SendType sendType);

        void chooseContact(String myTmail, final CTNMessage message, boolean isNormal, ChatRelayAndShareFragment.SendType sendType);

        void obtainSearchResult(String searchStr, String tmail);
        /**
         * android.view.View is written in full because the nested View interface hides the plain
         * name inside this contract.
         */
        void initFeedPop(android.view.View targetView, String myTmail);
        void onGoMoreGroupSearch(String myTmail, CTNMessage message, List<SearchGroupInfoBean> tmailGroup, boolean isChatRelay);
        void onGoMoreContactSearch(String myTmail, CTNMessage message, List<TmailDetail> contactsList, boolean isChatRelay);

        void onFragmentResult(String requestCode, Object result);

        /**
         * Returns the detail straight away instead of going through the View.
         */
        TmailDetail getTmailDetailByTmail(String tmail);

        void createChatGroup(String myTmailId, String memberTmail);

        void showAvatar(String memberTmail, String myTmail, ImageView ivAvatar);
    }
}
