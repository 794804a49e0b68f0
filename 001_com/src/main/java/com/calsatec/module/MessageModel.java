/*
 * Acts as a single shared entry point through which chat screens open other modules, pages and
 * dialogs, and through which they load avatars. Most methods put their arguments into a
 * string-keyed map and pass it to AndroidRouter.open with the "toon" scheme, a host constant and a
 * path. They then run it with call or getValue, often with a Reject that only logs. Fragment
 * screens go through the openSingleFragment overloads into SingleFragmentActivity.addFragment. The
 * avatar methods pick a default drawable and shape from an integer type and check the shared
 * org-domain cache; the masked showImage fills lruAvatar, which showAvatar2 reads. Dialog helpers
 * report the user's choice through a Resolve<Integer>.
 */
package com.calsatec.module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.email.t.message.R;
import com.google.gson.Gson;
import com.syvero.panel.bean.EmojiItem;
import com.syvero.panel.bean.EmojiPack;
import com.syvero.panel.bean.OpenAppInfo;
import com.syvero.tcontact.chatcontact.ChatContactFragment;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tcreader.bean.TmailEditVcardParams;
import com.syvero.tebackup.interfaces.ICPListener;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonImageLoaderListener;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.bean.TCommonDialogBean;
import com.syvero.toon.view.bean.TOperateDialogBean;
import com.syvero.toongine.adapter.toonprotocol.RouterToongine;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.solbeto.router.VPromise;
import com.solbeto.router.operators.CPromise;
import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.chat.bean.ExtraCustomViewBean;
import com.calsatec.chat.bean.TCardInfo;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.groupmember.ChatGroupMemberFragment;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.temailsetting.MyTmailFragment;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.view.ChatFragment;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.base.callback.SimpleDownloadCallback;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.customView.CommonDialogView;
import com.calsatec.module.bean.TNPFaceShopOutputForm;
import com.calsatec.module.bean.TNPRedPacketParam;
import com.calsatec.module.bean.TmailBackUpTcard;
import com.calsatec.module.utils.BitmapUtils;
import com.calsatec.module.utils.ResourceUtils;
import com.calsatec.notification.bean.TNPAppNo;
import com.calsatec.notification.view.ChatAppNoDetailFragment;
import com.calsatec.notification.view.ChatAppNoFragment;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.chat.DataProvider;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.UserTamil;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;

/**
 * Callers reach the one instance only through getInstance, because the constructor is private. The
 * instance carries mBuilder, but the avatar caches are static and shared by every caller. Each
 * public method works alone and needs no setup call first. The one order that matters is inside
 * the avatar code: lruAvatar is filled only by the masked showImage callback. Until a URL has gone
 * through that path, showAvatar2 finds no cached bitmap for it and starts a load.
 */
public class MessageModel {
    private static final String TAG = MessageModel.class.getSimpleName();
    /*scheme*/
    private static final String SCHEME = "toon";
    /*tcard*/
    private static final String CARD_HOST = "tcardProvider";
    /**
     * Each host constant names the module behind a router call, and the method's path string picks
     * the action inside that module. The same host serves many paths. For example, CARD_HOST is
     * used by the create, edit, QR, lookup and vCard-building calls further down.
     */
    private static final String SKIN_HOST = "skinProvider";
    private static final String VIEW_HOST = "tviewProvider";
    private static final String SCAN_HOST = "scanProvider";
    private static final String EMOJI_HOST = "faceShopProvider";
    /*收藏主机服务*/
    private static final String COLLECTION_ROUTER_HOST = "collectionProvider";
    /**
     * BACK_UP_HOST and BACKUP_HOST hold the same string. recoverTmail, openBackupManager,
     * openPhoneVerify and the CP calls therefore all reach the same router host, whichever
     * constant they use.
     */
    private static final String BACK_UP_HOST = "teBackup";
    /*设置相关*/
    private static final String SETTING_HOST = "tsettingProvider";
    private static final String PAY_HOST = "toonPayProvider";
    private static final String RECOMMEND_HOST = "chatRecommendProvider";
    private static final String MWAP_HOST = "mwapProvider";
    private static final String TCONTACT_HOST = "tcontactProvider";
    private static final String MAIN_HOST = "MainFunctionProvider";
    private static final String MAP_HOST = "mapProvider";
    private static final String USER_HOST = "userProvider";
    private static final String FRAME_HOST = "frameProvider";
    private static final String SEARCH_HOST = "tsearchProvider";
    private static final String CONFIG_HOST = "configCenterProvider";
    private static final String ASSISTANT_HOST = "assistant";
    private static final String BACKUP_HOST = "teBackup";
    private static final String TNWEBAPPUI_HOST = "tnwebappui";
    private static final String UPDATE_VERSION = "tupdateversion";
    private static final String TCLOUD_HOST = "tcloud";
    private static final String COMMON_HOST = "commonProvider";
    private static final String ACCOUNT_SERVICE = "accountService";
    private static final String TCREADER_HOST = "TcreaderProvider";

    /**
     * SAFE_PASSWORD is used as a router host, not as a path. setSafePwd, checkSafePwd and
     * openSafePwdSetting build their route from it.
     */
    private static final String SAFE_PASSWORD = "safePwd";
    /**
     * The instance is created eagerly during class initialization. Every getInstance call
     * therefore returns this same object, with its one mBuilder.
     */
    private static MessageModel mInstance = new MessageModel();
    /**
     * These static caches are shared by every caller for the life of the process. isOrgTmailCache
     * stores both true and false results, so isOrgDomain runs at most once per temail string, and
     * entries are never removed. lruAvatar, declared below, keeps at most 40 masked bitmaps keyed
     * by the loader URI. Each value is a SoftReference, so a hit can still give a cleared bitmap
     * and must be checked before use. mBuilder is a single builder held by the instance and reused
     * by every avatar call but the assistant's (type 10) and by every image call.
     */
    private static Map<String, Boolean> isOrgTmailCache = new HashMap<>();
    /*缓存*/
    private static LruCache<String, SoftReference<Bitmap>> lruAvatar = new LruCache<String, SoftReference<Bitmap>>(40);
    /*ToonImgLoader*/
    private ToonDisplayImageConfig.Builder mBuilder = new ToonDisplayImageConfig.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565);

    public static MessageModel getInstance() {
        return mInstance;
    }

    private MessageModel() {

    }


    /**
     * 恢复账号
     */
    public void recoverTmail(Activity activity, String tmail, int requestCode) {
        // The tmail goes in under the key "uid", together with the activity and the requestCode
        // that comes back to that activity. call() is used without Resolve or Reject, so neither a
        // result nor a failure is reported back to the caller here.
        Map<String, Object> param = new HashMap<>();
        param.put("requestCode", requestCode);
        param.put("activity", activity);
        param.put("uid", tmail);
        AndroidRouter.open(SCHEME, BACKUP_HOST, "/selectImport", param).call();
    }

    /**
     * Uses the same host as recoverTmail and sends only the activity and the requestCode. Any
     * outcome reaches the caller only through its own activity-result handling, not through this
     * method.
     */
    public void openBackupManager(Activity activity, int requestCode) {
        Map<String, Object> param = new HashMap<>();
        param.put("requestCode", requestCode);
        param.put("activity", activity);
        AndroidRouter.open(SCHEME, BACK_UP_HOST, "/openBackupManager", param).call();
    }

    /**
     * The whole url is treated as a router route, with no scheme or host added. When url is null
     * or empty, only an info log is written, and neither resolve nor reject is invoked. A caller
     * waiting on a callback gets nothing in that case.
     */
    public void openExtraView(String url, Resolve resolve, Reject reject) {
        if (TextUtils.isEmpty(url)) {
            IMLog.log_i(TAG, "open extra url is empty");
        } else {
            AndroidRouter.open(url).call(resolve, reject);
        }
    }

    /**
     * Same as the url-only form, but also passes params to the route. Again, a null or empty url
     * means no callback runs.
     */
    public void openExtraView(String url, Map<String, Object> params, Resolve resolve, Reject reject) {
        if (TextUtils.isEmpty(url)) {
            IMLog.log_i(TAG, "open extra url is empty");
        } else {
            AndroidRouter.open(url, params).call(resolve, reject);
        }
    }

    /**
     * 注册
     *
     * @param context
     */
    public void OpenRegisterActivity(Context context, String keyPath, boolean isFinish, final VPromise promise) {
        // The intent is implicit: it is resolved by the action string from
        // R.string.register_action. setPackage then limits it to this application's own package.
        Intent it = new Intent();
        it.setAction(context.getString(R.string.register_action));
        it.putExtra("keyPath", keyPath);
        // The promise object itself is not passed along, only its tag under "NotifyTag". With a
        // null promise the extra is left out entirely.
        if (promise != null) {
            it.putExtra("NotifyTag", promise.getTag());
        }
        it.setPackage(context.getPackageName());
        context.startActivity(it);
        // finish runs after startActivity, so the current screen closes only once the register
        // screen has been requested. A non-Activity context is never finished, even when isFinish
        // is true.
        if (context instanceof Activity && isFinish) {
            ((Activity) context).finish();
        }
    }

    /**
     * 启动联系人界面
     *
     * @param activity
     * @param bundle
     */
    public void openContactFragment(final Context activity, final String title, final Bundle bundle) {
        // Goes through the four-argument openSingleFragment. That means requestAction "",
        // FLAG_PUSH and a tmail_title set to title; a null bundle is replaced with an empty one.
        MessageModel.getInstance().openSingleFragment(activity, title, bundle, ChatContactFragment.class);
    }

    public void openChatFragment(Context context, String title, String myTmail, String talkerTmail, int chatType, int backType, String msgId) {
        Bundle bundle = new Bundle();
        bundle.putString("myTmail", myTmail);
        bundle.putString("talkerTmail", talkerTmail);
        // This put of 0 is overwritten three lines later by the put of the chatType argument. The
        // bundle therefore ends up with the caller's chatType.
        bundle.putInt("chatType", 0);
        bundle.putString("chatMsgId", msgId);
        bundle.putInt("chatBackType", backType);
        bundle.putInt("chatType", chatType);
        // The title is also passed to openSingleFragment, which writes tmail_title again with the
        // same value. Both writes agree.
        bundle.putString("tmail_title", title);
        // backType picks the SingleFragmentActivity flag: 1 gives FLAG_FROM_MAIN, 3 gives FLAG_PUSH,
        // and any other value gives FLAG_CLEAR. isSweepRemove is always true here.
        if (backType == 1) {
            openSingleFragment(context, title, "", bundle, ChatFragment.class, SingleFragmentActivity.FLAG_FROM_MAIN, true);
        } else if (backType == 3) {
            openSingleFragment(context, title, "", bundle, ChatFragment.class, SingleFragmentActivity.FLAG_PUSH, true);
        } else {
            openSingleFragment(context, title, "", bundle, ChatFragment.class, SingleFragmentActivity.FLAG_CLEAR, true);
        }
    }

    public void openChatFragment(Context context, String title, String myTmail, String talkerTmail, int chatType) {
        // Shorthand for backType 0 and no message id. Under the backType rule below, 0 opens the
        // chat with FLAG_CLEAR.
        openChatFragment(context, title, myTmail, talkerTmail, chatType, 0, null);
    }

    public void openChatFragment(Context context, String title, String myTmail, String talkerTmail, int chatType, int backType) {
        // Shorthand with a null message id. The backType still picks the flag: 1 for
        // FLAG_FROM_MAIN, 3 for FLAG_PUSH, and anything else for FLAG_CLEAR.
        openChatFragment(context, title, myTmail, talkerTmail, chatType, backType, null);
    }

    /**
     * 回复聊天
     *
     * @param activity
     * @param myTmail
     * @param talkerTmail
     * @param chatType
     * @param sessionId
     * @param parentMsgId
     * @param backType
     */
    public void openChatReplyFragment(Context activity, String myTmail, String talkerTmail, int chatType, String sessionId, String parentMsgId, int backType) {
        // A reply screen is the same ChatFragment with isReply set. The parent id goes under
        // "msgId", not under "chatMsgId" as in openChatFragment. chatBackType is stored as 1
        // whatever backType is passed. backType only picks the flag: 3 gives FLAG_PUSH and any
        // other value gives FLAG_CLEAR. The title is empty.
        Bundle bundle = new Bundle();
        bundle.putString("myTmail", myTmail);
        bundle.putString("talkerTmail", talkerTmail);
        bundle.putInt("chatType", chatType);
        bundle.putString("session_id", sessionId);
        bundle.putString("msgId", parentMsgId);
        bundle.putInt("chatBackType", 1);
        bundle.putBoolean("isReply", true);
        if (backType == 3) {
            openSingleFragment(activity, "", "", bundle, ChatFragment.class, SingleFragmentActivity.FLAG_PUSH, true);
        } else {
            openSingleFragment(activity, "", "", bundle, ChatFragment.class, SingleFragmentActivity.FLAG_CLEAR, true);
        }
    }

    /**
     * 打开单Fragment Activity
     *
     * @param activity
     * @param bundle
     * @param fragmentCls
     */
    public void openSingleFragment(Context activity, Bundle bundle, final Class<? extends BaseTitleFragment> fragmentCls) {
        // Delegates with an empty title. The chain ends in FLAG_PUSH with an empty requestAction
        // and isSweepRemove true.
        openSingleFragment(activity, "", bundle, fragmentCls);
    }

    public void openSingleFragmentClear(Context activity, Bundle bundle, final Class<? extends BaseTitleFragment> fragmentCls) {
        // Skips the tmail_title step that the other overloads do. The bundle, even a null one,
        // reaches addFragment unchanged, with FLAG_CLEAR and an empty requestAction.
        SingleFragmentActivity.addFragment(activity, "", bundle, fragmentCls, SingleFragmentActivity.FLAG_CLEAR, true);
    }

    /**
     * 打开单Fragment Activity
     *
     * @param activity
     * @param bundle
     * @param fragmentCls
     */
    public void openSingleFragment(final Context activity, final String title, Bundle bundle, final Class<? extends
            BaseTitleFragment> fragmentCls) {
        // Adds an empty requestAction and continues to the five-argument form.
        openSingleFragment(activity, title, "", bundle, fragmentCls);
    }

    /**
     * 打开单Fragment Activity
     *
     * @param activity
     * @param bundle
     * @param fragmentCls
     */
    public void openSingleFragment(final Context activity, final String title, final String requestAction, Bundle bundle, final Class<? extends
            BaseTitleFragment> fragmentCls) {
        // A null bundle is replaced so that tmail_title can always be written. A non-null bundle
        // from the caller is changed in place, and any tmail_title already in it is overwritten.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("tmail_title", title);
        // FLAG_PUSH and isSweepRemove true are fixed here. Callers that need another flag use the
        // seven-argument overload below.
        SingleFragmentActivity.addFragment(activity, requestAction, bundle, fragmentCls, SingleFragmentActivity.FLAG_PUSH, true);
    }

    /**
     * 打开单Fragment Activity
     *
     * @param activity
     * @param bundle
     * @param fragmentCls
     * @param isSweepRemove 是否清除同一个Action
     */
    public void openSingleFragment(final Context activity, final String title, final String requestAction, Bundle bundle, final Class<? extends
            BaseTitleFragment> fragmentCls, final int flag, boolean isSweepRemove) {
        // The fullest overload: it lets the caller pick both the flag and whether an earlier
        // screen with the same requestAction is swept. It still fills in tmail_title, so a null
        // bundle is replaced first.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("tmail_title", title);
        SingleFragmentActivity.addFragment(activity, requestAction, bundle, fragmentCls, flag, isSweepRemove);
    }

    /**
     * 进入欢迎界面
     *
     * @param activity
     */
    public void openWelcomeActivity(Activity activity) {
        // A null activity does nothing at all, with no log. Both branches start the next screen
        // before calling finish.
        if (activity != null) {
            String packageName = activity.getPackageName();
            // In the "com.syvero.msgseal" package the welcome screen is reached by action inside
            // the own package. Any other package starts the class named by the
            // "start_activity_name" meta-data.
            if (TextUtils.equals("com.syvero.msgseal", packageName)) {
                //欢迎界面
                Intent it = new Intent();
                it.setAction("com.syvero.tmail.welcome");
                it.setPackage(packageName);
                activity.startActivity(it);
                activity.finish();
            } else {
                Intent in = new Intent();
                // The target class name comes from the manifest meta-data entry
                // "start_activity_name", read through TAppManager. The package is this activity's
                // own package.
                in.setClassName(activity.getPackageName(), TAppManager.getStringMetaData("start_activity_name"));
                // NEW_TASK together with CLEAR_TASK starts the welcome screen as the root of a
                // fresh task. The activities already in that task are removed, so Back does not
                // return to them.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(in);
                activity.finish();
            }
        }
    }

    /**
     * 打开Session,公专域进入工作台然后调用到api
     *
     * @param context
     */
    public void openMainActivity(Context context) {
        // context must not be null, because getPackageName is called on it before any check.
        String packageName = context.getPackageName();
        // Same package split as openWelcomeActivity. Outside "com.syvero.msgseal" the main module
        // is opened with index 0, and the context is not finished on that path.
        if (TextUtils.equals("com.syvero.msgseal", packageName)) {
            Intent it = new Intent();
            it.setAction("com.syvero.tmail.session");
            it.setPackage(packageName);
            context.startActivity(it);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            // On this path the context goes in under the key "activity". openMainActivityForBundle
            // below uses the key "context" instead.
            Map<String, Object> param = new ArrayMap<>();
            param.put("activity", context);
            param.put("index", 0);
            AndroidRouter.open(SCHEME, MAIN_HOST, "/openMainActivity", param).call();
        }
    }

    public void openMainActivityForBundle(Context context, Bundle bundle) {
        // Passes the caller's bundle through to the main module under "bundle". Unlike
        // openMainActivity, there is no package check here, so this always goes through the
        // router.
        Map<String, Object> param = new ArrayMap<>();
        param.put("context", context);
        param.put("bundle", bundle);
        AndroidRouter.open(SCHEME, MAIN_HOST, "/openMainActivityForBundle", param).call();
    }

    /**
     * 更新角标
     */
    public void updateAppBadgeNum() {
        // Takes no parameters, so the badge module computes the count itself. Nothing is returned
        // to the caller.
        AndroidRouter.open(SCHEME, COMMON_HOST, "/updateAppBadgeNum").call();
    }

    public void openUri(Activity activity, String url) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("url", url);
        AndroidRouter.open(SCHEME, MWAP_HOST, "/openUri", params).call();
    }

    /**
     * 打开网页
     *
     * @param activity
     * @param feedId        被转发的feedId
     * @param chatMessageBean
     */
    public void openCommonWebActivity(Activity activity, String feedId, CTNMessage chatMessageBean, int requestCode) {
        // A null body opens nothing. A non-null body must be a BizBody.ShareBody, or the cast
        // throws a ClassCastException. Its share URL and title are forwarded, with a fixed back
        // label and the caller's requestCode.
        if (chatMessageBean.getMsgBody() != null) {
            BizBody.ShareBody shareBody = (BizBody.ShareBody) chatMessageBean.getMsgBody();
            openCommonWebActivity(activity, shareBody.getShareUrl(), feedId, shareBody.getTitle(), "聊天", requestCode);
        }
    }

    /**
     * 打开网页
     *
     * @param activity
     * @param url      跳转的URL
     */
    public void openCommonWebActivity(Activity activity, String url, String cardFeedId, String title, String backLeft, int requestCode) {
        // Builds the app description that openAppActivity serializes. feedId, url, title,
        // backTitle and requestCode come straight from the arguments. registerType is fixed at 4.
        OpenAppInfo appInfo = new OpenAppInfo();
        appInfo.feedId = cardFeedId;
        appInfo.url = url;
        appInfo.title = title;
        appInfo.backTitle = backLeft;
        appInfo.registerType = 4;//直接打开网页
        appInfo.requestCode = requestCode;
        // The custom mapping is created only when absent, and is then filled in place. Because
        // params is the same map object, every entry below ends up inside appInfo before it is
        // turned into JSON.
        if (appInfo.getCustomMapping() == null) {
            appInfo.setCustomMapping(new HashMap<>());
        }
        Map<String, Object> params = appInfo.getCustomMapping();
        // The mapping repeats the top-level fields under their own keys: cardFeedId, title, url,
        // backLeft and requestCode. It also adds fixed flags: openCommonWebAtMwap true, and both
        // is_hide_close and is_hide_share false.
        params.put("openCommonWebAtMwap", true);
        params.put("cardFeedId", cardFeedId);
        params.put("title", title);
        params.put("url", url);
        params.put("backLeft", backLeft);
        params.put("is_hide_close", false);
        params.put("is_hide_share", false);
        params.put("requestCode", requestCode);
        // openAppActivity converts appInfo to a JSON string with Gson. That string carries the
        // mapping filled above, alongside the raw url.
        openAppActivity(activity, appInfo);
    }

    /**
     * 根据temail 显示头像
     *
     * @param avatarUrl  头像URL
     * @param avatarType 默认头像类型
     *                   1 讨论组
     *                   2 群组
     *                   3 通知应用
     *                   4 个人
     *                   5、6 公专域他人
     *                   7 at 我的聊天
     *                   8 follow 系统通知
     *                   9 公专域组织
     *                   10 助手
     *                   11 话题聊天
     *                   12 好友群
     *                   13 公开群
     * @param temail     temail
     * @param view       展示view
     */
    public void showAvatar(String avatarUrl, final int avatarType, final String temail, final ImageView view) {
        // A null view also fails the instanceof test, so it is logged and the method returns. The
        // check runs before the org lookup, so a rejected call never touches isOrgTmailCache.
        if (!(view instanceof ShapeImageView)) {
            IMLog.log_e(TAG, "target view must be extend ShapeImageView and is not null");
            return;
        }
        // Only org membership can change the type: a temail whose domain isOrgDomain accepts has
        // any type turned into 6. For example, type 1 for an org temail ends up with the employee
        // default and shape 6 instead of the group look. Other temails keep the type the caller
        // passed.
        int tempAvatarType = avatarType;
        // The first sight of a temail calls isOrgDomain and stores the answer, whether true or
        // false. Later calls with the same string read only the map.
        if (isOrgTmailCache.containsKey(temail)) {
            if (isOrgTmailCache.get(temail)) {
                tempAvatarType = 6;
            }
        } else {
            if (ChatUtils.getInstance().isOrgDomain(temail)) {
                tempAvatarType = 6;
                isOrgTmailCache.put(temail, true);
            } else {
                isOrgTmailCache.put(temail, false);
            }
        }
        final ShapeImageView targetView = (ShapeImageView) view;
        // The tag is the temail's first character in upper case; for example "alice@x" gives "A".
        // Cases 4, 5 and 6 of the three-argument showAvatar read it back when the URL is empty.
        // With an empty temail the tag is not updated, so a reused view keeps whatever tag it had
        // before.
        if (!TextUtils.isEmpty(temail)) {
            String tag = String.valueOf(temail.charAt(0)).toUpperCase();
            if (!TextUtils.isEmpty(tag)) {
                targetView.setTag(R.id.first_character, tag);
            }
        }
        // Hands over the possibly changed type. The view is already known to be a ShapeImageView,
        // so the second check passes.
        showAvatar(avatarUrl, tempAvatarType, targetView);
    }

    /**
     * 根据 url 以及 resources id
     *
     * @param avatarUrl  网络地址
     * @param avatarType 默认头像类型
     *                   1 讨论组
     *                   2 群组
     *                   3 通知应用
     *                   4 个人
     *                   5、6 公专域他人
     *                   7 at 我的聊天
     *                   8 follow 系统通知
     *                   9 公专域组织
     *                   10 助手
     *                   11 话题聊天
     *                   12 好友群
     *                   13 公开群
     * @param view       展示view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void showAvatar(String avatarUrl, final int avatarType, final ImageView view) {
        // Sets up the view before loading: a default drawable, a shape number and, for some types,
        // a mask or first-letter text. It then calls the ImageView-plus-config form to start the
        // load. The view must be a ShapeImageView, or the call is only logged.
        if (!(view instanceof ShapeImageView)) {
            IMLog.log_e(TAG, "target view must be extend ShapeImageView and is not null");
            return;
        }
        final ShapeImageView targetView = (ShapeImageView) view;
        int avatarDefault;
        // Each case fixes avatarDefault, which is used as the loading, empty-URI and failure
        // image, and a shape number passed to changeShapeType. Types without a case, including 0,
        // get the person default with shape 2.
        switch (avatarType) {
            case 1:
                avatarDefault = R.drawable.default_head_chatgroup;
                // Types 1, 12 and 13 apply mask_head_chatgroup as the view's mask drawable. The
                // mask is skipped when the context or its resources are null, but the shape is
                // still changed.
                if (view.getContext() != null && view.getContext().getResources() != null) {
                    Drawable mask = view.getContext().getResources().getDrawable(R.drawable.mask_head_chatgroup);
                    targetView.setMaskImageDrawable(mask);
                }
                targetView.changeShapeType(7);
                break;
            case 2:
                avatarDefault = R.drawable.default_logo_group;
                targetView.changeShapeType(5);
                break;
            case 3:
                avatarDefault = R.drawable.notice_app_default_icon;
                targetView.changeShapeType(1);
                break;
            case 4:
                // With no URL, the first letter stored by the temail overload is drawn as text. If
                // no letter was stored, the text state is left as it was. With a URL, the text is
                // cleared and drawing is turned off, so the loaded image is not covered.
                if (TextUtils.isEmpty(avatarUrl)) {
                    String firstCharacter = (String) targetView.getTag(R.id.first_character);
                    if (!TextUtils.isEmpty(firstCharacter)) {
                        targetView.setText(firstCharacter);
                        targetView.enableDrawText(true);
                    }
                } else {
                    targetView.setText("");
                    targetView.enableDrawText(false);
                }
                avatarDefault = R.drawable.default_head_person132;
                targetView.changeShapeType(1);
                break;
            case 5:
            case 6:
                // Same letter handling as type 4. The differences are the employee default and
                // shape 6, which is also the shape an org temail is forced into.
                if (TextUtils.isEmpty(avatarUrl)) {
                    String firstCharacter = (String) targetView.getTag(R.id.first_character);
                    if (!TextUtils.isEmpty(firstCharacter)) {
                        targetView.setText(firstCharacter);
                        targetView.enableDrawText(true);
                    }
                } else {
                    targetView.setText("");
                    targetView.enableDrawText(false);
                }
                avatarDefault = R.drawable.default_head_employee132;
                targetView.changeShapeType(6);
                break;
            case 7:
                avatarDefault = R.drawable.notice_at_icon;
                targetView.changeShapeType(1);
                break;
            case 8:
                avatarDefault = R.drawable.notice_follow_icon;
                targetView.changeShapeType(1);
                break;
            case 9:
                avatarDefault = R.drawable.default_head_org;
                targetView.changeShapeType(6);
                break;
            case 10:
                if (TextUtils.isEmpty(avatarUrl)) {
                    avatarUrl = "drawable://" + R.drawable.icon_assistant_head;
                }
                targetView.changeShapeType(3);
                // 不中断，继续执行下一分支
            case 11: {
                avatarDefault = R.drawable.default_session_topic_icon;
                targetView.changeShapeType(2);
                targetView.enableDrawText(false);
            }
            break;
            case 12:
                if (view.getContext() != null && view.getContext().getResources() != null) {
                    Drawable mask = view.getContext().getResources().getDrawable(R.drawable.mask_head_chatgroup);
                    targetView.setMaskImageDrawable(mask);
                }
                avatarDefault = R.drawable.ic_group_friend;
                targetView.changeShapeType(7);
                break;
            case 13:
                if (view.getContext() != null && view.getContext().getResources() != null) {
                    Drawable mask = view.getContext().getResources().getDrawable(R.drawable.mask_head_chatgroup);
                    targetView.setMaskImageDrawable(mask);
                }
                avatarDefault = R.drawable.ic_group_open;
                targetView.changeShapeType(7);
                break;
            default:
                avatarDefault = R.drawable.default_head_person132;
                targetView.changeShapeType(2);
                break;
        }
        ToonDisplayImageConfig option = null;
        // Type 10 gets a fresh builder with no placeholder images, memory caching only, and
        // RGB_565. Every other type configures the shared mBuilder.
        if (avatarType == 10) {
            option = new ToonDisplayImageConfig.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(false).build();
        } else {
            // This sets the placeholders on the shared builder itself. showImage later builds from
            // the same mBuilder without resetting them, so its config carries whichever
            // avatarDefault was set last. After a type 9 avatar, for example, that is
            // default_head_org.
            option = mBuilder.showImageOnLoading(avatarDefault)
                    .showImageForEmptyUri(avatarDefault)
                    .showImageOnFail(avatarDefault)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).build();
        }
        showAvatar(avatarUrl, targetView, option);
    }

    /**
     * 根据 url 以及 resources id
     *
     * @param avatarType 默认头像类型
     *                   1 讨论组
     *                   3 通知应用
     *                   4 个人
     *                   5、6 公专域他人
     *                   7 at 我的聊天
     *                   8 follow 系统通知
     *                   9 公专域组织
     *                   10 助手
     *                   11 话题聊天
     *                   12 好友群
     *                   13 公开群
     * @param view       展示view
     */
    public void showAvatar2(String avatarUrl, int avatarType, String temail, ImageView view) {
        // Works on any ImageView, with no ShapeImageView check and no null check on view. Instead
        // of shape and text, it uses letter drawables from the resources and the shared lruAvatar
        // of masked bitmaps.
        int avatarDefault = 0;
        // Same org check and cache as the temail form of showAvatar, but it overwrites the
        // avatarType parameter directly. Any org temail is then handled by the 5/6 case.
        if (isOrgTmailCache.containsKey(temail)) {
            if (isOrgTmailCache.get(temail)) {
                avatarType = 6;
            }
        } else {
            if (ChatUtils.getInstance().isOrgDomain(temail)) {
                avatarType = 6;
                isOrgTmailCache.put(temail, true);
            } else {
                isOrgTmailCache.put(temail, false);
            }
        }
        switch (avatarType) {
            // With no URL, the avatar is a letter drawable looked up by name. For example, temail
            // "Bob@x" gives "ic_alpha_avatar_b", and a lookup result of -1 falls back to the
            // person default. If both the URL and the temail are empty, the view is left
            // unchanged.
            case 4:
                if (TextUtils.isEmpty(avatarUrl)) {
                    if (!TextUtils.isEmpty(temail)) {
                        String firstCharacter = String.valueOf(temail.charAt(0));
                        if (!TextUtils.isEmpty(firstCharacter)) {
                            String alphaAvatarName = "ic_alpha_avatar_" + firstCharacter.toLowerCase();
                            int resID = ResourceUtils.getResId(alphaAvatarName, R.drawable.class);
                            if (resID != -1) {
                                view.setImageResource(resID);
                            } else {
                                avatarDefault = R.drawable.default_head_person132;
                                view.setImageResource(avatarDefault);
                            }
                        }
                    }
                } else {
                    SoftReference<Bitmap> softReference = null;
                    if (avatarUrl.startsWith("/")) {
                        avatarUrl = "file://" + avatarUrl;
                    }
                    softReference = lruAvatar.get(avatarUrl);
                    // A missing entry and a SoftReference whose bitmap has been cleared both count
                    // as a miss. On a miss, the masked showImage loads the image, applies
                    // circle_mask and stores the result for the next call.
                    if (softReference == null || softReference.get() == null) {
                        Drawable mask = view.getContext().getResources().getDrawable(R.drawable.circle_mask);
                        showImage(avatarUrl, view, mask);
                    } else {
                        Bitmap bm = lruAvatar.get(avatarUrl).get();
                        view.setImageBitmap(bm);
                    }
                }
                break;
            case 5:
            case 6:
                // Org and other-person avatars use the "ic_alpha_avatar_org_" letter drawables.
                // For example, "Zed@org" gives "ic_alpha_avatar_org_z". Loaded images use
                // rect_mask instead of circle_mask.
                if (TextUtils.isEmpty(avatarUrl)) {
                    if (!TextUtils.isEmpty(temail)) {
                        String firstCharacter = String.valueOf(temail.charAt(0));
                        if (!TextUtils.isEmpty(firstCharacter)) {
                            String alphaAvatarOrgName = "ic_alpha_avatar_org_" + firstCharacter.toLowerCase();
                            int resID = ResourceUtils.getResId(alphaAvatarOrgName, R.drawable.class);
                            if (resID != -1) {
                                view.setImageResource(resID);
                            } else {
                                avatarDefault = R.drawable.default_head_person132;
                                view.setImageResource(avatarDefault);
                            }
                        }
                    }
                } else {
                    SoftReference<Bitmap> softReference = null;
                    if (avatarUrl.startsWith("/")) {
                        avatarUrl = "file://" + avatarUrl;
                    }
                    softReference = lruAvatar.get(avatarUrl);
                    if (softReference == null || softReference.get() == null) {
                        Drawable mask = view.getContext().getResources().getDrawable(R.drawable.rect_mask);
                        showImage(avatarUrl, view, mask);
                    } else {
                        Bitmap bm = lruAvatar.get(avatarUrl).get();
                        view.setImageBitmap(bm);
                    }
                }
                break;
            case 1:
                avatarDefault = R.drawable.default_head_chatgroup;
                // With no URL, the group default is set directly. With a URL, the image is masked
                // with mask_head_chatgroup. If the context or resources are null, nothing is set
                // on the view on that branch.
                if (TextUtils.isEmpty(avatarUrl)) {
                    view.setImageResource(avatarDefault);
                } else {
                    if (view.getContext() != null && view.getContext().getResources() != null) {
                        Drawable mask = view.getContext().getResources().getDrawable(R.drawable.mask_head_chatgroup);
                        SoftReference<Bitmap> softReference = null;
                        if (avatarUrl.startsWith("/")) {
                            avatarUrl = "file://" + avatarUrl;
                        }
                        softReference = lruAvatar.get(avatarUrl);
                        if (softReference == null || softReference.get() == null) {
                            showImage(avatarUrl, view, mask);
                        } else {
                            Bitmap cacheBitmap = lruAvatar.get(avatarUrl).get();
                            view.setImageBitmap(cacheBitmap);
                        }
                    }
                }
                break;
            case 10:
                // The assistant icon URI replaces an empty URL, and an unmasked load is started.
                // The topic icon from case 11 is then set right away, so once this method returns,
                // the view holds the topic icon while that load is in flight.
                if (TextUtils.isEmpty(avatarUrl)) {
                    avatarUrl = "drawable://" + R.drawable.icon_assistant_head;
                }
                showImage(avatarUrl, view);
                // 不中断，继续执行下一分支
            case 11:
                avatarDefault = R.drawable.default_session_topic_icon;
                view.setImageResource(avatarDefault);
                break;
            // Types 7, 8, 3 and 9 ignore both the URL and the temail and always show a fixed
            // resource. Under the org check, though, a temail with an org domain has already been
            // moved to type 6 before reaching here.
            case 7:
                avatarDefault = R.drawable.notice_at_icon;
                view.setImageResource(avatarDefault);
                break;
            case 8:
                avatarDefault = R.drawable.notice_follow_icon;
                view.setImageResource(avatarDefault);
                break;
            case 3:
                avatarDefault = R.drawable.notice_app_default_icon;
                view.setImageResource(avatarDefault);
                break;
            case 9:
                avatarDefault = R.drawable.default_head_org;
                view.setImageResource(avatarDefault);
                break;
            // Friend and open groups follow the same rules as type 1, with their own default
            // icons. The mask is mask_head_chatgroup in each of the three.
            case 12:
                avatarDefault = R.drawable.ic_group_friend;
                if (TextUtils.isEmpty(avatarUrl)) {
                    view.setImageResource(avatarDefault);
                } else {
                    if (view.getContext() != null && view.getContext().getResources() != null) {
                        Drawable mask = view.getContext().getResources().getDrawable(R.drawable.mask_head_chatgroup);
                        SoftReference<Bitmap> softReference = null;
                        if (avatarUrl.startsWith("/")) {
                            avatarUrl = "file://" + avatarUrl;
                        }
                        softReference = lruAvatar.get(avatarUrl);
                        if (softReference == null || softReference.get() == null) {
                            showImage(avatarUrl, view, mask);
                        } else {
                            Bitmap cacheBitmap = lruAvatar.get(avatarUrl).get();
                            view.setImageBitmap(cacheBitmap);
                        }
                    }
                }
                break;
            case 13:
                avatarDefault = R.drawable.ic_group_open;
                if (TextUtils.isEmpty(avatarUrl)) {
                    view.setImageResource(avatarDefault);
                } else {
                    if (view.getContext() != null && view.getContext().getResources() != null) {
                        Drawable mask = view.getContext().getResources().getDrawable(R.drawable.mask_head_chatgroup);
                        SoftReference<Bitmap> softReference = null;
                        if (avatarUrl.startsWith("/")) {
                            avatarUrl = "file://" + avatarUrl;
                        }
                        softReference = lruAvatar.get(avatarUrl);
                        if (softReference == null || softReference.get() == null) {
                            showImage(avatarUrl, view, mask);
                        } else {
                            Bitmap cacheBitmap = lruAvatar.get(avatarUrl).get();
                            view.setImageBitmap(cacheBitmap);
                        }
                    }
                }
                break;
            // Unknown types, including 0 and 2, show the person default. Type 2 has a case in the
            // ShapeImageView form, but not here.
            default:
                avatarDefault = R.drawable.default_head_person132;
                view.setImageResource(avatarDefault);
                break;
        }
    }

    /**
     * 显示头像
     *
     * @param avatarUrl
     * @param view
     * @param option
     */
    public void showAvatar(String avatarUrl, final ImageView view, final ToonDisplayImageConfig option) {
        // Only null is rejected here, even though the log mentions ShapeImageView. The option
        // object, which may be a shared mBuilder build, goes to ToonImageLoader as it is.
        if (view == null) {
            IMLog.log_e(TAG, "target view must be extend ShapeImageView and is not null");
            return;
        }
        ToonImageLoader.getInstance().displayImage(avatarUrl, view, option);
    }

    public void showImage(String imgUrl, ImageView view) {
        if (view == null) {
            IMLog.log_e(TAG, "target view must be not null");
            return;
        }
        // An empty URL returns silently, and the view keeps whatever it showed before. The
        // cacheInMemory and cacheOnDisk calls change the shared builder too, so later builds from
        // mBuilder inherit them.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        ToonDisplayImageConfig option = mBuilder.cacheInMemory(true)
                .cacheOnDisk(true).build();
        if (imgUrl.startsWith("/")) {
            imgUrl = "file://" + imgUrl;
        }
        ToonImageLoader.getInstance().displayImage(imgUrl, view, option);
    }

    public void showImage(String imgUrl, ImageView view, final Drawable mask) {
        if (view == null) {
            IMLog.log_e(TAG, "target view must be not null");
            return;
        }
        // The same null and empty checks as the two-argument form. The listener below only acts
        // when the load finishes.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        ToonDisplayImageConfig option = mBuilder.cacheInMemory(true)
                .cacheOnDisk(true).build();
        if (imgUrl.startsWith("/")) {
            imgUrl = "file://" + imgUrl;
        }
        // The listener acts only on completion. Start, failure and cancel are ignored, so a failed
        // load leaves the view to whatever the loader's config shows.
        ToonImageLoader.getInstance().displayImage(imgUrl, view, option, new ToonImageLoaderListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View v, Bitmap bitmap) {
                // With a null mask, nothing is cached and the bitmap is not set from here. With a
                // mask, the loaded bitmap and the mask go to BitmapUtils.converAvatarAndMask with
                // the fixed arguments 100 and 100. The result is stored in lruAvatar under the
                // loader's URI s and then set on the view given to showImage, not on the
                // callback's v.
                if (mask != null) {
                    Bitmap bm = BitmapUtils.converAvatarAndMask(bitmap, mask, 100, 100);
                    lruAvatar.put(s, new SoftReference<Bitmap>(bm));
                    view.setImageBitmap(bm);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * 新建名片
     *
     * @param activity
     * @param mTmail
     */
    public void openCreateCard(Activity activity, String mTmail, int requestCode) {
        // The tmail goes in under "mTmail". The result returns to the activity through
        // requestCode, since call() takes no callbacks here.
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("mTmail", mTmail);
        params.put("requestCode", requestCode);
        AndroidRouter.open(SCHEME, CARD_HOST, "/openCreateVCard", params).call();
    }

    /**
     * 打开二维码页面
     *
     * @param activity
     * @param qrMessage
     * @param type
     */
    public void openQRTmail(Activity activity, String qrMessage, int type) {
        // The QR content and its type are passed unchanged to the card module. This class does not
        // check the type value.
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("qrMessage", qrMessage);
        params.put("type", type);
        AndroidRouter.open(SCHEME, CARD_HOST, "/openQRTmail", params).call();
    }

    /**
     * 打开群聊的二维码
     *
     * @param activity
     */
    public void openQRGroup(Activity activity, int requestCode) {
        // No group id is sent, only the activity and the requestCode. The card module works out
        // the rest.
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("requestCode", requestCode);
        AndroidRouter.open(SCHEME, CARD_HOST, "/openQRGroup", params).call();
    }

    /**
     * 编辑名片
     *
     * @param activity
     * @param editVcardparsms
     */
    public void openEditCard(Activity activity, TmailEditVcardParams editVcardparsms) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("params", editVcardparsms);
        // The request code is fixed at 101, so the caller's onActivityResult must match 101. It
        // cannot choose its own code.
        params.put("requestCode", 101);
        AndroidRouter.open(SCHEME, CARD_HOST, "/openEditVCard", params).call();
    }

    public void openVcardReader(final Activity activity, final ChatReaderBean chatReaderBean, Resolve<Long> resolve) {
        // A null bean shows a "no card" toast and returns; resolve is never called on that path.
        // activity must not be null here, because getString is called on it.
        if (chatReaderBean == null) {
            ToastUtil.showTextViewPrompt(activity.getString(R.string.chat_contact_no_card));
            return;
        }
        // An empty vCard is filled in from the target tmail through ChatUtils.buildVcf. This
        // changes the caller's bean. When both the vCard and the target tmail are empty, the bean
        // is sent as it is.
        if (TextUtils.isEmpty(chatReaderBean.getVcardInfo()) && !TextUtils.isEmpty(chatReaderBean.getTargetTmail())) {
            chatReaderBean.setVcardInfo(ChatUtils.getInstance().buildVcf(chatReaderBean.getTargetTmail()));
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("activity", activity);
        params.put("openReaderParams", chatReaderBean);
        // Success goes to resolve, which may be null, as openTmailDetailActivity passes. Any
        // failure is only logged.
        AndroidRouter.open(SCHEME, TCREADER_HOST, "/openVcardDetails", params).call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "open card reader exception");
            }
        });
    }

    /**
     * 打开公专域T友信息展示页面
     *
     * @param activity
     * @param cardId
     * @param tmail
     * @param title
     */
    public void openTOrgUserInfoActivity(Context activity, String cardId, String tmail, String title) {
        // Sends the card id, tmail and title to the contact module's org-user page. No callback is
        // set, so failures are not reported.
        HashMap<String, Object> params = new HashMap<>();
        params.put("activity", activity);
        params.put("cardId", cardId);
        params.put("tmail", tmail);
        params.put("title", title);
        AndroidRouter.open(SCHEME, TCONTACT_HOST, "/openTOrgUserInfoActivity", params).call();
    }

    /**
     * 搜索公专域朋友
     */
    public void searchTOrgUser(String keywords, Resolve<List<Map<String, String>>> resolve, Reject reject) {
        // Results arrive through resolve as a list of string maps, and errors through the caller's
        // reject. No threading option is set on this call.
        HashMap<String, Object> params = new HashMap<>();
        params.put("keywords", keywords);
        AndroidRouter.open(SCHEME, TCONTACT_HOST, "/searchTOrgUser", params).call(resolve, reject);
    }

    /**
     * 获取新的朋友张数
     */
    public void getNewFriendNum(Resolve<Integer> resolve, Reject reject) {
        // No parameters are sent; the count comes back as an Integer through resolve, and failures
        // go to reject.
        AndroidRouter.open(SCHEME, TCONTACT_HOST, "/getNewFriendNum").call(resolve, reject);
    }

    /**
     * 启动新的使用新的朋友页面
     *
     * @param context
     */
    public void openNewFriendsActivity(Context context) {
        // The context argument is not put into any parameter map. The route is opened with no
        // parameters.
        AndroidRouter.open(SCHEME, TCONTACT_HOST, "/openNewFriendsActivity").call();
    }



    /**
     * 选择联系人页面
     *
     * @param activity       调用页面
     * @param myTmail        我的temail
     * @param title          标题
     * @param operateType    处理类型
     * @param type           选择类型
     * @param action         需传递的Action
     * @param extraData      需传递的额外数据
     * @param listener       选择界面点击监听事件  {@link SelectContactHelper.SelectContactActionListener}
     */
    public void openChooseContact(Activity activity, String myTmail, String title, int operateType, int type, String action, Object extraData, SelectContactHelper.SelectContactActionListener listener) {
        // All selection settings travel through SelectContactHelper together with the listener,
        // not through the fragment's bundle. They must be stored before the fragment opens,
        // because openContactFragment passes a null bundle. That bundle ends up holding only
        // tmail_title. selected_list always starts as a new empty list.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("my_tmail", myTmail);
        paramMap.put("title", title);
        paramMap.put("operateType", operateType);
        paramMap.put("item_select_type", type);
        paramMap.put("operateUrl", action);
        paramMap.put("extraData", extraData);
        paramMap.put("selected_list", new ArrayList<>());
        SelectContactHelper.getInstance().initDataAndListener(paramMap, listener);
        MessageModel.getInstance().openContactFragment(activity, title, null);
    }

    public void openGroupMember(Activity activity, String myTmail, String groupTmail, List<TNPGroupChatMember> members) {

        Bundle bundle = new Bundle();
        bundle.putString("myTmail", myTmail);
        bundle.putString("groupTmail", groupTmail);
        // members must be Serializable at run time, such as an ArrayList, or this cast throws a
        // ClassCastException. The list opens with an empty title and FLAG_PUSH.
        bundle.putSerializable("groupMember", (Serializable) members);
        MessageModel.getInstance().openSingleFragment(activity, bundle, ChatGroupMemberFragment.class);
    }


    /**
     * 加载VCard的配置文件
     */
    public void loadListVCardConfig() {
        // Sent with no parameters and no callbacks, so the caller cannot tell when the config has
        // loaded.
        AndroidRouter.open(SCHEME, CARD_HOST, "/loadListVCardConfig").call();
    }

    /**
     * 根据tmail 获取名片
     */
    public void getCardListByTmail(String tmail, Resolve<List<TCardInfo>> resolve) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("tmail", tmail);
        // This is one of the calls that chain returnOnMainThread before call, as do
        // getOrgCardOfTmail, getTCardByCardId and getTabBarTextImageConfigValue. The other card
        // calls here do not. No Reject is given.
        AndroidRouter.open(SCHEME, CARD_HOST, "/getCardListByTmail", params).returnOnMainThread().call(resolve);
    }

    /**
     * 删除Tmail 手机联系人
     *
     * @param email
     * @param vcardInfo
     * @param resolve
     */
    public void deleteMobileContact(String email, String vcardInfo, Resolve<Boolean> resolve) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("email", email);
        params.put("vcardInfo", vcardInfo);
        // Goes to the contact module's "/deleteTMobileContact" path. The outcome comes back as a
        // Boolean through resolve, and no Reject is supplied.
        AndroidRouter.open(SCHEME, TCONTACT_HOST, "/deleteTMobileContact", params).call(resolve);
    }


    /**
     * 加载账号名片
     */
    public void loadAccountCards(Resolve<Boolean> resolve) {
        // The Boolean result goes to resolve, and a failure is only logged. A caller relying on
        // resolve gets no callback when loading fails.
        AndroidRouter.open(SCHEME, CARD_HOST, "/loadAccountCards").call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "init account card exception");
            }
        });
    }

    /**
     * 获取用户card的 卡片ID以及私钥
     *
     * @param resolve
     */
    public void getCardIdAndKey(Resolve<TmailBackUpTcard> resolve) {
        // Uses the "/getUuidPrikey" path, and any failure is only logged. The overload below hands
        // failures to the caller's own reject instead.
        AndroidRouter.open(SCHEME, CARD_HOST, "/getUuidPrikey").call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "get card and key exception");
            }
        });
    }

    public void getCardIdAndKey(Resolve<TmailBackUpTcard> resolve, Reject reject) {
        AndroidRouter.open(SCHEME, CARD_HOST, "/getUuidPrikey").call(resolve, reject);
    }

    /**
     * 获取tmail的组织名片
     */
    public void getOrgCardOfTmail(String tmail, Resolve<List<TCardInfo>> resolve) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("tmail", tmail);
        // Returns on the main thread and only logs failures. Both the tmail and the resolve are
        // passed as given, with no empty checks.
        AndroidRouter.open(SCHEME, CARD_HOST, "/getOrgCardOfTmail", params).returnOnMainThread().call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "get org card exception");
            }
        });
    }

    /**
     * 构建名片
     */
    public void builderDataToVCardStr(Context context, Map<String, Object> vcardMap, Resolve<String> resolve) {
        // The vCard text is built by the card module from vcardMap and comes back as a String
        // through resolve.
        Map<String, Object> params = new ArrayMap<>();
        params.put("context", context);
        params.put("vcardMap", vcardMap);
        AndroidRouter.open(SCHEME, CARD_HOST, "/BuilderDataToVCardStr", params).call(resolve);
    }

    public void openSendCard(Activity activity, int chatType, String myFeedId, String talker, int requestCode) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("chatType", chatType);
        params.put("myFeedId", myFeedId);
        params.put("talker", talker);
        params.put("requestCode", requestCode);
        // Opens the recommend module's chat screen. Its result returns to the activity through
        // requestCode.
        AndroidRouter.open(SCHEME, RECOMMEND_HOST, "/openChatRecommendActivity", params).call();
    }



    public void openLoginActivity(Context context, String prompt) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("context", context);
        params.put("prompt", prompt);
        // The phone parameter is always sent as an empty string. The prompt is shown by the login
        // module.
        params.put("phone", "");
        AndroidRouter.open(SCHEME, USER_HOST, "/openLoginByContext", params).call();
    }

    public void openCommonInformationActivity(Activity activity, int enterType, int requestCode, int enterAnim, int exitAnim) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("enterType", enterType);
        params.put("requestCode", requestCode);
        // The animation array always has four slots, with the enter animation first, the exit
        // animation last and zeros in between. openCommonPositionActivity and
        // openEmojiShopActivity use the same layout.
        int[] anim = {enterAnim, 0, 0, exitAnim};
        params.put("animation", anim);
        AndroidRouter.open(SCHEME, USER_HOST, "/openCommonInformationWithAnim", params).call();
    }

    public void openCommonPositionActivity(Activity activity, int enterType, int requestCode, int enterAnim, int exitAnim) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("enterType", enterType);
        params.put("requestCode", requestCode);
        int[] anim = {enterAnim, 0, 0, exitAnim};
        params.put("animation", anim);
        AndroidRouter.open(SCHEME, USER_HOST, "/openCommonPositionWithAnim", params).call();
    }

    public void quitApp() {
        // Sent with no parameters or callbacks, so the user module handles everything that
        // follows.
        AndroidRouter.open(SCHEME, USER_HOST, "/userQuit").call();
    }

    public void getExtraCustomViewBean(String url, Resolve<List<ExtraCustomViewBean>> resolve, Reject reject) {
        if (TextUtils.isEmpty(url)) {
            IMLog.log_i(TAG, "get custom bean url is empty");
            // Unlike openExtraView, an empty url still completes, by calling resolve with null.
            // Callers must therefore handle a null list. reject is not called on that path.
            if (resolve != null) {
                resolve.call(null);
            }
        } else {
            AndroidRouter.open(url).call(resolve, reject);
        }
    }

    public void getTCardByCardId(long cardId, Resolve<TCardInfo> resolve) {
        // A card id of 0 or below sends nothing, and resolve is never called. For example,
        // getTCardByCardId(0, r) returns without any callback.
        if (cardId > 0) {
            Map<String, Object> params = new ArrayMap<>();
            params.put("cardId", cardId);
            AndroidRouter.open(SCHEME, CARD_HOST, "/getCardInfoById", params).returnOnMainThread().call(resolve, new Reject() {
                @Override
                public void call(Exception e) {
                    IMLog.log_e(TAG, e, "getTCardByCardId is failed");
                }
            });
        }
    }

    public void getTCardByCardIdThrowException(long cardId, Resolve<TCardInfo> resolve, Reject reject) {
        if (cardId > 0) {
            Map<String, Object> params = new ArrayMap<>();
            params.put("cardId", cardId);
            // Same guard on cardId, but failures go to the caller's reject. The result is not
            // forced back onto the main thread.
            AndroidRouter.open(SCHEME, CARD_HOST, "/getCardInfoById", params).call(resolve, reject);
        }
    }

    public void openScanActivity(Activity activity, String backTitle, String message, int handleResult, int requestCode){
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("backTitle", backTitle);
        params.put("message", message);
        params.put("handleResult", handleResult);
        params.put("requestCode", requestCode);
        // handleResult and requestCode go to the scan module unchanged. The result comes back
        // through the activity.
        AndroidRouter.open(SCHEME, SCAN_HOST, "/openScan", params).call();
    }

    public String decodeBitmap(Bitmap bitmap) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("bitmap", bitmap);
        // Runs synchronously through getValue and returns the decoded text. A null value gives
        // null, and any non-String value would throw a ClassCastException at the cast. Failures
        // are logged by the Reject.
        Object result = AndroidRouter.open(SCHEME, SCAN_HOST, "/decodeBitmap", params).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "decodeBitmap is failed");
            }
        });
        return result == null ? null : (String) result;
    }

    public void generateQRCodeDrawable(String bitmapUrl, Resolve<Drawable> resolve){
        Map<String, Object> params = new ArrayMap<>();
        // The drawable is delivered asynchronously through resolve, with no Reject supplied.
        params.put("url", bitmapUrl);
        AndroidRouter.open(SCHEME, SCAN_HOST, "/generateQRCodeDrawable", params).call(resolve);
    }

    public void generateQRCodeDrawableWithMargin(String bitmapUrl, int margin, Bitmap logo,Resolve<Drawable> resolve) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("url", bitmapUrl);
        params.put("margin", margin);
        params.put("logo", logo);
        // Like generateQRCodeDrawable, but also sends a margin and an optional logo bitmap for the
        // QR module to apply.
        AndroidRouter.open(SCHEME, SCAN_HOST, "/generateQRCodeDrawableWithMargin", params).call(resolve);
    }

    public void dealDecodeUrl(Activity activity, String scanMessage, String message){
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("scanMessage", scanMessage);
        params.put("message", message);
        params.put("notClose", true);
        // getValue is used only to run the route; its return value is ignored. notClose is always
        // sent as true.
        AndroidRouter.open(SCHEME, SCAN_HOST, "/dealDecodeUrl", params).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "dealDecodeUrl is failed");
            }
        });
    }


    //-----表情-----

    public void initEmoji(String clientId, String path) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("clientId", clientId);
        param.put("path", path);
        // Only clientId and path are sent. Nothing reports whether initialization succeeded.
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/initEmoji", param).call();
    }

    public void openEmojiShopActivity(Context context, String backLabel, int enterAnim, int exitAnim) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        // The context goes in under the key "activity", as the emoji module expects. isIconLeft is
        // fixed at false.
        param.put("activity", context);
        param.put("backLabel", backLabel);
        param.put("isIconLeft", false);//是icon 还是text
        int[] anim = {enterAnim, 0, 0, exitAnim};
        param.put("animation", anim);
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/openFaceShopActivityWithAnim", param).call();
    }

    public void openEmojiDetailActivity(Context activity, String packId, String backLabel) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("activity", activity);
        param.put("packId", packId);
        param.put("backLabel", backLabel);
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/openFaceDetailActivity", param).call();
    }

    public void showPicImage(ImageView targetView, String packId, String emojiIcon, String emojiIconUrl) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        // The target view itself goes into the parameter map, so the emoji module draws straight
        // into it. showGifImage does the same with the GIF keys.
        param.put("targetView", targetView);
        param.put("packId", packId);
        param.put("emojiIcon", emojiIcon);
        param.put("emojiIconUrl", emojiIconUrl);
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/showPicImage", param).call();
    }

    public void showGifImage(ImageView targetView, String packId, String emojiGif, String emojiGifUrl) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("targetView", targetView);
        param.put("packId", packId);
        param.put("emojiGif", emojiGif);
        param.put("emojiGifUrl", emojiGifUrl);
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/showGifImage", param).call();
    }

    public void getRecommendFaceBagList(Resolve<List<TNPFaceShopOutputForm>> resolve, Reject reject) {
        // callOnSubThread is chained before call, as in upDefaultEmoji and downloadEmoji. The list
        // comes back through resolve, and errors through reject.
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/getRecommendFaceBagList").callOnSubThread().call(resolve, reject);
    }

    public void addCommonDefaultEmojis() {

    }

    public void downLoadFaceBagWithZipCancelAllowed(String faceId, String zipUrl, SimpleDownloadCallback callback) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("faceId", faceId);
        param.put("zipUrl", zipUrl);
        // The callback object is handed to the emoji module. cancelDownLoad identifies the same
        // download by the faceId and zipUrl pair.
        param.put("callback", callback);
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/downLoadFaceBagWithZipCancelAllowed", param).call();
    }

    public void cancelDownLoad(String faceId, String zipUrl) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("faceId", faceId);
        param.put("zipUrl", zipUrl);
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/cancelDownLoad", param).call();
    }

    public int getEmojiRes(String key) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("key", key);
        // Synchronous: a null value maps to 0. A non-null result is unboxed through the int cast,
        // so a value that is not an Integer would throw a ClassCastException.
        Object result = AndroidRouter.open(SCHEME, EMOJI_HOST, "/getEmojiRes", param).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "getEmojiRes.Exception");
            }
        });
        return result == null ? 0 : (int) result;
    }

    public SpannableString getExpressionString(String str, String regularExpression, List<Drawable> drawables, Drawable.Callback callback) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("str", str);
        param.put("regularExpression", regularExpression);
        param.put("drawables", drawables);
        param.put("callback", callback);
        // The text, the regex, the drawable list and the callback are all passed to the emoji
        // module. A null value comes back as null, and any other value is cast to SpannableString.
        Object result = AndroidRouter.open(SCHEME, EMOJI_HOST, "/getExpressionStringByString", param).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "getExpressionStringByString.Exception");
            }
        });
        return result == null ? null : (SpannableString) result;
    }

    /**
     * 根据表情包id，获取表情包里的表情
     *
     * @param emojiPackId 表情包id
     */
    public void getEmojisByPackId(String emojiPackId, Resolve<List<EmojiItem>> resolve) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("emojiPackId", emojiPackId);
        // The emoji list comes back through resolve, and a failure is only logged.
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/getEmojisByPackId", param).call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "getEmojisByPackId.Exception");
            }
        });
    }


    /**
     * 获取用户自己的emoji
     */
    public void getMyEmojiGroups(Resolve<List<EmojiPack>> resolve) {
        // No parameters are sent. A failure is only logged, so resolve may never be called.
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/getMyEmojiGroups").call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "getMdyEmojiGroups.Exception");
            }
        });
    }

    /**
     * 拉取默认表情包
     */
    public void upDefaultEmoji() {
        // Runs on a sub-thread with no callbacks, so completion is not visible to the caller.
        // downloadEmoji below works the same way.
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/upDefaultEmoji").callOnSubThread().call();
    }

    /**
     * 下载表情
     */
    public void downloadEmoji() {
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/downloadEmoji").callOnSubThread().call();
    }

    /**
     * resourceID
     *
     * @param resId
     * @return
     */
    public Drawable smallTargetResource(int resId) {
        Map<String, Object> param = new ArrayMap<String, Object>();
        param.put("resId", resId);
        Object result = AndroidRouter.open(SCHEME, EMOJI_HOST, "/smallTargetResource", param).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "smallTargetResource.Exception");
            }
        });
        // Returns null both when there is no value and when the value is not a Drawable. Unlike
        // decodeBitmap and getEmojiRes, this cast cannot throw.
        return result == null ? null : result instanceof Drawable ? (Drawable) result : null;
    }


    /**
     * 增加最近使用表情到缓存
     */
    public void addCommonEmojiItem(EmojiItem item) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("emojiItem", item);
        // Sends the item to the emoji module's recent list, with no result returned.
        AndroidRouter.open(SCHEME, EMOJI_HOST, "/addCommonEmojiItem", params).call();
    }

    /**
     * 根据tmail 打开名片详情
     *
     * @param activity
     */
    @Deprecated
    public void openTmailDetailActivity(Activity activity, String sourceTmail, String targetTmail, String backTitle) {
        // Builds a read-only reader request with card id 2 and an empty vCard. openVcardReader
        // therefore fills the vCard from buildVcf(targetTmail) whenever the target tmail is not
        // empty. The resolve is null, so no result comes back.
        ChatReaderBean chatReaderBean = new ChatReaderBean();
        chatReaderBean.setCardid(2);
        chatReaderBean.setTargetTmail(targetTmail);
        chatReaderBean.setMyTemail(sourceTmail);
        chatReaderBean.setVcardInfo("");
        chatReaderBean.setEdit(false);
        chatReaderBean.setIsmSelf(false);
        chatReaderBean.setResultCode(101);
        openVcardReader(activity, chatReaderBean, null);
    }

    /**
     * 打开我的Tmail
     *
     * @param activity
     * @param targetTmail
     */
    public void openMyTmailFragment(Activity activity, String targetTmail) {
        Bundle bundle = new Bundle();
        bundle.putString("targetTmail", targetTmail);
        // Opens MyTmailFragment with FLAG_PUSH, an empty title and requestAction
        // "RESET_NICK_NAME_ACTION". Only targetTmail is put in the bundle.
        openSingleFragment(activity, "", "RESET_NICK_NAME_ACTION", bundle, MyTmailFragment.class);
    }

    public void openReportActivity(Activity activity, String myFeedId, String reportFeedId, String type, Object reportObject) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("myFeedId", myFeedId);
        params.put("reportFeedId", reportFeedId);
        params.put("type", type);
        params.put("reportObject", reportObject);
        // Uses the call form with a Reject only, so the report screen gives no result back here. A
        // failure is logged.
        AndroidRouter.open(SCHEME, FRAME_HOST, "/openReportActivity", params).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openReportActivity is failed");
            }
        });
    }

    public void registerGroupCustomExtra(String myTmail) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("myTmail", myTmail);

        new MessageProvider().registerDataInterface("4", "tmail://message/getGroupCustomExtra?params=" + JsonConversionUtil.toJson(map));
    }

    /**
     * 打开map 地图显示
     *
     * @param activity
     * @param title
     * @param lat
     * @param lon
     */
    public void openMapShowActivity(Activity activity, String title, double lat, double lon) {
        Map<String, Object> param = new ArrayMap<>();
        param.put("activity", activity);
        param.put("title", title);
        param.put("lat", lat);
        param.put("lon", lon);
        // Latitude and longitude are sent as doubles with the title. A failure is only logged.
        AndroidRouter.open(SCHEME, MAP_HOST, "/openMapShow", param).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openMapShow is failed");
            }
        });
    }

    /**
     * 打开定位地图
     *
     * @param activity
     * @param enterType
     * @param enterAnim
     * @param exitAnim
     * @param enterAnim1
     * @param exitAnim1
     * @param requestCode
     */
    public void openLocationMapForAnim(Activity activity, int enterType, int enterAnim, int exitAnim, int enterAnim1, int exitAnim1,
                                       int requestCode) {
        Map<String, Object> param = new ArrayMap<>();
        param.put("activity", activity);
        param.put("enterType", enterType);
        param.put("enterAnim", enterAnim);
        param.put("exitAnim", exitAnim);
        param.put("enterAnim1", enterAnim1);
        param.put("exitAnim1", exitAnim1);
        param.put("requestCode", requestCode);
        // Both animation pairs and the enter type are passed through unchanged. The chosen
        // location comes back to the activity through requestCode.
        AndroidRouter.open(SCHEME, MAP_HOST, "/openLocationMapForAnim", param).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openLocationMapForAnim is failed");
            }
        });
    }

    /**
     * 打开福利发发发送福利页面
     *
     * @param activity
     * @param chatType  聊天类型
     * @param requestCode  返回码
     * @param myFeedId    发送人FeedId
     * @param talker  收消息人ID或者群Id
     */
    public void openLuckyMoneySendRedPacketActivity(Activity activity, int chatType, int requestCode, String myFeedId, String talker) {
        TNPRedPacketParam packetParams = new TNPRedPacketParam();

        // A one-to-one chat, chatType 0, sends packet type "1" with exactly one member. A group
        // chat, chatType 1, sends type "2". Any other chatType sends a packet whose type, member
        // count and from/to ids were not set here.
        if (chatType == 0) {
            packetParams.setPacketType("1");
            packetParams.setMemberNum("1");
            packetParams.setFromId(myFeedId);
            packetParams.setToId(talker);
        }
        if (chatType == 1) {
            packetParams.setPacketType("2");
            // The member count comes first from the stored member list. When that list is null or
            // empty, it comes from the group record's current count, and without a record it is 0.
            // For example, five stored members give "5".
            List<TNPGroupChatMember> memberList = new ChatGroupMemberModel().getChatGroupMembersFromDB(myFeedId, talker);
            if (memberList == null || memberList.size() == 0) {
                TNPGroupChat groupChat = new ChatGroupMemberModel().getGroupChatInfoFromDB("", talker);
                if (groupChat != null) {
                    packetParams.setMemberNum("" + groupChat.getCurrNum());
                } else {
                    packetParams.setMemberNum("" + 0);
                }
            } else {
                packetParams.setMemberNum("" + memberList.size());
            }
            packetParams.setFromId(myFeedId);
            packetParams.setToId(talker);
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("params", packetParams);
        params.put("requestCode", requestCode);

        AndroidRouter.open(SCHEME, PAY_HOST, "/openLuckyMoneySendRedPacketActivity", params).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openLuckyMoneySendRedPacketActivity is failed");
            }
        });
    }


    /**
     * 打开收银台付款页面
     *
     * @param activity
     * @param buyParams 收款下单时返回的底层支付需要的参数
     * @param myFeedId 用户id
     * @param requestCode 请求code值
     */
    public void openWalletCashiersActivity(Activity activity, String buyParams, String myFeedId, int requestCode) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("buyParams", buyParams);
        params.put("myFeedId", myFeedId);
        params.put("requestCode", requestCode);

        // buyParams is passed through unchanged. The payment result comes back to the activity
        // through requestCode.
        AndroidRouter.open(SCHEME, PAY_HOST, "/openWalletCashiersActivity", params).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openWalletCashiersActivity is failed");
            }
        });
    }

    /**
     * 打开收款发方框的页面
     *
     * @param activity
     * @param groupId 群组Id
     * @param myFeedId 我的feedId
     * @param memberNum 群组人数
     * @param requestCode 请求code值
     */
    public void openGatheringLaunchActivity(Activity activity,String groupId,String myFeedId,long memberNum ,int requestCode) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("groupId", groupId);
        params.put("myFeedId", myFeedId);
        // memberNum is put into the map as a long, unlike the red packet, which sends its member
        // count as a string.
        params.put("memberNum", memberNum);
        params.put("requestCode", requestCode);
        AndroidRouter.open(SCHEME, PAY_HOST, "/openGatheringLaunchActivity", params).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openGatheringLaunchActivity is failed");
            }
        });
    }

    /**
     * 通过Toongine路由打开URL
     *
     * @param activity
     * @param url
     */
    public boolean isToonProtocal(Activity activity, String url) {
        // There is no scheme check here. Any non-empty url with a non-null activity is sent to
        // RouterToongine, and the method returns true. It returns false only when the activity is
        // null or the url is empty.
        if(activity != null && !TextUtils.isEmpty(url)){
            RouterToongine.getInstance().openRouter(url, activity);
            return true;
        }

        return false;
    }

    public void openAppActivity(Activity activity, OpenAppInfo info){
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        hashMap.put("appUrl", info.url);
        // The url is sent twice: once on its own as appUrl, and once inside the Gson JSON of the
        // whole info object as appInfo. The value returned by getValue is ignored.
        hashMap.put("appInfo", new Gson().toJson(info));

        AndroidRouter.open(SCHEME, TNWEBAPPUI_HOST, "/openapp", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "tnwebappui   getAppLibrary  not found");
            }
        });
    }

    /**
     * 根据URL的协议打开对应页面
     *
     * @param activity
     * @param curTmail
     * @param url
     * @param otherTmail
     */
    public boolean openToonProtocal(Activity activity, String curTmail, String url, String otherTmail) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("toon://")) {    //toon协议
            //替换掉 第一个{} 中的信息
            if (!TextUtils.isEmpty(curTmail)) {
                // The lazy pattern matches from the first "{" to the first "}" after it. The
                // closing brace of that match is replaced by the operator field. For example,
                // {"a":1} with curTmail "me" becomes {"a":1,"operatorFeedId":"me"}. With nested
                // braces, the field goes in before the first inner "}".
                String regex = "\\{(.*?)\\}";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    String str = matcher.group();
                    if (str != null && str.length() > 1) {
                        String temp = str.substring(0, str.length() - 1);
                        // temp is quoted before it is used as the replaceFirst replacement, so
                        // every character of it, including $ and \, is inserted literally.
                        temp = temp + ",\"operatorFeedId\":\"" + curTmail + "\"}";
                        url = matcher.replaceFirst(Matcher.quoteReplacement(temp));
                    }
                }
            }
            // A toon url is opened twice: first by RouterToongine inside isToonProtocal, then
            // through openAppActivity as an OpenAppInfo with visitType 1.
            if (isToonProtocal(activity, url)) {
                OpenAppInfo info = new OpenAppInfo();
                info.url = url;
                info.visitType = 1;
                openAppActivity(activity, info);
                return true;
            }
            return false;
        } else if (url.startsWith("tmail://")) {    //tmail协议
            if (!TextUtils.isEmpty(curTmail)) {
                // curTmail is added only when it is set, and otherTmail only when curTmail is also
                // set. Without curTmail, the url opens with no parameters at all.
                Map<String, Object> params = new ArrayMap<>();
                params.put("curTmail", curTmail);
                if (!TextUtils.isEmpty(otherTmail)) {
                    params.put("otherTmail", otherTmail);
                }
                AndroidRouter.open(url, params).call();
            } else {
                AndroidRouter.open(url).call();
            }
        } else {    //网页
            url = url.toUpperCase().startsWith("HTTP") ? url : "http://" + url;
            // curTmail goes in as the card feed id. The title and back label are null, and the
            // request code is -1.
            openCommonWebActivity(activity, url, curTmail, null, null, -1);
        }
        return true;
    }

    public void openVoiceSearchActivity(Activity activity, String scene, String tmail, int requestCode) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("scene", scene);
        params.put("argId", tmail);
        // The tmail is sent under the key "argId". The search result comes back to the activity
        // through requestCode.
        params.put("requestCode", requestCode);

        AndroidRouter.open(SCHEME, SEARCH_HOST, "/showXunFeiWindow", params).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "showXunFeiWindow is failed");
            }
        });
    }

    public void addCollection(String userId, String messageId, String messageType, String content, String from, String searchContent, String feedId, Resolve<Observable<String>> resolve, Reject reject) {
        Map<String, Object> params = new ArrayMap<>();
        // Message fields are renamed for the collection module: messageId becomes objectId,
        // messageType becomes objectType, and feedId becomes "feedid". target is sent as an
        // explicit null, and sourceChannel is fixed to "im".
        params.put("userId", userId);
        params.put("objectId", messageId);
        params.put("objectType", messageType);
        params.put("content", content);
        params.put("searchContent", searchContent);
        params.put("target", null);
        params.put("sourceChannel", "im");
        params.put("from", from);
        params.put("feedid", feedId);

        AndroidRouter.open(SCHEME, COLLECTION_ROUTER_HOST, "/addCollectionsByStr", params).call(resolve, reject);
    }

    public void openMyCollection(Activity activity, String allowedContent, String myFeedId, String talker, int chatType, int requestCode, int enterAnim, int exitAnim) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("activity", activity);
        params.put("allowedContent", allowedContent);
        params.put("sourceChannel", "im");
        params.put("myFeedId", myFeedId);
        params.put("talker", talker);
        params.put("chatType", chatType);
        params.put("requestCode", requestCode);
        params.put("enterAnim", enterAnim);
        params.put("exitAnim", exitAnim);

        // Besides the chat target, it sends the allowed content filter and the animations. The
        // chosen item comes back to the activity through requestCode.
        AndroidRouter.open(SCHEME, COLLECTION_ROUTER_HOST, "/openMyCollectionActivityFromIm", params).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openMyCollectionActivityFromIm is failed");
            }
        });
    }

    public void deleteCollection(String userId, String collectionId, Reject reject, Resolve<Observable<String>> resolve) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        // The reject comes before the resolve in this signature, the opposite of addCollection.
        // The single collectionId string is sent under "collectIds".
        map.put("collectIds", collectionId);
        AndroidRouter.open(SCHEME, COLLECTION_ROUTER_HOST, "/removeCollectionsByStr", map).call(resolve, reject);
    }

    public void showDialogWithTitle(Context context, String title, String message, String btnLeftContent, String btnRightContent, final Resolve<Integer> promise) {
        // Reports 1 for confirm, 2 for cancel and -1 for dismiss through promise. promise must not
        // be null, because it is called directly. The left text goes on the cancel button and the
        // right text on the confirm button.
        CommonDialogView dialog = new CommonDialogView(context, true,
                title, message,
                0,0,new CommonDialogView.DialogViews_ask() {
            @Override
            public void doOk() {
                promise.call(1);
            }

            @Override
            public void doCancel() {
                promise.call(2);
            }

            @Override
            public void doDismiss() {
                promise.call(-1);
            }
        });
        dialog.confirm.setText(btnRightContent);
        dialog.cancel.setText(btnLeftContent);
        dialog.show();
    }

    /**
     * 单个Button 弹窗
     *
     * @param context
     * @param list
     * @param textColor : 可以控制单个颜色
     * @param color : 可以统一改变颜色
     * @param isNotCancel : 控制取消事件
     * @param promise
     */
    public void showOperateDialog(final Context context, List<String> list, List<Integer> textColor, int color,boolean isNotCancel, final Resolve<Integer> promise) {
        CommonDialogView dialog = new CommonDialogView(context, list, textColor,null,color, null, new CommonDialogView.DialogViews_ask.DialogViews_askImpl() {
            @Override
            public void doOk(String ok) {
                // The clicked item arrives as a string and is parsed as an int before it is passed
                // on. A non-numeric string would throw a NumberFormatException here.
                int okClick = Integer.parseInt(ok);
                promise.call(okClick);
            }
        });
        // With isNotCancel, both touching outside and pressing Back stop closing the dialog, so
        // the user has to pick an item.
        if (isNotCancel) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * 底部按钮组弹窗
     *
     * @param context
     * @param list : button 名的列表
     * @param textColor : 可以控制单个颜色
     * @param color : 可以统一改变颜色
     * @param isNotCancel : 控制取消事件
     * @param promise
     */
    public void showBottomOperationDialog(final Context context, List<String> list, List<Integer> textColor, int color,boolean isNotCancel, final Resolve<Integer> promise) {
        // The constructor is given Gravity.CENTER and 10 for its own layout. The window is then
        // moved to the bottom of the screen, full width and as tall as its content.
        final CommonDialogView dialog = new CommonDialogView(context, list, textColor, null, true, null, new CommonDialogView.DialogViews_ask.DialogViews_askImpl() {
            @Override
            public void doOk(String ok) {
                int okClick = Integer.parseInt(ok);
                promise.call(okClick);
            }
        }, Gravity.CENTER,10);
        if (isNotCancel) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        Window windowDialog = dialog.getWindow();
        if (windowDialog != null) {
            windowDialog.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = windowDialog.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowDialog.setAttributes(lp);
            // show is called only inside the window check, so a dialog without a window is built
            // but never shown.
            dialog.show();
        }
    }

    /**
     * 两个button 弹窗定制
     *
     * @param context
     * @param title : 标题
     * @param message : 消息内容
     * @param btnOkContent : button 名称
     * @param btnOkColor : button 颜色
     * @param btnCancelContent : button 名称
     * @param btnCancelColor : button 颜色 ，没有则默认弹窗颜色
     * @param promise
     */
    public void showDialogWithTitleAndButtons(final Context context, String title, String message, String btnOkContent,int btnOkColor, String btnCancelContent, int btnCancelColor, final Resolve<Integer> promise) {
        // Button labels and colors are given to the constructor directly, not set afterwards. The
        // result codes are the same as in showDialogWithTitle: 1, 2 and -1.
        CommonDialogView dialog = new CommonDialogView(context,
                title, message,
                btnOkContent,btnOkColor,btnCancelContent,btnCancelColor,new CommonDialogView.DialogViews_ask() {
            @Override
            public void doOk() {
                promise.call(1);
            }

            @Override
            public void doCancel() {
                promise.call(2);
            }

            @Override
            public void doDismiss() {
                promise.call(-1);
            }
        });
        dialog.show();
    }

    public void showDialogWithNoTitle(Context context, String message, String btnLeftContent, String btnRightContent,int btnLeftTextColor, int btnRightTextColor , final Resolve<Integer> promise) {
        // The constructor takes the right button's color before the left one's. Labels follow the
        // same rule: right on confirm, left on cancel.
        CommonDialogView dialog = new CommonDialogView(context, true,
                message,btnRightTextColor,btnLeftTextColor,new CommonDialogView.DialogViews_ask() {
            @Override
            public void doOk() {
                promise.call(1);
            }

            @Override
            public void doCancel() {
                promise.call(2);
            }

            @Override
            public void doDismiss() {
                promise.call(-1);
            }
        });
        dialog.confirm.setText(btnRightContent);
        dialog.cancel.setText(btnLeftContent);
        dialog.show();
    }

    public void showDialogWithNoTitle(Context context, String message, String btnLeftContent, String btnRightContent, final Resolve<Integer> promise) {
        // Passes 0 for both button colors, which CommonDialogView receives as given.
        showDialogWithNoTitle(context,message,btnLeftContent,btnRightContent,0,0,promise);
    }

    /**
     * 公专域通用弹窗
     *
     * @param context
     * @param title
     * @param message
     */
    public void showDialogWithNoBtn(Activity context, String title, String message) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Despite the method name, the bean gets ok and cancel texts for its two buttons. No
        // result is returned, because the route is run with call() and no callbacks.
        TCommonDialogBean bean = new TCommonDialogBean();
        bean.setTitle(title);
        bean.setContent(message);
        bean.setRightButText(context.getString(R.string.ok));
        bean.setLeftButText(context.getString(R.string.cancel));
        map.put("context", context);
        map.put("commonBean", bean);
        AndroidRouter.open(SCHEME, VIEW_HOST, "/commonDialogs", map).call();
    }

    /**
     * 公专域通用弹窗
     *
     * @param context
     * @param commonBean
     */
    public CPromise NoTitleDialog(Context context, TCommonDialogBean commonBean) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("context", context);
        map.put("commonBean", commonBean);
        // The route is returned without call or getValue being invoked on it here. The caller
        // decides how to run it and how to receive its result.
        return AndroidRouter.open(SCHEME, VIEW_HOST, "/commonDialogs", map);
    }

    /**
     * 公专域通用弹窗
     *
     * @param context
     * @param operateBean
     */
    public CPromise operateDialogs(Context context, TOperateDialogBean operateBean) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("operateBean", operateBean);
        map.put("context", context);
        // Returns the unrun route, as NoTitleDialog does, for the operate-dialog path.
        return AndroidRouter.open(SCHEME, VIEW_HOST, "/operateDialogs", map);
    }

    /**
     * 获取与对方匹配的我的temail
     *
     * @param otherTmail
     * @return
     */
    public String getMyTmail(String otherTmail, boolean isNeedTmail) {
        String myTmail = null;
        // A null list gives null. A one-entry list gives that entry's tmail, whatever otherTmail
        // is. An empty list skips the loop and gives null.
        List<UserTamil> tmailList = DataProvider.getMyTmailList(1, 6);
        if (tmailList == null) {
            IMLog.log_i(TAG, "search to click item error, myTmailList is null");
        } else if (tmailList.size() == 1) {
            UserTamil singleDetail = tmailList.get(0);
            if (singleDetail != null) {
                myTmail = singleDetail.getTmail();
            }
        } else {
            // Returns the first tmail that equals otherTmail or is a friend of it. With
            // isNeedTmail true and no match, the last non-null entry's tmail is returned. For
            // example, with [a, b] where b is a friend of c, the result is b; with no friends, it
            // is still b. With isNeedTmail false and no friend, the result is null.
            for (UserTamil detail : tmailList) {
                if (detail != null) {
                    if (isNeedTmail) {
                        myTmail = detail.getTmail();
                    }
                    if (TextUtils.equals(myTmail, otherTmail)) {
                        return myTmail;
                    } else if (DataProvider.isMyFriend(detail.getTmail(), otherTmail)) {
                        myTmail = detail.getTmail();
                        return myTmail;
                    }
                }
            }
        }
        return myTmail;
    }

    /**
     * 获取tabbar上 文本 以及图片相关设置
     *
     * @param resolve
     */
    public void getTabBarTextImageConfigValue(final Resolve<List<String>> resolve) {
        // Delivered on the main thread; a failure is only logged.
        AndroidRouter.open(SCHEME, CONFIG_HOST, "/getTabConfigData").returnOnMainThread().call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "get tab bar exception");
            }
        });
    }

    /**
     * 查看所有公众号
     *
     * @param context
     */
    public void openAppNo(final Context context) {
        // Passes a null bundle, which openSingleFragment replaces with one holding only an empty
        // tmail_title.
        openSingleFragment(context, "", null, ChatAppNoFragment.class);
    }

    /**
     * 打开公众号详情
     *
     * @param context
     * @param appNo
     */
    public void openAppNoDetail(final Context context, TNPAppNo appNo) {
        Bundle bundle = new Bundle();
        // The app number must be Serializable to go into the bundle. It opens with an empty title
        // and FLAG_PUSH.
        bundle.putSerializable("appNo", appNo);
        openSingleFragment(context, "", bundle, ChatAppNoDetailFragment.class);
    }

    /**
     * 设置字体
     *
     * @param activity
     */
    public void openSetFontSize(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        // This and the other settings, skin, assistant, app-home and safe-password methods run
        // their route through getValue and ignore its value. They only log failures through the
        // Reject.
        AndroidRouter.open(SCHEME, SETTING_HOST, "/openSetFontSize", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openSetFontSize is failed");
            }
        });
    }

    /**
     * 跳转设置语言界面
     *
     * @param activity
     */
    public void openSetLanguage(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SETTING_HOST, "/openSetLanguage", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openSetLanguage is failed");
            }
        });
    }

    /**
     * 跳转Temail用户协议页面
     *
     * @param activity
     */
    public void openTemailUserAgreement(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SETTING_HOST, "/openTemailUserAgreement", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openTemailUserAgreement is failed");
            }
        });
    }

    /**
     * 跳转群聊协议页面
     *
     * @param activity
     */
    public void openGroupAgreement(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SETTING_HOST, "/openGroupAgreement", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openGroupAgreement is failed");
            }
        });
    }

    /**
     * tmail隐私条约
     *
     * @param activity
     */
    public void openPrivacy(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SETTING_HOST, "/openPrivacyAgreement", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openPrivacyAgreement is failed");
            }
        });
    }

    /**
     * 新版历史更新
     *
     * @param activity
     */
    public void openNewFeatures(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SETTING_HOST, "/openNewFeatures", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openNewFeatures is failed");
            }
        });
    }


    /**
     * 打开设置皮肤
     *
     * @param activity
     */
    public void openSkinActivity(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SKIN_HOST, "/openSkinActivity", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openSkinActivity is failed");
            }
        });
    }

    /**
     * 助手点击
     *
     * @param context
     */
    public void clickAssistant(Context context) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("context", context);
        AndroidRouter.open(SCHEME, ASSISTANT_HOST, "/open", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "clickAssistant is failed");
            }
        });
    }

    /**
     * 更新助手
     */
    public void updateAssistant() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // The parameter map is empty, so the assistant module updates without any context.
        AndroidRouter.open(SCHEME, ASSISTANT_HOST, "/updateAssistant", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "updateAssistant is failed");
            }
        });
    }

    /**
     * 打到应用中心
     *
     * @param activity
     */
    public void openAppHome(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, TNWEBAPPUI_HOST, "/apphome", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openAppHome is failed");
            }
        });
    }


    /**
     * 设置安全密码
     *
     * @param activity
     */
    public void setSafePwd(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        // The host is SAFE_PASSWORD; the path selects setting, checking or the settings screen.
        AndroidRouter.open(SCHEME, SAFE_PASSWORD, "/setSafePwd", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "setSafePwd is failed");
            }
        });
    }

    /**
     * 验证安全密码
     *
     * @param activity
     */
    public void checkSafePwd(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SAFE_PASSWORD, "/checkSafePwd", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "checkSafePwd is failed");
            }
        });
    }

    /**
     *  打开安全密码设置界面
     *
     * @param activity
     */
    public void openSafePwdSetting(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SAFE_PASSWORD, "/openSafePwdSetting", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openSafePwdSetting is failed");
            }
        });
    }

    /**
     * 打开关于我们
     *
     * @param activity
     */
    public void openAboutTemail(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        AndroidRouter.open(SCHEME, SETTING_HOST, "/openAboutTemail", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openAboutTemail is failed");
            }
        });
    }

    /**
     * 打开 账号管理
     *
     * @param context
     */
    public void openAccountManager(Context context, VPromise promise) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("context", context);
        // Only the context is sent. The promise parameter is not put into the map.
        AndroidRouter.open(SCHEME, ACCOUNT_SERVICE, "/openAccountManagerPage", hashMap).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "openAccountManagerPage is failed");
            }
        });
    }


    /**
     * 检测版本更新
     *
     * @param activity
     */
    public void checkVersion(Activity activity) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        // Uses call with a Reject only, so the version result is handled by the update module.
        AndroidRouter.open(SCHEME, UPDATE_VERSION, "/checkVersion", hashMap).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "checkVersion is failed");
            }
        });
    }

    public void quitTCloudLogin() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Sends an empty map and only logs a failure.
        AndroidRouter.open(SCHEME, TCLOUD_HOST, "/quitTCloudLogin", hashMap).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "quitTCloudLogin is failed");
            }
        });
    }

    /**
     * 启动旧备份的app
     *
     * @param activity
     */
    public void openPhoneVerify(Activity activity, String tmail) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("activity", activity);
        hashMap.put("tmail", tmail);
        // Goes to the backup host's "/registerBackup" path with the activity and the tmail.
        // Failures are logged.
        AndroidRouter.open(SCHEME, BACKUP_HOST, "/registerBackup", hashMap).call(new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e(TAG, e, "registerBackup");
            }
        });
    }


    /**
     * 旧的备份气泡通知app开始备份
     *
     * @param tmail
     */
    public void addCP(String tmail) {
        Map<String, Object> param = new HashMap<>();
        // The tmail is sent both as "uid" and as "des", with type "1". removeCP uses the same
        // "uid" key to match this entry.
        param.put("uid", tmail);
        param.put("type", "1");
        param.put("des", tmail);
        AndroidRouter.open(SCHEME, BACKUP_HOST, "/addCP", param).call();
    }

    /**
     * 旧的备份气泡通知app备份完成
     *
     * @param tmail
     */
    public void removeCP(String tmail) {
        Map<String, Object> param = new HashMap<>();
        // Only the uid is sent, and it must equal the tmail given to addCP.
        param.put("uid", tmail);
        AndroidRouter.open(SCHEME, BACKUP_HOST, "/removeCP", param).call();

    }

    /**
     * 新旧备份通讯接口
     *
     * @param listener
     */
    public void addCPListener(ICPListener listener) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", "1");
        // Registers the listener with type "1", the same type value addCP sends.
        param.put("listener", listener);
        AndroidRouter.open(SCHEME, BACKUP_HOST, "/addCPListener", param).call();
    }

}
