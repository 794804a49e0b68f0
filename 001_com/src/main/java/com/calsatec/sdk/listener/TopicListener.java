/*
 * Fans out topic events from one shared notifier to every registered listener. Each NOTIFIER
 * method loops over the static list in registration order and calls each listener synchronously on
 * the caller's thread. An exception thrown by one listener ends that loop, so the listeners after
 * it miss the event. A listener added or removed during a dispatch does not change the loop
 * already running; it only affects later events.
 */
package com.calsatec.sdk.listener;

import com.calsatec.sdk.message.CTNMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 话题事件的登记处：界面与 MsgDispatcher 用 addCallback/removeCallback 登记 ITopicListener，
 * 话题服务通过 {@link #getNotifier()} 把事件依次交给每个登记者（在调用方线程）。
 */
public final class TopicListener {

    /**
     * Static, so registrations last for the life of the process and a listener stays referenced
     * until removeCallback; the copy-on-write list gives each loop a snapshot taken when the loop
     * starts.
     */
    private static final List<ITopicListener> CALLBACKS = new CopyOnWriteArrayList<>();

    /**
     * A single stateless relay handed out by getNotifier; every method passes its arguments
     * unchanged to each listener.
     */
    private static final ITopicListener NOTIFIER = new ITopicListener() {
        @Override
        public void onSyncTopicMessageList(List<CTNMessage> list) {
            for (ITopicListener l : CALLBACKS) {
                l.onSyncTopicMessageList(list);
            }
        }

        @Override
        public void onRecvNewTopicMessage(CTNMessage ctnMessage) {
            for (ITopicListener l : CALLBACKS) {
                l.onRecvNewTopicMessage(ctnMessage);
            }
        }

        @Override
        public void onRecvTopicReply(CTNMessage topic, CTNMessage reply) {
            for (ITopicListener l : CALLBACKS) {
                l.onRecvTopicReply(topic, reply);
            }
        }

        @Override
        public void onTopicDelete(String topicId) {
            for (ITopicListener l : CALLBACKS) {
                l.onTopicDelete(topicId);
            }
        }

        @Override
        public void onTopicReplyDeleted(String sessionId, String msgId) {
            for (ITopicListener l : CALLBACKS) {
                l.onTopicReplyDeleted(sessionId, msgId);
            }
        }

        @Override
        public void onTopicReplyRevoked(String sessionId, String msgId) {
            for (ITopicListener l : CALLBACKS) {
                l.onTopicReplyRevoked(sessionId, msgId);
            }
        }
    };

    private TopicListener() {
    }

    /**
     * 登记一个监听者；同一对象只登记一次，null 忽略。
     */
    public static void addCallback(ITopicListener callback) {
        // contains compares with equals, so a distinct object that equals one already registered
        // is treated as a duplicate and skipped.
        if (callback != null && !CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }

    /**
     * Removing null or a listener that was never added leaves the list unchanged.
     */
    public static void removeCallback(ITopicListener callback) {
        CALLBACKS.remove(callback);
    }

    /**
     * 把事件转给所有登记者的监听器，供话题服务调用。
     */
    public static ITopicListener getNotifier() {
        return NOTIFIER;
    }
}
