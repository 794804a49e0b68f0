/*
 * Shows a reply thread under one parent message. At setup it reads the session id and the parent
 * message id from the host fragment's launch bundle. It passes them to a reply presenter,
 * registers that presenter and then runs the base initialization. Each pause tells the presenter
 * to leave the reply session. For topic chats the navigation bar shows the session title and a
 * participant count. Other chats get a generic reply title.
 */
package com.calsatec.chat.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.email.t.message.R;
import com.syvero.panel.widgets.MessageHelperView;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.chat.contract.ChatReplyContract;
import com.calsatec.chat.presenter.ChatReplyPresenter;
import com.calsatec.notification.model.BusinessNoticeModel;
import com.calsatec.sdk.message.CTNSession;

public class ChatReplyFragment extends ChatBaseFragment implements ChatReplyContract.ChatReplyView {

    private String mParentMsgId;
    private String mSessionId;
    private ChatReplyContract.ChatReplyPresenter mPresenter;

    @Override
    protected void initChatInfo() {
        // The presenter is created before the bundle is read so that setReplyIds has a target. If
        // the host fragment or its bundle is absent, both ids stay null and setReplyIds is
        // skipped, but the presenter is still registered.
        mPresenter = new ChatReplyPresenter(this);
        Bundle bundle = mChatFragment == null ? null : mChatFragment.getInitFromFront();
        if (bundle != null) {
            mSessionId = bundle.getString("session_id");
            mParentMsgId = bundle.getString("msgId");
            mPresenter.setReplyIds(mSessionId, mParentMsgId);
        }
        setPresenter(mPresenter);
        super.initChatInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            // This runs on every pause with the ids exactly as read at setup. If no bundle
            // arrived, both arguments are null.
            mPresenter.quitReplySession(mSessionId, mParentMsgId);
        }
    }

    @Override
    public void initCommonView(int chatType, String myTemail, String talkerTemail) {
        super.initCommonView(chatType, myTemail, talkerTemail);
        // Both values stay null for non-topic chats. topicName then takes the fallback below, and
        // topicDesc is never shown.
        String topicName = null;
        String topicDesc = null;
        // chat type 2 is a topic
        boolean isTopic = chatType == 2;
        if (isTopic) {
            BusinessNoticeModel businessNoticeModel = new BusinessNoticeModel();
            CTNSession session = businessNoticeModel.getSession(mSessionId);
            // A missing session or a blank title gives an empty name. The fallback after this
            // block replaces it with the generic reply label.
            if (session == null || TextUtils.isEmpty(session.getTitle())) {
                topicName = "";
            } else {
                topicName = session.getTitle();
            }

            // The count stays 0 when the session or its participant list is missing or empty. For
            // example, three participants produce a description formatted with the text "3".
            int participantCount = 0;
            if (session != null
                    && session.getTopicParticipantsList() != null
                    && !session.getTopicParticipantsList().isEmpty()) {
                participantCount = session.getTopicParticipantsList().size();
            }
            if (participantCount > 0) {
                topicDesc = String.format(getString(R.string.all_message_reply_count), participantCount + "");
            } else {
                topicDesc = "";
            }
        }

        if (TextUtils.isEmpty(topicName)) {
            topicName = getString(R.string.all_message_reply);
        }
        if (mChatFragment != null) {
            NavigationBar navigationBar = mChatFragment.getNavigationBar();
            // Existing bar views are cleared before the builder is reapplied. This lets the new
            // title and right text replace what the base setup placed there.
            navigationBar.clearNavBarAllView();
            NavigationBuilder navigationBuilder = mChatFragment.getNavigationBuilder();
            if (navigationBuilder != null) {
                navigationBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT);
                navigationBuilder.setRightShow(true);
                navigationBuilder.setTitle(topicName);
                // Right-side text is set only for topics with at least one participant. In every
                // other case the right slot is enabled but gets no text.
                if (isTopic && !TextUtils.isEmpty(topicDesc)) navigationBuilder.setRight(topicDesc);
                mChatFragment.updateNavigation(navigationBuilder);
            }
        }
    }

    @Override
    protected int getInputType() {
        return MessageHelperView.CONTTROL_REPLY_TYPE;
    }
}
