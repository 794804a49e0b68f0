/*
 * Presenter for the cloud keyword search screen. gotoSearch builds a search action from the temail
 * and group id given to the constructor, plus the caller's page number and keyword, and sends it
 * through the shared ActionDispatcher. onItemClick opens the chat at the clicked result's message.
 * openVcardReader opens a card viewer that cannot be edited. The view is stored by the constructor
 * and cleared by onDestroyPresenter, so any step that uses mView.getContext() has to run before
 * that.
 */
package com.calsatec.notification.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.notification.contract.TmailCloudsSearchContract;
import com.calsatec.notification.search.cloudsearch.TmailCloudsSearchAction;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.CTNMessage;

public class TmailCloudsSearchPresenter implements TmailCloudsSearchContract.Presenter {
    private static final String TAG = TmailCloudsSearchPresenter.class.getSimpleName();
    private TmailCloudsSearchContract.View mView;
    private String temail;
    /**
     * 当前会话类型标志，默认4096
     */
    private int mCurSessionFlag = 4096;
    /**
     * 会话ID
     */
    private String groupId, key;
    private int mSearchType;
    private int pageSize = 20;

    /**
     * temail and groupId are fixed for the presenter's life and go into every search this
     * presenter dispatches.
     */
    public TmailCloudsSearchPresenter(TmailCloudsSearchContract.View view, String temail, String groupId) {
        this.mView = view;
        this.temail = temail;
        this.groupId = groupId;
    }

    @Override
    public void gotoSearch(String key, int pageNum) {
        // Each call builds and dispatches a new action. The caller chooses pageNum for every
        // request, and the action's tag is always the group-chat search name.
        TmailCloudsSearchAction searchAction = TmailCloudsSearchAction.excuteSearchAction(this.temail, this.groupId, pageNum, key);
        ActionDispatcher.getInstance().dispatch(searchAction);
    }

    @Override
    public void onItemClick(TmailSearchBean info) {
        if (info != null) {
            String objs = info.getTalkerTemail();
            if (objs.contains("@")) {
                String[] strs = objs.split("@");
                String talkerTemail = strs.length > 0 ? strs[0] : null;
            }
            CTNMessage message = info.getcMesssage();
            // Opens the chat with the session's talker and the message's type and passes its message id. 3 is
            // the same mode the local keyword search uses when it jumps to a found message.
            MessageModel.getInstance().openChatFragment(mView.getContext(), info.getTitle(), temail, info.getTalkerTemail(), message.getType(), 3, message.getMsgId());
        }
    }

    /**
     * 打开名片查看页面
     *
     * @param cdtpContact 包含名片信息
     */
    protected void openVcardReader(CdtpContact cdtpContact) {
        // Nothing opens when the contact is null or its card content is empty.
        if (cdtpContact != null && !TextUtils.isEmpty(cdtpContact.getCardContent())) {
            ChatReaderBean chatReaderBean = new ChatReaderBean();
            chatReaderBean.setMyTemail(cdtpContact.getMyTemail());
            chatReaderBean.setTargetTmail(cdtpContact.getTemail());
            chatReaderBean.setCardid(-1);
            chatReaderBean.setVcardInfo(cdtpContact.getCardContent());
            chatReaderBean.setEdit(false);//不可编辑
            chatReaderBean.setIsmSelf(false);
            chatReaderBean.setResultCode(1000);
            // The view's context is cast to Activity, so this view must be hosted by an Activity.
            MessageModel.getInstance().openVcardReader(
                    (Activity) mView.getContext(), chatReaderBean, null);
        }
    }


    public int getSearchType() {
        return mSearchType;
    }

    @Override
    public void onDestroyPresenter() {
        // After this runs, the presenter no longer holds the view.
        mView = null;
    }
}
