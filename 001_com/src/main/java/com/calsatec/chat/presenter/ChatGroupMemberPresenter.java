/*
 * Drives a group chat's member grid from locally stored data. getChatGroup records the creator and
 * then calls getGroupMembers, which builds display entries with the creator first and adds an
 * invite cell, plus a remove cell only for the creator. The built list and the user's own address
 * are kept in fields that card opening and search later read. Inviting and removing both go
 * through a contact picker whose confirm callback runs the change and then closes the picker.
 * onDestroyPresenter clears pending work and drops the view and activity, so later calls do
 * nothing.
 */
package com.calsatec.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.contract.ChatGroupMemberContract;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.ChooseFriendTmailHelper;
import com.calsatec.chat.view.ChatGroupRemoveMemberFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.TmailDetail;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tutils.JsonConversionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 群成员宫格的 presenter：成员（群主在前）加上"+"（邀请，地址 "-3"）与"−"（移除，"-6"，只有群主有）两格；
 * 邀请与移除经选人页面；点成员看名片；在成员中搜昵称、拼音或地址。
 */
public class ChatGroupMemberPresenter implements ChatGroupMemberContract.Presenter {

    /**
     * Sentinel address for the invite cell; it is never a real member, and search skips it.
     */
    public static final String ADD_TMAIL = "-3";
    /**
     * Sentinel address for the remove cell, which is added only when the current user is the
     * creator.
     */
    public static final String REMOVE_TMAIL = "-6";

    private Activity mActivity;
    private ChatGroupMemberContract.View mView;
    private final ChatGroupMemberModel mModel = new ChatGroupMemberModel();
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Set only by getChatGroup. Until then it is null, so isChatGroupCreate is false for everyone:
     * there is no creator-first ordering and no remove cell.
     */
    private String mCreatorTmail;
    /**
     * Saved by getGroupMembers, so onGoFrame can open cards for the current user without being
     * passed the address.
     */
    private String mMyTmail;
    /**
     * Real members only, with no sentinel cells. onGoFrame looks members up here, and
     * obtainSearchResult uses it when given no list.
     */
    private List<TmailDetail> mMembers = new ArrayList<>();

    public ChatGroupMemberPresenter(Activity activity, ChatGroupMemberContract.View view) {
        mActivity = activity;
        mView = view;
    }

    /**
     * 读本地的群：群主、成员，再显示
     */
    @Override
    public void getChatGroup(String groupTmail, String myTmail) {
        TNPGroupChat group = mModel.getGroupChatInfoFromDB(myTmail, groupTmail);
        // A group missing from the local database leaves the creator null instead of failing.
        mCreatorTmail = group == null ? null : group.getCreatorTmail();
        getGroupMembers(groupTmail, myTmail);
    }

    @Override
    public boolean isChatGroupCreate(String memberTmail) {
        // The empty check matters because TextUtils.equals(null, null) is true, which would make a
        // null address count as the creator while mCreatorTmail is still unset.
        return !TextUtils.isEmpty(memberTmail) && TextUtils.equals(memberTmail, mCreatorTmail);
    }

    /**
     * 显示成员宫格（参数为群地址、我的地址）
     */
    @Override
    public void getGroupMembers(String groupTmail, String myTmail) {
        // Stored before the view check, so card opening still has the address after the view is
        // gone.
        mMyTmail = myTmail;
        if (mView == null) {
            return;
        }
        mMembers = buildMembers(mModel.getChatGroupMembersFromDB(myTmail, groupTmail), myTmail);
        // The size excludes the invite and remove cells, which are appended only to the copy
        // below.
        mView.setMemberSize(mMembers.size());
        List<TmailDetail> cells = new ArrayList<>(mMembers);
        if (!mMembers.isEmpty()) {
            cells.add(cell(ADD_TMAIL));
            if (isChatGroupCreate(myTmail)) {
                cells.add(cell(REMOVE_TMAIL));
            }
        }
        mView.setMemberTmail(cells);
    }

    /**
     * Entries with no address are skipped. The display name falls back from nickname to title to
     * the stored remark for that address. The creator is inserted at index 0, so an entry seen
     * later still ends up in front of earlier ones.
     */
    List<TmailDetail> buildMembers(List<TNPGroupChatMember> members, String myTmail) {
        List<TmailDetail> list = new ArrayList<>();
        for (TNPGroupChatMember member : members) {
            if (member == null || TextUtils.isEmpty(member.getMemberTmail())) {
                continue;
            }
            TmailDetail detail = new TmailDetail();
            detail.setTmail(member.getMemberTmail());
            String name = !TextUtils.isEmpty(member.getNickname()) ? member.getNickname()
                    : !TextUtils.isEmpty(member.getTitle()) ? member.getTitle()
                    : ChatUtils.getTmailRemark(myTmail, member.getMemberTmail());
            detail.setNickname(name);
            // The spelling is stored for matches, which splits it on spaces to get full and
            // initial-letter keys.
            detail.setNicknamespell(com.calsatec.chat.utils.PinyinUtils.getIntance().getPinyin(name));
            detail.setAvatar(member.getHeadImage());
            detail.setInfourl(member.getMemberVCard());
            if (isChatGroupCreate(member.getMemberTmail())) {
                list.add(0, detail);
            } else {
                list.add(detail);
            }
        }
        return list;
    }

    private static TmailDetail cell(String tmail) {
        TmailDetail detail = new TmailDetail();
        detail.setTmail(tmail);
        return detail;
    }

    /**
     * 看一个成员的名片（参数为群地址、成员地址）
     */
    @Override
    public void onGoFrame(String groupTmail, String memberTmail) {
        if (TextUtils.isEmpty(memberTmail)) {
            return;
        }
        // A known member brings its name, avatar and card URL to the card. Any other address opens
        // with only the address filled in.
        for (TmailDetail member : mMembers) {
            if (TextUtils.equals(member.getTmail(), memberTmail)) {
                openCard(mMyTmail, member);
                return;
            }
        }
        TmailDetail detail = new TmailDetail();
        detail.setTmail(memberTmail);
        openCard(mMyTmail, detail);
    }

    @Override
    public void onGoToFrame(String myTmail, TmailDetail member) {
        if (member != null) {
            openCard(myTmail, member);
        }
    }

    private void openCard(String myTmail, TmailDetail member) {
        if (mActivity == null) {
            return;
        }
        // The contact is looked up only when there is a user address. A stored contact's card
        // content wins over the member's own card URL.
        CdtpContact contact = TextUtils.isEmpty(myTmail) ? null : ContactManager.getInstance().getContact(member.getTmail(), myTmail);
        ChatReaderBean bean = new ChatReaderBean();
        bean.setMyTemail(myTmail);
        bean.setTargetTmail(member.getTmail());
        bean.setVcardInfo(contact != null ? contact.getCardContent() : member.getInfourl());
        bean.setCardid(-1);
        bean.setEdit(false);
        bean.setIsmSelf(false);
        bean.setSource(4);
        MessageModel.getInstance().openVcardReader(mActivity, bean, null);
    }

    @Override
    public void setBack() {
        // Does nothing unless a choose-friend listener is currently registered.
        ChooseFriendTmailHelper.ChooseFriendActionListener listener = ChooseFriendTmailHelper.getInstance().getmChooseFriendActionListener();
        if (listener != null) {
            listener.onLeftBackButtonAction();
        }
    }

    /**
     * 移除成员：在选人页（去掉我自己）选出要移除的
     */
    @Override
    public void onGoToRemoveMember(final String myTmail, final String groupTmail, List<TmailDetail> members) {
        if (mActivity == null) {
            return;
        }
        // The picker gets a fresh database read of the members, not mMembers. The params and
        // listener are registered before the fragment is opened.
        Map<String, Object> params = new HashMap<>();
        params.put("my_tmail", myTmail);
        params.put("operateType", 4);
        params.put("title", "移除群成员");
        params.put("all_list", mModel.getChatGroupMembersFromDB(myTmail, groupTmail));
        params.put("selected_list", new ArrayList<TNPGroupChatMember>());
        params.put("item_select_type", 2);
        SelectContactHelper.getInstance().initDataAndListener(params, new SelectContactHelper.SelectContactActionListener() {
            @Override
            public void onRightConfirmButtonAction(String dataJson, Activity activity) {
                // The chosen entries arrive as JSON, are removed from the group, and then the
                // picker activity is backed out.
                deleteChatGroupMember(myTmail, groupTmail, JsonConversionUtil.fromJsonList(dataJson, TmailDetail.class));
                if (activity != null) {
                    activity.onBackPressed();
                }
            }

            @Override
            public void onLeftBackButtonAction() {
            }
        });
        MessageModel.getInstance().openSingleFragment(mActivity, "", null, ChatGroupRemoveMemberFragment.class);
    }

    /**
     * 邀请成员：从联系人中选，确认后邀请入群
     */
    @Override
    public void onGoToChooseContact(final String myTmail, final String groupTmail, List<TmailDetail> members) {
        if (mActivity == null) {
            return;
        }
        MessageModel.getInstance().openChooseContact(mActivity, myTmail, "邀请群成员", 1, 2, "", null,
                new SelectContactHelper.SelectContactActionListener() {
                    @Override
                    public void onRightConfirmButtonAction(String dataJson, Activity activity) {
                        // Same flow as removal: parse the picked contacts, start the invite, then
                        // leave the picker.
                        inviteMembers(myTmail, groupTmail, JsonConversionUtil.fromJsonList(dataJson, TmailDetail.class));
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }

                    @Override
                    public void onLeftBackButtonAction() {
                    }
                });
    }

    void inviteMembers(final String myTmail, final String groupTmail, List<TmailDetail> invitees) {
        // An empty selection returns before any loading dialog is shown.
        if (invitees == null || invitees.isEmpty()) {
            return;
        }
        if (mView != null) {
            mView.showGetMemberLoadingDialog("");
        }
        // The invite is added to mSubscription so onDestroyPresenter can cancel it. The work runs
        // on the IO scheduler and its results come back on the main thread.
        mSubscription.add(mModel.addChatGroupMembers(invitees, myTmail, groupTmail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.cancelGetMemberLoadingDialog();
                            mView.showToast("邀请失败");
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        if (mView != null) {
                            mView.cancelGetMemberLoadingDialog();
                            mView.showToast("已发出邀请");
                            mView.refreshAdapter();
                        }
                    }
                }));
    }

    @Override
    public void onActivityResult(String myTmail, String groupTmail, int requestCode, int resultCode, Intent data) {
        // The request code is ignored; any successful result refreshes the grid.
        if (resultCode == Activity.RESULT_OK && mView != null) {
            mView.refreshAdapter();
        }
    }

    /**
     * 在成员中搜：昵称、昵称拼音（全拼或首字母）、地址，不分大小写
     */
    @Override
    public void obtainSearchResult(List<TmailDetail> tmails, String memberSearch) {
        if (mView == null) {
            return;
        }
        List<TmailDetail> result = new ArrayList<>();
        // The key is trimmed and lowercased. A blank or null key skips matching, and the view
        // still receives an empty result.
        String key = memberSearch == null ? "" : memberSearch.trim().toLowerCase();
        if (!key.isEmpty()) {
            // A null list means search the last built members.
            for (TmailDetail member : tmails == null ? mMembers : tmails) {
                if (member != null && !ADD_TMAIL.equals(member.getTmail()) && !REMOVE_TMAIL.equals(member.getTmail())
                        && matches(member, key)) {
                    result.add(member);
                }
            }
        }
        mView.showSearchResult(memberSearch, result);
    }

    /**
     * Matches on the lowercased nickname, the spelling with spaces removed, its initials, or the
     * lowercased address. For spelling "zhang san", the joined form is "zhangsan" and the initials
     * are "zs", so the key "zs" matches. The spelling itself is not lowercased here.
     */
    static boolean matches(TmailDetail member, String key) {
        String nick = member.getNickname() == null ? "" : member.getNickname().toLowerCase();
        String spell = member.getNicknamespell() == null ? "" : member.getNicknamespell();
        StringBuilder initials = new StringBuilder();
        for (String syllable : spell.split(" ")) {
            if (!syllable.isEmpty()) {
                initials.append(syllable.charAt(0));
            }
        }
        String tmail = member.getTmail() == null ? "" : member.getTmail().toLowerCase();
        return nick.contains(key) || spell.replace(" ", "").contains(key) || initials.toString().contains(key)
                || tmail.contains(key);
    }

    /**
     * 群主把这些人移出群
     */
    @Override
    public void deleteChatGroupMember(String myTmail, String groupTmail, List<TmailDetail> members) {
        // An empty selection sends nothing to the server.
        if (members == null || members.isEmpty()) {
            return;
        }
        List<TNPGroupChatMember> removed = new ArrayList<>();
        for (TmailDetail detail : members) {
            TNPGroupChatMember member = TNPGroupChatMember.fromTmailDetail(detail);
            member.setGroupTmail(groupTmail);
            removed.add(member);
        }
        // Called directly on the calling thread, with no Rx scheduling, unlike inviting.
        CdtpError error = GroupChatManager.getInstance().removeGroupMembers(myTmail, groupTmail, removed);
        if (mView != null) {
            // Success needs a non-null error object with the no-error code; a null return is shown
            // as a failure.
            if (error != null && error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                mView.showToast("已移除");
                mView.refreshAdapter();
            } else {
                mView.showToast("移除失败");
            }
        }
    }

    @Override
    public void onDestroyPresenter() {
        // Clearing cancels in-flight invites. Nulling the view and activity makes the guarded
        // methods return early from now on.
        mSubscription.clear();
        mView = null;
        mActivity = null;
    }
}
