/*
 * Handles scan results routed to "/dealScanResult". A value that matches an email-style address is
 * treated as a temail; anything else resolves the promise with false. Values starting with "g."
 * are group temails: the local accounts are checked for membership, and either the group chat or
 * the join screen opens. Other values are personal. A background thread decides whether the
 * scanned temail is one of the user's own or already has a contact record. It then opens the
 * user's card, the chat or the first-contact screen on the main thread. Screens open 300 ms after
 * being posted, and the promise resolves true before they appear.
 */
package com.calsatec.module;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.calsatec.chat.firstcontact.FirstContactFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.util.SharedPreferencesUtil;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpContact;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@RouterModule(host = "CustomTmailScanProvider", scheme = "toon")
public class CustomScanProvider implements IRouter {

    public static final String TAG = "CustomScanProvider";

    @RouterPath("/dealScanResult")
    public void dealScanResult(final Activity activity, final String scanResult, VPromise promise) {
        // Empty or null input resolves false without touching the activity.
        if (TextUtils.isEmpty(scanResult)) {
            promise.resolve(false);
            return;
        }

        Pattern p = Pattern.compile("[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
        Matcher m = p.matcher(scanResult);
        if (!m.matches()) {
            promise.resolve(false);
            return;
        }
        if (scanResult.startsWith("g.")) {
            //群Tmail
            final Bundle bundle = new Bundle();
            bundle.putString("groupTmail", scanResult);
            // Membership is checked on the calling thread, before the activity is finished.
            final String joinedTmail = checkIsJoinedGroup(scanResult);

            if (activity == null) {
                return;
            }

            // The scanning activity is finished unless its simple class name is
            // SingleFragmentActivity's. The delayed runnable still opens the next screen from that
            // same activity reference.
            if (!SingleFragmentActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                activity.finish();
            }

            new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A non-empty joinedTmail is the local account that belongs to the group; it
                    // is passed with the group temail to open the chat.
                    if (!TextUtils.isEmpty(joinedTmail)) {
                        //已加入，打开聊天界面
                        MessageModel.getInstance().openChatFragment(activity, "", joinedTmail, scanResult, 1, 0, null);
                    } else {
                        //未加入，打开'扫二维码加群'界面
                        MessageModel.getInstance().openSingleFragment(activity, "", bundle, FirstContactFragment.class);
                    }
                }
            }, 300);


        } else {
            //个人Tmail
            Bundle bundle = new Bundle();
            // Null when no account exists; openAccordingChat then returns early and no screen
            // opens, though the promise still resolves true.
            String mTmail = getCurrTemail();
            bundle.putString("myTmail", mTmail);
            bundle.putString("talkerTmail", scanResult);

            //检测扫描Tmail是否与自己相关，RxJava线程调度
            openAccordingChat(activity, scanResult, mTmail);

            if (activity != null && !SingleFragmentActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                activity.finish();
            }
        }

        // Reached for personal temails, and for groups when the activity is not null. The
        // navigation posted above runs later.
        promise.resolve(true);
    }

    /**
     * RxJava更新UI,耗时任务在子线程
     *
     * @param talkerTmail 扫描的tmail
     */
    private void openAccordingChat(final Activity activity, final String talkerTmail, final String mTmail) {
        if (TextUtils.isEmpty(talkerTmail) || TextUtils.isEmpty(mTmail)) {
            return;
        }
        // The pair is (isMyTmail, hasChatRecord). The contact lookup runs only when the temail is
        // not the user's own, so one of the user's own temails yields (true, false).
        Observable.fromCallable(new Callable<Pair<Boolean, Boolean>>() {
            @Override
            public Pair<Boolean, Boolean> call() throws Exception {
                boolean isMyTmail;
                boolean chatRecord;
                Pair<Boolean, Boolean> pair;
                //检测扫描Tmail是否与自己相关
                isMyTmail = checkIsMyTmail(talkerTmail, mTmail);
                if (!isMyTmail) {
                    //检测与该Tmail是否有聊天记录
                    chatRecord = chattingRecords(talkerTmail, mTmail);
                }else {
                    chatRecord = false;
                }
                pair = new Pair<>(isMyTmail, chatRecord);
                return pair;
            }
        }).subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Pair<Boolean, Boolean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any failure in the background check falls back to the first-contact screen, with
                // both temails in the bundle.
                final Bundle bundle = new Bundle();
                bundle.putString("myTmail", mTmail);
                bundle.putString("talkerTmail", talkerTmail);
                if (activity != null) {
                    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MessageModel.getInstance().openSingleFragment(activity, "", bundle, FirstContactFragment.class);
                        }
                    }, 300);
                }
            }

            @Override
            public void onNext(final Pair<Boolean, Boolean> pair) {
                if (activity != null) {
                    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //结果回调在主线程
                            if (pair.first){
                                //打开我的名片
                                MessageModel.getInstance().openMyTmailFragment(activity, talkerTmail);
                            }else {
                                Bundle bundle = new Bundle();
                                bundle.putString("myTmail", mTmail);
                                bundle.putString("talkerTmail", talkerTmail);
                                if (pair.second){
                                    //有聊天记录，弹出聊天界面
                                    MessageModel.getInstance().openChatFragment(activity, "", mTmail, talkerTmail, 0);
                                }else {
                                    //初次联系界面
                                    MessageModel.getInstance().openSingleFragment(activity, "", bundle, FirstContactFragment.class);
                                }
                            }
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * 检测此Tmail是否为自己帐号
     *
     * @param talkerTmail 扫描的tmail
     * @param mTmail      当前tmail
     */
    private boolean checkIsMyTmail(String talkerTmail, String mTmail) {
        // True when the scanned temail equals the current account or any locally stored account;
        // empty input gives false.
        boolean isJoinedSelf = false;
        if (TextUtils.isEmpty(talkerTmail) || TextUtils.isEmpty(mTmail)) {
            return isJoinedSelf;
        }
        if (talkerTmail.equals(mTmail)) {
            //扫描的Tmail是当前帐号的Tmail
            isJoinedSelf = true;
        } else {
            TmailInitManager tmailInitManager = new TmailInitManager();
            List<String> tmailList = tmailInitManager.getTemails();
            Iterator<String> iterator = tmailList.iterator();
            while (iterator.hasNext()) {
                if (talkerTmail.equals(iterator.next())) {
                    isJoinedSelf = true;
                    break;
                }
            }
        }
        return isJoinedSelf;
    }

    /**
     * 会话是否有聊天记录
     *
     * @param talkerTmail 对方tmail
     * @param myTmail     自己tmail
     * @return true：有聊天记录，false：无聊天记录
     */
    private boolean chattingRecords(String talkerTmail, String myTmail) {
        boolean chatRecords = false;
        // A contact counts as a chat record only when it exists and has a non-empty temail.
        CdtpContact cdtpContact = ContactManager.getInstance().getContact(talkerTmail, myTmail);
        if (cdtpContact != null && !TextUtils.isEmpty(cdtpContact.getTemail())) {
            //该Tmail存在于联系人中有聊天记录
            chatRecords = true;
        }
        return chatRecords;
    }

    /**
     * 获取当前用户Tmail
     */
    private String getCurrTemail() {
        String myTmail;
        // Falls back to the first stored account when no current temail is saved. With no stored
        // account, it logs an error and returns null.
        myTmail = SharedPreferencesUtil.getInstance().getObject("currTemail", String.class);
        if (TextUtils.isEmpty(myTmail)) {
            //如果当前Tmail为空，默认赋值列表中第一个Tmail值
            TmailInitManager temailManager = new TmailInitManager();
            List<String> tmailList = temailManager.getTemails();
            if (tmailList != null && tmailList.size() > 0) {
                myTmail = tmailList.get(0);
            } else {
                IMLog.log_e(TAG, "Current Temail  Login account is empty");
                myTmail = null;
            }
        }
        return myTmail;
    }

    /**
     * 是否已经加入群组
     */
    private String checkIsJoinedGroup(String groupTmail) {
        // Checks accounts in list order and returns the first one that has joined the group.
        // Returns null when none has, or when the list is null or empty.
        TmailInitManager tmailInitManager = new TmailInitManager();
        List<String> tmailList = tmailInitManager.getTemails();
        if (tmailList != null && tmailList.size() > 0) {
            Iterator<String> iterator = tmailList.iterator();
            while (iterator.hasNext()) {
                String tmail = iterator.next();
                if (GroupChatManager.getInstance().isMyJoinedGroup(tmail, groupTmail)) {
                    return tmail;
                }
            }
        }
        return null;
    }
}
