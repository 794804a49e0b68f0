package com.calsatec.notification.model;

import android.text.TextUtils;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.TmailModel;
import com.calsatec.notification.contract.BusinessNoticeContract;
import com.calsatec.notification.utils.TmailSearchUtil;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 会话列表的数据层：会话、未读数、草稿、免打扰等都读写消息库（NativeApiServices.ChatServer，
 * 会话 id 为 我的地址 + "#" + 对方地址）。通知类会话（群通知 50、小助手 51、应用号 103）
 * 在“不含通知”的查询里去掉。
 */
public class BusinessNoticeModel implements BusinessNoticeContract.Model {

    private static final String TAG = BusinessNoticeModel.class.getSimpleName();
    private static final int[] NOTICE_TYPES = {50, 51, 103};

    private static boolean isNoticeType(int type) {
        for (int t : NOTICE_TYPES) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * tmail 的全部会话（未归档在前，再是已归档）。
     */
    private static List<CTNSession> allSessions(String tmail) {
        List<CTNSession> result = new ArrayList<>();
        if (!TextUtils.isEmpty(tmail)) {
            result.addAll(NativeApiServices.ChatServer.getSessionList(tmail, false));
            result.addAll(NativeApiServices.ChatServer.getSessionList(tmail, true));
        }
        return result;
    }

    /**
     * 存回会话。派生的群信息、话题消息与参与者不存，读出时由消息库重新填上。
     */
    private static void save(CTNSession session) {
        session.setGroupChatInfo(null);
        session.setTopicMessage(null);
        session.setTopicParticipantsList(null);
        NativeApiServices.ChatServer.saveSession(session);
    }

    @Override
    public List<CTNSession> getChatConversation(String tmailId, int... chatTypes) {
        List<CTNSession> result = new ArrayList<>();
        for (CTNSession session : allSessions(tmailId)) {
            if (chatTypes == null || chatTypes.length == 0) {
                result.add(session);
                continue;
            }
            for (int type : chatTypes) {
                if (session.getType() == type) {
                    result.add(session);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void clearUnreadCount(String sessionId) {
        NativeApiServices.ChatServer.clearUnreadCount(sessionId);
    }

    @Override
    public List<CTNSession> getSessionListWithoutNotice(String tmailId) {
        List<CTNSession> result = new ArrayList<>();
        if (TextUtils.isEmpty(tmailId)) {
            return result;
        }
        for (CTNSession session : NativeApiServices.ChatServer.getSessionList(tmailId, false)) {
            if (!isNoticeType(session.getType())) {
                result.add(session);
            }
        }
        return result;
    }

    @Override
    public CdtpError deleteSession(String sessionId) {
        return NativeApiServices.ChatServer.deleteSessionMessagesFromServer(sessionId);
    }

    /**
     * interrupt 为 1 时对方（会话的 talker）免打扰，0 时取消；免打扰记在我（tmail，空时为会话的我方）
     * 与对方的联系人上（TmailModel.setDisturbStatus）。
     */
    @Override
    public void updateChatInterrupt(String sessionId, String tmail, int interrupt) {
        CTNSession session = getSession(sessionId);
        if (session == null) {
            return;
        }
        String myTmail = TextUtils.isEmpty(tmail) ? session.getMyTmail() : tmail;
        TmailModel.getInstance().setDisturbStatus(myTmail, session.getTalkerTmail(), interrupt == 1)
                .subscribe(new Action1<CdtpContact>() {
                    @Override
                    public void call(CdtpContact contact) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        IMLog.log_i(TAG, "updateChatInterrupt failed: " + e.getMessage());
                    }
                });
    }

    @Override
    public void updateSessionDraft(String sessionId, String draft) {
        CTNSession session = getSession(sessionId);
        if (session != null && !TextUtils.equals(session.getDraft(), draft)) {
            session.setDraft(draft);
            save(session);
        }
    }

    @Override
    public void deleteSessionByTmail(String tmail) {
        for (CTNSession session : allSessions(tmail)) {
            NativeApiServices.ChatServer.deleteSessionMessagesFromServer(session.getSessionId());
        }
    }

    @Override
    public List<CTNSession> getSessionByTmail(String tmail) {
        return allSessions(tmail);
    }

    /**
     * 我（myTmail）这里 mailAddress 的显示信息：有联系人备注时用联系人的名字与头像，
     * 否则用地址 @ 之前的部分。
     */
    @Override
    public TmailDetail getTmailForRemark(String mailAddress, String myTmail) {
        if (TextUtils.isEmpty(mailAddress)) {
            return null;
        }
        TmailDetail detail = new TmailDetail();
        detail.setTmail(mailAddress);
        CdtpContact contact = TextUtils.isEmpty(myTmail) ? null : ContactManager.getInstance().getContact(mailAddress, myTmail);
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            detail.setNickname(contact.getName());
            detail.setAvatar(contact.getAvartar());
        } else {
            detail.setNickname(ChatUtils.getTmailSuffix(mailAddress));
        }
        return detail;
    }

    @Override
    public CTNSession getSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        return NativeApiServices.ChatServer.getSession(0, sessionId);
    }

    @Override
    public void updateSession(CTNSession session) {
        if (session != null) {
            save(session);
        }
    }

    @Override
    public boolean getSessionTopStatus(String chatId, String interrupt, int interruptFlag) {
        CTNSession session = getSession(chatId);
        return session != null && session.isTop();
    }

    /**
     * 一个会话的未读数；chatId 为空时是本机在线账号全部会话的未读总数。
     */
    @Override
    public int getSessionUnReadCount(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return NativeApiServices.ChatServer.getTotalUnreadCount();
        }
        return NativeApiServices.ChatServer.getUnreadCount(chatId);
    }

    @Override
    public int getUnReadMessageCount(String ownTmail) {
        return getUnReadCount(ownTmail) + getUnreadCountUnContainTmail(ownTmail);
    }

    /**
     * 由一条消息建立（或更新）它所在的会话：会话 id、类型、双方、最后一条消息与时间。
     */
    @Override
    public void addSession(final CTNMessage ctnMessage) {
        if (ctnMessage == null) {
            return;
        }
        String myTmail = ctnMessage.getMyTmail();
        String talkerTmail = ctnMessage.getTalkerTmail();
        String sessionId = ctnMessage.getSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = ChatUtils.makeSession(myTmail, talkerTmail);
        }
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        CTNSession session = getSession(sessionId);
        if (session == null) {
            session = new CTNSession();
            session.setSessionId(sessionId);
            session.setMyTmail(myTmail);
            session.setTalkerTmail(talkerTmail);
            session.setType(ctnMessage.getType());
        }
        if (ctnMessage.getTimestamp() >= session.getLastTime()) {
            session.setLastMsg(abstractText(ctnMessage));
            session.setLastTime(ctnMessage.getTimestamp());
        }
        save(session);
    }

    /**
     * 会话列表里显示的消息摘要：文字消息为其文字，其他为类别。
     */
    private static String abstractText(CTNMessage message) {
        String text = TmailSearchUtil.messageText(message);
        return TextUtils.isEmpty(text) ? "[消息]" : text;
    }

    @Override
    public void updateSessionContent(String chat, String sessionContent) {
        CTNSession session = getSession(chat);
        if (session != null) {
            session.setLastMsg(sessionContent);
            session.setLastTime(System.currentTimeMillis());
            save(session);
        }
    }

    @Override
    public void updateSessionTitleAvatar(String sessionId, String title, String avatar) {
        CTNSession session = getSession(sessionId);
        if (session != null) {
            session.setTitle(title);
            session.setAvatarId(avatar);
            save(session);
        }
    }

    /**
     * 除 ownTmail 之外，本机其他账号全部会话的未读数。
     */
    @Override
    public int getUnreadCountUnContainTmail(String ownTmail) {
        int count = 0;
        for (String temail : new TmailInitManager().getTemails()) {
            if (!TextUtils.equals(temail, ownTmail)) {
                count += getUnReadCount(temail);
            }
        }
        return count;
    }

    /**
     * tmail 全部会话（含群与通知）的未读数。
     */
    @Override
    public int getUnReadCount(String tmail) {
        int count = 0;
        for (CTNSession session : allSessions(tmail)) {
            count += session.getUnreadCount();
        }
        return count;
    }

    /**
     * 本机各账号与 talker 的会话的未读数之和；hasNotice 为 false 时不算通知类会话。
     */
    @Override
    public int getUnReadNumByTmail(String talker, boolean hasNotice) {
        int count = 0;
        if (TextUtils.isEmpty(talker)) {
            return count;
        }
        for (String temail : new TmailInitManager().getTemails()) {
            for (CTNSession session : allSessions(temail)) {
                if (TextUtils.equals(talker, session.getTalkerTmail())
                        && (hasNotice || !isNoticeType(session.getType()))) {
                    count += session.getUnreadCount();
                }
            }
        }
        return count;
    }
}
