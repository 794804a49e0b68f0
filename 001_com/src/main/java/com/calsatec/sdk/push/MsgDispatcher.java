/*
 * Singleton hub between the native chat, group and topic listener events and the app's
 * ChatCallback and MessageCallback. initialize registers three listeners with the native servers,
 * and setCallback installs the two app callbacks. Every dispatch path checks its callback for
 * null, so events that arrive before setCallback are dropped. Listener events are mostly forwarded
 * to TNCallback, while mHandler, on the main looper, unpacks Message objects by their what code
 * and Bundle keys into the package-private dispatch methods. Outgoing sends, revokes and syncs go
 * through TNPushProxy, and login and logout responses broadcast login status through
 * ActionDispatcher.
 */
package com.calsatec.sdk.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.email.t.message.R;
import com.syvero.toon.keepush.PushClientMgr;
import com.calsatec.chat.model.ChatBaseModel;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.util.IMContextUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.module.utils.TemailPushReceiver;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.notification.utils.NoticeMenuUtils;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.listener.ChatCallback;
import com.calsatec.sdk.listener.IChatListener;
import com.calsatec.sdk.listener.IGroupListener;
import com.calsatec.sdk.listener.ITopicListener;
import com.calsatec.sdk.listener.MessageCallback;
import com.calsatec.sdk.listener.TopicListener;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgDispatcher {
    private static final String TAG = MsgDispatcher.class.getName();
    /**
     * Created eagerly when the class loads, so getDispatcher always returns this one instance.
     */
    private static MsgDispatcher sDispatcher = new MsgDispatcher();

    /**
     * Stays null until setCallback; the chat-level events guarded by it are then dropped.
     */
    private ChatCallback mChatCallback;

    /**
     * Stays null until setCallback; message-level events such as receive, ack, delete and network
     * status are then dropped.
     */
    private MessageCallback mMsgCallback;

    private MsgDispatcher() {
    }

    public static MsgDispatcher getDispatcher() {
        return sDispatcher;
    }

    /**
     * The three listener fields are initialised when the instance is constructed, so they are
     * already non-null by the time this registers them.
     */
    public void initialize() {
        MsgSender.addChatServerListener(mChatListener);
        MsgSender.addGroupServerListener(mGroupListener);
        TopicListener.addCallback(mTopicListener);
    }

    /**
     * Either argument may be null, which silently stops that group of dispatches.
     */
    public void setCallback(ChatCallback chatCallback, MessageCallback msgCallback) {
        mChatCallback = chatCallback;
        mMsgCallback = msgCallback;
    }

    public void dispatchSyncMessage(CTNMessage ctnMessage, boolean needCallback) {
        if (mChatCallback != null) {
            mChatCallback.onSyncedMessage(ctnMessage, needCallback);
        }
    }

    void messageAcked(String sessionId, String msgId, long seq, int code) {
        if (mMsgCallback != null) {
            mMsgCallback.onMsgSendResp(sessionId, msgId, seq, code);
        }
    }

    void dispatchOfflineMsg(String sessionId, long minSeq, long maxSeq) {
        if (mMsgCallback != null) {
            mMsgCallback.onOfflineMsgReceived(sessionId, minSeq, maxSeq);
        }
    }

    void onOperateMsgResp(String sessionId, String msgId, int type, boolean ret) {
        if (mMsgCallback != null) {
            mMsgCallback.onOperateMsgResp(sessionId, msgId, type, ret);
        }
    }

    void onMsgDelete(String sessionId, String msgId) {
        if (mMsgCallback != null) {
            mMsgCallback.onMsgDeleted(sessionId, msgId);
        }
    }

    /**
     * The switch only decides logging: types 0, 1 and 2 are not logged. Every message, whatever
     * its type, still reaches onMessageReceived.
     */
    private void dispatchOnlineMsg(CTNMessage ctnMessage) {
        int ctnType = ctnMessage.getType();
        switch (ctnType) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                IMLog.log_d("dispatcher", "OnlineMsg : type = " + ctnType + ",content:" + ctnMessage.getContent());
                break;
        }
        if (mMsgCallback != null) {
            mMsgCallback.onMessageReceived(ctnMessage);
        }
    }


    void onFilterNoticeMsg(int topCatalog, int subCatalog, CTNMessage ctnMessage, String messageGson) {
        if (mChatCallback != null) {
            mChatCallback.onFilterNoticeMsg(topCatalog, subCatalog, ctnMessage, messageGson);
        }
    }

    void daInfo(String daName, HashMap<String, String> mapInfo) {
        if (mChatCallback != null) {
            mChatCallback.daInfo(daName, mapInfo);
        }
    }

    /**
     * The network status passed on is 3 for connected and 0 for disconnected (see onDisconnect).
     */
    public void onConnect() {
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.onCDTPConnectStatusChange(true));
        if (mMsgCallback != null) {
            mMsgCallback.onNetStatusChanged(3);
        }
    }

    public void onDisconnect() {
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.onCDTPConnectStatusChange(false));
        if (mMsgCallback != null) {
            mMsgCallback.onNetStatusChanged(0);
        }
    }

    /**
     * The push id is unbound first. A non-null error with a non-zero code returns false before
     * logout is attempted, and a null error counts as success. Example: unbind succeeds and logout
     * returns null, so the result is true.
     */
    public boolean loginOut(String temail) {
        CdtpError error = NativeApiServices.ContactServer.unbindPushId(temail, TemailPushReceiver.mPushId);
        if (error != null && error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
            return false;
        }
        error = MsgSender.loginOut(temail);
        return error == null || error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR;
    }

    /**
     * resp is not read; the status broadcast comes from linkIsLoggedIn at the time of the call.
     */
    public void onLoginResp(String temail, int resp) {
        PushClientMgr.getManager().register();
        MessageModel.getInstance().updateAssistant();
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.onLoginStatusChange(temail, NativeApiServices.linkIsLoggedIn(temail)));
    }

    public void onLogoutResp(String temail, int resp) {
        // Only resp 0 marks the account as logged out in temailStatus and broadcasts false; any
        // other value changes nothing.
        if (resp == 0) {
            NoticeMenuUtils.temailStatus.put(temail, false);
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.onLoginStatusChange(temail, false));
        }
    }

    /**
     * The outgoing operations below all delegate to the TNPushProxy singleton.
     */
    public void sendMessage(TNMessage message) {
        TNPushProxy.getProxy().sendMessage(message);
    }

    public boolean revokeMessage(CTNMessage message) {
        return TNPushProxy.getProxy().revokeMessage(message);
    }

    public boolean reqSync(int page) {
        return TNPushProxy.getProxy().reqSync(page);
    }

    public void reqSyncSessionStatus(String sessionId) {
        TNPushProxy.getProxy().reqSyncSessionStatus(sessionId);
    }

    /**
     * Reached from both MSG_SYNC_NODISTURB_RESP and MSG_RECV_SESSION_SYNC as noticeEvent(1, 1,
     * sessionId).
     */
    private void onSessionSyncResp(String sessionId) {
        if (mChatCallback != null) {
            mChatCallback.noticeEvent(1, 1, sessionId);
        }
    }

    /**
     * Values used as the second noticeEvent argument when the first argument is 4.
     */
    public @interface SessionChangeAction {
        int SYNC_SESSION_COMPLETE = 2;
        int SYNC_UNREAD_COMPLETE = 3;
    }

    private IChatListener mChatListener = new IChatListener() {

        @Override
        public void onRecvMsg(ArrayList<CTNMessage> list) {
            // A null or empty batch is ignored. Every message of the batch is passed to
            // TNCallback.
            if (list != null && list.size() > 0) {
                for (CTNMessage ctnMessage : list) {
                    TNCallback.onMsgRecved(ctnMessage);
                }
            }
        }

        @Override
        public void onRecvOfflineMsgs(ArrayList<CTNMessage> list) {
        }

        @Override
        public void onSyncSessionList(ArrayList<CTNSession> list, String temail) {
            if (mChatCallback != null) {
                // Only a completion signal is sent, with an empty string in place of a session id.
                mChatCallback.noticeEvent(4, SessionChangeAction.SYNC_SESSION_COMPLETE, "");
            }
        }

        @Override
        public void onSyncUnreadCount(ArrayList<CTNSession> list) {
            for (CTNSession s : list) {
                // Logs each session id with its unread count appended directly, with no separator.
                Log.d(TAG, s.getSessionId() + s.getUnreadCount());
            }
            if (mChatCallback != null) {
                mChatCallback.noticeEvent(4, SessionChangeAction.SYNC_UNREAD_COMPLETE, "");
            }
        }

        @Override
        public void onMsgRevoked(String sessionId, String msgId) {
            // A revoke is reported as operation type 1 with success true; topic reply revokes use
            // the same values.
            TNCallback.onOperateMsgResp(sessionId, msgId, 1, true);
        }

        @Override
        public void onMsgBurned(String sessionId, String msgId) {
            // When the burned message is found, it is rewritten into a notice and stored, and the
            // notice is handed to onMsgBurnedResp. When the lookup returns null, nothing happens.
            CTNMessage mediaMessage = new ChatBaseModel().getChatMsgByMsgId(sessionId, msgId);
            if (mediaMessage != null) {
                // The fetched object itself is modified: message type 0, status 0, content type 7,
                // msgId cleared, sequence 0 and the current time. The builder then copies these
                // values.
                mediaMessage.setMsgType(0);
                mediaMessage.setStatus(0);
                mediaMessage.setContentType(7);
                mediaMessage.setMsgId(null);
                mediaMessage.setSeqId(0l);
                mediaMessage.setTimestamp(System.currentTimeMillis());
                TNMessage.Builder builder = new TNMessage.Builder(mediaMessage);
                BizBody.IMNoticeBody imMediaNoticeBody = new BizBody.IMNoticeBody();
                imMediaNoticeBody.setText(IMContextUtils.getAppContext().getString(R.string.secret_msg_readed));
                // The original content is replaced by the localised notice text.
                builder.content(imMediaNoticeBody);
                CTNMessage newMessage = builder.build();
                ChatDBManager.addMessage(newMessage);
                if (mMsgCallback != null) {
                    mMsgCallback.onMsgBurnedResp(newMessage);
                }
            }
        }

        @Override
        public void onMsgDeleted(String sessionId, String msgId) {
            TNCallback.onMsgDelete(sessionId, msgId);
        }

        /**
         * 会话归档
         */
        @Override
        public void onSessionArchived(String sessionId, boolean isArchived) {

        }

        @Override
        public void onMsgSticked(CTNMessage message, boolean isStickMsg) {
            if (mMsgCallback != null) {
                mMsgCallback.onMsgSticked(message, isStickMsg);
            }
        }

        @Override
        public void onRecvMsgAck(CTNMessage message, int code) {
            // A null ack is ignored; otherwise its session id, message id and sequence id are
            // forwarded with the code.
            if (message != null) {
                TNCallback.onMsgSendResp(message.getSessionId(), message.getMsgId(), message.getSeqId(), code);
            }
        }
    };

    /**
     * Only the four membership-change events below forward a message, and only when that message
     * is non-null; the other callbacks do nothing.
     */
    IGroupListener mGroupListener = new IGroupListener() {
        @Override
        public void onRecvInvitation(String groupId, String invitor, String groupName) {
        }

        @Override
        public void onRecvAcception(String groupId, String groupName, String invitee) {

        }

        @Override
        public void onRecvDeclination(String groupId, String groupName, String invitee) {


        }

        @Override
        public void onRecvJoinApplication(String groupId, String groupName, String applicant, String msgcontent) {


        }

        @Override
        public void onRecvJoinRejection(String groupId, String reason, String groupName) {
        }

        @Override
        public void onRecvJoinApproval(String groupId, String groupName, String inviteePubKey) {
        }

        @Override
        public void onGroupDisbanded(String groupId, String groupName, String invitee) {

        }

        @Override
        public void onCreateGroup(String groupId, String sessionId) {

        }

        @Override
        public void onNewMemberJoinGroup(String groupId, String inviteePubKey, String sessionId, CTNMessage ctnMessage) {
            if (ctnMessage != null) {
                TNCallback.onMsgRecved(ctnMessage);
            }
        }

        @Override
        public void onLeaveGroup(String sessionId, String inviteePubKey, String whoReceives, CTNMessage ctnMessage) {
            if (ctnMessage != null) {
                TNCallback.onMsgRecved(ctnMessage);
            }
        }

        @Override
        public void onKickedOutOfGroup(String sessionId, String inviteePubKey, String groupName, CTNMessage ctnMessage) {
            if (ctnMessage != null) {
                TNCallback.onMsgRecved(ctnMessage);
            }
        }

        @Override
        public void onReceiveGroupCardUpdated(String groupId, String whoCreate,String whoUpdated, CTNMessage ctnMessage) {
            if (ctnMessage != null) {
                TNCallback.onMsgRecved(ctnMessage);
            }
        }
    };

    /**
     * New topic messages and replies are forwarded as received messages; deleting or revoking a
     * reply maps to delete and operate responses.
     */
    private ITopicListener mTopicListener = new ITopicListener() {
        @Override
        public void onSyncTopicMessageList(List<CTNMessage> list) {
        }

        @Override
        public void onRecvNewTopicMessage(CTNMessage ctnMessage) {
            if (ctnMessage != null) {
                TNCallback.onMsgRecved(ctnMessage);
            }
        }

        @Override
        public void onRecvTopicReply(CTNMessage ctnMessage, CTNMessage reply) {
            // Only the reply is forwarded; the parent ctnMessage is not.
            if (reply != null) {
                TNCallback.onMsgRecved(reply);
            }
        }

        @Override
        public void onTopicDelete(String sessionId) {

        }

        @Override
        public void onTopicReplyDeleted(String sessionId, String msgId) {
            TNCallback.onMsgDelete(sessionId, msgId);
        }

        @Override
        public void onTopicReplyRevoked(String sessionId, String msgId) {
            TNCallback.onOperateMsgResp(sessionId, msgId, 1, true);
        }
    };

    /**
     * The what codes that mHandler understands; a message with any other code falls through the
     * switch unhandled.
     */
    private static final int MSG_CHAT_NOTICE = 13;
    private static final int MSG_HOT_SESSION = 14;
    private static final int MSG_RECV_MESSAGE = 4;
    private static final int MSG_OFFLINE_REC = 7;
    private static final int MSG_RECV_MESSAGE_ACK = 3;
    private static final int MSG_OPERATE_ACK = 5;
    private static final int MSG_RECV_SESSION_SYNC = 8;
    private static final int MSG_SYNC_NODISTURB_RESP = 9;
    private static final int MSG_DELETE_MESSAGE = 15;

    /**
     * Bound to the main looper, so every callback reached from handleMessage runs on the main
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_HOT_SESSION:
                    if (mChatCallback != null) {
                        mChatCallback.onHotSessionResp();
                    }
                    break;
                case MSG_CHAT_NOTICE:
                    if (mChatCallback != null) {
                        mChatCallback.noticeEvent(msg.arg1, msg.arg2, (String) msg.obj);
                    }
                    break;
                case MSG_RECV_MESSAGE:
                    CTNMessage ctnMessage = (CTNMessage) msg.obj;
                    dispatchOnlineMsg(ctnMessage);
                    break;
                case MSG_SYNC_NODISTURB_RESP:
                    onSessionSyncResp((String) msg.obj);
                    break;
                case MSG_OFFLINE_REC:
                    String sessionId = (String) msg.obj;
                    // A missing Bundle key reads as 0 for both bounds.
                    long minSeqId = msg.getData().getLong("minSeqId");
                    long maxSeqId = msg.getData().getLong("maxSeqId");
                    dispatchOfflineMsg(sessionId, minSeqId, maxSeqId);
                    break;
                case MSG_RECV_MESSAGE_ACK:
                    String session = msg.getData().getString("sessionId");
                    String msgId = msg.getData().getString("msgId");
                    // Missing keys default to sequence 0 and code -1.
                    long seqId = msg.getData().getLong("seq", 0L);
                    int ack = msg.getData().getInt("code", -1);
                    messageAcked(session, msgId, seqId, ack);
                    break;
                case MSG_OPERATE_ACK:
                    String sId = msg.getData().getString("sessionId");
                    String mId = msg.getData().getString("msgId");
                    // Missing keys default to operation type 0 and success false.
                    int action = msg.getData().getInt("catalog", 0);
                    boolean success = msg.getData().getBoolean("success", false);
                    onOperateMsgResp(sId, mId, action, success);
                    break;
                case MSG_RECV_SESSION_SYNC:
                    onSessionSyncResp((String) msg.obj);
                    break;
                case MSG_DELETE_MESSAGE:
                    String deleteSession = msg.getData().getString("sessionId");
                    String deleteMsg = msg.getData().getString("msgId");
                    onMsgDelete(deleteSession, deleteMsg);
                    break;
            }

        }
    };
}
