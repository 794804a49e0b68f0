/*
 * Opens and closes per-account message connections through one process-wide instance. The first
 * valid initialize call wires both callback objects into the dispatcher and starts the
 * connectivity receiver, guarded by mStarted under the instance lock. Every valid call then logs
 * the account in. Dispatcher events become Intents built from the ACTION_ and EXTRA_ constants and
 * are posted on the RxBus, where subscribers filter by action.
 */
package com.calsatec.sdk.chat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsatec.common.util.log.IMLog;
import com.calsatec.sdk.listener.ChatCallback;
import com.calsatec.sdk.listener.MessageCallback;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.push.ConnectivityReceiver;
import com.calsatec.sdk.push.MsgDispatcher;
import com.calsatec.sdk.push.MsgSender;
import com.calsatec.sdk.services.TsbApiServer;
import com.syvero.toon.scan.utils.RxBus;

import java.util.HashMap;

/**
 * 消息连接的入口：initialize 为账号打开消息连接（第一次时挂上 MsgDispatcher 的回调并开始监听网络变化），
 * 登录结果由消息服务经 MQ 的 OnCdtpConnectionTopic.onLoginResp 送回；loginOut 退出账号。
 * <p>
 * MsgDispatcher 交来的事件以 Intent 发到 RxBus（action 见 ACTION_*，消息放在 EXTRA_MESSAGE），供界面订阅。
 */
public class ChatManager {

    private static final String TAG = ChatManager.class.getSimpleName();

    public static final String ACTION_MESSAGE_RECEIVED = "com.calsatec.sdk.chat.MESSAGE_RECEIVED";
    public static final String ACTION_MESSAGE_SYNCED = "com.calsatec.sdk.chat.MESSAGE_SYNCED";
    public static final String ACTION_SEND_RESP = "com.calsatec.sdk.chat.SEND_RESP";
    public static final String ACTION_OPERATE_RESP = "com.calsatec.sdk.chat.OPERATE_RESP";
    public static final String ACTION_MESSAGE_DELETED = "com.calsatec.sdk.chat.MESSAGE_DELETED";

    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_SESSION_ID = "sessionId";
    public static final String EXTRA_MSG_ID = "msgId";
    public static final String EXTRA_CODE = "code";

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final ChatManager sInstance = new ChatManager();

    /**
     * Set once under the instance lock and never cleared, not even by loginOut. The dispatcher
     * setup and receiver start therefore run at most once in the process.
     */
    private boolean mStarted;

    public static ChatManager getInstance() {
        return sInstance;
    }

    private ChatManager() {
    }

    /**
     * 打开 temail 的消息连接。空账号或空密码不处理。
     */
    public void initialize(Context context, String temail, String pwd) {
        if (context == null || TextUtils.isEmpty(temail) || TextUtils.isEmpty(pwd)) {
            IMLog.log_i(TAG, "initialize skipped: context, temail or pwd is empty");
            return;
        }
        // Only the one-time setup is synchronized, so concurrent calls for different accounts can
        // each reach the login below.
        synchronized (this) {
            if (!mStarted) {
                MsgDispatcher dispatcher = MsgDispatcher.getDispatcher();
                dispatcher.initialize();
                dispatcher.setCallback(mChatCallback, mMessageCallback);
                // Uses the application context, not the caller's. The cast assumes
                // getApplicationContext returns an Application instance.
                ConnectivityReceiver.start((Application) context.getApplicationContext());
                mStarted = true;
            }
        }
        // Runs outside the lock on every valid call, including repeated calls for the same temail.
        MsgSender.login(temail);
    }

    /**
     * 退出 temail：解绑推送并断开连接。clearKey 为 true 时（最后一个账号）同时清除本机的通用密钥。
     * 返回是否退出成功。
     */
    public boolean loginOut(String temail, boolean clearKey) {
        if (TextUtils.isEmpty(temail)) {
            return false;
        }
        boolean ok = MsgDispatcher.getDispatcher().loginOut(temail);
        // The shared key is destroyed only after the dispatcher reports a successful logout. A
        // failed logout leaves it in place even when clearKey is true.
        if (ok && clearKey) {
            TsbApiServer.get().destroyTSBCommon();
        }
        return ok;
    }

    /**
     * Adds only the non-null extras, so subscribers must treat a missing extra as absent. For
     * example, a deletion Intent carries sessionId and msgId but no message.
     */
    private static void send(String action, CTNMessage message, String sessionId, String msgId) {
        Intent intent = new Intent(action);
        if (message != null) {
            intent.putExtra(EXTRA_MESSAGE, message);
        }
        if (sessionId != null) {
            intent.putExtra(EXTRA_SESSION_ID, sessionId);
        }
        if (msgId != null) {
            intent.putExtra(EXTRA_MSG_ID, msgId);
        }
        RxBus.getInstance().send(intent);
    }

    private final MessageCallback mMessageCallback = new MessageCallback() {
        @Override
        public void onMessageReceived(CTNMessage message) {
            send(ACTION_MESSAGE_RECEIVED, message, message == null ? null : message.getSessionId(), null);
        }

        @Override
        public void onMsgSendResp(String sessionId, String msgId, long seq, int code) {
            // Built here instead of through send because it also carries the integer result code.
            // sessionId and msgId are put without null checks.
            Intent intent = new Intent(ACTION_SEND_RESP);
            intent.putExtra(EXTRA_SESSION_ID, sessionId);
            intent.putExtra(EXTRA_MSG_ID, msgId);
            intent.putExtra(EXTRA_CODE, code);
            RxBus.getInstance().send(intent);
        }

        @Override
        public void onOfflineMsgReceived(String sessionId, long minSeq, long maxSeq) {
        }

        @Override
        public void onOperateMsgResp(String sessionId, String msgId, int type, boolean success) {
            // The operation type and success flag are not put into the Intent, so subscribers get
            // only the session and message ids.
            send(ACTION_OPERATE_RESP, null, sessionId, msgId);
        }

        @Override
        public void onMsgDeleted(String sessionId, String msgId) {
            send(ACTION_MESSAGE_DELETED, null, sessionId, msgId);
        }

        @Override
        public void onMsgSticked(CTNMessage message, boolean isStickMsg) {
        }

        @Override
        public void onMsgBurnedResp(CTNMessage newMessage) {
            // A burned message is republished under ACTION_MESSAGE_RECEIVED, with its session id
            // taken from the new message.
            onMessageReceived(newMessage);
        }

        @Override
        public void onNetStatusChanged(int status) {
        }
    };

    private final ChatCallback mChatCallback = new ChatCallback() {
        @Override
        public void onSyncedMessage(CTNMessage message, boolean needCallback) {
            // Synced messages reach the bus only when the dispatcher asks for a callback.
            // Otherwise they stop here.
            if (needCallback) {
                send(ACTION_MESSAGE_SYNCED, message, message == null ? null : message.getSessionId(), null);
            }
        }

        @Override
        public void onFilterNoticeMsg(int topCatalog, int subCatalog, CTNMessage message, String messageGson) {
            // Filtered notice messages share the received action with ordinary messages. The
            // catalog numbers and the raw JSON are not forwarded.
            send(ACTION_MESSAGE_RECEIVED, message, message == null ? null : message.getSessionId(), null);
        }

        @Override
        public void daInfo(String daName, HashMap<String, String> mapInfo) {
            IMLog.log_i(TAG, "da " + daName + " " + mapInfo);
        }

        @Override
        public void noticeEvent(int event, int value, String data) {
        }

        @Override
        public void onHotSessionResp() {
        }
    };
}
