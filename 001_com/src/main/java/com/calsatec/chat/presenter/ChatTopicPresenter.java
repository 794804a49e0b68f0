/*
 * Shows the topics for my address, newest first, paging backward. It is driven by a topic listener
 * registered in setChatInfo. A full sync reloads the list, a new topic for my address is added,
 * and reply changes re-read the topic row and update its entry. A topic deletion removes every
 * shown entry with that session. acceptsMessage always refuses, so ordinary chat traffic never
 * enters this list. Older pages are anchored by the session of a shown topic, because the topic
 * query pages by session id.
 */
package com.calsatec.chat.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsatec.chat.contract.ChatTopicContract;
import com.calsatec.chat.topic.NewTopicFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.listener.ITopicListener;
import com.calsatec.sdk.listener.TopicListener;
import com.calsatec.sdk.message.CTNMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题栏的 presenter：我的全部话题（按时间，往前翻页），新话题到来时加在最后；点话题的"回复"打开它的回复页。
 */
public class ChatTopicPresenter extends ChatBasePresenter implements ChatTopicContract.ChatTopicPresenter {

    private ChatTopicContract.ChatTopicView mTopicView;
    /**
     * Topic callbacks are reposted here so that view updates run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final ITopicListener mTopicListener = new ITopicListener() {
        @Override
        public void onSyncTopicMessageList(List<CTNMessage> list) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A sync replaces the list wholesale, reloading from the newest page instead
                    // of merging what arrived.
                    initChatMessages(null);
                }
            });
        }

        @Override
        public void onRecvNewTopicMessage(final CTNMessage topic) {
            // Topics addressed to my other addresses are ignored.
            if (topic != null && TextUtils.equals(topic.getMyTmail(), mMyTmail)) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBaseView != null) {
                            mBaseView.receiveChatMessage(topic);
                        }
                    }
                });
            }
        }

        @Override
        public void onRecvTopicReply(CTNMessage topic, final CTNMessage reply) {
            if (topic != null && TextUtils.equals(topic.getMyTmail(), mMyTmail)) {
                // The stored topic is re-read on the callback thread before posting; the reply
                // argument itself is not used.
                final CTNMessage updated = ChatDBManager.getTopicReply(topic.getSessionId());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBaseView != null && updated != null) {
                            mBaseView.updateChatMessage(updated);
                        }
                    }
                });
            }
        }

        @Override
        public void onTopicDelete(final String topicId) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone by the time the post runs.
                    if (mBaseView == null) {
                        return;
                    }
                    for (CTNMessage shown : mBaseView.getShownMessages()) {
                        // Entries are matched by session id, because a topic's id is its session.
                        if (TextUtils.equals(shown.getSessionId(), topicId)) {
                            mBaseView.deleteChatMessage(shown);
                        }
                    }
                }
            });
        }

        @Override
        public void onTopicReplyDeleted(String sessionId, String msgId) {
            // Deletion and revocation reuse the reply path with the freshly read topic. If that
            // read returns null, the topic != null check drops the event.
            onRecvTopicReply(ChatDBManager.getTopicReply(sessionId), null);
        }

        @Override
        public void onTopicReplyRevoked(String sessionId, String msgId) {
            onRecvTopicReply(ChatDBManager.getTopicReply(sessionId), null);
        }
    };

    public ChatTopicPresenter(ChatTopicContract.ChatTopicView view) {
        mTopicView = view;
        setChatBaseView(view);
    }

    @Override
    public void setChatInfo(String myTmail, String talkerTmail, int chatType) {
        super.setChatInfo(myTmail, talkerTmail, chatType);
        // The matching removeCallback is in onDestroyPresenter.
        TopicListener.addCallback(mTopicListener);
        if (mTopicView != null) {
            mTopicView.setChatViewHeader(myTmail, talkerTmail, null, null);
        }
    }

    /**
     * 比 anchorMsgId 那个话题更早的一页话题
     */
    @Override
    protected List<CTNMessage> loadOlder(String anchorMsgId) {
        List<CTNMessage> result = new ArrayList<>();
        if (TextUtils.isEmpty(mMyTmail)) {
            return result;
        }
        String anchorSession = null;
        // The anchor message id is mapped to its topic's session, and if several shown entries
        // match, the last one wins. An anchor not among the shown entries yields an empty page
        // rather than restarting from the newest.
        if (!TextUtils.isEmpty(anchorMsgId) && mBaseView != null) {
            for (CTNMessage shown : mBaseView.getShownMessages()) {
                if (TextUtils.equals(shown.getMsgId(), anchorMsgId)) {
                    anchorSession = shown.getSessionId();
                }
            }
            if (anchorSession == null) {
                return result;
            }
        }
        // A null anchorSession requests the newest page.
        List<CTNMessage> page = ChatDBManager.getTopicList(mMyTmail, anchorSession, PAGE_SIZE);
        if (page != null) {
            for (CTNMessage topic : page) {
                // The anchor topic can come back in the page and is skipped.
                if (topic != null && !TextUtils.equals(topic.getSessionId(), anchorSession)) {
                    result.add(topic);
                }
            }
        }
        return result;
    }

    @Override
    protected boolean acceptsMessage(CTNMessage message) {
        // Topics enter only through the listener and loadOlder, never through the base chat
        // message path.
        return false;
    }

    /**
     * 打开话题的回复页（对方与会话都为话题的会话 id）
     */
    @Override
    public void onReplyMessage(CTNMessage message) {
        if (message == null || mContext == null) {
            return;
        }
        // The topic's session id is passed as both the talker and the reply session, with chat
        // type 2 and the topic's message id as parent.
        MessageModel.getInstance().openChatReplyFragment(mContext, mMyTmail, message.getSessionId(), 2,
                message.getSessionId(), message.getMsgId(), 0);
    }

    /**
     * 标题栏右边：发新话题
     */
    @Override
    public void onNormalIconClick() {
        if (mContext != null) {
            // These bundle values configure NewTopicFragment for a new topic.
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putInt("publish_type", 2);
            bundle.putInt("variable_parameter", 1);
            MessageModel.getInstance().openSingleFragment(mContext, "", bundle, NewTopicFragment.class);
        }
    }

    @Override
    public void onDestroyPresenter() {
        // The listener is removed and pending posts are cleared before the base teardown, so late
        // callbacks cannot touch a destroyed view.
        TopicListener.removeCallback(mTopicListener);
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroyPresenter();
        mTopicView = null;
    }
}
