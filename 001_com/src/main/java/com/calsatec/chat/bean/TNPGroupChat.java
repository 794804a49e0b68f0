/*
 * Describes one group chat for routing and serialization: its address, names, creator details,
 * member list, counts, status flags, type and version. Several pairs of accessors read and write
 * the same field under different names. groupChatName backs both getGroupChatName and
 * getGroupName, groupVcard backs getGroupCard and creatorVCard backs getCreatorCard. The checked
 * flag and initial_ascii hold list-selection and sort state alongside the group data.
 */
package com.calsatec.chat.bean;

import com.solbeto.router.interfaces.IRouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TNPGroupChat implements Serializable, IRouter {

    private String groupTmail;
    private String groupVcard;
    private String titlePinyin;
    private String pinyinHeader;
    private String sharedKey;

    private  String groupChatHeadImage;
    private  String groupChatName;
    private String creatorPubKey;
    private String creatorVCard;
    private String creatorAvatarUrl;
    private String creatorTmail;
    private ArrayList<TNPGroupChatMember> members;

    /**
     * Starts at 1 unless set otherwise.
     */
    private int status = 1;
    private int disturbStatus = 0; //群免打扰标志位
    /**
     * Starts at 0, the value of GROUP_TYPE_FRIEND, unless setGroupType is called.
     */
    private int groupType;

    /**
     * These three constants are the values of groupType defined here.
     */
    public static final int GROUP_TYPE_FRIEND = 0;
    public static final int GROUP_TYPE_OPEN = 1;
    public static final int GROUP_TYPE_COOPERATE = 2;
    private int currNum;
    private int maxNum;

    private String topic;

    private long version;

    private String myMemberTmail;
    private int initial_ascii;

    public boolean isChecked() {
        return checked;
    }

    public int getInitial_ascii() {
        return initial_ascii;
    }

    public void setInitial_ascii(int initial_ascii) {
        this.initial_ascii = initial_ascii;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Declared after its accessors, and false by default.
     */
    private boolean checked;

    public String getCreatorTmail() {
        return creatorTmail;
    }

    public void setCreatorTmail(String creatorTmail) {
        this.creatorTmail = creatorTmail;
    }

    public String getGroupTmail() {
        return groupTmail;
    }

    public void setGroupTmail(String groupTmail) {
        this.groupTmail = groupTmail;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public String getGroupChatHeadImage() {
        return groupChatHeadImage;
    }

    public void setGroupChatHeadImage(String groupChatHeadImage) {
        this.groupChatHeadImage = groupChatHeadImage;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Alias of getGroupChatName; both read groupChatName.
     */
    public String getGroupName() {
        return groupChatName;
    }

    /**
     * Alias of setGroupChatName.
     */
    public void setGroupName(String name) {
        this.groupChatName = name;
    }

    public int getCurrNum() {
        return currNum;
    }

    public void setCurrNum(int currNum) {
        this.currNum = currNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDisturbStatus() {
        return disturbStatus;
    }

    public void setDisturbStatus(int disturbStatus) {
        this.disturbStatus = disturbStatus;
    }

    public String getMyMemberTmail() {
        return myMemberTmail;
    }

    public void setMyMemberTmail(String myMemberTmail) {
        this.myMemberTmail = myMemberTmail;
    }

    public String getTitlePinyin() {
        return titlePinyin;
    }

    public void setTitlePinyin(String titlePinyin) {
        this.titlePinyin = titlePinyin;
    }

    public String getPinyinHeader() {
        return pinyinHeader;
    }

    public void setPinyinHeader(String pinyinHeader) {
        this.pinyinHeader = pinyinHeader;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<TNPGroupChatMember> getMembers() {
        return members;
    }

    /**
     * The cast requires an ArrayList. Any other List type throws ClassCastException, while null is
     * stored as is.
     */
    public void setMembers(List<TNPGroupChatMember> members) {
        this.members = (ArrayList<TNPGroupChatMember>) members;
    }

    /**
     * Reads groupVcard under a different name.
     */
    public String getGroupCard() {
        return groupVcard;
    }

    public void setGroupCard(String groupCard) {
        this.groupVcard = groupCard;
    }

    /**
     * Stores into creatorVCard, which getCreatorCard returns.
     */
    public void setCreatorCard(String myCardVcf) {
        creatorVCard = myCardVcf;
    }

    public String getCreatorCard() {
        return creatorVCard;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
