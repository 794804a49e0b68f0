/*
 * Defines the roles for joining a group chat from a scanned QR code. The presenter loads the
 * user's own tmail list and the group's details into the View, then sends the join through the
 * Model, whose addMembersToChatGroup yields an Observable of String. The View has a show and
 * cancel pair for the join dialog and a toast for error text.
 */
package com.calsatec.chat.contract;

import android.app.Activity;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.sdk.message.UserTamil;

import java.util.List;

import rx.Observable;

public interface ChatGroupJoinByQrCodeContract {

    interface View extends IBaseView<Presenter> {

        void showMyFeedList(List<UserTamil> userTamils);

        void showChatGroupInfo(TNPGroupChat chatGroup);

        void showJoinChatGroupDialog();
        void cancelJoinChatGroupDialog();

        void showJoinChatGroupToast(String errMessage);
    }

    interface Presenter extends IBasePresenter<View> {
        void getAllMyTmail(int toLink, String groupTmail);

        void getChatGroup(String groupTmail);

        /**
         * Takes the same five arguments in the same order as Model.addMembersToChatGroup, so they
         * can be forwarded unchanged; the four ids are all Strings, so a swapped call still
         * compiles.
         */
        void addMembersToChatGroup(String groupTmail, String inviterTmail, String myTmail, String msg, int duration);
    }

    interface Model {
        Observable<String> addMembersToChatGroup(String groupTmail, String inviterTmail, String myTmail, String msg, int duration);

        void openJoinChatGroupFromQrCodeFragment(Activity activity, String groupTmail, String inviterTmail);
    }
}
