package com.calsatec.sdk.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.UserSpaceBean;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.VCardCodec;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.entitys.CdtpTopicParticipants;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.listener.IChatListener;
import com.calsatec.sdk.listener.IContactListener;
import com.calsatec.sdk.listener.IGroupListener;
import com.calsatec.sdk.listener.TopicListener;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.google.gson.reflect.TypeToken;
import com.prinoren.mq.subjects.SubCollector;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the native messaging SDK (the CDTP client library with its local database) and the
 * messaging server behind it: one in-process Java server with a real store on this machine
 * ({@link CdtpStore}, SQLite).
 * <ul>
 * <li>Accounts: registerTemail makes an account of a served domain; a domain marked "invite"
 * (msgseal.com, org.msgseal.com) makes it wait for an activation code, which the server "sends"
 * by writing it to files/cdtp_server/activation/&lt;temail&gt;.txt. login posts
 * OnCdtpConnectionTopic.onLoginResp(temail, code) and, on 200, onConnect on the MQ.</li>
 * <li>Messages: a message sent to an account of this machine is stored in the sender's session and
 * delivered into the receiver's session (unread counted unless the receiver is in the session);
 * listeners get the ack and the new message; an offline receiver gets it as an offline message at
 * its next login.</li>
 * <li>Session ids are {@code owner + "#" + talker} (the talker of a topic session is the topic's
 * message id); ChatUtils.makeSession must make the same ids.</li>
 * <li>Paging: the boolean of getMessageList/getReplyList/getTopicReplys/getTopicMessageList is the
 * direction: true = entries older than the anchor, false = newer; the anchor itself is never
 * included and a page is always returned oldest first.</li>
 * </ul>
 */
public class NativeApiServices {

    static final int STATE_PENDING = 0;
    static final int STATE_ACTIVE = 1;
    static final int STATE_SUSPENDED = 2;
    static final int NET_NONE = 0;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> ONLINE = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final Set<String> WANTED = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final List<IChatListener> CHAT_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<IGroupListener> GROUP_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<IContactListener> CONTACT_LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile int sNetworkType = 2;

    /**
     * A new store (a new app data folder) starts with nobody connected.
     */
    static void onStoreOpened() {
        ONLINE.clear();
        WANTED.clear();
        sNetworkType = 2;
    }

    /**
     * Opens the local database. dbPath names the device's database (the first account or its
     * tuid); it is kept as the client setting "db".
     */
    public static void initDB(String dbPath) {
        CdtpStore.putDoc("client", "", "db", dbPath);
    }

    /**
     * Connects temail. The answer comes on the MQ: onLoginResp(temail, 200) then onConnect, or
     * onLoginResp with 404 (no such account), 412 (not activated), 403 (suspended) or 503 (no
     * network).
     */
    public static void login(String temail) {
        int state = accountState(temail);
        int code;
        if (state < 0) {
            code = CdtpError.ErrorCode.ERROR_NOT_FOUND;
        } else if (state == STATE_PENDING) {
            code = CdtpError.ErrorCode.ERROR_NEED_ACTIVATE;
        } else if (state == STATE_SUSPENDED) {
            code = CdtpError.ErrorCode.ERROR_FORBIDDEN;
        } else if (sNetworkType == NET_NONE) {
            WANTED.add(temail);
            code = 503;
        } else {
            code = 200;
        }
        if (code != 200) {
            post("OnCdtpConnectionTopic.onLoginResp", temail, code);
            return;
        }
        ONLINE.add(temail);
        WANTED.add(temail);
        if (CdtpStore.doc("mine", "", temail, String.class) == null) {
            CdtpStore.putDoc("mine", "", temail, temail);
        }
        post("OnCdtpConnectionTopic.onLoginResp", temail, 200);
        post("OnCdtpConnectionTopic.onConnect");
        ChatServer.deliverOffline(temail);
    }

    /**
     * Disconnects temail and removes it from this device's accounts; onLogoutResp(temail, 0).
     */
    public static CdtpError logout(String temail) {
        if (TextUtils.isEmpty(temail)) {
            return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "temail is empty");
        }
        ONLINE.remove(temail);
        WANTED.remove(temail);
        CdtpStore.deleteDoc("mine", "", temail);
        post("OnCdtpConnectionTopic.onLogoutResp", temail, 0);
        return ok();
    }

    /**
     * 0 when a new account is made; 412 when it waits for its activation code (new on an invite
     * domain, or registered before and not yet activated); 409 already active; 403 suspended or
     * the domain is not served; 400 not an address.
     */
    public static CdtpError registerTemail(String temail) {
        String domain = domainOf(temail);
        if (domain == null) {
            return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "invalid temail");
        }
        int[] flags = domainFlags(domain);
        if (flags == null) {
            return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "domain " + domain + " is not served");
        }
        switch (accountState(temail)) {
            case STATE_PENDING:
                return err(CdtpError.ErrorCode.ERROR_NEED_ACTIVATE, "need activation");
            case STATE_ACTIVE:
                return err(CdtpError.ErrorCode.ERROR_ALREADY_REGISTERED, "already registered");
            case STATE_SUSPENDED:
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "suspended");
            default:
                break;
        }
        boolean invite = flags[1] == 1;
        ContentValues cv = new ContentValues();
        cv.put("temail", temail);
        cv.put("state", invite ? STATE_PENDING : STATE_ACTIVE);
        cv.put("pubkey", newPublicKey());
        cv.put("created", System.currentTimeMillis());
        if (invite) {
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            cv.put("code", code);
            writeOutbox(temail, code);
        }
        CdtpStore.db().insert("account", null, cv);
        return invite ? err(CdtpError.ErrorCode.ERROR_NEED_ACTIVATE, "need activation") : ok();
    }

    public static boolean linkIsLoggedIn(String temail) {
        return temail != null && ONLINE.contains(temail);
    }

    /**
     * 0 none, 1 cable, 2 wifi, 3 mobile. Losing the network drops every connection
     * (onDisconnect); the accounts stay wanted and linkTryConnect logs them in again.
     */
    public static void linkSetNetworkType(int type) {
        int old = sNetworkType;
        sNetworkType = type;
        if (type == NET_NONE && old != NET_NONE && !ONLINE.isEmpty()) {
            ONLINE.clear();
            post("OnCdtpConnectionTopic.onDisconnect", -1, "network lost");
        }
    }

    /**
     * Logs in again every wanted account that is not connected.
     */
    public static void linkTryConnect(String temail) {
        if (sNetworkType == NET_NONE) {
            return;
        }
        List<String> wanted;
        synchronized (WANTED) {
            wanted = new ArrayList<>(WANTED);
        }
        for (String t : wanted) {
            if ((TextUtils.isEmpty(temail) || temail.equals(t)) && !ONLINE.contains(t)) {
                login(t);
            }
        }
    }

    /**
     * Keeps the basic domain the smart DNS is loaded for (client setting "smart_dns"); the server
     * itself is on this machine, so nothing needs resolving.
     */
    public static void loadSmartDns(String basicDomain) {
        CdtpStore.putDoc("client", "", "smart_dns", basicDomain);
    }

    // ---- shared helpers ----

    static CdtpError ok() {
        return new CdtpError(CdtpError.ErrorCode.ERROR_NO_ERROR, "");
    }

    static CdtpError err(int code, String desc) {
        return new CdtpError(code, desc);
    }

    static String sessionIdOf(String owner, String talker) {
        return owner + "#" + talker;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String domainOf(String temail) {
        if (temail == null) {
            return null;
        }
        int at = temail.lastIndexOf('@');
        return at <= 0 || at == temail.length() - 1 ? null : temail.substring(at + 1).toLowerCase(Locale.US);
    }

    /**
     * {org, invite} of a served domain, or null.
     */
    static int[] domainFlags(String domain) {
        try (Cursor c = CdtpStore.db().rawQuery("SELECT org, invite FROM domain WHERE domain=?", new String[]{domain})) {
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : null;
        }
    }

    static List<CdtpDomain> domains(int org) {
        List<CdtpDomain> list = new ArrayList<>();
        try (Cursor c = CdtpStore.db().rawQuery("SELECT domain FROM domain WHERE org=? ORDER BY rowid", new String[]{String.valueOf(org)})) {
            while (c.moveToNext()) {
                list.add(new CdtpDomain(c.getString(0)));
            }
        }
        return list;
    }

    /**
     * The account's state, or -1 when there is no such account.
     */
    static int accountState(String temail) {
        if (temail == null) {
            return -1;
        }
        try (Cursor c = CdtpStore.db().rawQuery("SELECT state FROM account WHERE temail=?", new String[]{temail})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    static String pubKeyOf(String temail) {
        try (Cursor c = CdtpStore.db().rawQuery("SELECT pubkey FROM account WHERE temail=?", new String[]{temail})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void post(String topic, Object... args) {
        SubCollector.getInstance().post(topic, args);
    }

    private static String newPublicKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256, RANDOM);
            return Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeOutbox(String temail, String code) {
        File file = new File(CdtpStore.dir("cdtp_server/activation"), temail + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(code.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot send the activation code", e);
        }
    }

    static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    /**
     * The owner's default card: the one flagged default, otherwise null.
     */
    static CdtpCard defaultCard(String temail) {
        for (CdtpCard card : CdtpStore.docs("card", temail, CdtpCard.class)) {
            if (card.isDefault()) {
                return card;
            }
        }
        return null;
    }

    /**
     * The public face of an account as a contact of viewer: address, and name, avatar, title, org
     * and vCard of its default card.
     */
    static CdtpContact asContact(String temail, String viewer) {
        CdtpContact contact = new CdtpContact();
        contact.setTemail(temail);
        contact.setMyTemail(viewer);
        CdtpCard card = defaultCard(temail);
        if (card != null) {
            contact.setName(card.getName());
            contact.setNamePinyin(card.getNamePinyin());
            contact.setAvartar(card.getAvatar());
            contact.setTitle(card.getTitle());
            contact.setOrg(card.getOrg());
            contact.setCardContent(card.getContent());
        }
        return contact;
    }

    /**
     * The chat and session half: messages, replies, sessions and unread counts.
     */
    public static class ChatServer {

        public static void addListener(IChatListener listener) {
            if (listener != null && !CHAT_LISTENERS.contains(listener)) {
                CHAT_LISTENERS.add(listener);
            }
        }

        public static void removeListener(IChatListener listener) {
            CHAT_LISTENERS.remove(listener);
        }

        /**
         * Sends a chat message (type 0 single, 1 group). The sender must be connected and the
         * receiver (a group: every other member) an account of this server. The sender's copy is
         * kept with sendStatus 1 and a seqId, the ack goes to the listeners, and each receiver
         * gets its copy in its own session (none to a single-chat receiver that has blocked the
         * sender).
         */
        public static CdtpError sendMessage(CTNMessage message) {
            return send(message, false);
        }

        /**
         * Sends a reply (parentMsgId = the message replied to) into the same conversation.
         */
        public static CdtpError sendReplyMessage(CTNMessage message) {
            if (message == null || TextUtils.isEmpty(message.getParentMsgId())) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "a reply needs parentMsgId");
            }
            return send(message, true);
        }

        private static CdtpError send(CTNMessage m, boolean reply) {
            if (m == null) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "message is null");
            }
            String from = TextUtils.isEmpty(m.getFrom()) ? m.getMyTmail() : m.getFrom();
            String to = TextUtils.isEmpty(m.getTo()) ? m.getTalkerTmail() : m.getTo();
            if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "from and to are needed");
            }
            prepareOutgoing(m, from, to);
            List<String> receivers = new ArrayList<>();
            CdtpError check;
            if (!linkIsLoggedIn(from)) {
                check = err(CdtpError.ErrorCode.ERROR_NOT_LOGIN, from + " is not logged in");
            } else if (m.getType() == 1) {
                TNPGroupChat group = GroupServer.group(to);
                check = group == null ? err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no group " + to)
                        : !GroupServer.isJoined(group, from) ? err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "not a member of " + to) : null;
                if (group != null) {
                    for (TNPGroupChatMember member : GroupServer.joined(group)) {
                        if (!from.equals(member.getMemberTmail())) {
                            receivers.add(member.getMemberTmail());
                        }
                    }
                }
            } else {
                check = accountState(to) != STATE_ACTIVE ? err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + to) : null;
                CdtpContact sender = ContactServer.jGetContact(from, to);
                if (sender == null || !sender.getBlackStatus()) {
                    receivers.add(to);
                }
            }
            if (check != null) {
                m.setSendStatus(2);
                store(m, m.getMyTmail(), true);
                fireAck(m, check.getErrorCode());
                return check;
            }
            m.setSendStatus(1);
            store(m, from, true);
            touchSession(m.getSessionId(), from, to, m.getType(), m, false);
            List<CTNMessage> delivered = new ArrayList<>();
            for (String receiver : receivers) {
                String talker = m.getType() == 1 ? to : from;
                delivered.add(deliver(m, receiver, talker));
            }
            fireAck(m, CdtpError.ErrorCode.ERROR_NO_ERROR);
            for (CTNMessage copy : delivered) {
                notifyReceived(copy);
            }
            return ok();
        }

        /**
         * Fills what the server owns on an outgoing message: id, session, addresses, time.
         */
        static void prepareOutgoing(CTNMessage m, String from, String to) {
            m.setFrom(from);
            m.setTo(to);
            m.setMyTmail(from);
            m.setTmail(from);
            m.setTalkerTmail(to);
            if (TextUtils.isEmpty(m.getMsgId())) {
                m.setMsgId(newId());
            }
            if (TextUtils.isEmpty(m.getSessionId())) {
                m.setSessionId(sessionIdOf(from, to));
            }
            if (m.getTimestamp() == 0) {
                m.setTimestamp(System.currentTimeMillis());
            }
        }

        /**
         * Puts a copy of m into receiver's session with talker; counts it unread unless the
         * receiver is in that session. Returns the copy.
         */
        static CTNMessage deliver(CTNMessage m, String receiver, String talker) {
            CTNMessage copy = CdtpStore.copy(m, CTNMessage.class);
            copy.setMyTmail(receiver);
            copy.setTmail(receiver);
            copy.setTalkerTmail(talker);
            copy.setSessionId(sessionIdOf(receiver, talker));
            copy.setSendStatus(1);
            store(copy, receiver, linkIsLoggedIn(receiver));
            touchSession(copy.getSessionId(), receiver, talker, m.getType(), copy, TextUtils.isEmpty(m.getParentMsgId()));
            return copy;
        }

        static void notifyReceived(CTNMessage copy) {
            if (!linkIsLoggedIn(copy.getMyTmail())) {
                return;
            }
            if (copy.getType() == 2) {
                TopicManager.notifyTopic(copy);
                return;
            }
            ArrayList<CTNMessage> list = new ArrayList<>();
            list.add(copy);
            for (IChatListener l : CHAT_LISTENERS) {
                l.onRecvMsg(list);
            }
        }

        static void fireAck(CTNMessage m, int code) {
            for (IChatListener l : CHAT_LISTENERS) {
                l.onRecvMsgAck(m, code);
            }
        }

        /**
         * Hands temail the messages that arrived while it was offline, one batch per session.
         */
        static void deliverOffline(String temail) {
            List<String> sids = new ArrayList<>();
            try (Cursor c = CdtpStore.db().rawQuery("SELECT DISTINCT sid FROM message WHERE owner=? AND delivered=0",
                    new String[]{temail})) {
                while (c.moveToNext()) {
                    sids.add(c.getString(0));
                }
            }
            for (String sid : sids) {
                ArrayList<CTNMessage> list = new ArrayList<>(query("sid=? AND delivered=0", new String[]{sid}, "seq", -1));
                ContentValues cv = new ContentValues();
                cv.put("delivered", 1);
                CdtpStore.db().update("message", cv, "sid=?", new String[]{sid});
                for (IChatListener l : CHAT_LISTENERS) {
                    l.onRecvOfflineMsgs(list);
                }
            }
        }

        /**
         * Inserts or replaces m in its session (by msgId); a new message gets the next seqId.
         */
        static void store(CTNMessage m, String owner, boolean delivered) {
            if (TextUtils.isEmpty(m.getMsgId())) {
                m.setMsgId(newId());
            }
            SQLiteDatabase db = CdtpStore.db();
            long seq = -1;
            try (Cursor c = db.rawQuery("SELECT seq FROM message WHERE sid=? AND msg_id=?", new String[]{m.getSessionId(), m.getMsgId()})) {
                if (c.moveToFirst()) {
                    seq = c.getLong(0);
                }
            }
            if (seq < 0) {
                try (Cursor c = db.rawQuery("SELECT MAX(seq) FROM message WHERE sid=?", new String[]{m.getSessionId()})) {
                    seq = c.moveToFirst() ? c.getLong(0) + 1 : 1;
                }
            }
            m.setSeqId(seq);
            m.getContent();
            ContentValues cv = new ContentValues();
            cv.put("sid", m.getSessionId());
            cv.put("msg_id", m.getMsgId());
            cv.put("owner", owner);
            cv.put("sender", m.getFrom());
            cv.put("seq", seq);
            cv.put("parent", CdtpStore.nz(m.getParentMsgId()));
            cv.put("content_type", m.getContentType());
            cv.put("ts", m.getTimestamp());
            cv.put("delivered", delivered ? 1 : 0);
            cv.put("json", CdtpStore.GSON.toJson(m, CTNMessage.class));
            db.insertWithOnConflict("message", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }

        static List<CTNMessage> query(String where, String[] args, String order, int limit) {
            List<CTNMessage> list = new ArrayList<>();
            String sql = "SELECT json FROM message WHERE " + where + " ORDER BY " + order;
            if (limit > 0) {
                sql += " LIMIT ?";
                args = java.util.Arrays.copyOf(args, args.length + 1);
                args[args.length - 1] = String.valueOf(limit);
            }
            try (Cursor c = CdtpStore.db().rawQuery(sql, args)) {
                while (c.moveToNext()) {
                    list.add(CdtpStore.GSON.fromJson(c.getString(0), CTNMessage.class));
                }
            }
            return list;
        }

        /**
         * A page of up to pageSize messages of where (plus the anchor condition), oldest first.
         */
        static List<CTNMessage> page(String where, List<String> args, long anchorSeq, int pageSize, boolean older) {
            List<String> a = new ArrayList<>(args);
            String w = where;
            if (anchorSeq >= 0) {
                w += older ? " AND seq<?" : " AND seq>?";
                a.add(String.valueOf(anchorSeq));
            }
            boolean fromEnd = older || anchorSeq < 0;
            List<CTNMessage> list = query(w, a.toArray(new String[0]), fromEnd ? "seq DESC" : "seq", pageSize);
            if (fromEnd) {
                Collections.reverse(list);
            }
            return list;
        }

        static long seqOf(String sid, String msgId) {
            if (TextUtils.isEmpty(msgId)) {
                return -1;
            }
            try (Cursor c = CdtpStore.db().rawQuery("SELECT seq FROM message WHERE sid=? AND msg_id=?", new String[]{sid, msgId})) {
                return c.moveToFirst() ? c.getLong(0) : -1;
            }
        }

        /**
         * Creates the owner's session when needed and moves its last message and time on; a
         * received message counts unread unless the owner is in the session.
         */
        static void touchSession(String sid, String owner, String talker, int type, CTNMessage last, boolean countUnread) {
            SQLiteDatabase db = CdtpStore.db();
            // One transaction, so that no reader sees the new row before its json.
            db.beginTransaction();
            try {
                touchSession(db, sid, owner, talker, type, last, countUnread);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private static void touchSession(SQLiteDatabase db, String sid, String owner, String talker, int type, CTNMessage last, boolean countUnread) {
            CTNSession session = rawSession(sid);
            if (session == null) {
                session = new CTNSession();
                session.setSessionId(sid);
                session.setMyTmail(owner);
                session.setTalkerTmail(talker);
                session.setType(type);
                ContentValues cv = new ContentValues();
                cv.put("sid", sid);
                cv.put("owner", owner);
                cv.put("talker", talker);
                cv.put("type", type);
                db.insert("session", null, cv);
            }
            ContentValues cv = new ContentValues();
            if (last != null && TextUtils.isEmpty(last.getParentMsgId())) {
                session.setLastMsg(digest(last));
                session.setLastTime(last.getTimestamp());
                cv.put("last_time", last.getTimestamp());
            }
            cv.put("json", CdtpStore.GSON.toJson(session));
            db.update("session", cv, "sid=?", new String[]{sid});
            if (countUnread && last != null && last.isMyMsg() == 0) {
                db.execSQL("UPDATE session SET unread=unread+1 WHERE sid=? AND active=0", new Object[]{sid});
            }
        }

        static String digest(CTNMessage m) {
            MessageBody body = m.getMsgBody();
            if (body instanceof CommonBody.TextBody) {
                return ((CommonBody.TextBody) body).getText();
            }
            if (body instanceof BizBody.IMNoticeBody) {
                return ((BizBody.IMNoticeBody) body).getText();
            }
            if (body instanceof TopicBody) {
                return ((TopicBody) body).getTitle();
            }
            switch (m.getContentType()) {
                case 2:
                    return "[语音]";
                case 3:
                    return "[图片]";
                case 4:
                    return "[名片]";
                case 5:
                    return "[位置]";
                case 10:
                    return "[视频]";
                case 12:
                    return "[动画表情]";
                case 14:
                    return "[文件]";
                case 22:
                    return "[邮件]";
                default:
                    return "[消息]";
            }
        }

        /**
         * The session as stored, without the live columns and derived fields.
         */
        static CTNSession rawSession(String sid) {
            try (Cursor c = CdtpStore.db().rawQuery("SELECT json FROM session WHERE sid=?", new String[]{CdtpStore.nz(sid)})) {
                return c.moveToFirst() ? CdtpStore.GSON.fromJson(c.getString(0), CTNSession.class) : null;
            }
        }

        /**
         * The stored session with its live columns (unread, top, archived) applied, or null.
         */
        static CTNSession loadSession(String sid) {
            if (sid == null) {
                return null;
            }
            try (Cursor c = CdtpStore.db().rawQuery("SELECT json, unread, top, archived FROM session WHERE sid=?", new String[]{sid})) {
                return c.moveToFirst() ? sessionOf(c) : null;
            }
        }

        private static CTNSession sessionOf(Cursor c) {
            CTNSession s = CdtpStore.GSON.fromJson(c.getString(0), CTNSession.class);
            s.setUnreadCount(c.getInt(1));
            s.setTop(c.getLong(2) > 0);
            s.setArchived(c.getInt(3) == 1);
            CdtpContact contact = s.getType() == 0 ? CdtpStore.doc("contact", s.getMyTmail(), s.getTalkerTmail(), CdtpContact.class) : null;
            if (s.getType() == 0) {
                s.setStranger(contact == null);
                s.setVIP(contact != null && contact.getVipStatus());
                s.setNoDisturb(contact != null && contact.getDisturbStatus());
                if (TextUtils.isEmpty(s.getTitle())) {
                    CdtpContact face = contact != null && !TextUtils.isEmpty(contact.getName()) ? contact : asContact(s.getTalkerTmail(), s.getMyTmail());
                    s.setTitle(face.getName());
                    s.setAvatarId(face.getAvartar());
                }
            } else if (s.getType() == 1) {
                TNPGroupChat group = GroupServer.group(s.getTalkerTmail());
                if (group != null) {
                    s.setGroupChatInfo(group);
                    s.setNoDisturb(group.getDisturbStatus() == 1);
                    if (TextUtils.isEmpty(s.getTitle())) {
                        s.setTitle(group.getGroupName());
                        s.setAvatarId(group.getGroupChatHeadImage());
                    }
                }
            } else if (s.getType() == 2) {
                s.setTopicMessage(TopicManager.getTopicMessage(s.getSessionId()));
                if (TextUtils.isEmpty(s.getTitle()) && s.getTopicMessage() != null) {
                    s.setTitle(digest(s.getTopicMessage()));
                }
                CdtpTopicParticipants p = TopicManager.jGetTopicParticipants(s.getSessionId());
                if (p != null) {
                    List<CdtpContact> all = new ArrayList<>();
                    all.add(p.getContact());
                    all.addAll(p.getReceivers());
                    all.addAll(p.getCcs());
                    s.setTopicParticipantsList(all);
                }
            }
            return s;
        }

        private static List<CTNSession> sessions(List<String> owners, boolean archived) {
            List<CTNSession> list = new ArrayList<>();
            if (owners == null || owners.isEmpty()) {
                return list;
            }
            StringBuilder in = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (String owner : owners) {
                in.append(in.length() == 0 ? "?" : ",?");
                args.add(owner);
            }
            args.add(archived ? "1" : "0");
            String sql = "SELECT json, unread, top, archived FROM session WHERE owner IN (" + in + ") AND archived=?"
                    + " ORDER BY top DESC, last_time DESC";
            try (Cursor c = CdtpStore.db().rawQuery(sql, args.toArray(new String[0]))) {
                while (c.moveToNext()) {
                    list.add(sessionOf(c));
                }
            }
            return list;
        }

        /**
         * Withdraws a message of my own: it and every delivered copy get status 2, and each
         * receiver's listeners get onMsgRevoked with its own session id.
         */
        public static CdtpError revokeMessage(String sessionId, String msgId) {
            CTNMessage mine = getMessage(sessionId, msgId);
            if (mine == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no message " + msgId);
            }
            if (mine.isMyMsg() != 1) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "only the sender can revoke");
            }
            return withdraw(mine, false);
        }

        static CdtpError withdraw(CTNMessage mine, boolean topicReply) {
            List<CTNMessage> copies = query("msg_id=? AND sender=?", new String[]{mine.getMsgId(), mine.getFrom()}, "sid", -1);
            for (CTNMessage copy : copies) {
                copy.setStatus(2);
                store(copy, copy.getMyTmail(), true);
                if (copy.getSessionId().equals(mine.getSessionId()) || !linkIsLoggedIn(copy.getMyTmail())) {
                    continue;
                }
                if (topicReply) {
                    TopicListener.getNotifier().onTopicReplyRevoked(copy.getSessionId(), copy.getMsgId());
                } else {
                    for (IChatListener l : CHAT_LISTENERS) {
                        l.onMsgRevoked(copy.getSessionId(), copy.getMsgId());
                    }
                }
            }
            return ok();
        }

        /**
         * The reader has read a burn-after-reading message: its copy is deleted, and the sender's
         * listeners get onMsgBurned with the sender's session id.
         */
        public static CdtpError burnMessage(String sessionId, String msgId) {
            CdtpError deleted = deleteMessage(sessionId, msgId);
            if (deleted.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
                return deleted;
            }
            for (CTNMessage mine : query("msg_id=? AND owner=sender", new String[]{msgId}, "sid", -1)) {
                if (linkIsLoggedIn(mine.getMyTmail())) {
                    for (IChatListener l : CHAT_LISTENERS) {
                        l.onMsgBurned(mine.getSessionId(), msgId);
                    }
                }
            }
            return ok();
        }

        /**
         * Keeps a message locally (a draft, a notice, a received message): no delivery. The
         * session is made or moved on.
         */
        public static CdtpError saveMessage(CTNMessage message, int flag) {
            if (message == null || TextUtils.isEmpty(message.getSessionId())) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "message and its session id are needed");
            }
            String owner = TextUtils.isEmpty(message.getMyTmail()) ? message.getFrom() : message.getMyTmail();
            store(message, owner, true);
            touchSession(message.getSessionId(), owner, message.getTalkerTmail(), message.getType(), message, false);
            return ok();
        }

        public static CdtpError deleteMessage(String sessionId, String msgId) {
            int n = CdtpStore.db().delete("message", "sid=? AND msg_id=?", new String[]{CdtpStore.nz(sessionId), CdtpStore.nz(msgId)});
            return n > 0 ? ok() : err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no message " + msgId);
        }

        public static void clearMessages(String sessionId) {
            CdtpStore.db().delete("message", "sid=?", new String[]{CdtpStore.nz(sessionId)});
            CTNSession s = rawSession(sessionId);
            if (s != null) {
                s.setLastMsg(null);
                ContentValues cv = new ContentValues();
                cv.put("json", CdtpStore.GSON.toJson(s));
                cv.put("unread", 0);
                CdtpStore.db().update("session", cv, "sid=?", new String[]{sessionId});
            }
        }

        public static CdtpError updateMessageExtJson(String sessionId, String msgId, String extJson) {
            CTNMessage m = getMessage(sessionId, msgId);
            if (m == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no message " + msgId);
            }
            m.setExtJson(extJson);
            store(m, m.getMyTmail(), true);
            return ok();
        }

        /**
         * Records that the talker's card changed (cardUpdated, its vCard): the session shows the
         * card's name and photo from now on.
         */
        public static CdtpError updateSession(String sessionId, String cardUpdated) {
            CTNSession s = rawSession(sessionId);
            if (s == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no session " + sessionId);
            }
            CdtpVCardInfo card = VCardCodec.parse(cardUpdated);
            if (card != null && card.N != null) {
                s.setTitle(card.N.m_value);
            }
            if (card != null && card.PHOTO != null) {
                s.setAvatarId(card.PHOTO.m_value);
            }
            ContentValues cv = new ContentValues();
            cv.put("json", CdtpStore.GSON.toJson(s));
            CdtpStore.db().update("session", cv, "sid=?", new String[]{sessionId});
            return ok();
        }

        public static CTNMessage getMessage(String sessionId, String msgId) {
            List<CTNMessage> list = query("sid=? AND msg_id=?", new String[]{CdtpStore.nz(sessionId), CdtpStore.nz(msgId)}, "seq", 1);
            return list.isEmpty() ? null : withReplyCounts(list.get(0));
        }

        /**
         * The conversation (replies excluded): up to pageSize messages before (older = true) or
         * after fromMsgId; the newest page when fromMsgId is empty or unknown. Oldest first.
         */
        public static List<CTNMessage> getMessageList(String sessionId, String fromMsgId, int pageSize, boolean older) {
            List<String> args = new ArrayList<>();
            args.add(CdtpStore.nz(sessionId));
            List<CTNMessage> list = page("sid=? AND parent=''", args, seqOf(sessionId, fromMsgId), pageSize, older);
            for (CTNMessage m : list) {
                withReplyCounts(m);
            }
            return list;
        }

        /**
         * Gives m the number of its replies (revoked ones left out) and of those from others that
         * its owner has not read yet (getReplyList reads them).
         */
        static CTNMessage withReplyCounts(CTNMessage m) {
            int all = 0;
            int unread = 0;
            for (CTNMessage r : query("sid=? AND parent=?", new String[]{m.getSessionId(), m.getMsgId()}, "seq", -1)) {
                if (r.getStatus() != 2) {
                    all++;
                    if (r.isMyMsg() == 0 && CdtpStore.doc("reply_read", r.getSessionId(), r.getMsgId(), Boolean.class) == null) {
                        unread++;
                    }
                }
            }
            m.setReplyCount(all);
            m.setUnreadReplyCount(unread);
            return m;
        }

        public static List<CTNMessage> getMessagesWithBodyType(String sessionId, int contentType, String fromMsgId, int max) {
            List<String> args = new ArrayList<>();
            args.add(CdtpStore.nz(sessionId));
            args.add(String.valueOf(contentType));
            return page("sid=? AND content_type=?", args, seqOf(sessionId, fromMsgId), max, true);
        }

        /**
         * Replies to replyMsgId, paged like getMessageList; the anchor is a reply's msgId or a
         * seqId. The owner has read the replies it is given.
         */
        public static List<CTNMessage> getReplyList(String sessionId, String replyMsgId, String anchor, int pageSize, boolean older) {
            List<String> args = new ArrayList<>();
            args.add(CdtpStore.nz(sessionId));
            args.add(CdtpStore.nz(replyMsgId));
            List<CTNMessage> list = page("sid=? AND parent=?", args, anchorSeq(sessionId, anchor), pageSize, older);
            for (CTNMessage r : list) {
                CdtpStore.putDoc("reply_read", r.getSessionId(), r.getMsgId(), true);
            }
            return list;
        }

        static long anchorSeq(String sessionId, String anchor) {
            long seq = seqOf(sessionId, anchor);
            if (seq < 0 && anchor != null && anchor.matches("\\d+")) {
                seq = Long.parseLong(anchor);
            }
            return seq;
        }

        public static CTNSession getSession(int type, String sessionId) {
            return loadSession(sessionId);
        }

        public static CTNSession getSession(int type, String sessionId, boolean fromServer, int flag) {
            return loadSession(sessionId);
        }

        /**
         * The sessions of temail, archived ones or the others; top first, then newest.
         */
        public static List<CTNSession> getSessionList(String temail, boolean archived) {
            return sessions(Collections.singletonList(temail), archived);
        }

        public static List<CTNSession> getSessionList(List<String> temails, boolean archived) {
            return sessions(temails, archived);
        }

        /**
         * The server and the local store are one here, so this is the same list; the listeners
         * are told the list of each account was synchronised.
         */
        public static List<CTNSession> getSessionListFromServer(List<String> temails, boolean archived) {
            List<CTNSession> list = sessions(temails, archived);
            for (String temail : temails) {
                ArrayList<CTNSession> own = new ArrayList<>();
                for (CTNSession s : list) {
                    if (temail.equals(s.getMyTmail())) {
                        own.add(s);
                    }
                }
                for (IChatListener l : CHAT_LISTENERS) {
                    l.onSyncSessionList(own, temail);
                }
            }
            return list;
        }

        /**
         * Inserts or replaces a session (by its id).
         */
        public static void saveSession(CTNSession session) {
            if (session == null || TextUtils.isEmpty(session.getSessionId())) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("sid", session.getSessionId());
            cv.put("owner", session.getMyTmail());
            cv.put("talker", session.getTalkerTmail());
            cv.put("type", session.getType());
            cv.put("last_time", session.getLastTime());
            cv.put("json", CdtpStore.GSON.toJson(session));
            SQLiteDatabase db = CdtpStore.db();
            if (db.update("session", cv, "sid=?", new String[]{session.getSessionId()}) == 0) {
                cv.put("unread", session.getUnreadCount());
                cv.put("archived", session.isArchived() ? 1 : 0);
                cv.put("top", session.isTop() ? System.currentTimeMillis() : 0);
                db.insert("session", null, cv);
            }
        }

        /**
         * Deletes the session and all its messages.
         */
        public static CdtpError deleteSessionMessagesFromServer(String sessionId) {
            SQLiteDatabase db = CdtpStore.db();
            db.delete("message", "sid=?", new String[]{CdtpStore.nz(sessionId)});
            return db.delete("session", "sid=?", new String[]{CdtpStore.nz(sessionId)}) > 0 ? ok()
                    : err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no session " + sessionId);
        }

        /**
         * The user is in the session: all read, and new messages do not count unread.
         */
        public static void enterSession(String sessionId) {
            CdtpStore.db().execSQL("UPDATE session SET active=1, unread=0 WHERE sid=?", new Object[]{CdtpStore.nz(sessionId)});
        }

        /**
         * The user left the session having read it: unread 0, counting starts again.
         */
        public static void quitSession(String sessionId) {
            CdtpStore.db().execSQL("UPDATE session SET active=0, unread=0 WHERE sid=?", new Object[]{CdtpStore.nz(sessionId)});
        }

        public static int getUnreadCount(String sessionId) {
            try (Cursor c = CdtpStore.db().rawQuery("SELECT unread FROM session WHERE sid=?", new String[]{CdtpStore.nz(sessionId)})) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }

        /**
         * Unread messages in the sessions of the accounts connected on this device.
         */
        public static int getTotalUnreadCount() {
            int total = 0;
            List<String> online;
            synchronized (ONLINE) {
                online = new ArrayList<>(ONLINE);
            }
            for (String temail : online) {
                try (Cursor c = CdtpStore.db().rawQuery("SELECT SUM(unread) FROM session WHERE owner=?", new String[]{temail})) {
                    total += c.moveToFirst() ? c.getInt(0) : 0;
                }
            }
            return total;
        }

        public static void clearUnreadCount(String sessionId) {
            CdtpStore.db().execSQL("UPDATE session SET unread=0 WHERE sid=?", new Object[]{CdtpStore.nz(sessionId)});
        }

        public static CdtpError setSessionArchiveStatus(String sessionId, boolean archived) {
            ContentValues cv = new ContentValues();
            cv.put("archived", archived ? 1 : 0);
            if (CdtpStore.db().update("session", cv, "sid=?", new String[]{CdtpStore.nz(sessionId)}) == 0) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no session " + sessionId);
            }
            for (IChatListener l : CHAT_LISTENERS) {
                l.onSessionArchived(sessionId, archived);
            }
            return ok();
        }

        /**
         * Puts the session on top (the latest topped first) or takes it off.
         */
        public static CdtpError setSessionTopStatus(String sessionId, boolean top) {
            ContentValues cv = new ContentValues();
            cv.put("top", top ? System.currentTimeMillis() : 0);
            return CdtpStore.db().update("session", cv, "sid=?", new String[]{CdtpStore.nz(sessionId)}) > 0 ? ok()
                    : err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no session " + sessionId);
        }
    }

    /**
     * Accounts, cards, contacts, domains and phone contacts.
     */
    public static class ContactServer {

        /** The file cloud space each account has (1 GiB). */
        static final long USER_SPACE_QUOTA = 1024L * 1024 * 1024;

        public static void addListener(IContactListener listener) {
            if (listener != null && !CONTACT_LISTENERS.contains(listener)) {
                CONTACT_LISTENERS.add(listener);
            }
        }

        /**
         * Drops the binding of pushId to temail.
         */
        public static CdtpError unbindPushId(String temail, String pushId) {
            CdtpStore.deleteDoc("push", temail, pushId);
            return ok();
        }

        /**
         * 0 when code is the account's activation code; 404 no account, 409 already active, 403
         * wrong code or suspended.
         */
        public static CdtpError activateTemail(String temail, String code) {
            int state = accountState(temail);
            if (state < 0) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + temail);
            }
            if (state == STATE_ACTIVE) {
                return err(CdtpError.ErrorCode.ERROR_ALREADY_REGISTERED, "already active");
            }
            if (state == STATE_SUSPENDED) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "suspended");
            }
            ContentValues cv = new ContentValues();
            cv.put("state", STATE_ACTIVE);
            cv.putNull("code");
            int n = CdtpStore.db().update("account", cv, "temail=? AND code=?", new String[]{temail, CdtpStore.nz(code)});
            if (n == 0) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "wrong activation code");
            }
            new File(CdtpStore.dir("cdtp_server/activation"), temail + ".txt").delete();
            return ok();
        }

        public static boolean isActivatedTmail(String temail) {
            return accountState(temail) == STATE_ACTIVE;
        }

        /**
         * -1 no such account, 0 waits for its activation code, 1 active (recover it), 2 suspended.
         */
        public static int checkActivationStatus(String temail) {
            return accountState(temail);
        }

        /**
         * A setting the account keeps; "display_name" falls back to the default card's name.
         */
        public static String getPrivateSetting(String temail, String key) {
            String value = CdtpStore.doc("setting", temail, key, String.class);
            if (value == null && "display_name".equals(key)) {
                CdtpCard card = defaultCard(temail);
                value = card == null ? null : card.getName();
            }
            return value;
        }

        /**
         * Keeps one of the account's settings (e.g. "display_name").
         */
        public static CdtpError setPrivateSetting(String temail, String key, String value) {
            if (accountState(temail) < 0) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no such account");
            }
            CdtpStore.putDoc("setting", temail, key, value);
            return ok();
        }

        /**
         * The account's cloud space left (type 1, the file cloud): the quota less the bytes of the
         * files it keeps in the cloud folder of this machine; null for an unknown account.
         */
        public static UserSpaceBean getTemailUserSpace(String temail, int type) {
            if (accountState(temail) < 0) {
                return null;
            }
            long used = 0;
            File[] files = CdtpStore.dir("cdtp_cloud/" + temail.replaceAll("[^A-Za-z0-9._@-]", "_")).listFiles();
            for (File f : files == null ? new File[0] : files) {
                used += f.length();
            }
            return new UserSpaceBean(USER_SPACE_QUOTA - used);
        }

        /**
         * The accounts used on this device (logged in here and not logged out), oldest first.
         */
        public static List<CdtpTemail> jGetMyTmailList() {
            List<CdtpTemail> list = new ArrayList<>();
            for (String temail : CdtpStore.docs("mine", "", String.class)) {
                list.add(new CdtpTemail(temail, pubKeyOf(temail)));
            }
            return list;
        }

        public static CdtpTemail jGetTmailDetail(String temail) {
            return accountState(temail) < 0 ? null : new CdtpTemail(temail, pubKeyOf(temail));
        }

        public static CdtpTemail jGetTmailDetailFromServer(String temail) {
            return jGetTmailDetail(temail);
        }

        /**
         * Adds a card to the account. cardId is used when free, otherwise the next id; the first
         * card is the default. Returns the card id, or -1 (no active account, no card).
         */
        public static int jCreateMyCard(CdtpCard card, int cardId) {
            if (card == null || accountState(card.getTemail()) != STATE_ACTIVE) {
                return -1;
            }
            List<CdtpCard> cards = CdtpStore.docs("card", card.getTemail(), CdtpCard.class);
            int max = 0;
            boolean taken = false;
            for (CdtpCard c : cards) {
                max = Math.max(max, c.getCardId());
                taken |= c.getCardId() == cardId;
            }
            CdtpCard stored = enrichCard(card);
            stored.setCardId(cardId > 0 && !taken ? cardId : max + 1);
            stored.setDefault(cards.isEmpty() || card.isDefault());
            if (stored.isDefault()) {
                clearDefault(cards);
            }
            CdtpStore.putDoc("card", stored.getTemail(), String.valueOf(stored.getCardId()), stored);
            card.setCardId(stored.getCardId());
            return stored.getCardId();
        }

        /**
         * Replaces a card; the default flag stays as stored.
         */
        public static CdtpError jUpdateMyCard(CdtpCard card) {
            CdtpCard old = card == null ? null : CdtpStore.doc("card", card.getTemail(), String.valueOf(card.getCardId()), CdtpCard.class);
            if (old == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no such card");
            }
            CdtpCard stored = enrichCard(card);
            stored.setDefault(old.isDefault());
            CdtpStore.putDoc("card", stored.getTemail(), String.valueOf(stored.getCardId()), stored);
            return ok();
        }

        /**
         * Deletes a card; when it was the default, the first remaining card becomes the default.
         */
        public static CdtpError deleteMyCard(String temail, int cardId) {
            CdtpCard old = CdtpStore.doc("card", temail, String.valueOf(cardId), CdtpCard.class);
            if (old == null || !CdtpStore.deleteDoc("card", temail, String.valueOf(cardId))) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no such card");
            }
            List<CdtpCard> rest = jGetMyLocalCards(temail);
            if (old.isDefault() && !rest.isEmpty()) {
                setDefaultCard(temail, rest.get(0).getCardId());
            }
            return ok();
        }

        public static CdtpError setDefaultCard(String temail, int cardId) {
            CdtpCard card = CdtpStore.doc("card", temail, String.valueOf(cardId), CdtpCard.class);
            if (card == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no such card");
            }
            clearDefault(CdtpStore.docs("card", temail, CdtpCard.class));
            card.setDefault(true);
            CdtpStore.putDoc("card", temail, String.valueOf(cardId), card);
            return ok();
        }

        private static void clearDefault(List<CdtpCard> cards) {
            for (CdtpCard c : cards) {
                if (c.isDefault()) {
                    c.setDefault(false);
                    CdtpStore.putDoc("card", c.getTemail(), String.valueOf(c.getCardId()), c);
                }
            }
        }

        /**
         * The card as the contact listener completes it from its vCard (the SDK asks the app).
         */
        private static CdtpCard enrichCard(CdtpCard card) {
            CdtpCard result = CdtpStore.copy(card, CdtpCard.class);
            for (IContactListener l : CONTACT_LISTENERS) {
                String json = l.updateCardFiled(CdtpStore.GSON.toJson(result));
                if (!TextUtils.isEmpty(json)) {
                    result = CdtpStore.GSON.fromJson(json, CdtpCard.class);
                }
            }
            return result;
        }

        /**
         * The account's cards by id.
         */
        public static List<CdtpCard> jGetMyLocalCards(String temail) {
            List<CdtpCard> cards = CdtpStore.docs("card", temail, CdtpCard.class);
            Collections.sort(cards, new java.util.Comparator<CdtpCard>() {
                @Override
                public int compare(CdtpCard a, CdtpCard b) {
                    return a.getCardId() - b.getCardId();
                }
            });
            return cards;
        }

        /**
         * The server copy of the cards; the same store here.
         */
        public static List<CdtpCard> jGetMyCards(String temail) {
            return jGetMyLocalCards(temail);
        }

        public static CdtpCard jGetDefultCard(String temail) {
            return defaultCard(temail);
        }

        public static List<CdtpDomain> jGetDomainList() {
            return domains(0);
        }

        public static List<CdtpDomain> jGetLocalDomainList() {
            return domains(0);
        }

        public static List<CdtpDomain> jGetLocalOrgDomainList() {
            return domains(1);
        }

        /**
         * Organisation domains of an address's domain or under a parent domain; all with an empty
         * argument.
         */
        public static List<CdtpDomain> jGetOrgDomainListFromServer(String temailOrParent) {
            String key = temailOrParent == null ? "" : temailOrParent.substring(temailOrParent.lastIndexOf('@') + 1).toLowerCase(Locale.US);
            List<CdtpDomain> list = new ArrayList<>();
            for (CdtpDomain d : domains(1)) {
                if (key.isEmpty() || d.getDomain().equals(key) || d.getDomain().endsWith("." + key)) {
                    list.add(d);
                }
            }
            return list;
        }

        /**
         * Whether target's domain is served by this server.
         */
        public static boolean isFriendlyDomain(String myTemail, String targetTemail) {
            String domain = domainOf(targetTemail);
            return domain != null && domainFlags(domain) != null;
        }

        /**
         * 0, or 400 (addresses missing), 409 (already a contact). The status it is created with sets
         * the matching flag of the given contact: 8 blocked, 4 do not disturb, 2 VIP.
         */
        public static CdtpError jCreateContact(CdtpContact contact) {
            if (contact == null || TextUtils.isEmpty(contact.getMyTemail()) || TextUtils.isEmpty(contact.getTemail())) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "contact needs myTemail and temail");
            }
            if (CdtpStore.doc("contact", contact.getMyTemail(), contact.getTemail(), CdtpContact.class) != null) {
                return err(CdtpError.ErrorCode.ERROR_ALREADY_REGISTERED, "already a contact");
            }
            int status = contact.getStatus();
            contact.setBlackStatus(contact.getBlackStatus() || (status & 8) != 0);
            contact.setDisturbStatus(contact.getDisturbStatus() || (status & 4) != 0);
            contact.setVipStatus(contact.getVipStatus() || (status & 2) != 0);
            putContact(contact);
            return ok();
        }

        public static CdtpError jUpdateContact(CdtpContact contact) {
            if (contact == null || CdtpStore.doc("contact", contact.getMyTemail(), contact.getTemail(), CdtpContact.class) == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no such contact");
            }
            putContact(contact);
            return ok();
        }

        private static void putContact(CdtpContact contact) {
            List<CdtpContact> list = enrichContacts(Collections.singletonList(contact));
            CdtpContact stored = list.isEmpty() ? contact : list.get(0);
            CdtpStore.putDoc("contact", contact.getMyTemail(), contact.getTemail(), stored);
        }

        private static List<CdtpContact> enrichContacts(List<CdtpContact> contacts) {
            List<CdtpContact> result = contacts;
            for (IContactListener l : CONTACT_LISTENERS) {
                String json = l.updateContactFiled(CdtpStore.GSON.toJson(result));
                if (!TextUtils.isEmpty(json)) {
                    result = CdtpStore.GSON.fromJson(json, new TypeToken<List<CdtpContact>>() {
                    }.getType());
                }
            }
            return result;
        }

        public static CdtpContact jGetContact(String temail, String myTemail) {
            return CdtpStore.doc("contact", myTemail, temail, CdtpContact.class);
        }

        /**
         * The contact as JSON, "" when there is none.
         */
        public static String getContact(String temail, String myTemail) {
            CdtpContact contact = jGetContact(temail, myTemail);
            return contact == null ? "" : CdtpStore.GSON.toJson(contact);
        }

        public static List<CdtpContact> jGetContactList(String myTemail) {
            return CdtpStore.docs("contact", myTemail, CdtpContact.class);
        }

        public static String getContactList(String myTemail) {
            return CdtpStore.GSON.toJson(jGetContactList(myTemail));
        }

        /**
         * Synchronises the address book: each contact is completed from its card by the contact
         * listener and stored again.
         */
        public static CdtpError getContactListFromServer(String myTemail) {
            return sync(myTemail, false);
        }

        public static CdtpError getSourceContactListFromServer(String myTemail) {
            return sync(myTemail, true);
        }

        private static CdtpError sync(String myTemail, boolean sourceOnly) {
            if (accountState(myTemail) < 0) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + myTemail);
            }
            List<CdtpContact> contacts = sourceOnly ? jGetSourceContactList(myTemail) : jGetContactList(myTemail);
            for (CdtpContact c : enrichContacts(contacts)) {
                CdtpStore.putDoc("contact", myTemail, c.getTemail(), c);
            }
            return ok();
        }

        /**
         * Contacts that came from the source (src 1).
         */
        public static List<CdtpContact> jGetSourceContactList(String myTemail) {
            List<CdtpContact> list = new ArrayList<>();
            for (CdtpContact c : jGetContactList(myTemail)) {
                if (c.getSrc() == 1) {
                    list.add(c);
                }
            }
            return list;
        }

        /**
         * The server's directory: other active accounts whose address or default card name
         * contains key, as a JSON array of contacts; null for an empty key.
         */
        public static String searchWebContactListFromServer(String myTemail, String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            List<CdtpContact> list = new ArrayList<>();
            try (Cursor c = CdtpStore.db().rawQuery("SELECT temail FROM account WHERE state=? ORDER BY temail",
                    new String[]{String.valueOf(STATE_ACTIVE)})) {
                while (c.moveToNext()) {
                    String temail = c.getString(0);
                    if (temail.equals(myTemail)) {
                        continue;
                    }
                    CdtpContact contact = asContact(temail, myTemail);
                    if (contains(temail, key) || contains(contact.getName(), key)) {
                        list.add(contact);
                    }
                }
            }
            return CdtpStore.GSON.toJson(list);
        }

        /**
         * Keeps the phone's contacts (by phone number, from the vCard TEL, else by address);
         * new ones are unread.
         */
        public static CdtpError jImportPhoneContacts(ArrayList<CdtpContact> contacts) {
            if (contacts == null) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "no contacts");
            }
            for (CdtpContact c : contacts) {
                String key = phoneKey(c);
                if (CdtpStore.doc("phone", "", key, CdtpContact.class) == null) {
                    CdtpStore.putDoc("phone_unread", "", key, key);
                }
                CdtpStore.putDoc("phone", "", key, c);
            }
            return ok();
        }

        /**
         * Updates phone contacts that are kept; unknown ones are ignored.
         */
        public static CdtpError jupdatePhoneContacts(ArrayList<CdtpContact> contacts) {
            if (contacts == null) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "no contacts");
            }
            for (CdtpContact c : contacts) {
                String key = phoneKey(c);
                if (CdtpStore.doc("phone", "", key, CdtpContact.class) != null) {
                    CdtpStore.putDoc("phone", "", key, c);
                }
            }
            return ok();
        }

        public static ArrayList<CdtpContact> jGetPhoneContactsByPhoneNumber(String phoneNumber) {
            ArrayList<CdtpContact> list = new ArrayList<>();
            String wanted = digits(phoneNumber);
            for (CdtpContact c : CdtpStore.docs("phone", "", CdtpContact.class)) {
                CdtpVCardInfo card = VCardCodec.parse(c.getCardContent());
                if (card != null && card.TEL != null) {
                    for (com.calsatec.sdk.entitys.CdtpVCardTag tel : card.TEL) {
                        if (!wanted.isEmpty() && wanted.equals(digits(tel.m_value))) {
                            list.add(c);
                            break;
                        }
                    }
                }
            }
            return list;
        }

        public static ArrayList<CdtpContact> jGetAllPhoneContacts() {
            return new ArrayList<>(CdtpStore.docs("phone", "", CdtpContact.class));
        }

        public static String getAllPhoneContacts() {
            return CdtpStore.GSON.toJson(jGetAllPhoneContacts());
        }

        public static String getUnreadPhoneContacts() {
            List<CdtpContact> list = new ArrayList<>();
            for (String key : CdtpStore.docs("phone_unread", "", String.class)) {
                CdtpContact c = CdtpStore.doc("phone", "", key, CdtpContact.class);
                if (c != null) {
                    list.add(c);
                }
            }
            return CdtpStore.GSON.toJson(list);
        }

        public static CdtpError readAllPhoneContacts() {
            CdtpStore.db().delete("doc", "kind=?", new String[]{"phone_unread"});
            return ok();
        }

        private static String phoneKey(CdtpContact c) {
            CdtpVCardInfo card = VCardCodec.parse(c.getCardContent());
            if (card != null && card.TEL != null && !card.TEL.isEmpty() && !digits(card.TEL.get(0).m_value).isEmpty()) {
                return digits(card.TEL.get(0).m_value);
            }
            return !TextUtils.isEmpty(c.getTemail()) ? c.getTemail() : CdtpStore.nz(c.getName());
        }

        private static String digits(String s) {
            return s == null ? "" : s.replaceAll("[^0-9]", "");
        }
    }

    /**
     * Groups: registration, membership (joined 1, invited 2), invitations, and the events.
     */
    public static class GroupServer {

        static final int MEMBER_JOINED = 1;
        static final int MEMBER_INVITED = 2;

        public static void addListener(IGroupListener listener) {
            if (listener != null && !GROUP_LISTENERS.contains(listener)) {
                GROUP_LISTENERS.add(listener);
            }
        }

        public static void removeListener(IGroupListener listener) {
            GROUP_LISTENERS.remove(listener);
        }

        static TNPGroupChat group(String groupTmail) {
            return CdtpStore.doc("group", "", groupTmail, TNPGroupChat.class);
        }

        static void save(TNPGroupChat group) {
            group.setVersion(group.getVersion() + 1);
            group.setCurrNum(joined(group).size());
            CdtpStore.putDoc("group", "", group.getGroupTmail(), group);
        }

        static List<TNPGroupChatMember> joined(TNPGroupChat group) {
            return members(group, MEMBER_JOINED);
        }

        static List<TNPGroupChatMember> members(TNPGroupChat group, int status) {
            List<TNPGroupChatMember> list = new ArrayList<>();
            if (group.getMembers() != null) {
                for (TNPGroupChatMember m : group.getMembers()) {
                    if (m.getStatus() == status) {
                        list.add(m);
                    }
                }
            }
            return list;
        }

        static TNPGroupChatMember member(TNPGroupChat group, String temail) {
            if (group.getMembers() != null) {
                for (TNPGroupChatMember m : group.getMembers()) {
                    if (m.getMemberTmail() != null && m.getMemberTmail().equals(temail)) {
                        return m;
                    }
                }
            }
            return null;
        }

        static boolean isJoined(TNPGroupChat group, String temail) {
            TNPGroupChatMember m = member(group, temail);
            return m != null && m.getStatus() == MEMBER_JOINED;
        }

        /**
         * The group as temail sees it (myMemberTmail set), with its joined members.
         */
        static TNPGroupChat viewOf(TNPGroupChat group, String temail) {
            TNPGroupChat view = CdtpStore.copy(group, TNPGroupChat.class);
            view.setMyMemberTmail(temail);
            view.setMembers(new ArrayList<>(joined(group)));
            return view;
        }

        /**
         * Registers a group: its address must be new and on a served domain, the creator an
         * active account; the creator joins and gets the group session.
         */
        public static CdtpError registerGroup(TNPGroupChat groupChat) {
            if (groupChat == null || TextUtils.isEmpty(groupChat.getGroupTmail()) || TextUtils.isEmpty(groupChat.getCreatorTmail())) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "group address and creator are needed");
            }
            String domain = domainOf(groupChat.getGroupTmail());
            if (domain == null || domainFlags(domain) == null) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "domain not served");
            }
            if (group(groupChat.getGroupTmail()) != null || accountState(groupChat.getGroupTmail()) >= 0) {
                // 551: the code the create-group screen shows as "group address exists"
                return err(551, "address taken");
            }
            if (accountState(groupChat.getCreatorTmail()) != STATE_ACTIVE) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + groupChat.getCreatorTmail());
            }
            TNPGroupChat group = CdtpStore.copy(groupChat, TNPGroupChat.class);
            TNPGroupChatMember creator = new TNPGroupChatMember();
            creator.setGroupTmail(group.getGroupTmail());
            creator.setMemberTmail(group.getCreatorTmail());
            creator.setMemberVCard(group.getCreatorCard());
            creator.setStatus(MEMBER_JOINED);
            creator.setTimestamp(System.currentTimeMillis());
            creator.setType(TNPGroupChatMember.MEMBER_TYPE_GROUP_ADMIN);
            ArrayList<TNPGroupChatMember> members = new ArrayList<>();
            members.add(creator);
            group.setMembers(members);
            save(group);
            String sid = openGroupSession(group, group.getCreatorTmail());
            for (IGroupListener l : GROUP_LISTENERS) {
                l.onCreateGroup(group.getGroupTmail(), sid);
            }
            return ok();
        }

        private static String openGroupSession(TNPGroupChat group, String temail) {
            String sid = sessionIdOf(temail, group.getGroupTmail());
            if (ChatServer.loadSession(sid) == null) {
                ChatServer.touchSession(sid, temail, group.getGroupTmail(), 1, null, false);
            }
            return sid;
        }

        public static List<TNPGroupChat> getMyAllGroupListFromLocal(String temail) {
            List<TNPGroupChat> list = new ArrayList<>();
            for (TNPGroupChat g : CdtpStore.docs("group", "", TNPGroupChat.class)) {
                if (isJoined(g, temail)) {
                    list.add(viewOf(g, temail));
                }
            }
            return list;
        }

        public static int getGroupInvitingMemberCountFromLocal(String myTemail, String groupTmail) {
            return getGroupInvitingMembersFromLocal(myTemail, groupTmail).size();
        }

        /**
         * Invited members who have not answered; only members see them.
         */
        public static ArrayList<TNPGroupChatMember> getGroupInvitingMembersFromLocal(String myTemail, String groupTmail) {
            TNPGroupChat group = group(groupTmail);
            return group == null || !isJoined(group, myTemail) ? new ArrayList<TNPGroupChatMember>()
                    : new ArrayList<>(members(group, MEMBER_INVITED));
        }

        /**
         * The group as myTemail knows it: only a member has it locally.
         */
        public static TNPGroupChat getGroupInfoFromLocal(String myTemail, String groupTmail) {
            TNPGroupChat group = group(groupTmail);
            return group == null || !isJoined(group, myTemail) ? null : viewOf(group, myTemail);
        }

        /**
         * The group's public record, for anyone.
         */
        public static TNPGroupChat getGroupInfoFromServer(String myTemail, String groupTmail) {
            TNPGroupChat group = group(groupTmail);
            return group == null ? null : viewOf(group, myTemail);
        }

        public static boolean isMyJoinedGroup(String myTemail, String groupTmail) {
            TNPGroupChat group = group(groupTmail);
            return group != null && isJoined(group, myTemail);
        }

        /**
         * A member invites accounts; each becomes an invited member and gets onRecvInvitation.
         * Group type 2 lets only the creator invite.
         */
        public static CdtpError inviteUsersToGroup(String inviter, String groupTmail, List<TNPGroupChatMember> invitees) {
            TNPGroupChat group = group(groupTmail);
            if (group == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no group " + groupTmail);
            }
            if (!isJoined(group, inviter) || (group.getGroupType() == TNPGroupChat.GROUP_TYPE_COOPERATE && !inviter.equals(group.getCreatorTmail()))) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, inviter + " may not invite");
            }
            if (invitees == null || invitees.isEmpty()) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "nobody to invite");
            }
            List<String> invited = new ArrayList<>();
            for (TNPGroupChatMember m : invitees) {
                String temail = m.getMemberTmail();
                if (accountState(temail) != STATE_ACTIVE || member(group, temail) != null) {
                    continue;
                }
                TNPGroupChatMember added = CdtpStore.copy(m, TNPGroupChatMember.class);
                added.setGroupTmail(groupTmail);
                added.setStatus(MEMBER_INVITED);
                added.setTimestamp(System.currentTimeMillis());
                group.getMembers().add(added);
                invited.add(temail);
            }
            if (invited.isEmpty()) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account to invite");
            }
            save(group);
            for (IGroupListener l : GROUP_LISTENERS) {
                for (String temail : invited) {
                    if (linkIsLoggedIn(temail)) {
                        l.onRecvInvitation(groupTmail, inviter, group.getGroupName());
                    }
                }
            }
            return ok();
        }

        /**
         * The invitee (sender) accepts or declines. Accepting joins the group with vCard as the
         * member card.
         */
        public static CdtpError replyJoinGroupInvitation(String sender, String groupTmail, boolean accepted, String vCard, String inviteName) {
            TNPGroupChat group = group(groupTmail);
            TNPGroupChatMember m = group == null ? null : member(group, sender);
            if (m == null || m.getStatus() != MEMBER_INVITED) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no invitation for " + sender);
            }
            if (!accepted) {
                group.getMembers().remove(m);
                save(group);
                for (IGroupListener l : GROUP_LISTENERS) {
                    l.onRecvDeclination(groupTmail, group.getGroupName(), sender);
                }
                return ok();
            }
            join(group, m, vCard, inviteName);
            for (IGroupListener l : GROUP_LISTENERS) {
                l.onRecvAcception(groupTmail, group.getGroupName(), sender);
            }
            return ok();
        }

        /**
         * Applying to an open group (type 1) joins it at once; other groups join by invitation.
         */
        public static CdtpError applyToJoinGroup(String myTemail, String groupTmail, String pubKey, String name, String avatar, String vCard) {
            TNPGroupChat group = group(groupTmail);
            if (group == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no group " + groupTmail);
            }
            if (group.getGroupType() != TNPGroupChat.GROUP_TYPE_OPEN) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "the group is joined by invitation");
            }
            if (accountState(myTemail) != STATE_ACTIVE) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + myTemail);
            }
            if (isJoined(group, myTemail)) {
                return ok();
            }
            TNPGroupChatMember m = member(group, myTemail);
            if (m == null) {
                m = new TNPGroupChatMember();
                m.setGroupTmail(groupTmail);
                m.setMemberTmail(myTemail);
                group.getMembers().add(m);
            }
            m.setAvatarId(avatar);
            join(group, m, vCard, name);
            return ok();
        }

        private static void join(TNPGroupChat group, TNPGroupChatMember m, String vCard, String name) {
            m.setStatus(MEMBER_JOINED);
            m.setMemberVCard(vCard);
            if (!TextUtils.isEmpty(name)) {
                m.setTitle(name);
            }
            m.setTimestamp(System.currentTimeMillis());
            save(group);
            openGroupSession(group, m.getMemberTmail());
            List<CTNMessage> notices = notice(group, m.getMemberTmail() + " 加入了群聊");
            for (CTNMessage n : notices) {
                if (linkIsLoggedIn(n.getMyTmail())) {
                    for (IGroupListener l : GROUP_LISTENERS) {
                        l.onNewMemberJoinGroup(group.getGroupTmail(), pubKeyOf(m.getMemberTmail()), n.getSessionId(), n);
                    }
                }
            }
        }

        /**
         * A system message into the group session of every joined member; returns them.
         */
        static List<CTNMessage> notice(TNPGroupChat group, String text) {
            List<CTNMessage> list = new ArrayList<>();
            String msgId = newId();
            for (TNPGroupChatMember member : joined(group)) {
                CTNMessage m = new CTNMessage();
                BizBody.IMNoticeBody body = new BizBody.IMNoticeBody();
                body.setText(text);
                m.setMsgBody(body);
                m.setMsgId(msgId);
                m.setType(1);
                m.setFrom(group.getGroupTmail());
                m.setTo(member.getMemberTmail());
                m.setMyTmail(member.getMemberTmail());
                m.setTalkerTmail(group.getGroupTmail());
                m.setSessionId(sessionIdOf(member.getMemberTmail(), group.getGroupTmail()));
                m.setTimestamp(System.currentTimeMillis());
                m.setSendStatus(1);
                ChatServer.store(m, member.getMemberTmail(), true);
                ChatServer.touchSession(m.getSessionId(), member.getMemberTmail(), group.getGroupTmail(), 1, m, false);
                list.add(m);
            }
            return list;
        }

        /**
         * A member leaves; the creator must disband instead. The others get onLeaveGroup.
         */
        public static CdtpError leaveGroup(String memberTemail, String groupTmail) {
            TNPGroupChat group = group(groupTmail);
            if (group == null || !isJoined(group, memberTemail)) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, memberTemail + " is not in " + groupTmail);
            }
            if (memberTemail.equals(group.getCreatorTmail())) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "the creator disbands the group");
            }
            group.getMembers().remove(member(group, memberTemail));
            save(group);
            for (CTNMessage n : notice(group, memberTemail + " 退出了群聊")) {
                if (linkIsLoggedIn(n.getMyTmail())) {
                    for (IGroupListener l : GROUP_LISTENERS) {
                        l.onLeaveGroup(groupTmail, memberTemail, n.getMyTmail(), n);
                    }
                }
            }
            return ok();
        }

        /**
         * Only the creator disbands; every member gets onGroupDisbanded and the group is gone.
         */
        public static CdtpError disbandGroup(String myTemail, String name, String groupTmail) {
            TNPGroupChat group = group(groupTmail);
            if (group == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no group " + groupTmail);
            }
            if (!myTemail.equals(group.getCreatorTmail())) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "only the creator disbands");
            }
            List<TNPGroupChatMember> members = joined(group);
            CdtpStore.deleteDoc("group", "", groupTmail);
            for (TNPGroupChatMember m : members) {
                if (linkIsLoggedIn(m.getMemberTmail())) {
                    for (IGroupListener l : GROUP_LISTENERS) {
                        l.onGroupDisbanded(sessionIdOf(m.getMemberTmail(), groupTmail), groupTmail, myTemail);
                    }
                }
            }
            return ok();
        }

        /**
         * The creator removes members; each removed member and each remaining one gets
         * onKickedOutOfGroup with a system message of its own session.
         */
        public static CdtpError removeGroupMembers(String myTemail, String groupTmail, List<TNPGroupChatMember> removed) {
            TNPGroupChat group = group(groupTmail);
            if (group == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no group " + groupTmail);
            }
            if (!myTemail.equals(group.getCreatorTmail())) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "only the creator removes members");
            }
            if (removed == null || removed.isEmpty()) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "nobody to remove");
            }
            for (TNPGroupChatMember r : removed) {
                TNPGroupChatMember m = member(group, r.getMemberTmail());
                if (m == null || r.getMemberTmail().equals(group.getCreatorTmail())) {
                    continue;
                }
                // the notice reaches the removed member too, then it is out
                List<CTNMessage> notices = notice(group, r.getMemberTmail() + " 被移出了群聊");
                group.getMembers().remove(m);
                for (CTNMessage n : notices) {
                    if (linkIsLoggedIn(n.getMyTmail())) {
                        for (IGroupListener l : GROUP_LISTENERS) {
                            l.onKickedOutOfGroup(groupTmail, r.getMemberTmail(), n.getMyTmail(), n);
                        }
                    }
                }
            }
            save(group);
            return ok();
        }

        /**
         * Renames the group (a non-empty name) and/or sets a joined member's title in it.
         */
        public static CdtpError updateGroupChat(String groupTmail, String name, String memberTmail, String memberTitle) {
            TNPGroupChat group = group(groupTmail);
            if (group == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no group " + groupTmail);
            }
            if (!TextUtils.isEmpty(name)) {
                group.setGroupName(name);
            }
            if (!TextUtils.isEmpty(memberTmail)) {
                TNPGroupChatMember m = member(group, memberTmail);
                if (m == null || m.getStatus() != MEMBER_JOINED) {
                    return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, memberTmail + " is not in " + groupTmail);
                }
                m.setTitle(memberTitle);
            }
            save(group);
            return ok();
        }

        /**
         * Sets the group's card (a vCard: name, photo, address, description); every member reads it.
         */
        public static CdtpError updateGroupCard(String groupTmail, String vCard) {
            TNPGroupChat group = group(groupTmail);
            if (group == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no group " + groupTmail);
            }
            group.setGroupCard(vCard);
            save(group);
            return ok();
        }

        /**
         * Makes a joined member the group's owner.
         */
        public static CdtpError transferOwner(String groupTmail, String memberTmail) {
            TNPGroupChat group = group(groupTmail);
            if (group == null || !isJoined(group, memberTmail)) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, memberTmail + " is not in " + groupTmail);
            }
            TNPGroupChatMember old = member(group, group.getCreatorTmail());
            if (old != null) {
                old.setType(TNPGroupChatMember.MEMBER_TYPE_GROUP_MEMBER);
            }
            member(group, memberTmail).setType(TNPGroupChatMember.MEMBER_TYPE_GROUP_ADMIN);
            group.setCreatorTmail(memberTmail);
            save(group);
            return ok();
        }

        /**
         * A member changes its card in the group; the members get onReceiveGroupCardUpdated.
         */
        public static CdtpError updateMemberCardInfo(String myTemail, String groupTmail, String vCard) {
            TNPGroupChat group = group(groupTmail);
            TNPGroupChatMember m = group == null ? null : member(group, myTemail);
            if (m == null || m.getStatus() != MEMBER_JOINED) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, myTemail + " is not in " + groupTmail);
            }
            m.setMemberVCard(vCard);
            CdtpVCardInfo card = VCardCodec.parse(vCard);
            if (card != null && card.N != null) {
                m.setTitle(card.N.m_value);
            }
            if (card != null && card.PHOTO != null) {
                m.setAvatarId(card.PHOTO.m_value);
            }
            save(group);
            for (CTNMessage n : notice(group, myTemail + " 更新了群名片")) {
                if (linkIsLoggedIn(n.getMyTmail())) {
                    for (IGroupListener l : GROUP_LISTENERS) {
                        l.onReceiveGroupCardUpdated(groupTmail, group.getCreatorTmail(), myTemail, n);
                    }
                }
            }
            return ok();
        }
    }

    /**
     * Topics: a topic message goes to receivers and ccs; each participant has a topic session
     * (talker = the topic's message id) holding the topic and its replies.
     */
    public static class TopicManager {

        static final class Participants {
            String from;
            List<String> to;
            List<String> cc;
        }

        /**
         * 3001 a receiver is named twice, 3002 the sender is among the receivers, 404 a
         * receiver is not an account of this server.
         */
        public static CdtpError postTopicMessage(String sessionId, CTNMessage message, List<String> to, List<String> cc) {
            if (message == null || to == null || to.isEmpty()) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "a topic needs a message and receivers");
            }
            String from = TextUtils.isEmpty(message.getFrom()) ? message.getMyTmail() : message.getFrom();
            List<String> ccs = cc == null ? new ArrayList<String>() : cc;
            Set<String> all = new LinkedHashSet<>();
            for (String t : concat(to, ccs)) {
                if (!all.add(t)) {
                    return err(CdtpError.ErrorBizCode.BIZ_ERROR_DUPLICATED_TOPIC_RECEIVER, "duplicated receiver " + t);
                }
                if (t.equals(from)) {
                    return err(CdtpError.ErrorBizCode.BIZ_ERROR_TOPIC_RECEIVER_INCLUDE_MYSELF, "the sender is a receiver");
                }
                if (accountState(t) != STATE_ACTIVE) {
                    return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no account " + t);
                }
            }
            if (!linkIsLoggedIn(from)) {
                return err(CdtpError.ErrorCode.ERROR_NOT_LOGIN, from + " is not logged in");
            }
            message.setType(2);
            if (TextUtils.isEmpty(message.getMsgId())) {
                message.setMsgId(newId());
            }
            String topicId = message.getMsgId();
            message.setSessionId(TextUtils.isEmpty(sessionId) ? sessionIdOf(from, topicId) : sessionId);
            ChatServer.prepareOutgoing(message, from, topicId);
            message.setSendStatus(1);
            Participants p = new Participants();
            p.from = from;
            p.to = new ArrayList<>(to);
            p.cc = new ArrayList<>(ccs);
            CdtpStore.putDoc("topic", "", topicId, p);
            ChatServer.store(message, from, true);
            ChatServer.touchSession(message.getSessionId(), from, topicId, 2, message, false);
            List<CTNMessage> copies = new ArrayList<>();
            for (String t : all) {
                copies.add(ChatServer.deliver(message, t, topicId));
            }
            ChatServer.fireAck(message, CdtpError.ErrorCode.ERROR_NO_ERROR);
            for (CTNMessage copy : copies) {
                ChatServer.notifyReceived(copy);
            }
            return ok();
        }

        static void notifyTopic(CTNMessage copy) {
            if (TextUtils.isEmpty(copy.getParentMsgId())) {
                TopicListener.getNotifier().onRecvNewTopicMessage(copy);
            } else {
                TopicListener.getNotifier().onRecvTopicReply(getTopicMessage(copy.getSessionId()), copy);
            }
        }

        private static List<String> concat(List<String> a, List<String> b) {
            List<String> list = new ArrayList<>(a);
            list.addAll(b);
            return list;
        }

        /**
         * A reply into the topic (parentMsgId = the topic's message id), given to every
         * participant's topic session.
         */
        public static CdtpError replyTopic(CTNMessage reply) {
            if (reply == null || TextUtils.isEmpty(reply.getParentMsgId())) {
                return err(CdtpError.ErrorCode.ERROR_INVALID_PARAM, "a reply needs the topic id");
            }
            String topicId = reply.getParentMsgId();
            Participants p = CdtpStore.doc("topic", "", topicId, Participants.class);
            String from = TextUtils.isEmpty(reply.getFrom()) ? reply.getMyTmail() : reply.getFrom();
            if (p == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no topic " + topicId);
            }
            List<String> everyone = concat(Collections.singletonList(p.from), concat(p.to, p.cc));
            if (!everyone.contains(from)) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, from + " is not in the topic");
            }
            if (!linkIsLoggedIn(from)) {
                return err(CdtpError.ErrorCode.ERROR_NOT_LOGIN, from + " is not logged in");
            }
            reply.setType(2);
            reply.setSessionId(sessionIdOf(from, topicId));
            ChatServer.prepareOutgoing(reply, from, topicId);
            reply.setSendStatus(1);
            ChatServer.store(reply, from, true);
            List<CTNMessage> copies = new ArrayList<>();
            for (String t : everyone) {
                if (!t.equals(from)) {
                    copies.add(ChatServer.deliver(reply, t, topicId));
                }
            }
            ChatServer.fireAck(reply, CdtpError.ErrorCode.ERROR_NO_ERROR);
            for (CTNMessage copy : copies) {
                ChatServer.notifyReceived(copy);
            }
            return ok();
        }

        public static CdtpError revokeTopicReply(String sessionId, String msgId) {
            CTNMessage mine = ChatServer.getMessage(sessionId, msgId);
            if (mine == null) {
                return err(CdtpError.ErrorCode.ERROR_NOT_FOUND, "no reply " + msgId);
            }
            if (mine.isMyMsg() != 1) {
                return err(CdtpError.ErrorCode.ERROR_FORBIDDEN, "only the sender can revoke");
            }
            return ChatServer.withdraw(mine, true);
        }

        /**
         * The topic message of a topic session.
         */
        public static CTNMessage getTopicMessage(String sessionId) {
            List<CTNMessage> list = ChatServer.query("sid=? AND parent=''", new String[]{CdtpStore.nz(sessionId)}, "seq", 1);
            return list.isEmpty() ? null : list.get(0);
        }

        /**
         * The topics of temail by time, paged by a topic session id; oldest first.
         */
        public static List<CTNMessage> getTopicMessageList(String temail, String lastSessionId, int pageSize, boolean older) {
            List<CTNMessage> all = new ArrayList<>();
            try (Cursor c = CdtpStore.db().rawQuery("SELECT sid FROM session WHERE owner=? AND type=2", new String[]{CdtpStore.nz(temail)})) {
                while (c.moveToNext()) {
                    CTNMessage topic = getTopicMessage(c.getString(0));
                    if (topic != null) {
                        all.add(topic);
                    }
                }
            }
            Collections.sort(all, new java.util.Comparator<CTNMessage>() {
                @Override
                public int compare(CTNMessage a, CTNMessage b) {
                    return Long.compare(a.getTimestamp(), b.getTimestamp());
                }
            });
            int anchor = -1;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getSessionId().equals(lastSessionId)) {
                    anchor = i;
                }
            }
            int from;
            int to;
            if (anchor < 0) {
                to = all.size();
                from = Math.max(0, to - pageSize);
            } else if (older) {
                to = anchor;
                from = Math.max(0, to - pageSize);
            } else {
                from = anchor + 1;
                to = Math.min(all.size(), from + pageSize);
            }
            return new ArrayList<>(all.subList(from, to));
        }

        /**
         * The replies of a topic session, paged by a reply's msgId or a seqId.
         */
        public static List<CTNMessage> getTopicReplys(String sessionId, String anchor, int pageSize, boolean older) {
            CTNMessage topic = getTopicMessage(sessionId);
            if (topic == null) {
                return new ArrayList<>();
            }
            return ChatServer.getReplyList(sessionId, topic.getMsgId(), anchor, pageSize, older);
        }

        public static CdtpTopicParticipants jGetTopicParticipants(String sessionId) {
            CTNMessage topic = getTopicMessage(sessionId);
            Participants p = topic == null ? null : CdtpStore.doc("topic", "", topic.getMsgId(), Participants.class);
            if (p == null) {
                return null;
            }
            String viewer = topic.getMyTmail();
            List<CdtpContact> to = new ArrayList<>();
            for (String t : p.to) {
                to.add(asContact(t, viewer));
            }
            List<CdtpContact> cc = new ArrayList<>();
            for (String t : p.cc) {
                cc.add(asContact(t, viewer));
            }
            return new CdtpTopicParticipants(asContact(p.from, viewer), to, cc);
        }
    }

    /**
     * Local search.
     */
    public static class SearchServer {

        /**
         * myTemail's contacts whose name, pinyin, address, title or org contains text.
         */
        public static List<CdtpContact> jQueryContact(String myTemail, String text) {
            List<CdtpContact> list = new ArrayList<>();
            if (TextUtils.isEmpty(text)) {
                return list;
            }
            for (CdtpContact c : ContactServer.jGetContactList(myTemail)) {
                if (contains(c.getName(), text) || contains(c.getNamePinyin(), text) || contains(c.getTemail(), text)
                        || contains(c.getTitle(), text) || contains(c.getOrg(), text)) {
                    list.add(c);
                }
            }
            return list;
        }

        public static String queryContact(String myTemail, String text) {
            return CdtpStore.GSON.toJson(jQueryContact(myTemail, text));
        }
    }

    /**
     * The vCard codec of the SDK.
     */
    public static class BusinessServer {

        public static String jVcardSerial(CdtpVCardInfo info) {
            return VCardCodec.serial(info);
        }

        public static CdtpVCardInfo jVcardParse(String vcf) {
            return VCardCodec.parse(vcf);
        }
    }

    /**
     * The raw CDTP packet channel: a packet goes to its receiver's mailbox on this server (kind
     * "cdtp_packet") and the answer is {"code":0,"data":null}. A packet for a receiver that is no
     * account of this server goes to the header's targetAddress (host:port[/path], e.g. the TAIP
     * platform stand-in) over HTTP, and the target's answer is the "data" of the reply; without a
     * targetAddress it has no route: {"code":404,"data":null,"message":...}.
     */
    public static class CdtpChannel {

        public static String sendCdtpReq(String headerJson, String dataJson) {
            try {
                JSONObject header = new JSONObject(headerJson == null ? "{}" : headerJson);
                String receiver = header.optString("receiver", "");
                // "data" carries the receiver's own answer envelope {"meta":{code,message}}; no service
                // behind a receiver answers here, so it only tells whether the packet was delivered.
                if (accountState(receiver) != STATE_ACTIVE) {
                    String target = header.optString("targetAddress", "");
                    return target.isEmpty() ? answer(404, "no route to " + receiver) : carry(target, headerJson, dataJson);
                }
                JSONObject packet = new JSONObject().put("header", header).put("data", dataJson).put("time", System.currentTimeMillis());
                CdtpStore.putDoc("cdtp_packet", receiver, header.optString("packetId", newId()), packet.toString());
                return answer(0, "delivered");
            } catch (JSONException e) {
                return "{\"data\":null,\"code\":400,\"message\":\"bad header\"}";
            }
        }

        private static String carry(String target, String headerJson, String dataJson) throws JSONException {
            try {
                java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://" + target).openConnection();
                http.setConnectTimeout(10000);
                http.setReadTimeout(10000);
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                http.getOutputStream().write(new JSONObject().put("header", headerJson).put("data", dataJson)
                        .toString().getBytes(StandardCharsets.UTF_8));
                if (http.getResponseCode() != 200) {
                    return answer(http.getResponseCode(), target + " refused the packet");
                }
                java.util.Scanner in = new java.util.Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
                return new JSONObject().put("code", 0).put("data", in.hasNext() ? in.next() : "").toString();
            } catch (IOException e) {
                return answer(503, target + " unreachable: " + e.getMessage());
            }
        }

        private static String answer(int code, String message) throws JSONException {
            JSONObject meta = new JSONObject().put("code", code).put("message", message);
            return new JSONObject().put("code", code).put("message", message)
                    .put("data", new JSONObject().put("meta", meta).toString()).toString();
        }
    }
}
