/*
 * Declares the chat container's MVP contract. The View shows the control bar, input controls,
 * dialogs, emoji and chat fragments. The Presenter takes input events for text, voice, video,
 * pictures, emoji, apps, permissions and activity results. The Model opens related activities and
 * sends messages. View and Presenter bind to each other through IBaseView<Presenter> and
 * IBasePresenter<View>. The Presenter's setInnerPresenter accepts the InnerChatPresenter that
 * ChatBaseContract's Presenter exposes.
 */
package com.calsatec.chat.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;

import com.syvero.panel.bean.EmojiItem;
import com.syvero.panel.bean.ItemApp;
import com.syvero.panel.bean.TNPNoticeMenu;
import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.interfaces.InnerChatPresenter;
import com.calsatec.chat.utils.dialog.ChatDialogListener;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.message.CTNMessage;

import java.util.List;
import java.util.Map;

public interface ChatContract {

    interface View extends IBaseView<Presenter> {

        void setRequestType(int type);

        void addChatFragment(Fragment fragment);

        void refreshEmoji(String emojiName, String revisionValue);

        /**
         * Returns BaseTitleFragment, while addChatFragment takes a plain support Fragment.
         */
        BaseTitleFragment getCurFragment();

        void showTextViewPrompt(String message);

        /**
         * A code and an Object payload travel with the dialog; showNoTitleDialog takes the same
         * int code with an Object message.
         */
        void showTitleDialog(String title, String tip, String cancelString, String okString, int code, Object data);

        void showNoTitleDialog(String tip, int code, Object message);

        /**
         * getControlBarText, setControlBarText and clearControlBarText form one text group;
         * ChatBaseContract.View declares setControlBarText as well.
         */
        String getControlBarText();

        void setControlBarText(String text);

        void clearControlBarText();

        /**
         * 输入框能不能输入
         *
         * @param check
         */
        void setSwitchAllow(boolean check);

        void setControlBarMark(String prompt);

        void addInputView(List<CTNMessage> addList);


        void showTipImgDialog(int type, CommonBody.ImageBody image);

        void hideInputControl();

        void refreshEmojiAdapter();

        void showVideoView();

        void insertAtFeed(String tmail);
    }


    interface Presenter extends IBasePresenter<View> {

        void setOnShow();

        void addChatFragment(boolean needAdd);

        void saveInstanceState(Bundle outState);

        void onRestoreInstanceState(Bundle savedInstanceState);

        /**
         * The message bean is typed Object, so the caller has to pick a bean that fits
         * sendChatMsgId.
         */
        void sendChatMsg(int sendChatMsgId, Object messageBean);

        void setOnPause();

        void setInnerPresenter(InnerChatPresenter chatPresenter);


        void onTextRequest(String text);

        void onFunctionRequest(String pkgId, String functionId, TNPNoticeMenu menu);

        void onSendGifFaceRequest(EmojiItem emoji);

        void onSendAppRequest(ItemApp content);

        void startVoiceRecord();

        void onVoiceRecordSuccess(String path, long duration);

        void onVoiceRecordFail(int type);

        void onVideoRequest();

        void stopVoiceRecord();

        void onNormalIconClick();

        boolean onBackPress(int type);

        void onFragmentResult(String requestString, Object obj);

        void onQuickSendPic(String imgPath);

        void onChoosePic(boolean isOriginal);

        void onNavigationTitleClick();

        /**
         * 点击右侧按钮
         */
        void onNavigationRightClick();

        /**
         * hepler响应改变
         *
         * @param requestCode  响应值
         * @param helperAction 不同响应值代表不同的Action
         * @param params       参数
         * @param params2      参数
         */
        void onHelperAction(int requestCode, int helperAction, String params, String params2);

        /**
         * Varargs; onPermissionGranted and onPermissionDenied take the requestCode together with a
         * permission list.
         */
        boolean hasPermission(String... permissions);

        void onPermissionGranted(int requestCode, List<String> permissions);

        void onPermissionDenied(int requestCode, List<String> permissions);

        /**
         * Both send requests return a boolean and take a map with Object values for the extra
         * data.
         */
        boolean onSendTextRequest(String content, Map<String, Object> atChatInfos);

        boolean onSendBurnRequest(String content, Map<String, Object> paramData);

        void onAfterTextChanged(Editable editable);

        void onTagChanged(int tag);

        void addCommonDefaultEmoji();

        void onChatAtMember();

        /**
         * 设置复制内容
         *
         * @param content 内容
         * @param type    类型
         */
        void onChatEditCopy(String content, String type);

        /**
         * Same parameter list as Activity.onActivityResult.
         */
        void onActivityResult(int requestCode, int resultCode, Intent intent);

        void downLoadEmoji();

        void sendMsg(MessageBody message);
    }


    /**
     * Every method that opens a screen or dialog here takes an Activity, except
     * openChatSettingActivity, which takes a Context.
     */
    interface Model {
        List<CTNMessage> sendMessage(int type, String content, String userId, CTNMessage mQuotationMessage);


        /**
         * btn is a trailing varargs, so it can be left out and arrives as an empty array.
         */
        void showSendMessageDialog(Activity activity, String myTmail, int requestCode, String title, String content, CTNMessage extend, ChatDialogListener listener, String... btn);

        void openChatActivity(Activity activity, int type, String fromId, String userId, String feedId, int id);

        void openChatReportActivity(Activity activity, String userId, String feedId, int type, int status);

        void openFilePreviewActivity(Activity activity, CTNMessage message);

        void openChatSendList(Activity activity, String chatTitle, CTNMessage mQuoteMessage, boolean isSecret, String quickTypeCode, int REQUEST);

        void openGroupDynamicsActivity(Activity activity, String myTmail, String feedId);

        void openChatRebotActivity(Activity activity, String fromId, String botUserId);

        void openChatSettingActivity(Context context, int view_status, String fromId, String userId, String imgUrl, String membersNum);

        void openChatFilesActivity(Activity activity, String feedId, String myTmail, int type);

        void deleteChatInfo(int type, String feedId, String myTmail);

        /**
         * type is a String here, unlike the int type taken by the other open methods.
         */
        void joinAndOpenChatGroupActivity(Activity activity, String type, String myTmail, int targetForumId);
    }

}
