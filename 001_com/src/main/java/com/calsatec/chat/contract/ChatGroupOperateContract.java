/*
 * Defines the roles for a group chat's settings screen. The View shows the name, address, the
 * user's own card in the group, the member count and list, two switch states, and loading,
 * quit-failure and member-limit dialogs. The Presenter handles each setting and navigation, keyed
 * mostly by dataKey and a tmail of the user. The Model wraps member changes, quit and destroy as
 * rx Observables and has one synchronous member read.
 */
package com.calsatec.chat.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

import rx.Observable;

public interface ChatGroupOperateContract {

    interface View extends IBaseView<Presenter> {
        void changeMyTmail(String tmail);

        /**
         * Takes a String, so the count is turned into text before the View gets it.
         */
        void setMemberNumbers(String numbers);

        void setChatGroupName(String name);
        void setCardInGroup(String cardInGroup);
        void setChatGroupAddress(String address);

        void setChatCheckStatus(boolean checked);
        void setChatTopStatus(boolean top);

        void showQuitChatGroupFailDialog();

        /**
         * The member list and the owner flag arrive together in a single call.
         */
        void setChatGroupMembers(List<TmailDetail> tNPGroupChatMemberList, boolean isOwner);

        /**
         * type is an int given with the message; its values are set by callers and
         * implementations.
         */
        void showToast(int type, String message);

        void cancelOperateLoadingDialog();

        void showOperateLoadingDialog(String message);

        void updateExitButton(boolean isQuitOpen);

        void showOverMembersSizeDialog();

        void showGroupTransferView(boolean isCreated);
    }

    interface Presenter extends IBasePresenter<View> {
        void getChatGroupInfo(String groupTmail, String myTmail);

        boolean checkChatGroupExist(String groupTmail);

        void setResult();

        /**
         * Like checkChatGroupExist and isChatGroupCreate, this returns a boolean directly, not
         * through the View.
         */
        boolean isCurrentTmailGroupOwner();

        void onGoChatGroupMember(String dataKey, String myTmail, int adapterSize, int requestCode);

        void onGoChatGroupQrCode(String dataKey, String myTmail);
        void selectCardInGroup();
        /**
         * Takes myTmailId before dataKey, the reverse of onGoFrame and onGoToRemoveMember; both
         * are Strings, so a swap compiles.
         */
        void getChatGroupMembers(String myTmailId, String dataKey);

        void onGoFrame(String dataKey, String myTmail);

        void onClearGroupChatMessages(String dataKey, String myTmail);

        /**
         * Also puts myTmailId first, as does onGoToChooseContact.
         */
        void onQuitChatGroup(String myTmailId, String dataKey);

        void onGoToTransfer(String dataKey, String myTmail, int requestCode);

        void onSetChatBackground(String path);
        /**
         * Takes a plain Object, so the compiler checks nothing about what is passed.
         */
        void setChatBgObject(Object targeGroup);

        void backFromSingleAdd();

        /**
         * final on interface parameters does not bind implementations. myTmail comes first here,
         * as in the single chat setTopChat.
         */
        void setTopChat(final String myTmail, final String tnpGroupDes, final boolean operateTop);

        void onGoToRemoveMember(String dataKey, String myTmail, int requestCode);

        void onGoToChooseContact(String myTmailId, String dataKey, int requestCode);

        void deleteMembers(String dataKey, String myTmail, List<TmailDetail> deleteTmailList);

        /**
         * The Model's addChatGroupMembers takes the list first, then addMemberTmail and dataKey,
         * so the arguments are reordered on the way.
         */
        void addNewMemberToGroup(String addMemberKey, String inviterTmail, List<TmailDetail> newMemberList);

        void changeGroupName(String myTmail, String nGroupName);

        /**
         * Takes three Strings and the new switch state last; a swap among the Strings compiles.
         */
        void setDisturbStatus(String groupKey, String tNPGroupOwner, String dataKey, boolean isChecked);

        void reportClickListener(String dataKey, String myTmail, String content);

        boolean isChatGroupCreate(String myTmailId);

        void openSearch(String dataKey, String myTmail, String extra);

        void openChatFiles(String groupTmail, String myTmail);

        void openChatDBDataActivity(String groupTmail, String myTmail);
        void openGroupCard();
    }

    interface Model {
        Observable<String> addChatGroupMembers(List<TmailDetail> newMemberList, String addMemberTmail, String dataKey);

        Observable<String> destroyChatGroup(String dataKey, String myTmail, String reason);

        Observable<String> quitChatGroup(String dataKey, String myTmail);

        /**
         * Takes myTmail before dataKey, unlike destroyChatGroup and quitChatGroup above.
         */
        Observable<List<TNPGroupChatMember>> updateChatGroupMembers(String myTmail, String dataKey);

        /**
         * Returns the member list directly, while updateChatGroupMembers and getGroupMembers
         * return Observables.
         */
        List<TNPGroupChatMember> getChatGroupMembers(String myTmail, String dataKey);

        Observable<List<TmailDetail>> getGroupMembers(String dataKey, String myTmail);
    }
}
