package com.calsatec.sdk.chat;

import android.text.TextUtils;

import com.syvero.tdispatcher.TaskDispatcher;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.CTNFollowFeed;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.services.NativeApiServices;
import com.calsatec.sdk.util.BeanTransformUtil;

import java.util.ArrayList;
import java.util.List;

public final class ChatDBManager {

    private static final String TAG = ChatDBManager.class.getSimpleName();

    private static boolean inited = false;

    public static boolean initDbManger(String dbPath) {
        if (!inited) {
            if (!TextUtils.isEmpty(dbPath)) {
                NativeApiServices.initDB(dbPath);
                inited = true;
            }
        }
        return inited;
    }

    /**
     * 删除会话中的消息
     *
     * @param sessionId 会话ID
     * @param msgId     消息ID
     * @return
     */
    public static CdtpError deleteMessage(String sessionId, String msgId) {
        CdtpError error = null;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "delete message failed");
        } else {
            error = NativeApiServices.ChatServer.deleteMessage(sessionId, msgId);
        }
        return error;
    }

    /**
     * 获取当前会话的消息列表（分页加载）
     *
     * @param sessionId   会话Id
     * @param lastMsgId   上一页最新消息的Id
     * @param pageSize    页容量
     * @param isInclusive
     * @return
     */
    public static List<CTNMessage> getMessages(String sessionId, String lastMsgId, int pageSize, boolean isInclusive) {
        if (inited) {
            String msgId = lastMsgId;
            List<CTNMessage> resultList = new ArrayList<>();
            do {
                List<CTNMessage> page = NativeApiServices.ChatServer.getMessageList(sessionId, msgId, pageSize, isInclusive);
                if (page == null || page.isEmpty()) {
                    msgId = null;
                } else {
                    msgId = page.get(0).getMsgId();
                    resultList.addAll(0, buildCTNMessage(page));
                }
            } while (!TextUtils.isEmpty(msgId) && resultList.size() < pageSize);
            return resultList;
        } else {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "get messages failed");
            return null;
        }
    }

    private static List<CTNMessage> buildCTNMessage(List<CTNMessage> beanList) {
        List<CTNMessage> messageList = new ArrayList<>();
        if (beanList != null && beanList.size() > 0) {
            for (CTNMessage ctnMessage : beanList) {
                BeanTransformUtil.buildCTNMessage(ctnMessage);
                if (!(ctnMessage.getContentType() == 999 && ctnMessage.isMyMsg() == 1)
                        && !(ctnMessage.getStatus() == 2 && ctnMessage.isMyMsg() < 1)) {
                    messageList.add(ctnMessage);
                }
            }
        }
        return messageList;
    }

    /**
     * 根据消息ID获取消息
     *
     * @param sessionId 会话Id
     * @param msgId     消息Id
     * @return
     */
    public static CTNMessage getMessage(String sessionId, String msgId) {
        CTNMessage resultBean = null;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "get message failed");
        } else {
            resultBean = NativeApiServices.ChatServer.getMessage(sessionId, msgId);
            BeanTransformUtil.buildCTNMessage(resultBean);
        }
        return resultBean;
    }

    /**
     * 根据sessionId和msgListType查询消息列表
     *
     * @param sessionId
     * @param msgListType
     * @return
     */
    public static List<CTNMessage> getMessagesByType(String sessionId, int msgListType, boolean direction) {
        List<CTNMessage> resultBeans = null;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "get message list by type failed");
        } else {
            resultBeans = getMessageByContentType(sessionId, msgListType);
        }
        return resultBeans;
    }

    /**
     * 插入一条消息
     *
     * @param bean
     * @return bool
     */
    public static boolean addMessage(CTNMessage bean) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "add message failed");
        } else {
            CdtpError error = NativeApiServices.ChatServer.saveMessage(bean, 0);
            if (error != null && error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                isOK = true;
            }
        }
        return isOK;
    }

    /**
     * 更新消息扩展字段
     *
     * @param sessionId
     * @param msgId
     * @param extJson
     * @return
     */
    public static boolean updateMessageExtJson(String sessionId, String msgId, String extJson) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "updateMessageExtJson failed");
        } else {
            CdtpError error = NativeApiServices.ChatServer.updateMessageExtJson(sessionId, msgId, extJson);
            if (error != null && error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                isOK = true;
            }
        }
        return isOK;
    }


    /**
     * 删除当前会话本地消息
     *
     * @param sessionId 会话ID
     */
    public static void clearMessages(String sessionId) {
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "clear messages failed");
        } else {
            NativeApiServices.ChatServer.clearMessages(sessionId);
        }
    }

    /**
     * 根据消息类型查询指定会话消息
     *
     * @param sessionId
     * @param type
     * @return
     */
    public static List<CTNMessage> getMessageByContentType(String sessionId, int type) {
        List<CTNMessage> resultBeans = null;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "get message by content type failed");
        } else {
            List<CTNMessage> originList = NativeApiServices.ChatServer.getMessagesWithBodyType(sessionId, type, "", Integer.MAX_VALUE);
            resultBeans = buildCTNMessage(originList);
        }
        return resultBeans;
    }

    /**
     * 存储草稿
     *
     * @param sessionId
     * @param content
     */
    public static void setDraft(String sessionId, String content) {
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "set draft failed");
        } else {
            DataProvider.setDraft(sessionId, content);
        }
    }


    /**
     * 取最后消息的SEQ
     *
     * @param sessionId
     * @param sessionType
     * @return
     */
    public static long getMaxSeqAllMessage(String sessionId, int sessionType) {
        long resultMaxSeq = 0;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "getMaxSeqAllMessage is failed");
        } else {
            resultMaxSeq = DataProvider.getMaxSeqAllMessage(sessionId, sessionType);
        }
        return resultMaxSeq;
    }


    /**
     * 获取摘要
     *
     * @param bean
     * @return
     */
    public static String getAbstractText(CTNMessage bean) {
        String resultText = null;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "getAbstractText is failed");
        } else {
            resultText = DataProvider.getAbstractText(bean);
        }
        return resultText;
    }


    /**
     * 插入一条会话
     *
     * @param bean
     */
    public static void addSession(CTNSession bean) {
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "add session failed");
        } else if (bean == null) {
            IMLog.log_i(TAG, "updateSession: bean is null, return...");
        } else {
            NativeApiServices.ChatServer.saveSession(bean);
        }
    }

    /**
     * 更新会话
     *
     * @param session
     */
    public static void updateSession(CTNSession session) {
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "update session failed");
        } else {
            DataProvider.updateSession(session);
        }
    }

    /**
     * 更新最近会话
     */
    public static void updateSessionContent(String sessionId, String content) {
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "update session content failed");
        } else {
            DataProvider.updateSessionLastMsg(sessionId, content, System.currentTimeMillis() / 1000);
        }
    }

    /**
     * 更新最近会话的草稿箱
     *
     * @param sessionId
     * @param draft
     */
    public static void updateSessionDraft(String sessionId, String draft) {
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "update session draft failed");
        }
    }

    /**
     * 更新会话标题以及头像
     *
     * @param sessionId
     * @param title
     * @param image
     */
    public static void updateSessionTitleAndImage(String sessionId, String title, String image) {
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "update session title and image failed");
        } else {
            DataProvider.updateSessionTitleAndImage(sessionId, title, image);
        }
    }

    /**
     * 删除一条会话
     *
     * @param myTmail
     */
    public static void deleteAllSessionByTmail(String myTmail, int... sessionTypes) {
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "delete session by tmail failed");
        }
    }

    /**
     * 获取当前登录用户的所有最近会话
     *
     * @param myTmail
     * @param includeNoticeSession
     * @return
     */
    public static List<CTNSession> getSessionList(String myTmail, boolean includeNoticeSession) {
        List<CTNSession> resultSessions = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!get session list failed");
        } else {
            resultSessions = NativeApiServices.ChatServer.getSessionList(myTmail, false);
        }
        return resultSessions;
    }

    /**
     * 获取当前登录用户的不包括有通知类型的会话
     *
     * @param myTmail
     * @return
     */
    public static List<CTNSession> getSessionListWithoutNotice(String myTmail) {
        List<CTNSession> resultSessions = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!, return...");
        } else {
            resultSessions = NativeApiServices.ChatServer.getSessionList(myTmail, false);
        }
        return resultSessions;
    }

    /**
     * 获取当前登录用户指定的单聊或者群聊会话列表
     *
     * @param sessionId
     * @return
     */
    public static CTNSession getSession(String sessionId) {
        CTNSession resultSession = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!get session by sessionId failed");
        } else {
            resultSession = NativeApiServices.ChatServer.getSession(0, sessionId);
        }
        return resultSession;
    }


    /**
     * 获取指定会话未读数
     *
     * @param sessionId 会话ID
     * @return
     */
    public static int getSessionUnreadCount(String sessionId) {
        int unreadCount = 0;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!! get session unread count failed");
        } else {
            unreadCount = NativeApiServices.ChatServer.getUnreadCount(sessionId);
        }
        return unreadCount;
    }


    public static CdtpError deleteSession(String sessionId) {
        CdtpError cdtpError = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!delete session failed");
        } else {
            cdtpError = NativeApiServices.ChatServer.deleteSessionMessagesFromServer(sessionId);
        }
        return cdtpError;
    }

    /**
     * 设置指定会话的阅读状态
     *
     * @param sessionId 会话ID
     * @param read      已读：true 未读：false
     */
    public static boolean setSessionReadStatus(final String sessionId, final boolean read) {
        boolean resultRead = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!set session read status failed");
        } else {
            TaskDispatcher.exec(new Runnable() {
                @Override
                public void run() {
                    if (read) {
                        NativeApiServices.ChatServer.quitSession(sessionId);
                    } else {
                        NativeApiServices.ChatServer.enterSession(sessionId);
                    }
                }
            });
            resultRead = true;
        }
        return resultRead;
    }

    /**
     * 更新免扰标志位
     *
     * @param passiveId
     * @param passiveType
     * @param disturbStatus
     */
    public static void updateDisturbStatus(String passiveId, String passiveType, int disturbStatus) {
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!update session disturb status failed");
        } else {
            DataProvider.setDisturbStatus(passiveId, passiveType, disturbStatus);
        }
    }


    /**
     * 获取包含未读数的会话未读总数
     *
     * @return
     */
    public static int getUnreadCountWithTmail(String myTmail, boolean includeSessionType) {
        int unreadCount = 0;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!! get unread count with tmail failed");
        } else {
            unreadCount = DataProvider.getUnreadCount(myTmail, null, includeSessionType);
        }
        return unreadCount;
    }

    /**
     * 获取不包含未读数的会话未读总数
     *
     * @param myTmail 当前用户id
     * @return
     */
    public static int getUnreadCountUnContainTmail(String myTmail) {
        int unReadCount = 0;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!get unread count with feed failed");
        } else {
            unReadCount = DataProvider.getUnreadCountUnContainFeedId(myTmail);
        }
        return unReadCount;
    }

    /**
     * 清除所有未读数。
     */
    public static void clearAllUnreadCount() {
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!clear session unread count failed");
        } else {
            DataProvider.clearAllUnreadCount();
        }
    }


    /**
     * 根据指定会话，清除未读数。
     *
     * @param sessionId
     */
    public static void clearUnreadCountBySessionId(String sessionId) {
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!clear session unread count by sessionId failed");
        } else {
            NativeApiServices.ChatServer.clearUnreadCount(sessionId);
        }
    }

    /**
     * 获取群聊信息
     *
     * @param groupTmail 群聊的温邮地址
     * @return
     */
    public static TNPGroupChat getGroupChatInfo(String groupTmail) {
        TNPGroupChat bean = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!get group chat info failed");
        } else {
            bean = DataProvider.getGroupInfo(groupTmail);
        }
        return bean;
    }

    /**
     * 获取所有的群聊信息
     *
     * @param myTmail
     * @return
     */
    public static List<TNPGroupChat> getGroupInfos(String myTmail) {
        List<TNPGroupChat> beanList = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!get group info list failed");
        } else {
            beanList = DataProvider.getGroupInfos(myTmail);
        }
        return beanList;
    }

    /**
     * 添加群聊信息
     *
     * @param groupDes
     */
    public static boolean addGroupChatDes(TNPGroupChat groupDes) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!add group chat failed");
        } else {
            if (groupDes != null) {
                List<TNPGroupChat> groupDesList = new ArrayList<>();
                groupDesList.add(groupDes);
                isOK = DataProvider.addGroupInfo(groupDesList);
            }
        }
        return isOK;
    }

    /**
     * 更新群聊信息
     *
     * @param groupDes
     */
    public static boolean updateGroupChatDes(TNPGroupChat groupDes) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!update group chat failed");
        } else {
            if (groupDes != null) {
                List<TNPGroupChat> groupDesList = new ArrayList<>();
                groupDesList.add(groupDes);
                isOK = DataProvider.updateGroupInfo(groupDesList);
            }
        }
        return isOK;
    }

    /**
     * 更新群聊信息列表
     *
     * @param infos
     */
    public static boolean updateGroupChatDes(List<TNPGroupChat> infos) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!update group chat list failed");
        } else {
            if (infos != null && infos.size() > 0) {
                isOK = DataProvider.updateGroupInfo(infos);
            }
        }
        return isOK;
    }

    /**
     * 根据groupTmail删除群聊信息
     *
     * @param groupTmail
     */
    public static void deleteGroupChatDes(String groupTmail) {
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!update group chat by groupTmail failed");
        } else {
            DataProvider.deleteGroupInfo(groupTmail);
        }
    }

    /**
     * 根据群成员的groupTmail查询群成员个数
     *
     * @param groupTmail
     * @return
     */
    public static int getGroupChatMemberCount(String groupTmail) {
        int memberCount = 0;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!get group chat member count failed");
        } else {
            memberCount = DataProvider.getGroupMembersCount(groupTmail);
        }
        return memberCount;
    }

    /**
     * 根据groupId查询群成员列表
     *
     * @param groupTmail
     * @return List<TNPGroupChatMember>
     */
    public static List<TNPGroupChatMember> getGroupChatMembers(String groupTmail) {
        List<TNPGroupChatMember> resultMembers = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!get group member list failed");
        } else {
            resultMembers = DataProvider.getGroupMembers(groupTmail);
        }
        return resultMembers;
    }

    /**
     * 根据feedId查询群成员列表
     *
     * @param feedId
     * @return List<TNPGroupChatMember>
     */
    public static List<TNPGroupChatMember> getGroupMembersWithTmail(String feedId) {
        List<TNPGroupChatMember> resultMembers = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!get group member list by feedId failed");
        } else {
            resultMembers = DataProvider.getGroupMembersWithFeedId(feedId);
        }
        return resultMembers;
    }

    /**
     * 更新群成员列表
     *
     * @param groupMembers
     * @return
     */
    public static boolean updateGroupChatMembers(List<TNPGroupChatMember> groupMembers) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!update group chat member list failed");
        } else {
            if (groupMembers != null && groupMembers.size() > 0) {
                isOK = DataProvider.updateGroupMembers(groupMembers);
            }
        }
        return isOK;
    }


    /**
     * 根据groupId和tmail删除群成员信息
     *
     * @param groupTmail
     * @param tmail
     */
    public static boolean deleteGroupMember(String groupTmail, String tmail) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!delete group member by groupId and feedId failed");
        } else {
            isOK = DataProvider.deleteGroupMember(groupTmail, tmail);
        }
        return isOK;
    }


    /**
     * 设置关注联系人的重要消息会话列表
     *
     * @param list
     */
    public static void setImportantSession(List<CTNSession> list) {
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!setImportantSession failed");
        }
    }


    /**
     * 是否开启接受关注和微推关注人的重要信息
     *
     * @param messageType 消息类型
     * @param status      true 开启接受, false 关闭
     */
    public static void setImportantSwitch(int messageType, boolean status) {
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!getImportantMessageList failed");
        } else {
            DataProvider.setImportantSwitch(messageType, status);
        }
    }

    /**
     * 获取是否开启接受关注和微推关注人的重要信息
     *
     * @param messageType 消息类型
     * @return
     */
    public static boolean getImportantSwitch(int messageType) {
        boolean isOpen = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!getImportantSwitch failed");
        } else {
            isOpen = DataProvider.getImportantSwitch(messageType);
        }
        return isOpen;
    }


    /**
     * 读取关注用户的重要消息列表,
     *
     * @param messageType              消息类型
     * @param tmail                    当前用户Id
     * @param queryTime                时间戳
     * @param lastPagePermanentMsgUUID 上一页最老一条消息的uuid
     * @param pageSize                 页容量
     * @return
     */
    public static List<CTNMessage> getImportantMessageList(int messageType, String tmail, long queryTime, String lastPagePermanentMsgUUID, int pageSize) {
        List<CTNMessage> resultMessageList = null;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!getImportantMessageList failed");
        } else {
            List<CTNMessage> originList = DataProvider.getImportantMessageList(messageType, tmail, queryTime, lastPagePermanentMsgUUID, pageSize);
            resultMessageList = buildCTNMessage(originList);
        }
        return resultMessageList;
    }


    /**
     * 删除重要消息
     *
     * @param messageType 消息类型
     * @param permanentId
     * @return
     */
    public static boolean deleteImportantMessage(int messageType, String permanentId) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!deleteImportantMessage failed");
        } else {
            isOK = DataProvider.deleteImportantMessage(messageType, permanentId);
        }
        return isOK;
    }

    /**
     * 删除所有的微推或关注消息
     *
     * @param messageType 消息类型
     * @return true:delete ok, false:delete fail;
     */
    public static boolean deleteAllImportantMessage(int messageType) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!deleteAllImportantMessage failed");
        } else {
            isOK = DataProvider.deleteAllImportantMessage(messageType);
        }
        return isOK;

    }


    /**
     * 获取重要消息个数
     *
     * @param messageType 消息类型
     * @return
     */
    public static int getImportantMessageCount(int messageType) {
        int messageCount = 0;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!getImportantMessageCount failed");
        } else {
            messageCount = DataProvider.getImportantMessageCount(messageType);
        }
        return messageCount;
    }


    /**
     * 删除关注用户信息
     *
     * @param feedId
     * @return
     */
    public static boolean deleteFollowTmail(String feedId) {
        boolean isOK = false;
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!deleteFollowTmail failed");
        } else {
            isOK = DataProvider.deleteFollowFeedId(feedId);
        }
        return isOK;
    }


    /**
     * 更新一条关注用户信息
     *
     * @param feedId
     * @param isUpdate
     */
    public static void setFollowTmail(String feedId, boolean isUpdate) {
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!setFollowTmail failed");
        } else {
            DataProvider.setFollowFeedId(feedId, isUpdate);
        }
    }


    /**
     * 更新多个关注用户信息
     *
     * @param list
     */
    public static void setFollowTmailList(List<CTNFollowFeed> list) {
        if (!inited) {
            IMLog.log_i(TAG, "initDbManger not called!!setFollowTmailList failed");
        } else {
            DataProvider.setFollowFeedIdList(list);
        }
    }

    /**
     * 获取评论
     *
     * @param isTopic
     * @param sessionId
     * @param replyMsgId
     * @param lastSeqId
     * @param pageSize
     * @return
     */
    public static List<CTNMessage> getReplyList(boolean isTopic, String sessionId, String replyMsgId, String lastSeqId, int pageSize) {
        if (inited) {
            String seqId = lastSeqId;
            List<CTNMessage> resultList = new ArrayList<>();
            do {
                List<CTNMessage> page;
                if (isTopic) {//加载话题评论
                    page = NativeApiServices.TopicManager.getTopicReplys(sessionId, seqId, pageSize, true);
                } else {//加载消息评论
                    page = NativeApiServices.ChatServer.getReplyList(sessionId, replyMsgId, seqId, pageSize, true);
                }
                if (page == null || page.isEmpty()) {
                    seqId = null;
                } else {
                    seqId = page.get(0).getMsgId();
                    resultList.addAll(0, buildCTNMessage(page));
                }
            } while (!TextUtils.isEmpty(seqId) && resultList.size() < pageSize);
            return resultList;
        } else {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "get ReplyList failed");
            return null;
        }
    }

    /**
     * 获取话题列表
     *
     * @param tMail
     * @param lastSessionId
     * @return
     */
    public static List<CTNMessage> getTopicList(String tMail, String lastSessionId, int pageSize) {
        if (inited) {
            String seqId = lastSessionId;
            List<CTNMessage> resultList = new ArrayList<>();
            do {
                List<CTNMessage> page;
                page = NativeApiServices.TopicManager.getTopicMessageList(tMail, seqId, pageSize, true);
                if (page == null || page.isEmpty()) {
                    seqId = null;
                } else {
                    seqId = page.get(0).getSessionId();
                    resultList.addAll(0, buildCTNMessage(page));
                }
            } while (!TextUtils.isEmpty(seqId) && resultList.size() < pageSize);
            return resultList;
        } else {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "get ReplyList failed");
            return null;
        }
    }

    /**
     * 通过sessionId获取话题回复对象
     *
     * @param sessionId
     * @return
     */
    public static CTNMessage getTopicReply(String sessionId) {
        CTNMessage resultBean = null;
        if (!inited) {
            IMLog.log_e(TAG, new RuntimeException("initDbManger not called!!"), "get message failed");
        } else {
            resultBean = NativeApiServices.TopicManager.getTopicMessage(sessionId);
            BeanTransformUtil.buildCTNMessage(resultBean);
        }
        return resultBean;
    }
}
