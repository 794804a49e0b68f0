/*
 * Presenter for the local search screen, which runs in one of three modes given by a_search_type:
 * 1000 searches sessions, 1001 searches keywords in one single chat, and 1002 searches keywords in
 * one group chat. initBundle must run first. It keeps the bundle and reads my temail, session id,
 * session flag and talker from it. gotoSearch then dispatches the TmailSearchAction for the mode,
 * and onItemClick switches on the same mode to open a card, the assistant, or a chat.
 * gotoCloudsSearch reuses the kept bundle to open TmailCloudsSearchFragment.
 */
package com.calsatec.notification.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.notification.contract.TmailSearchContract;
import com.calsatec.notification.search.cloudsearch.TmailCloudsSearchFragment;
import com.calsatec.notification.search.localsearch.TmailSearchAction;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.TNMessage;

public class TmailSearchPresenter implements TmailSearchContract.Presenter {
    private static final String TAG = TmailSearchPresenter.class.getSimpleName();
    private TmailSearchContract.View mView;
    /**
     * 我的邮箱地址
     */
    private String mCurTmail;
    /**
     * 角色邮箱地址(单聊/群聊邮箱地址)
     */
    private String mTalkerTemail;
    /**
     * 会话ID
     */
    private String mSessionId;
    /**
     * 当前会话类型标志，默认4096
     */
    private int mCurSessionFlag = 4096;

    /**
     * Read from the bundle. It is 0 when the key is missing, and then gotoSearch and onItemClick
     * do nothing because neither switch has a default.
     */
    private int mSearchType;
    private Bundle bundle;

    public TmailSearchPresenter(TmailSearchContract.View view) {
        this.mView = view;

    }

    @Override
    public void gotoSearch(String content) {
        switch (mSearchType) {
            // Session search sends only the keyword, the session flag and my temail. The talker
            // and session id are not used.
            case 1000:
                //会话搜索
                TmailSearchAction searchAction = TmailSearchAction.excuteSearchAction(
                        content, mCurSessionFlag, mCurTmail);
                ActionDispatcher.getInstance().dispatch(searchAction);
                break;
            // The two keyword modes differ only in their factory. Both pass the talker and session
            // id so the search stays inside that one conversation.
            case 1001:
                //单聊关键字查找
                TmailSearchAction singlechatSearchAction = TmailSearchAction.singleChatSearchAction(
                        content, mCurTmail, mTalkerTemail, mSessionId);
                ActionDispatcher.getInstance().dispatch(singlechatSearchAction);
                break;
            case 1002:
                //群聊关键字查找
                TmailSearchAction groupchatSearchAction = TmailSearchAction.groupChatSearchAction(
                        content, mCurTmail, mTalkerTemail, mSessionId);
                ActionDispatcher.getInstance().dispatch(groupchatSearchAction);
                break;
        }

    }

    /**
     * 搜索item点击事件，从搜索列表进入聊天或名片查看
     * @param info 搜索结果bean
     */
    @Override
    public void onItemClick(TmailSearchBean info) {
        // The keyboard is dismissed even when info is null.
        mView.dismissKeyBoard();
        if (info != null) {
            switch (mSearchType) {
                case 1000:
                    //会话搜索，区分名片，助手和普通会话
                    if (info.getSearchType() == TmailSearchBean.TYPE_CONTACT) {
                        //名片
                        CdtpContact cdtpContact = info.getContact();
                        openVcardReader(cdtpContact);
                    } else {
                        // Results that are not contacts carry a session, and its type chooses
                        // between the assistant and an ordinary chat.
                        int chatType = info.getSession().getType();
                        // Ordinary sessions open with mode 1 and no message id. openChat instead
                        // passes mode 3 with the found message id.
                        if (chatType == 51) {
                            //助手
                            MessageModel.getInstance().clickAssistant(mView.getContext());
                        } else {
                            //open chat
                            MessageModel.getInstance().openChatFragment(mView.getContext(), info.getTitle(), info.getMyTemail(), info
                                    .getTalkerTemail(), chatType, 1);
                        }
                    }
                    break;
                case 1001:
                // Single and group keyword results take the same path.
                case 1002:
                    //单聊，群聊关键字搜索
                    openChat(info);
                    break;
            }
        }
    }

    /**
     * 跳转到无限查找搜索页
     * @param content 关键字
     */
    @Override
    public void gotoCloudsSearch(String content) {
        // Needs initBundle to have run with a non-null bundle. "key" is written into that same
        // bundle, so the cloud fragment receives every original argument plus the keyword.
        bundle.putString("key", content);
        MessageModel.getInstance().openSingleFragment(mView.getContext(), bundle, TmailCloudsSearchFragment.class);
    }

    /**
     * 打开聊天页面并定位到搜索到的消息
     */
    private void openChat(TmailSearchBean info) {
        TNMessage tnMessage = info.getMessage();
        // A result without a message opens nothing.
        if (tnMessage != null) {
            MessageModel.getInstance().openChatFragment(mView.getContext(), info.getTitle(), info.getMyTemail(), info
                    .getTalkerTemail(), tnMessage.getType(), 3, tnMessage.getMsgId());
        }
    }

    /**
     * 打开名片查看页面
     * @param cdtpContact 名片信息
     */
    protected void openVcardReader(CdtpContact cdtpContact) {
        // Only a contact with non-empty card content opens the viewer. The context cast requires
        // an Activity.
        if (cdtpContact != null && !TextUtils.isEmpty(cdtpContact.getCardContent())) {
            ChatReaderBean chatReaderBean = new ChatReaderBean();
            chatReaderBean.setMyTemail(cdtpContact.getMyTemail());
            chatReaderBean.setTargetTmail(cdtpContact.getTemail());
            chatReaderBean.setCardid(-1);
            chatReaderBean.setVcardInfo(cdtpContact.getCardContent());
            chatReaderBean.setEdit(false);//不可编辑
            chatReaderBean.setIsmSelf(false);
            chatReaderBean.setResultCode(1000);
            MessageModel.getInstance().openVcardReader((Activity) mView.getContext(), chatReaderBean, null);
        }
    }

    /**
     * 从bundle中获取页面所需参数，校验类型，是否显示无限查找项
     */
    @Override
    public void initBundle(Bundle bundle) {
        if (bundle != null) {
            this.bundle = bundle;
            mCurTmail = bundle.getString("a_my_temail");
            mSessionId = bundle.getString("a_session_id");
            // When the flag is missing it falls back to 4096, which matches the field's initial
            // value.
            mCurSessionFlag = bundle.getInt("a_session_flag", 4096);
            mSearchType = bundle.getInt("a_search_type");
            mTalkerTemail = bundle.getString("a_talker_temail");
            // Mode 1002 (group keyword search) calls hideMoreResult(true). Every other mode calls
            // it with false.
            if (mSearchType == 1002 && mView != null) {
                mView.hideMoreResult(true);
            } else {
                mView.hideMoreResult(false);
            }
        }
    }

    @Override
    public String getMyTemail() {
        return mCurTmail;
    }

    @Override
    public String getTalkerTemail() {
        return mTalkerTemail;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public int getSessionFlag() {
        return mCurSessionFlag;
    }

    @Override
    public int getSearchType() {
        return mSearchType;
    }

    @Override
    public void onDestroyPresenter() {
        // Clears the view. Methods that call mView must not run after this.
        mView = null;
    }
}
