package com.calsatec.chat.model;

import android.text.TextUtils;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.utils.TNPChatService;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 群与群成员：是否群成员、邀请成员入群、本地的群信息、成员与我加入的群，交给群组服务
 * （{@link GroupChatManager}、{@link TNPChatService}、消息服务的群组接口）。参数顺序都是（我的地址，群地址）。
 */
public class ChatGroupMemberModel {

    /**
     * myTmail 是否已是该群成员
     */
    public boolean isChatGroupMember(String myTmail, String groupTmail) {
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(groupTmail)) {
            return false;
        }
        return GroupChatManager.getInstance().isMyJoinedGroup(myTmail, groupTmail);
    }

    /**
     * 以 myTmail 的身份邀请 members 入群；订阅时执行，成功发出一个结果，失败走 onError
     */
    public Observable<String> addChatGroupMembers(List<TmailDetail> members, String myTmail, String groupTmail) {
        return TNPChatService.addGroupChatMembers(groupTmail, myTmail, toMembers(members, groupTmail));
    }

    /**
     * 同 {@link #addChatGroupMembers}，在当前线程执行并直接返回结果
     */
    public CdtpError addChatGroupMembersNoRx(List<TmailDetail> members, String myTmail, String groupTmail) {
        return TNPChatService.addGroupChatMembersNoRx(groupTmail, myTmail, toMembers(members, groupTmail));
    }

    /**
     * 本地的群信息（只有群成员才有），否则 null
     */
    public TNPGroupChat getGroupChatInfoFromDB(String myTmail, String groupTmail) {
        if (TextUtils.isEmpty(groupTmail)) {
            return null;
        }
        return GroupChatManager.getInstance().getGroupInfoFromLocal(myTmail, groupTmail);
    }

    /**
     * 本地的群成员列表（已加入的成员）；不是群成员时为空列表
     */
    public List<TNPGroupChatMember> getChatGroupMembersFromDB(String myTmail, String groupTmail) {
        TNPGroupChat groupChat = getGroupChatInfoFromDB(myTmail, groupTmail);
        List<TNPGroupChatMember> members = new ArrayList<>();
        if (groupChat != null && groupChat.getMembers() != null) {
            members.addAll(groupChat.getMembers());
        }
        return members;
    }

    /**
     * myTmail 加入的全部群。本地库不分加密与否，isNeedEncrypt 不影响结果。
     */
    public List<TNPGroupChat> getChatGroupByTmailFromDB(String myTmail, int... isNeedEncrypt) {
        List<TNPGroupChat> groups = new ArrayList<>();
        if (!TextUtils.isEmpty(myTmail)) {
            List<TNPGroupChat> list = NativeApiServices.GroupServer.getMyAllGroupListFromLocal(myTmail);
            if (list != null) {
                groups.addAll(list);
            }
        }
        return groups;
    }

    private static ArrayList<TNPGroupChatMember> toMembers(List<TmailDetail> details, String groupTmail) {
        ArrayList<TNPGroupChatMember> members = new ArrayList<>();
        if (details != null) {
            for (TmailDetail detail : details) {
                if (detail == null || TextUtils.isEmpty(detail.getTmail())) {
                    continue;
                }
                TNPGroupChatMember member = TNPGroupChatMember.fromTmailDetail(detail);
                member.setGroupTmail(groupTmail);
                members.add(member);
            }
        }
        return members;
    }
}
