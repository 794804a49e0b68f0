/*
 * Defines the roles for viewing and editing a group chat's member list. The View shows members as
 * TmailDetail, their count, search results, toasts and a loading dialog. The Presenter loads
 * members, searches them, opens the add and remove screens and takes their results. The Model's
 * server calls mostly return rx Observables, while its database methods return plain values or
 * nothing.
 */
package com.calsatec.chat.contract;

import android.content.Intent;
import android.support.v4.util.Pair;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatList;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.common.base.bean.TmailMetaBean;
import com.calsatec.common.base.callback.ModelListener;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

import rx.Observable;

public interface ChatGroupMemberContract {

    interface View extends IBaseView<Presenter> {
        void setMemberTmail(List<TmailDetail> memberTmail);
        void setMemberSize(int size);
        void changeMyTmail(String tmail);

        void showGetMemberLoadingDialog(String message);
        void cancelGetMemberLoadingDialog();


        void showSearchResult(String searchKey, List<TmailDetail> resultGroup);

        void showToast(String message);

        void refreshAdapter();
    }

    interface Presenter extends IBasePresenter<View> {
        void getChatGroup(String groupTmail, String myTmail);

        /**
         * Returns a boolean straight away, unlike most presenter methods here, which return void
         * and report back through the View.
         */
        boolean isChatGroupCreate(String memberTmail);

        void getGroupMembers(String groupTmail, String myTmail);

        void onGoFrame(String groupTmail, String memberTmail);

        void setBack();


        void onGoToRemoveMember(String myTmail, String groupTmail, List<TmailDetail> members);

        void onGoToChooseContact(String myTmail, String groupTmail, List<TmailDetail> members);

        /**
         * requestCode, resultCode and data follow Android's activity result; myTmail and
         * groupTmail come in with them, so the signature needs no stored ids.
         */
        void onActivityResult(String myTmail, String groupTmail, int requestCode, int resultCode, Intent data);


        /**
         * Takes the list first and the key second, while View.showSearchResult takes the key first
         * and the list second.
         */
        void obtainSearchResult(List<TmailDetail> tmails, String memberSearch);

        void deleteChatGroupMember(String myTmail, String groupTmail, List<TmailDetail> members);
        void onGoToFrame(String myTmail, TmailDetail member);
    }

    interface Model {
        /**
         * The result comes back through the ModelListener callback, not an Observable as with the
         * other server calls in this Model.
         */
        void createChatGroup(String groupName, CdtpCard cardId, String tmailId, final ModelListener<TNPGroupChat> iTmailDetailListener);//创建群聊

        Observable<String> addChatGroupMembers(List<TmailDetail> members, String groupTmail, String inviterTmail);//添加新的群成员

        /**
         * Has the same parameter list as addChatGroupMembers, including the name inviterTmail for
         * the third String.
         */
        Observable<String> removeChatGroupMembers(List<TmailDetail> members, String groupTmail, String inviterTmail);

        Observable<String> destroyChatGroup(String groupTmail, String myTmail, String reason);//解散群聊

        Observable<String> quitChatGroup(String groupTmail, String myTmail);//用户主动退出群聊

        Observable<String> joinToChatGroup(String groupTmail, String inviterTmail, String myTmail, String msg, int duration);//加入群聊
        /**
         * Returns void and takes ready member objects, whereas updateChatGroupMemberBySync returns
         * an Observable for its list.
         */
        void updateGroupChatMembers(List<TNPGroupChatMember> notExitMembers);//添加新的成员到数据库
        /**
         * agree chooses accept or decline, and reason is passed either way.
         */
        Observable<String> replyJoinGroupInvitation(String groupTmail, String inviterTmail, boolean agree, String myTmail, String reason);//回复邀请入群

        /**************************数据层存储和读取方法**********************/
        TNPGroupChat getGroupChatInfoFromDB(String groupTmail, String myTmail);

        /**
         * The three Strings go in the order groupTmail, memberTmail, myTmail; any swap still
         * compiles.
         */
        TNPGroupChatMember getGroupChatMemberByIdFromDB(String groupTmail, String memberTmail, String myTmail);

        boolean isChatGroupMember(String groupTmail, String myTmail);

        /**
         * Keyed by groupTmail alone and returns an int, while getGroupDesCountByTmailFromDB
         * returns a long.
         */
        int getGroupChatMemberCount(String groupTmail);

        /**
         * Returns an Observable of the member list, while getChatGroupMembersFromDB takes the same
         * two ids and returns the list directly.
         */
        Observable<List<TNPGroupChatMember>> updateChatGroupMembers(String groupTmail, String myTmail);

        Observable<Pair<TmailMetaBean, Object>> updateChatGroupName(String groupTmail, String groupName, String myTmail);

        void addOrUpdateGroupChat(TNPGroupChat chatGroup);

        Observable<String> applyToJoinGroup(String groupTmail, String inviterTmail, String myTmail, String msg, String vCardId, String remark);

        void removeGroupChatMember(String groupTmail, String memberTmail);

        List<TNPGroupChatMember> getChatGroupMembersFromDB(String groupTmail, String myTmail);

        Observable<TNPGroupChat> getChatGroupDesByGroupTmailFromServer(String groupTmail, String myTmail);

        /**
         * Overload of the Observable method above with the same two ids, delivering the group
         * through a ModelListener instead.
         */
        void getChatGroupDesByGroupTmailFromServer(String groupTmail, String myTmail, ModelListener<TNPGroupChat> iTmailDetailListener);

        /**
         * Takes several group tmails in one call and returns one TNPGroupChatList.
         */
        Observable<TNPGroupChatList> getChatGroupDesByGroupTmailsFromServer(List<String> subGroupTmail);

        List<String> getGroupTmailsByMemberTmailFromDB(String myTmail);

        /**
         * isNeedEncrypt is varargs, so callers may leave it out; getChatGroupByTmailFromDB takes
         * the same arguments.
         */
        long getGroupDesCountByTmailFromDB(String myTmailId, int... isNeedEncrypt);

        List<TNPGroupChat> getChatGroupByTmailFromDB(String myTmailId, int... isNeedEncrypt);

        Observable<List<TNPGroupChatMember>> getChatGroupMemberByGroupTmailFromServer(String groupTmail, String myTmail);

        Observable<List<TNPGroupChatMember>> updateChatGroupMemberBySync(List<TNPGroupChatMember> addMembers);

        /**
         * Takes a single String named currentTmail, with no myTmail as most other calls in this
         * Model have.
         */
        void deleteGroupByGroupTmail(String currentTmail);
    }
}
