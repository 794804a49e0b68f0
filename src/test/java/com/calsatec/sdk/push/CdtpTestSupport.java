/*
 * Shared helpers for the messaging tests. The Connection methods are registered once with
 * SubCollector under the OnCdtpConnectionTopic subject names, and each one writes a line of text
 * into EVENTS. ChatEvents is an IChatListener that collects received messages and log lines.
 * start() must be the first call of every test: it sets the app context and clears EVENTS each
 * time, while the subscription happens only once. await() runs the main looper so that posted
 * callbacks take place while it polls.
 */
package com.calsatec.sdk.push;

import android.os.Looper;

import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.listener.IChatListener;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.services.NativeApiServices;
import com.prinoren.mq.subjects.MqSubjectHolder;
import com.prinoren.mq.subjects.SubCollector;
import com.syvero.tutils.TAppManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the messaging tests: a fresh store per test, the connection events of the MQ
 * and the chat listener events, each recorded as text.
 */
public final class CdtpTestSupport {

    /**
     * A synchronized list, because events can be added from threads other than the test thread.
     * Tests clear it before the steps they check.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A static flag, so it lasts across tests in the same JVM and is never reset. Without it, each
     * test would add the subjects again.
     */
    private static boolean subscribed;

    private CdtpTestSupport() {
    }

    /** MQ receiver of the OnCdtpConnectionTopic events. */
    public static class Connection {
        /**
         * The format "login <temail> <code>" is the exact string that the tests compare against.
         */
        public void onLoginResp(String temail, int code) {
            EVENTS.add("login " + temail + " " + code);
        }

        public void onConnect() {
            EVENTS.add("connect");
        }

        public void onLogoutResp(String temail, int code) {
            EVENTS.add("logout " + temail + " " + code);
        }

        /**
         * Code and description are not used; only the fact of the disconnect is recorded.
         */
        public void onDisconnect(int code, String desc) {
            EVENTS.add("disconnect");
        }
    }

    /** Chat listener that records what it is told. */
    public static class ChatEvents implements IChatListener {
        public final List<CTNMessage> received = new ArrayList<>();
        public final List<String> log = new ArrayList<>();

        @Override
        public void onRecvMsg(ArrayList<CTNMessage> list) {
            received.addAll(list);
            // Only the first message's session id is logged, so an empty list would throw
            // IndexOutOfBoundsException.
            log.add("recv " + list.get(0).getSessionId());
        }

        @Override
        public void onRecvOfflineMsgs(ArrayList<CTNMessage> list) {
            received.addAll(list);
            // Offline deliveries are logged by count, not by session.
            log.add("offline " + list.size());
        }

        @Override
        public void onSyncSessionList(ArrayList<CTNSession> list, String temail) {
        }

        @Override
        public void onSyncUnreadCount(ArrayList<CTNSession> list) {
        }

        @Override
        public void onMsgRevoked(String sessionId, String msgId) {
            log.add("revoked " + sessionId);
        }

        @Override
        public void onMsgBurned(String sessionId, String msgId) {
        }

        @Override
        public void onMsgDeleted(String sessionId, String msgId) {
        }

        @Override
        public void onSessionArchived(String sessionId, boolean isArchived) {
        }

        @Override
        public void onMsgSticked(CTNMessage message, boolean isStickMsg) {
        }

        @Override
        public void onRecvMsgAck(CTNMessage message, int code) {
            log.add("ack " + code);
        }
    }

    /**
     * Points the app context at this test's Application (so the store is a new one) and
     * subscribes the connection events once.
     */
    public static void start() throws Exception {
        // Runs first so the store that follows belongs to this test's Application.
        TAppManager.initApp(RuntimeEnvironment.getApplication());
        EVENTS.clear();
        if (!subscribed) {
            SubCollector mq = SubCollector.getInstance();
            // The parameter names and type names are comma-separated lists that must match the
            // method's parameters in order, here (String temail, int code).
            mq.addSubject("OnCdtpConnectionTopic.onLoginResp", new MqSubjectHolder(false, Connection.class,
                    Connection.class.getMethod("onLoginResp", String.class, int.class), "temail,code", "java.lang.String,int"));
            mq.addSubject("OnCdtpConnectionTopic.onConnect", new MqSubjectHolder(false, Connection.class,
                    Connection.class.getMethod("onConnect"), "", ""));
            mq.addSubject("OnCdtpConnectionTopic.onLogoutResp", new MqSubjectHolder(false, Connection.class,
                    Connection.class.getMethod("onLogoutResp", String.class, int.class), "temail,code", "java.lang.String,int"));
            mq.addSubject("OnCdtpConnectionTopic.onDisconnect", new MqSubjectHolder(false, Connection.class,
                    Connection.class.getMethod("onDisconnect", int.class, String.class), "code,desc", "int,java.lang.String"));
            subscribed = true;
        }
    }

    /** Registers open-domain accounts and logs them in through MsgSender. */
    public static void loggedIn(String... temails) {
        // Each account is registered and then logged in, in the order given.
        for (String t : temails) {
            NativeApiServices.registerTemail(t);
            MsgSender.login(t);
        }
    }

    public static TNMessage text(String from, String to, String text) {
        CommonBody.TextBody body = new CommonBody.TextBody();
        body.setText(text);
        return new TNMessage.Builder(0, from, to, null).content(body).build();
    }

    /** The code the server "sent" to temail. */
    public static String sentCode(String temail) throws Exception {
        // Reads files/cdtp_server/activation/<temail>.txt as UTF-8; if the file is missing, an
        // exception is thrown.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cdtp_server/activation/" + temail + ".txt");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Runs the main looper until cond holds (5 s at most). */
    public static boolean await(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        // 500 rounds of idling plus a 10 ms sleep give about 5 seconds. The check runs after each
        // idle, so the method returns as soon as the condition holds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return true;
            }
            // The sleep gives background threads time to run between checks.
            Thread.sleep(10);
        }
        return false;
    }
}
