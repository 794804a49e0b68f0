/*
 * Drives a reply page: the parent message (a topic when chat type is 2) sits at the top, with its
 * replies below, loaded a page at a time going backward from the database. Outgoing messages carry
 * the parent id. setReplyIds must run before setChatInfo, because setChatInfo swaps the base
 * session id for the stored reply session and, for topics, registers a listener. That listener
 * posts replies, topic deletion, and reply removal for this session onto the main thread.
 * onDestroyPresenter unregisters the listener and drops pending posts before the base cleanup
 * runs.
 */
package com.calsatec.chat.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsatec.chat.contract.ChatReplyContract;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.listener.ITopicListener;
import com.calsatec.sdk.listener.TopicListener;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复页的 presenter：一条消息（或一个话题，聊天类型 2）下的回复。列表最上面是被回复的消息（话题），
 * 下面是回复，往前翻页；发出的消息都带着被回复消息的 id。话题的新回复经话题服务的通知到来，
 * 普通消息的回复经聊天通知到来。
 */
public class ChatReplyPresenter extends ChatBasePresenter implements ChatReplyContract.ChatReplyPresenter {

    private ChatReplyContract.ChatReplyView mReplyView;
    private String mReplySessionId;
    private String mParentMsgId;
    /**
     * Listener callbacks are reposted through this handler so that all view work runs on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final ITopicListener mTopicListener = new ITopicListener() {
        @Override
        public void onSyncTopicMessageList(List<CTNMessage> list) {
        }

        @Override
        public void onRecvNewTopicMessage(CTNMessage ctnMessage) {
        }

        @Override
        public void onRecvTopicReply(CTNMessage topic, final CTNMessage reply) {
            // Replies to other topics share the listener, so only those in the session shown here
            // are passed on.
            if (reply != null && TextUtils.equals(reply.getSessionId(), mSessionId)) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiveChatMessage(reply);
                    }
                });
            }
        }

        @Override
        public void onTopicDelete(String topicId) {
            // The topic itself is gone, so the whole page is cleared, parent included.
            if (TextUtils.equals(topicId, mSessionId)) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mBaseView != null) {
                            mBaseView.clearChatMessages();
                        }
                    }
                });
            }
        }

        @Override
        public void onTopicReplyDeleted(final String sessionId, final String msgId) {
            // Deletion and revocation are handled alike: the message is shown again from its
            // stored state.
            onReplyGone(sessionId, msgId);
        }

        @Override
        public void onTopicReplyRevoked(String sessionId, String msgId) {
            onReplyGone(sessionId, msgId);
        }
    };

    public ChatReplyPresenter(ChatReplyContract.ChatReplyView view) {
        mReplyView = view;
        setChatBaseView(view);
    }

    @Override
    public void setReplyIds(String sessionId, String parentMsgId) {
        mReplySessionId = sessionId;
        mParentMsgId = parentMsgId;
        // From here on, the sender tags each outgoing message with this parent and session.
        mMessageSender.setReplyParentMsgId(parentMsgId, sessionId);
    }

    /**
     * 会话为页面带来的回复会话（话题的会话 id 不由地址算出）
     */
    @Override
    public void setChatInfo(String myTmail, String talkerTmail, int chatType) {
        super.setChatInfo(myTmail, talkerTmail, chatType);
        // This only takes effect when setReplyIds supplied a session beforehand; otherwise the
        // session id the base derived stays. The session is entered only when the id actually
        // changes.
        if (!TextUtils.isEmpty(mReplySessionId) && !TextUtils.equals(mReplySessionId, mSessionId)) {
            mSessionId = mReplySessionId;
            NativeApiServices.ChatServer.enterSession(mSessionId);
        }
        // Only topic replies need the topic listener; other chat types get nothing registered
        // here.
        if (chatType == 2) {
            TopicListener.addCallback(mTopicListener);
        }
    }

    @Override
    protected boolean acceptsMessage(CTNMessage message) {
        // Replies to other messages in the same session are dropped from this page.
        return TextUtils.equals(message.getParentMsgId(), mParentMsgId);
    }

    /**
     * 更早的一页回复；到头时在最前面加上被回复的消息
     */
    @Override
    protected List<CTNMessage> loadOlder(String anchorMsgId) {
        List<CTNMessage> result = new ArrayList<>();
        // If the anchor is the parent itself, the top is already shown, so there is nothing older
        // to load.
        if (TextUtils.isEmpty(mSessionId) || TextUtils.isEmpty(mParentMsgId)
                || TextUtils.equals(anchorMsgId, mParentMsgId)) {
            return result;
        }
        // A null anchor is passed as an empty string for the first page; the boolean picks topic
        // replies when chat type is 2.
        List<CTNMessage> page = ChatDBManager.getReplyList(mChatType == 2, mSessionId, mParentMsgId,
                anchorMsgId == null ? "" : anchorMsgId, PAGE_SIZE);
        if (page != null) {
            for (CTNMessage message : page) {
                // The anchor can come back inside the page, so it is skipped to avoid a duplicate
                // row.
                if (message != null && !TextUtils.equals(message.getMsgId(), anchorMsgId)) {
                    result.add(message);
                }
            }
        }
        // A short page means the start was reached, and the parent goes at index 0. If the first
        // page was exactly full, the parent is added by the next call instead, whose page has 0
        // replies.
        if (result.size() < PAGE_SIZE) {
            // A topic is found by session id alone; a plain message needs both the session id and
            // the parent id.
            CTNMessage parent = mChatType == 2 ? ChatDBManager.getTopicReply(mSessionId)
                    : ChatDBManager.getMessage(mSessionId, mParentMsgId);
            if (parent != null) {
                result.add(0, parent);
            }
        }
        return result;
    }

    private void onReplyGone(final String sessionId, final String msgId) {
        // Other sessions are ignored before anything is posted.
        if (!TextUtils.equals(sessionId, mSessionId)) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This is re-checked on the main thread because destroy may have run after the
                // post.
                if (mBaseView != null) {
                    showStoredMessage(sessionId, msgId);
                }
            }
        });
    }

    /**
     * 离开回复页：回复都读过了
     */
    @Override
    public void quitReplySession(String sessionId, String parentMsgId) {
        // An empty sessionId argument falls back to the session this page is showing.
        String sid = TextUtils.isEmpty(sessionId) ? mSessionId : sessionId;
        if (!TextUtils.isEmpty(sid)) {
            NativeApiServices.ChatServer.clearUnreadCount(sid);
        }
    }

    @Override
    public void onDestroyPresenter() {
        // The listener is removed and queued runnables are dropped first, so none of them can
        // reach the view after the base cleanup.
        TopicListener.removeCallback(mTopicListener);
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroyPresenter();
        mReplyView = null;
    }
}
