package com.calsatec.sdk.chat;

import com.syvero.panel.bean.TNPNoticeMenu;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.sdk.message.CTNFollowFeed;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TmailAddress;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.message.UserTamil;

import java.util.List;

/**
 * 数据获取提供类
 */

@Deprecated
public class DataProvider {

    /**
     * 删除一条消息
     * @param sessionId
     * @param msgId
     * @param realDel true 表示 物理删除，false 标示逻辑删除
     * @return
     */
    static public boolean deleteMessage(String sessionId, String msgId, boolean realDel){
        // Deletes nothing and always returns false, whatever realDel is.
        return false;
    }

    /**
     * 获取消息列表
     * @param sessionId
     * @param lastSeqId
     * @param pageSize
     * @return
     */
    static public List<CTNMessage> getMessages(String sessionId, long lastSeqId, int pageSize){
        // Always null rather than an empty list, so callers must check before iterating. The same
        // holds for every list getter in this class.
        return null;
    }

    /**
     * 获取一条消息
     * @param sessionId
     * @param msgId
     * @return
     */
    static public CTNMessage getMessage(String sessionId, String msgId){
        return null;
    }

    /**
     * 清空所有消息
     */
    static public boolean clearMessages(String sessionId){
        return false;
    }

    /**
     * 获取最大消息时间戳
     * @param sessionId
     * @return
     */
    static public long getMaxSeqAllMessage(String sessionId, int myType) {
        // Always 0 for any session or myType.
        return 0;
    }

    /**
     * 获取消息摘要
     * @return
     */
    static public String getAbstractText(CTNMessage message){
        return null;
    }

    /**
     * 获取会话列表
     * @param feedId
     * @param containsNotice
     * @param stranger
     * @return
     */
    static public List<CTNSession> getSessionList(String feedId, boolean containsNotice, boolean stranger) {
        // Always null whatever the flags, so no session list is ever produced here.
        return null;
    }

    /**
     * 删除当前会话
     * @param sessionId
     * @return
     */
    static public boolean deleteSession(String sessionId) {
        return false;
    }

    /**
     * 获取tmail未读数
     * @param myTamil 我的tmail
     * @param sessionId
     * @param isStranger
     * @return
     */
    static public int getUnreadCount(String myTamil, String sessionId, boolean isStranger) {
        // Always 0, so every session reads as having no unread messages.
        return 0;
    }


    /**
     * 获取tmail未读数(除去somFeedId包含的未读数)
     * @param tmail 我的tmail
     * @return
     */
    static public int getUnreadCountUnContainFeedId(String tmail) {
        return 0;
    }

    /**
     * 获取会话
     * @param sessionId
     * @return
     */
    static public CTNSession getSession(String sessionId) {
        return null;
    }

    /**
     * 标记所有会话为已读
     */
    static public void clearAllUnreadCount() {

    }

    /**
     * 创建或更新会话
     */
    static public boolean updateSession(CTNSession bean) {
        // Always false, and the bean is not stored. getSession still returns null afterwards.
        return false;
    }

    /**
     * 更新会话标题及头像
     * @param sessionId
     * @param title
     * @param avatar
     * @return
     */
    static public boolean updateSessionTitleAndImage(String sessionId, String title, String avatar) {
        return false;
    }

    /**
     * 更新会话最后一条消息内容
     * @param sessionId
     * @param title
     * @param timestamp
     * @return
     */
    static public boolean updateSessionLastMsg(String sessionId, String title, long timestamp) {
        return false;
    }

    /**
     * 设置草稿信息
     * @param sessionId
     * @param draft
     */
    static public void setDraft(String sessionId, String draft) {

    }

    /**
     * 添加多条群信息
     * @param groupChat
     */
    static public boolean addGroupInfo(List<TNPGroupChat> groupChat){
        return false;
    }

    /**
     * 删除多条群信息, 逻辑删除
     * @param groupTmail
     */
    static public void deleteGroupInfo(String groupTmail){

    }

    /**
     * 更新多条群信息
     * @param groupChat
     */
    static public boolean updateGroupInfo(List<TNPGroupChat> groupChat){
        return false;
    }

    /**
     * 获取自己群列表
     * @param myTmail
     */
    static public List<TNPGroupChat> getGroupInfos(String myTmail){
        return null;
    }

    /**
     * 获取群信息
     * @param groupTmail
     */
    static public TNPGroupChat getGroupInfo(String groupTmail){
        return null;
    }

    /**
     * 根据群tmail获取myTmail
     * @param groupTmail
     */
    public static String getMyFeedIdByGroupId(String groupTmail){
        // Returns "" rather than null, unlike the object getters here. Callers testing only for
        // null will see a value.
        return "";
    }

    /**
     * 添加群成员(以群为单位)
     * @param groupChatMembers
     * @return
     */
    static public boolean updateGroupMembers(List<TNPGroupChatMember> groupChatMembers) {
        return false;
    }
    /**
     * 删除群成员
     * @param groupTmail
     * @return
     */
    static public boolean deleteGroupMember(String groupTmail, String memberTmail) {
        return false;
    }
    /**
     * 获取群成员
     * @param groupTmail
     * @return
     */
    static public List<TNPGroupChatMember> getGroupMembers(String groupTmail) {
        return null;
    }

    /**
     * 获取群成员
     * @param groupTmail
     * @return
     */
    static public TNPGroupChatMember getGroupMember(String groupTmail, String memberTmail) {
        return null;
    }

    /**
     * 获取各个群除自己之外的一个成员
     * @param myTmail
     * @return
     */
    static public List<TNPGroupChatMember> getGroupMembersWithFeedId(String myTmail) {
        return null;
    }


    /**
     * 获取群成员数量
     * @param groupTmail
     * @return
     */
    static public int getGroupMembersCount(String groupTmail) {
        // Always 0, even when updateGroupMembers was called for the group.
        return 0;
    }

    /**
     * 搜索群, 用like语句搜索
     * @param keyword
     * @return
     */
    static public List<TNPGroupChat> searchGroupInfo(String myTmail, String keyword){
        return null;
    }

    /**
     * 搜索群成员, 用like语句搜索
     * @param keyword
     * @return
     */
    static public List<TNPGroupChatMember> searchGroupMember(String keyword){
        return null;
    }

    /**
     * 设置聊天界面免打扰
     * @param feedId
     * @param passiveFeedId
     * @param status
     */
    static public boolean setDisturbStatus(String feedId, String passiveFeedId, int status){
        return false;
    }

    /**
     * 设置聊天界面当背景
     * @param sessionId
     * @param bgPath
     */
    static public boolean setChatBackground(String sessionId, String bgPath){
        return false;
    }
    /**
     * 获取聊天界面当背景
     * @param sessionId
     * @return
     */
    static public String getChatBackground(String sessionId){
        // Always "", so setChatBackground has no visible effect on this value.
        return "";
    }

    /**
     * 删除聊天界面当背景
     * @param sessionId
     * @return
     */
    static public boolean deleteChatBackground(String sessionId){
        return false;
    }

    /**
     * 设置重要消息开关
     * @param type
     * @param status true:开， false:关
     */
    static public void setImportantSwitch(int type, boolean status){

    }

    /**
     * 获取重要消息开关
     * @param type
     */
    static public boolean getImportantSwitch(int type){
        // Always false, independent of any earlier setImportantSwitch call, which stores nothing.
        return false;
    }

    /**
     * 获取重要消息列表
     * @param type
     * @param feedId
     * @param timestamp
     * @param msgId
     * @param count
     * @return
     */
    static public List<CTNMessage> getImportantMessageList(int type, String feedId, long timestamp, String msgId, int count){
        return null;
    }

    /**
     * 物理删除消息
     * @param type
     * @param msgId
     * @return
     */
    static public boolean deleteImportantMessage(int type, String msgId){
        return false;
    }

    /**
     * 物理删除消息
     * @param type
     * @return
     */
    static public boolean deleteAllImportantMessage(int type){
        return false;
    }

    /**
     * 获取消息数量
     * @param type
     * @return
     */
    static public int getImportantMessageCount(int type){
        return 0;
    }

    /**
     * 取消特别关注
     * @param followFeedId
     * @return
     */
    static public boolean deleteFollowFeedId(String followFeedId){
        return false;
    }

    /**
     * 设置特别关注
     * @param followFeedId
     * @param status
     */
    static public void setFollowFeedId(String followFeedId, boolean status){

    }

    /**
     * 更新或添加聊天特可模块关注信息
     * @param beanList 传入的关注对象列表
     */
    static public void setFollowFeedIdList(List<CTNFollowFeed> beanList){

    }

    /**
     * 获取右边栏列表
     * @return
     */
    static public List<TNPNoticeMenu> getRightMenuConfigList(){
        return null;
    }


    /**
     * 根据 myTamil 获取自己的userMail
     * @param myTamil
     * @return
     */
    static public UserTamil getUserTmail(final String myTamil) {
        return null;
    }

    /**
     * 根据 myTamil 获取tmail详情
     * @param myTamil
     * @return
     */
    static public TmailDetail getTmailDetail(final String myTamil) {
        return null;
    }

    /**
     * 根据 myTamils 获取tmail详情列表
     * @param myTamils
     * @return
     */
    static public List<TmailDetail> getTmailDetailList(final List<String> myTamils) {
        return null;
    }

    /**
     * 获取我的UserTmail列表
     * @param type
     * @return
     */
    static public List<UserTamil> getMyTmailList(final int... type) {
        // The type varargs are ignored, and the result is always null.
        return null;
    }

    /**
     * Has no effect, and the argument is neither stored nor read. getUserTmail still returns null.
     */
    static public void addOrUpdateUserTmail(UserTamil userTamil){

    }

    /**
     * Has no effect on any list; getMyTmailList still returns null.
     */
    static public void addUserTmailList(List<UserTamil> userTamil){

    }

    /**
     * 获取通信录列表
     * @param myFeedId
     * @return
     */
    static public List<TmailAddress> getAddressList(String myFeedId){
        return null;
    }

    /**
     * 获取通信录
     * @param myFeedId
     * @param friendFeedId
     * @return
     */
    static public TmailAddress getTmailAddress(String myFeedId, String friendFeedId){
        return null;
    }

    /**
     * 判断好友关系
     * @param myFeedId
     * @param friendFeedId
     * @return
     */
    static public boolean isMyFriend(String myFeedId, String friendFeedId){
        // Always false, so no pair of feed ids is treated as friends.
        return false;
    }

}
