/*
 * Maps router calls onto the chat SDK and screens. Open methods put plain string keys into a
 * Bundle and hand it to MessageModel to show a fragment. Query and update methods forward to
 * TmailModel, ContactManager, ChatDBManager or GroupChatManager and settle the caller's VPromise.
 * The local account list comes from a new TmailInitManager on each call and drives branches such
 * as "is the talker one of my own accounts". Synchronous SDK calls return a CdtpError, which isOk
 * and resolveError turn into resolve or reject; asynchronous ones report through PromiseListener.
 * openNewTmail shares state with TemailProvider through its static share and startup fields.
 */
package com.calsatec.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.email.t.message.R;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.firstcontact.FirstContactFragment;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.topic.ShareBean;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.dialog.ChatDialogListener;
import com.calsatec.chat.view.ChatGroutListFragment;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.common.base.callback.ModelListener;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.utils.MsgSendModel;
import com.calsatec.module.utils.NotificationUtils;
import com.calsatec.module.utils.icloud.UploadPromiseCallback;
import com.calsatec.module.view.TmailMessageNoticeSettingFragment;
import com.calsatec.notification.fragment.TmailQRListFragment;
import com.calsatec.notification.utils.OpenFileUtils;
import com.calsatec.register.AddNewTemailFragment;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ChatManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.util.BeanTransformUtil;
import com.solbeto.router.Resolve;
import com.solbeto.router.VPromise;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.TAppManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 路由 tmail://message/... 的提供者（由 Mirror_tmail_message 按方法名调用）：打开聊天相关的界面，
 * 查询、修改账号、联系人、名片、群聊和会话，登录、退出账号。多数工作交给 MessageModel、TmailModel、
 * TmailInitManager、ContactManager、ChatDBManager 与 GroupChatManager。
 */
public class MessageProvider {

    /**
     * Log tag used for every IMLog line written by this class.
     */
    private static final String TAG = MessageProvider.class.getSimpleName();

    /** 账号的固定占位密码（与 TemailProvider 相同） */
    private static final String PLACEHOLDER_PWD = "123";

    public MessageProvider() {
    }

    // ---- 打开界面 ----

    /**
     * 打开与 talkerTmail 的聊天（sessionType 为会话类型），msgId 为要定位的消息，backType 决定返回方式。
     */
    public void openChat(Activity activity, int sessionType, String myTmail, String talkerTmail, String msgId, int backType) {
        // MessageModel takes an empty title and its own argument order: sessionType before
        // backType, with msgId last.
        MessageModel.getInstance().openChatFragment(activity, "", myTmail, talkerTmail, sessionType, backType, msgId);
    }

    /**
     * 写新邮件（可带分享的 url/format）。应用尚未走完启动（toon://chat/loginOrRegister）时只记下分享，
     * 由启动流程登录后打开。
     */
    public void openNewTmail(Activity activity, String talkerTmail, String myTmail, String url, String format) {
        // A share counts only when both url and format are non-empty; with just one of them, a
        // plain new mail opens and the share is dropped.
        boolean hasShare = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(format);
        // Before startup sets mMsgSealInit, the share is parked in TemailProvider's static fields
        // and nothing opens. A second call made before startup overwrites the first share.
        if (hasShare && !TemailProvider.mMsgSealInit) {
            TemailProvider.url = url;
            TemailProvider.format = format;
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(NewTopicHelper.TopicBundleKeys.MY_TMAIL, myTmail);
        bundle.putString(NewTopicHelper.TopicBundleKeys.RECEIVE_TMAIL, talkerTmail);
        bundle.putString(NewTopicHelper.TopicBundleKeys.TITLE, activity.getString(R.string.tip_new_tmail_title));
        // The share list always holds exactly one ShareBean.
        if (hasShare) {
            ArrayList<ShareBean> data = new ArrayList<>();
            data.add(new ShareBean(url, format));
            bundle.putParcelableArrayList(NewTopicHelper.TopicBundleKeys.SHARE_DATA, data);
        }
        NewTopicHelper.newTopic(activity, bundle, NewTopicHelper.PublishType.NEW_TEMAIL);
    }

    /**
     * 打开与 talkerTmail 初次联系的界面。
     */
    public void openNewContact(Activity activity, String talkerTmail, String myTmail) {
        Bundle bundle = new Bundle();
        // The same fragment is reused for joining a group by openJoinChatGroupFromQrCode, which
        // fills it with groupTmail and inviterTmail keys instead.
        bundle.putString("myTmail", myTmail);
        bundle.putString("talkerTmail", talkerTmail);
        MessageModel.getInstance().openSingleFragment(activity, "", bundle, FirstContactFragment.class);
    }

    /**
     * 按往来记录打开：对方是我自己的账号时打开我的名片；单聊中对方是联系人（有往来）或为群聊等其他会话时
     * 打开聊天；否则打开初次联系。
     */
    public void accordingRecordOpenChat(Activity activity, String talkerTmail, String mTmail, int sessionType, String msgId, int backType) {
        // A null or empty talker returns without opening anything.
        if (TextUtils.isEmpty(talkerTmail)) {
            return;
        }
        // My own account wins over every other check, even when sessionType is non-zero.
        if (new TmailInitManager().getTemails().contains(talkerTmail)) {
            MessageModel.getInstance().openMyTmailFragment(activity, talkerTmail);
        } else if (sessionType != 0 || isContact(mTmail, talkerTmail)) {
            openChat(activity, sessionType, mTmail, talkerTmail, msgId, backType);
        } else {
            openNewContact(activity, talkerTmail, mTmail);
        }
    }

    public void openRegisterActivity(Context context, String keyPath, boolean isFinish, VPromise promise) {
        // The promise is passed on unsettled; this method never resolves or rejects it itself.
        MessageModel.getInstance().OpenRegisterActivity(context, keyPath, isFinish, promise);
    }

    /**
     * 打开 myTmail 所在的群聊列表。
     */
    public void openGroupChatList(Activity activity, String myTmail) {
        Bundle bundle = new Bundle();
        bundle.putString("mTmail", myTmail);
        // The list is always opened with selectType 0, whereas checkChatGroup takes the select
        // type from its caller.
        bundle.putInt("selectType", 0);
        MessageModel.getInstance().openSingleFragment(activity, "", bundle, ChatGroutListFragment.class);
    }

    /**
     * 打开选择联系人界面；确认时以所选联系人（TmailDetail 列表的 JSON）解决，返回时拒绝。
     */
    public void openChooseContact(Activity activity, String myTmail, String title, int operateType, int selectType,
                                  String operateUrl, Object extraData, final VPromise promise) {
        MessageModel.getInstance().openChooseContact(activity, myTmail, title, operateType, selectType, operateUrl, extraData,
                new SelectContactHelper.SelectContactActionListener() {
                    @Override
                    public void onRightConfirmButtonAction(String json, Activity pickActivity) {
                        // The promise gets the picker's raw JSON unparsed, before the picker is
                        // closed; a null pickActivity leaves the picker open.
                        promise.resolve(json);
                        if (pickActivity != null) {
                            pickActivity.onBackPressed();
                        }
                    }

                    @Override
                    public void onLeftBackButtonAction() {
                        // Leaving the picker rejects, so callers see a cancellation as a failure.
                        promise.reject(new Exception("choose contact cancelled"));
                    }
                });
    }

    /**
     * 打开扫码加群：params 为群地址，或含 groupTmail（可有 inviterTmail）的 JSON。
     * 我的某个账号已在群里时打开群聊，否则打开加群界面。
     */
    public void openJoinChatGroupFromQrCode(Activity activity, String params) {
        // When params is not JSON, it is used directly as the group address.
        String groupTmail = params;
        String inviterTmail = null;
        // Only strings whose trimmed form starts with '{' are parsed. For example,
        // {"groupTmail":"g.x@y"} gives group g.x@y and a null inviter.
        if (params != null && params.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(params);
                // A missing key yields null here, which the emptiness check below then stops.
                groupTmail = json.optString("groupTmail", null);
                inviterTmail = json.optString("inviterTmail", null);
            } catch (JSONException e) {
                // Malformed JSON is logged and nothing opens.
                IMLog.log_e(TAG, e, "join group params is not json");
                return;
            }
        }
        if (TextUtils.isEmpty(groupTmail)) {
            return;
        }
        // Accounts are checked in getTemails order. The first one that has already joined opens
        // the group chat with session type 1 and back type 0.
        for (String my : new TmailInitManager().getTemails()) {
            if (GroupChatManager.getInstance().isMyJoinedGroup(my, groupTmail)) {
                MessageModel.getInstance().openChatFragment(activity, "", my, groupTmail, 1, 0, null);
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("groupTmail", groupTmail);
        bundle.putString("inviterTmail", inviterTmail);
        MessageModel.getInstance().openSingleFragment(activity, "", bundle, FirstContactFragment.class);
    }

    /**
     * 预览云端文件：以文件消息的形式交给文件预览界面。
     */
    public void openChatFilePreview(Activity activity, String title, String url, long size, String mimeType, String argId) {
        // The file is wrapped as a one-off file message: the title goes into desc, mimeType into
        // format, and argId becomes the message id.
        CommonBody.FileBody body = new CommonBody.FileBody();
        body.setUrl(url);
        body.setDesc(title);
        body.setSize(size);
        body.setFormat(mimeType);
        CTNMessage message = new CTNMessage();
        message.setMsgId(argId);
        message.setMsgBody(body);
        OpenFileUtils.openFilePreview(activity, message);
    }

    /**
     * 把一段内容（contentType 的消息体 JSON）发给选出的联系人：先选联系人，确认发送后逐个发出；
     * 只发给一人且 isOpenChat 时随后打开与他的聊天。
     */
    public void openChooseSendList(final Activity activity, final String myTmail, final int contentType, final String content,
                                   String title, final boolean isOpenChat, int requestCode) {
        // parseBody turns the JSON into a typed body. An unparseable body or an empty sender stops
        // here, before the picker opens.
        final MessageBody body = BeanTransformUtil.parseBody(contentType, content);
        if (body == null || TextUtils.isEmpty(myTmail)) {
            IMLog.log_i(TAG, "choose send list: nothing to send");
            return;
        }
        // The picker opens with operateType 0, selectType 2, and no operate url or extra data.
        MessageModel.getInstance().openChooseContact(activity, myTmail, title, 0, 2, null, null,
                new SelectContactHelper.SelectContactActionListener() {
                    @Override
                    public void onRightConfirmButtonAction(String json, final Activity pickActivity) {
                        // An empty or unparseable selection sends nothing and leaves the picker
                        // open.
                        final List<TmailDetail> contacts = JsonConversionUtil.fromJsonList(json, TmailDetail.class);
                        if (contacts == null || contacts.isEmpty()) {
                            return;
                        }
                        // This message only feeds the dialog summary; the actual sending below
                        // uses body.
                        CTNMessage message = new CTNMessage();
                        message.setMsgBody(body);
                        chooseContactSendMessageDialog(pickActivity, myTmail, message, contacts, new ChatDialogListener() {
                            @Override
                            public void onConfirmListener() {
                                // Steps run in this order: the messages are sent, the picker is
                                // closed, and only then is the chat opened on the original
                                // activity.
                                sendTo(myTmail, contacts, body);
                                pickActivity.onBackPressed();
                                // The chat opens only for exactly one recipient, as a single chat
                                // (session type 0) with no message to locate.
                                if (isOpenChat && contacts.size() == 1) {
                                    openChat(activity, 0, myTmail, contacts.get(0).getTmail(), null, 0);
                                }
                            }

                            @Override
                            public void onCancelListener() {
                            }
                        }, null);
                    }

                    @Override
                    public void onLeftBackButtonAction() {
                    }
                });
    }

    /**
     * 把分享的文字发给联系人（以第一个账号发出），发给一人时随后打开聊天。
     */
    public void openChatShareChooseActivity(Activity activity, String shareContent) {
        // The first account in getTemails order is used as the sender.
        List<String> temails = new TmailInitManager().getTemails();
        if (temails.isEmpty() || TextUtils.isEmpty(shareContent)) {
            return;
        }
        CommonBody.TextBody text = new CommonBody.TextBody();
        text.setText(shareContent);
        // The text is wrapped in a TextBody, its content type is looked up from the class, and it
        // is serialized back to JSON, so it goes through the same parse path as other content.
        // Chat opening is on and the title is empty.
        openChooseSendList(activity, temails.get(0), BeanTransformUtil.getContentType(CommonBody.TextBody.class),
                BeanTransformUtil.toJson(text), "", true, 0);
    }

    public void openNewMsgNotice(Activity activity) {
        MessageModel.getInstance().openSingleFragment(activity, "", null, TmailMessageNoticeSettingFragment.class);
    }

    public void openChatContact(Activity activity, String myTmail) {
        Bundle bundle = new Bundle();
        // This fragment is keyed "my_tmail", unlike the "mTmail" and "myTmail" keys used by the
        // other screens here.
        bundle.putString("my_tmail", myTmail);
        MessageModel.getInstance().openContactFragment(activity, "", bundle);
    }

    /**
     * 看名片：我自己的账号打开我的名片，其他人打开其名片详情。
     */
    public void openCardFrame(Activity activity, String myTmail, String beVisitedTmail) {
        // Uses the same own-account check as accordingRecordOpenChat; myTmail is not used in that
        // branch.
        if (new TmailInitManager().getTemails().contains(beVisitedTmail)) {
            MessageModel.getInstance().openMyTmailFragment(activity, beVisitedTmail);
        } else {
            MessageModel.getInstance().openTmailDetailActivity(activity, myTmail, beVisitedTmail, "");
        }
    }

    /**
     * 我的账号二维码列表（type 见 TmailQRListFragment 的 qr_type）。
     */
    public void openQRListFrame(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("qr_type", type);
        MessageModel.getInstance().openSingleFragment(context, "", bundle, TmailQRListFragment.class);
    }

    /**
     * 二维码：只有一个账号时直接显示它的二维码，否则先列出账号。
     */
    public void openQrCodeList(Context context, int type) {
        List<String> temails = new TmailInitManager().getTemails();
        // The single-account shortcut needs an Activity; with a non-Activity context, the list
        // opens even when there is only one account.
        if (temails.size() == 1 && context instanceof Activity) {
            MessageModel.getInstance().openQRTmail((Activity) context, temails.get(0), type);
        } else {
            openQRListFrame(context, type);
        }
    }

    /**
     * 选群：打开 myTmail 的群列表，选中的群（TNPGroupChat 列表）经 promise 返回；
     * extraData 为要转发的消息时（selectType 1）点群即弹出发送确认。
     */
    public void checkChatGroup(Context context, String myTmail, Object extraData, int selectType, VPromise promise) {
        Bundle bundle = new Bundle();
        bundle.putString("mTmail", myTmail);
        bundle.putInt("selectType", selectType);
        // Only a CTNMessage extraData reaches the bundle; extra data of any other type is dropped.
        if (extraData instanceof CTNMessage) {
            bundle.putSerializable("CTNMessage", (CTNMessage) extraData);
        }
        if (promise != null) {
            // Only the promise's tag goes into the bundle, and this method never settles the
            // promise itself.
            bundle.putString("promiseTag", promise.getTag());
        }
        MessageModel.getInstance().openSingleFragment(context, "", bundle, ChatGroutListFragment.class);
    }

    /**
     * 发送确认框：列出所选联系人与消息摘要，确认时回调 onConfirmListener（由调用方发送），取消时
     * onCancelListener。receiverFeedIds 可给两个按钮的文字（取消、发送）。
     */
    public void chooseContactSendMessageDialog(Activity activity, String myTmail, CTNMessage extraData,
                                               List<TmailDetail> selectContact, ChatDialogListener listener, String[] receiverFeedIds) {
        // A null message gives an empty summary; myTmail is not used.
        String summary = extraData == null ? "" : ChatDBManager.getAbstractText(extraData);
        showSendDialog(activity, selectContact, summary, listener, receiverFeedIds);
    }

    public void chooseContactSendMessageDialogFromQRShare(Activity activity, String myTmail, String extraData,
                                                          List<TmailDetail> selectContact, ChatDialogListener listener, String[] receiverFeedIds) {
        // The extraData string is shown as the summary as it stands.
        showSendDialog(activity, selectContact, extraData, listener, receiverFeedIds);
    }

    // ---- 账号 ----

    /**
     * 应用账号退出：退出并忘记全部账号。
     */
    public void appAccountLogout(VPromise promise) {
        // Logs out even when promise is null; otherwise the promise is resolved with
        // logoutTemail's boolean result rather than rejected on failure.
        boolean ok = new TmailInitManager().logoutTemail();
        if (promise != null) {
            promise.resolve(ok);
        }
    }

    /**
     * 三方账号退出：断开全部账号的消息连接，账号仍保存（thirdAccountLogin 再连上）。
     */
    public void thirdAccountLogout() {
        for (String temail : new TmailInitManager().getTemails()) {
            // loginOut is called with false for each account, and the accounts remain in
            // getTemails for a later thirdAccountLogin.
            ChatManager.getInstance().loginOut(temail, false);
        }
    }

    /**
     * 三方账号登录：保存的全部账号重新登录。
     */
    public void thirdAccountLogin() {
        // Every saved account is mapped to the same password, and all of them are handed to
        // prepareTmail in one call. The HashMap does not keep the getTemails order.
        Map<String, String> temails = new HashMap<>();
        for (String temail : new TmailInitManager().getTemails()) {
            temails.put(temail, PLACEHOLDER_PWD);
        }
        new TmailInitManager().prepareTmail(TAppManager.getContext(), temails);
    }

    /**
     * 登录一个账号并保存。
     */
    public void LoginTmail(Context context, String tmail) {
        if (TextUtils.isEmpty(tmail)) {
            return;
        }
        TmailInitManager manager = new TmailInitManager();
        // A null context falls back to the app context. loginSuccess is called right after
        // prepareTmail, without waiting for any result from it.
        manager.prepareTmail(context == null ? TAppManager.getContext() : context, tmail, PLACEHOLDER_PWD);
        manager.loginSuccess(tmail);
    }

    /**
     * 已有账号时解决 true；没有时打开新建账号界面并解决 false。
     */
    public void checkUserLoginStatus(Activity activity, VPromise promise) {
        boolean hasAccount = !new TmailInitManager().getTemails().isEmpty();
        if (!hasAccount) {
            // The new-account screen is pushed, and the promise is then resolved with false
            // straight away, not after an account is added.
            MessageModel.getInstance().openSingleFragment(activity, null, null, null, AddNewTemailFragment.class, SingleFragmentActivity.FLAG_PUSH, false);
        }
        promise.resolve(hasAccount);
    }

    /**
     * 我的账号列表（地址）。本端账号都是同一类型，tmailType 不作筛选。
     */
    public void getMyTmailList(int tmailType, VPromise promise) {
        // tmailType is ignored, and every local account is returned.
        promise.resolve(new TmailInitManager().getTemails());
    }

    // ---- 账号、联系人信息 ----

    public void getTmailDetailByTmail(String myTmail, String tmail, final VPromise promise) {
        // myTmail is not used; the lookup passes false as its flag and settles through
        // PromiseListener.
        TmailModel.getInstance().queryTmailDetail(tmail, false, new PromiseListener<TmailDetail>(promise));
    }

    public void getTmailDetailByTmailList(List<String> tmailList, final VPromise promise) {
        TmailModel.getInstance().queryTmailDetailList(tmailList, new PromiseListener<List<TmailDetail>>(promise));
    }

    public void getTmailContactInfo(String activeTmail, String passiveTmail, VPromise promise) {
        TmailModel.getInstance().getTmailContactInfo(activeTmail, passiveTmail, new PromiseListener<String>(promise));
    }

    public void updateTmailContactInfo(String activeTmail, String passiveTmail, String remark, String phones, String emails,
                                       int star, VPromise promise) {
        TmailModel.getInstance().updateTmailContactInfo(activeTmail, passiveTmail, remark, phones, emails, star,
                new PromiseListener<String>(promise));
    }

    /**
     * myTmail 的联系人（CdtpContact 列表）。
     */
    public void getTmailAddressList(String myTmail, VPromise promise) {
        List<CdtpContact> contacts = ContactManager.getInstance().getContactList(myTmail);
        // A null list becomes an empty list, so the caller always gets a list.
        promise.resolve(contacts == null ? new ArrayList<CdtpContact>() : contacts);
    }

    public void updateContact(CdtpContact cdtpContact, VPromise promise) {
        resolveError(ContactManager.getInstance().updateContact(cdtpContact), promise);
    }

    /**
     * 拉黑对方（会话 sessionId 中）。
     */
    public void addBlackList(String activeTmail, String passiveTmail, String sessionId) {
        try {
            // toBlocking().first() blocks the calling thread until the first value arrives. A
            // RuntimeException is logged and swallowed, so the caller learns nothing of the
            // outcome.
            TmailModel.getInstance().setBlackStatus(activeTmail, passiveTmail, sessionId, true).toBlocking().first();
        } catch (RuntimeException e) {
            IMLog.log_e(TAG, e, "add black list failed");
        }
    }

    /**
     * 设置与对方的免打扰（interrupt 为 1 时打开）。
     */
    public void updateConversationInterrupt(String talkerTmail, String myTmail, int interrupt) {
        try {
            // Only 1 turns do-not-disturb on; any other value, such as 2, turns it off.
            TmailModel.getInstance().setDisturbStatus(myTmail, talkerTmail, interrupt == 1).toBlocking().first();
        } catch (RuntimeException e) {
            IMLog.log_e(TAG, e, "update conversation interrupt failed");
        }
    }

    // ---- 名片 ----

    /**
     * 新建我的名片，解决新名片的 id。
     */
    public void createMyCard(CdtpCard cardInfo, VPromise promise) {
        // Whatever createMyCard returns is resolved as the id; nothing here rejects.
        promise.resolve(ContactManager.getInstance().createMyCard(cardInfo));
    }

    public void updateMyCard(CdtpCard cardInfo, VPromise promise) {
        resolveError(ContactManager.getInstance().updateMyCard(cardInfo), promise);
    }

    public void buildCdtpVCardToVcf(CdtpVCardInfo vcardInfo, VPromise promise) {
        // The result is resolved without any check, and so is the one in parseVcfToVCardInfo.
        promise.resolve(ContactManager.getInstance().buildVcard(vcardInfo));
    }

    public void parseVcfToVCardInfo(String vcf, VPromise promise) {
        promise.resolve(ContactManager.getInstance().parseVcard(vcf));
    }

    // ---- 群聊 ----

    /**
     * 建群：群地址为 g.<随机串>@<我的域>，我是创建者（名片用我的默认名片），再邀请 tmails。
     * 解决群地址；注册或邀请失败时拒绝。
     */
    public void createChatGroup(String myTmail, List<String> tmails, String chatGroupName, VPromise promise) {
        // A null address or one without '@' is rejected before anything is built.
        int at = myTmail == null ? -1 : myTmail.indexOf('@');
        if (at < 0) {
            promise.reject(new IllegalArgumentException("bad tmail " + myTmail));
            return;
        }
        String groupTmail = "g." + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + myTmail.substring(at);
        final TNPGroupChat group = new TNPGroupChat();
        group.setGroupTmail(groupTmail);
        group.setGroupName(chatGroupName);
        group.setCreatorTmail(myTmail);
        // The creator card is set only when a default card exists for myTmail.
        CdtpCard card = ContactManager.getInstance().getDefaultCard(myTmail);
        if (card != null) {
            group.setCreatorCard(card.getContent());
        }
        // 群名片，与建群页相同
        Map<String, Object> vcard = new HashMap<>();
        vcard.put("N", chatGroupName);
        vcard.put("PHOTO", "");
        vcard.put("EMAIL#WORK", groupTmail);
        vcard.put("NOTE", "");
        // The group card reaches the group only through this callback, which sets it on the same
        // group object that registerGroup receives.
        MessageModel.getInstance().builderDataToVCardStr(TAppManager.getContext(), vcard, new Resolve<String>() {
            @Override
            public void call(String groupCard) {
                group.setGroupCard(groupCard);
            }
        });
        // The group must register before any invite. A failure, or a null answer, rejects with the
        // error code and description.
        CdtpError error = GroupChatManager.getInstance().registerGroup(group);
        if (!isOk(error)) {
            promise.reject(new Exception("create group failed: " + describe(error)));
            return;
        }
        // A null or empty invite list skips inviting and resolves with the group address.
        if (tmails != null && !tmails.isEmpty()) {
            ArrayList<TNPGroupChatMember> members = new ArrayList<>();
            for (String tmail : tmails) {
                TNPGroupChatMember member = new TNPGroupChatMember();
                member.setGroupTmail(groupTmail);
                member.setMemberTmail(tmail);
                members.add(member);
            }
            // All members are invited in one call. If that fails, the promise is rejected even
            // though the group is already registered.
            error = GroupChatManager.getInstance().inviteUsersToGroup(myTmail, groupTmail, members);
            if (!isOk(error)) {
                promise.reject(new Exception("invite to group failed: " + describe(error)));
                return;
            }
        }
        promise.resolve(groupTmail);
    }

    /**
     * 群的信息（以我在群中的账号看到的；不在群里时为公开信息）。
     */
    public void getChatGroupDesByChatId(String groupTmail, VPromise promise) {
        // Looks the group up through findGroup, whose local-then-server order decides which
        // account's view is returned.
        TNPGroupChat group = findGroup(groupTmail);
        if (group == null) {
            promise.reject(new Exception("no group " + groupTmail));
        } else {
            promise.resolve(group);
        }
    }

    /**
     * 群成员（TNPGroupChatMember 列表）。
     */
    public void getGroupChatMemberList(String groupTmail, VPromise promise) {
        TNPGroupChat group = findGroup(groupTmail);
        if (group == null) {
            promise.reject(new Exception("no group " + groupTmail));
        } else {
            // A null member list is resolved as an empty list.
            promise.resolve(group.getMembers() == null ? new ArrayList<TNPGroupChatMember>() : group.getMembers());
        }
    }

    public int getGroupChatCount(String myTmail) {
        // A null group list counts as 0.
        List<TNPGroupChat> groups = ContactManager.getInstance().getMyGroupList(myTmail);
        return groups == null ? 0 : groups.size();
    }

    /**
     * 数据接口 4（群聊的自定义扩展数据）的内容：myTmail 所在的群聊（TNPGroupChat 列表）。
     */
    public void getGroupExtraCustomData(Context context, String myTmail, VPromise promise) {
        // context is not used; a null list is resolved as an empty one.
        List<TNPGroupChat> groups = ContactManager.getInstance().getMyGroupList(myTmail);
        promise.resolve(groups == null ? new ArrayList<TNPGroupChat>() : groups);
    }

    /**
     * 登记业务类型 businessType 的数据接口（打开 url 即得数据）；本机没有读取数据接口的一方。
     */
    public void registerDataInterface(String businessType, String url) {
    }

    // ---- 会话、通知 ----

    /**
     * 这些账号的会话未读数之和。
     */
    public int getSessionUnReadCount(String[] myTmails) {
        int count = 0;
        // A null array gives 0, and empty entries are skipped. Negative counts are clamped to 0,
        // so unread counts of 3, -1 and 2 sum to 5.
        if (myTmails == null) {
            return 0;
        }
        for (String myTmail : myTmails) {
            List<CTNSession> sessions = TextUtils.isEmpty(myTmail) ? null : ChatDBManager.getSessionList(myTmail, true);
            if (sessions != null) {
                for (CTNSession session : sessions) {
                    count += Math.max(0, session.getUnreadCount());
                }
            }
        }
        return count;
    }

    /**
     * 清除全部账号所有会话的未读数。
     */
    public void clearAllUnRead() {
        for (String myTmail : new TmailInitManager().getTemails()) {
            List<CTNSession> sessions = ChatDBManager.getSessionList(myTmail, true);
            if (sessions != null) {
                for (CTNSession session : sessions) {
                    // Only sessions with a positive count are cleared, each by its session id.
                    if (session.getUnreadCount() > 0) {
                        ChatDBManager.clearUnreadCountBySessionId(session.getSessionId());
                    }
                }
            }
        }
    }

    /**
     * 新增或更新一个自定义会话（CTNSession 的 JSON，没有类型时为自定义会话 51）。
     */
    public void addOrUpdateCustomSession(String customSession) {
        CTNSession session = JsonConversionUtil.fromJson(customSession, CTNSession.class);
        // Invalid JSON, or a session without an id, is logged and dropped without writing
        // anything.
        if (session == null || TextUtils.isEmpty(session.getSessionId())) {
            IMLog.log_i(TAG, "custom session without id: " + customSession);
            return;
        }
        // Type 0, which is also what an absent type yields, is replaced with 51 before the session
        // is stored.
        if (session.getType() == 0) {
            session.setType(51);
        }
        ChatDBManager.addSession(session);
    }

    public void cancelNotification() {
        NotificationUtils.getInstance().cancelAll();
    }

    public boolean isNotificationEnabled() {
        return NotificationUtils.getInstance().isNotificationEnabled();
    }

    /**
     * 删除本地缓存的文件（图片、视频、下载的附件等），解决删除的文件数。
     */
    public void clearImLocalCache(VPromise promise) {
        // Only files are counted. Subdirectories are removed but not counted, and the cache
        // directory itself is kept.
        int deleted = deleteChildren(new File(CommonConfig.Tmail_File_Path.DIR_APP_CACHE));
        promise.resolve(deleted);
    }

    /**
     * 要上传的日志所在目录（先把暂存的日志写入文件）。
     */
    public String getIMLogPath() {
        // The folder name matches LOG_DIR in TMailLogProvider. The directory is returned rather
        // than a single file.
        IMLog.appenderFlush();
        return new File(TAppManager.getContext().getFilesDir(), "imlog").getAbsolutePath();
    }

    // ---- 其他 ----

    /**
     * 上传文件到云端，解决其地址。
     */
    public void uploadFile(String temail, String filePath, final VPromise promise) {
        // A missing path, or one that is not a regular file (such as a directory), is rejected
        // before any upload starts.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            promise.reject(new IllegalArgumentException("no file " + filePath));
            return;
        }
        // UploadPromiseCallback settles the promise when the upload finishes.
        ICloudManager.getInstance().upload(temail, filePath, false, new UploadPromiseCallback(promise));
    }

    public void showAvatar(String avatarUrl, int avatarType, String temail, ImageView view) {
        MessageModel.getInstance().showAvatar(avatarUrl, avatarType, temail, view);
    }

    public boolean isOrgDomain(String temail) {
        return ChatUtils.getInstance().isOrgDomain(temail);
    }

    // ---- 内部 ----

    private static boolean isContact(String myTmail, String talkerTmail) {
        // The talker is passed first and my account second. A stored contact counts only when its
        // address is non-empty.
        CdtpContact contact = ContactManager.getInstance().getContact(talkerTmail, myTmail);
        return contact != null && !TextUtils.isEmpty(contact.getTemail());
    }

    private static TNPGroupChat findGroup(String groupTmail) {
        if (TextUtils.isEmpty(groupTmail)) {
            return null;
        }
        // Local data is tried for each account in order, and the first hit is returned. Otherwise
        // the server is asked as the first account, or with a null account when there are none.
        List<String> temails = new TmailInitManager().getTemails();
        for (String my : temails) {
            TNPGroupChat group = GroupChatManager.getInstance().getGroupInfoFromLocal(my, groupTmail);
            if (group != null) {
                return group;
            }
        }
        return GroupChatManager.getInstance().getGroupInfoFromServer(temails.isEmpty() ? null : temails.get(0), groupTmail);
    }

    private static boolean isOk(CdtpError error) {
        // A null error counts as failure, not success.
        return error != null && error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR;
    }

    private static String describe(CdtpError error) {
        // Builds the rejection text: "no answer" for null, otherwise the error code and
        // description separated by a space.
        return error == null ? "no answer" : error.getErrorCode() + " " + error.getDescription();
    }

    /**
     * 成功时解决错误码 0，失败时拒绝。
     */
    private static void resolveError(CdtpError error, VPromise promise) {
        if (isOk(error)) {
            // Success is resolved with the no-error code constant itself.
            promise.resolve(CdtpError.ErrorCode.ERROR_NO_ERROR);
        } else {
            promise.reject(new Exception(describe(error)));
        }
    }

    private static void sendTo(String myTmail, List<TmailDetail> contacts, MessageBody body) {
        for (TmailDetail contact : contacts) {
            // Null or address-less entries are skipped. Each remaining contact gets its own
            // message, and one contact's failure does not stop the loop.
            if (contact == null || TextUtils.isEmpty(contact.getTmail())) {
                continue;
            }
            TNMessage message = new TNMessage.Builder(0, myTmail, contact.getTmail(), null).content(body).build();
            MsgSendModel.getInstance().sendMessage(message);
        }
    }

    private static void showSendDialog(Activity activity, List<TmailDetail> contacts, String summary,
                                       final ChatDialogListener listener, String[] buttons) {
        // Names are joined with "、", and a contact without a nickname shows its address. For
        // example, nickname A plus an unnamed b@x gives A、b@x.
        StringBuilder names = new StringBuilder();
        if (contacts != null) {
            for (TmailDetail contact : contacts) {
                if (contact == null) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(TextUtils.isEmpty(contact.getNickname()) ? contact.getTmail() : contact.getNickname());
            }
        }
        // buttons[0] is the cancel text and buttons[1] the send text. A missing or empty entry
        // falls back to the defaults.
        String cancel = buttons != null && buttons.length > 0 && !TextUtils.isEmpty(buttons[0]) ? buttons[0] : "取消";
        String send = buttons != null && buttons.length > 1 && !TextUtils.isEmpty(buttons[1]) ? buttons[1] : "发送";
        MessageModel.getInstance().showDialogWithTitle(activity, "发送给: " + names, summary == null ? "" : summary, cancel, send,
                new Resolve<Integer>() {
                    @Override
                    public void call(Integer which) {
                        if (listener == null) {
                            return;
                        }
                        // 1 means send and 2 means cancel; null or any other value calls neither.
                        if (which != null && which == 1) {
                            listener.onConfirmListener();
                        } else if (which != null && which == 2) {
                            listener.onCancelListener();
                        }
                    }
                });
    }

    private static int deleteChildren(File dir) {
        int count = 0;
        // A null listing, for a path that is not a readable directory, counts as 0.
        File[] children = dir.listFiles();
        if (children == null) {
            return 0;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Recursing first empties the subdirectory so it can be deleted. Directories and
                // failed deletes are not counted.
                count += deleteChildren(child);
                child.delete();
            } else if (child.delete()) {
                count++;
            }
        }
        return count;
    }

    /**
     * ModelListener 的结果转给路由的 promise。
     */
    private static final class PromiseListener<T> implements ModelListener<T> {
        /**
         * The router promise that both callbacks settle; each callback settles it once.
         */
        private final VPromise promise;

        PromiseListener(VPromise promise) {
            this.promise = promise;
        }

        @Override
        public void onSuccess(T data) {
            promise.resolve(data);
        }

        @Override
        public void onFail(int code, String msg) {
            // The failure code and message are joined with a space into the rejection message.
            promise.reject(new Exception(code + " " + msg));
        }
    }
}
