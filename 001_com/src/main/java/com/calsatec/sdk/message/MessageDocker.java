/*
 * Singleton that relays group-service events to UI listeners on the main thread. Each new
 * session-listener registration also passes mGroupRelay to MsgSender.addGroupServerListener. Each
 * relay method either ignores its event or calls groupNotice with the group address and a flag
 * saying whether members or group info changed. groupNotice posts a Runnable that walks the
 * listener list as it stands when the Runnable runs, so a listener removed before then is skipped.
 * Unregistering only removes the listener; the relay stays attached, and later events run over
 * whatever listeners remain.
 */
package com.calsatec.sdk.message;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.calsatec.notification.contract.OnNoticeEventListener;
import com.calsatec.sdk.listener.IGroupListener;
import com.calsatec.sdk.push.MsgSender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息模块与界面之间的停靠点：保存会话事件的监听者
 * （如群成员页，注册与注销成对）。群组服务的群信息、群成员事件在主线程转给这些监听者
 * （onSyncGroutNotice / onSyncGroutMemberNotice，参数为群地址）。
 */
public final class MessageDocker {

    private static final MessageDocker INSTANCE = new MessageDocker();

    /**
     * Copy-on-write, so the posted loop in groupNotice iterates a snapshot even while other
     * threads register or unregister listeners.
     */
    private final List<OnNoticeEventListener> mSessionListeners = new CopyOnWriteArrayList<>();

    /**
     * 群组服务事件转成群信息（member 为 false）或群成员（true）通知
     */
    private void groupNotice(final String groupTmail, final boolean member) {
        // Always posts, even when called on the main thread, so listeners hear about the event
        // after the current main-thread work finishes, never inline.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnNoticeEventListener listener : mSessionListeners) {
                    // For example, onLeaveGroup("g@x", ...) posts member=true, so each listener
                    // gets onSyncGroutMemberNotice("g@x"); disbanding and card updates use
                    // member=false and reach onSyncGroutNotice.
                    if (member) {
                        listener.onSyncGroutMemberNotice(groupTmail);
                    } else {
                        listener.onSyncGroutNotice(groupTmail);
                    }
                }
            }
        });
    }

    private final IGroupListener mGroupRelay = new IGroupListener() {
        @Override
        public void onRecvInvitation(String groupId, String invitor, String groupName) {
            groupNotice(groupId, true);
        }

        @Override
        public void onRecvAcception(String groupId, String groupName, String invitee) {
            groupNotice(groupId, true);
        }

        @Override
        public void onRecvDeclination(String groupId, String groupName, String invitee) {
            groupNotice(groupId, true);
        }

        // Join applications, join rejections and group creation produce no notice.
        @Override
        public void onRecvJoinApplication(String groupId, String groupName, String applicant, String msgcontent) {
        }

        @Override
        public void onRecvJoinRejection(String groupId, String reason, String groupName) {
        }

        @Override
        public void onRecvJoinApproval(String groupId, String groupName, String inviteePubKey) {
            groupNotice(groupId, true);
        }

        // Uses groupId, the second parameter, as the address; sessionId and whoDisbands are
        // ignored.
        @Override
        public void onGroupDisbanded(String sessionId, String groupId, String whoDisbands) {
            groupNotice(groupId, false);
        }

        @Override
        public void onCreateGroup(String groupId, String sessionId) {
        }

        @Override
        public void onNewMemberJoinGroup(String groupId, String inviteePubKey, String sessionId, CTNMessage ctnMessage) {
            groupNotice(groupId, true);
        }

        @Override
        public void onLeaveGroup(String groupTmail, String requestTmail, String ownerTmail, CTNMessage ctnMessage) {
            groupNotice(groupTmail, true);
        }

        @Override
        public void onKickedOutOfGroup(String groupTmail, String tmail, String ownerTmail, CTNMessage sysMsg) {
            groupNotice(groupTmail, true);
        }

        @Override
        public void onReceiveGroupCardUpdated(String groupId, String whoCreate, String whoUpdated, CTNMessage ctnMessage) {
            groupNotice(groupId, false);
        }
    };

    private MessageDocker() {
    }

    public static MessageDocker getInstance() {
        return INSTANCE;
    }

    /**
     * 消息模块不跟踪 Activity 的生命周期：登记与注销都不做事。
     */
    public void registerActivityListener(Application application) {
    }

    public void unregisterActivityListener(Application application) {
    }

    /**
     * 注册会话事件监听者；同一对象只注册一次。
     */
    public void registerSessionListener(OnNoticeEventListener listener) {
        // The equals-based check keeps one entry per listener; a null or repeated registration
        // returns without touching the group server.
        if (listener != null && !mSessionListeners.contains(listener)) {
            mSessionListeners.add(listener);
            MsgSender.addGroupServerListener(mGroupRelay);
        }
    }

    /**
     * Removing an unknown or null listener leaves the list unchanged.
     */
    public void unRegisterSessionListener(OnNoticeEventListener listener) {
        mSessionListeners.remove(listener);
    }
}
