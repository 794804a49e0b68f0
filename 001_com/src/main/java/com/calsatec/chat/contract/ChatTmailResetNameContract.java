/*
 * Defines the roles for a screen that edits a name-like text, with a resetAction String passed to
 * the presenter. The presenter fills the edit text, sets an InputFilter array and checks the
 * length, then saves through updateTmailNickname, updateChatGroup or updateRemark. The View shows
 * confirm, failure, over-length and loading dialogs. The Model covers only group chats: reading
 * one, renaming it as an Observable of a Pair, and a membership check.
 */
package com.calsatec.chat.contract;

import android.support.v4.util.Pair;
import android.text.InputFilter;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.common.base.bean.TmailMetaBean;

import rx.Observable;

public interface ChatTmailResetNameContract {
    interface View extends IBaseView<Presenter> {

        void setEditTextContent(String editTextContent);

        void dismissKeyBoard();
        void changeRightButtonStatus(String rightButtonStatus);
        void showConfirmDialog();

        void showFailDialog(String message);
        void showOverLengthDialog();

        void showLoadingDialog(String message);
        void cancelLoadingDialog();

        void setEditTextFilter(InputFilter[] filter);

        void showToast(String message);
    }

    interface Presenter extends IBasePresenter<View> {
        void setEditTextContent(String resetAction, String tmail, String groupTmail);

        /**
         * resetAction is also passed straight to setEditTextContent and updateTmailNickname
         * besides this setter.
         */
        void setResetAction(String resetAction);

        void updateTmailNickname(String resetAction, String tmail);
        void updateChatGroup(String name, String groupTmail, String myTmail);

        boolean isOverMaxLength(String content);

        void checkEditTextLength();

        void setResult(String result);

        void updateRemark(String tmail, String remark, String myTmail);
    }

    interface Model {
        TNPGroupChat getChatGroupInfo(String dataKey, String myTmail);

        Observable<Pair<TmailMetaBean, Object>> updateChatGroupName(String dataKey, String nickName, String myTmail);

        /**
         * Takes myTmail before groupTmail, the reverse of
         * ChatGroupMemberContract.Model.isChatGroupMember, and both are Strings.
         */
        boolean isChatGroupMember(String myTmail, String groupTmail);
    }
}
