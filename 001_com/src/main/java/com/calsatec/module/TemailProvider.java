/*
 * Exposes account, certificate, key and contact operations as router endpoints: the router calls
 * each method annotated with RouterPath, passing its arguments and usually a VPromise that carries
 * the result back to the caller. Most endpoints hand their result straight through from
 * TsbApiServer, ContactManager or NativeApiServices, and the account endpoints build a fresh
 * TmailInitManager on each call. State shared between calls sits in public statics: url and format
 * are consumed once by loginOrRegister, and mMsgSealInit is raised there. After a certificate
 * import or creation, BusinessNoticeFragment.mNeedLoadSession is set before the account list is
 * refreshed.
 */
package com.calsatec.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.email.t.message.R;
import com.google.gson.JsonObject;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tlog.TLog;
import com.syvero.tutils.TAppManager;
import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.topic.ShareBean;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.util.SharedPreferencesUtil;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.notification.business.BusinessNoticeFragment;
import com.calsatec.notification.setting.TmailSettingAction;
import com.calsatec.notification.utils.NoticeCommonUtil;
import com.calsatec.register.AddNewTemailFragment;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.services.NativeApiServices;
import com.calsatec.sdk.services.TsbApiServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes are registered under scheme "toon" and host "chat"; each RouterPath method is one
 * endpoint, and instances hold no fields of their own besides the statics declared further down.
 */
@RouterModule(host = "chat", scheme = "toon")
public class TemailProvider implements IRouter {

    private static final String TAG = TemailProvider.class.getSimpleName();

    @RouterPath("/getTemailList")
    public void getTemailList(VPromise promise) {
        TLog.logD(TAG, "toon://temail/getTemailList");
        List<String> temailList = new TmailInitManager().getTemails();
        promise.resolve(temailList);
    }

    @RouterPath("/importCertificate")
    public void importCertificate(String temail, String password, String certificatePath, VPromise promise) {
        TLog.logD(TAG, "toon://temail/importCertificate" + temail + certificatePath);
        // The last argument to tsbRestoreCFS is always an empty string, and the long it returns is
        // resolved unchanged.
        long result = TsbApiServer.get().tsbRestoreCFS(temail, password, certificatePath, "");
        TLog.logD(TAG, "importCertificate result : " + result);
        promise.resolve(result);
    }

    @RouterPath("/importCertSuccess")
    public void importCertSuccess(Application application, List<String> temails) {
        // A null application or a null or empty list returns silently, so nothing is prepared,
        // logged in or dispatched.
        if (application == null || temails == null || temails.size() == 0) {
            return;
        }

        Context context = application.getApplicationContext();
        Map<String, String> temailMap = new HashMap<>();
        for (String temail : temails) {
            //固定的占位密码
            temailMap.put(temail, "123");
        }
        // Every account is prepared (database and ChatManager) before any loginSuccess call, which
        // then adds each account to the stored set and posts a login event per account.
        TmailInitManager tmailInitManager = new TmailInitManager();
        tmailInitManager.prepareTmail(context, temailMap);

        // The shared login mode is reset to empty, neither of the two TmailInitManager mode
        // constants, before the logins run.
        TmailInitManager.sLogin_mode = "";
        for (String temail : temails) {
            tmailInitManager.loginSuccess(temail);
        }

        // Sets the same static flag that makeCerSuccess sets, then dispatches the action that
        // builds the account list.
        BusinessNoticeFragment.mNeedLoadSession = true;
        ActionDispatcher.getInstance().dispatch(TmailSettingAction.getTemailListAction());
    }

    @RouterPath("/makeCertificate")
    public void makeCertificate(String temail, String password, String certName, VPromise promise) {
        TLog.logD(TAG, "toon://temail/makeCertificate" + temail);
        // The certificate string from tsbGetBkCFS is resolved as returned, again with an empty
        // final argument.
        String certificate = TsbApiServer.get().tsbGetBkCFS(temail, password, certName, "");
        promise.resolve(certificate);
    }

    @RouterPath("/makeCertSuccess")
    public void makeCerSuccess(List<String> temailList) {
        BusinessNoticeFragment.mNeedLoadSession = true;
        NoticeCommonUtil.makeCertSuccess(temailList);
    }

    @RouterPath("/openSession")
    public void openSession(Activity activity, int sessionType, String sessionId) {
        MessageModel.getInstance().openMainActivity(activity);
    }

    @RouterPath("/tsbLogin")
    public void tsbLogin(String password, VPromise promise) {
        // The code is inverted: a tsbLoginKey result of 0 resolves -1L, and any other value, for
        // example 5, resolves 0L.
        long result = TsbApiServer.get().tsbLoginKey(password);
        promise.resolve(result == 0 ? -1L : 0L);
    }

    @RouterPath("/tsbReset")
    public void tsbReset(String oldPwd, String newPwd, VPromise promise) {
        // The boolean becomes a code: true resolves 0L and false resolves -1L, the same pair
        // tsbLogin resolves.
        boolean result = TsbApiServer.get().tsbResetLoginKey(oldPwd, newPwd);
        TLog.logD(TAG, "tsbReset result : " + result);
        promise.resolve(result ? 0L : -1L);
    }

    @RouterPath("/tsbPwdConfirm")
    public void tsbPwdConfirm(String password, VPromise promise) {
        // Unlike tsbLogin, the raw long from tsbCheckLoginKey is passed on without translation.
        long result = TsbApiServer.get().tsbCheckLoginKey(password);
        TLog.logD(TAG, "tsbPwdConfirm result : " + result);
        promise.resolve(result);
    }

    /**
     * Builds a JSON object with the account, a creation time in whole seconds (1700000000123 ms
     * becomes 1700000000) and the fixed "ac" value "ecc".
     */
    @NonNull
    private JsonObject generateJsonData(String temail) {
        JsonObject data = new JsonObject();
        data.addProperty("temail", temail);
        data.addProperty("createTime", (System.currentTimeMillis() / 1000));
        data.addProperty("ac", "ecc");
        return data;
    }

    @RouterPath("/getMyTemailList")
    public List<String> getMyTemailList(VPromise promise) {
        List<String> mytemails = new ArrayList<>();
        List<String> temailList = ContactManager.getInstance().getMyTemailList();
        if (temailList != null && temailList.size() > 0) {
            for (String temail : temailList) {
                mytemails.add(temail);
            }
        }
        return mytemails;
    }

    @RouterPath("/getDomainList")
    public void getDomainList(VPromise promise) {
        List<CdtpDomain> result = ContactManager.getInstance().getDomainList();
        promise.resolve(result);
    }

    @RouterPath("/getOrgDomainList")
    public void getOrgDomainList(String temail, VPromise promise) {
        List<CdtpDomain> result = ContactManager.getInstance().getOrgDomainList(temail);
        promise.resolve(result);
    }

    @RouterPath("/syncContactList")
    public void syncContactList(String temail, VPromise promise) {
        TLog.logD(TAG, "toon://temail/syncContactList");
        // The promise is resolved only when ContactManager invokes the callback, and only the int
        // state is forwarded; desc is dropped.
        ContactManager.getInstance().syncContactList(temail, new ContactManager.IContactCallBack() {
            @Override
            public void onCallBack(int state, String desc) {
                promise.resolve(state);
            }
        });
    }

    @RouterPath("/syncSourceContactList")
    public void syncSourceContactList(String temail, VPromise promise) {
        TLog.logD(TAG, "toon://temail/syncSourceContactList");
        // Same callback pattern as syncContactList, using the source contact sync.
        ContactManager.getInstance().syncSourceContactList(temail, new ContactManager.IContactCallBack() {
            @Override
            public void onCallBack(int state, String desc) {
                promise.resolve(state);
            }
        });
    }

    @RouterPath("/getContact")
    public String getContact(String mytemail, String temail, VPromise promise) {
        TLog.logD(TAG, "toon://temail/getContact");
        // ContactManager takes the contact first and the own account second, the reverse of this
        // route's parameter order; the JSON string is returned, not resolved.
        return ContactManager.getInstance().getContactJson(temail, mytemail);
    }

    @RouterPath("/getSourceContactList")
    public void getSourceContactList(String temail, VPromise promise) {
        TLog.logD(TAG, "toon://temail/getSourceContactList");
        List<CdtpContact> contactInfoList = ContactManager.getInstance().getSourceContactList(temail);
        promise.resolve(contactInfoList);
    }

    @RouterPath("/searchSourceContact")
    public void searchSourceContact(String temail, String key, VPromise promise) {
        TLog.logD(TAG, "toon://temail/searchSourceContact");
        List<CdtpContact> contactInfoList = new ArrayList<>();
        // Only contacts whose getSrc() equals 1 are kept; a null search result resolves an empty
        // list.
        List<CdtpContact> whDeskContacts = ContactManager.getInstance().searchContact(temail, key);
        if (whDeskContacts != null) {
            for (CdtpContact contactInfo : whDeskContacts) {
                if (contactInfo.getSrc() == 1) {
                    contactInfoList.add(contactInfo);
                }
            }
        }
        promise.resolve(contactInfoList);
    }

    @RouterPath("/loginOrRegister")
    public void loginOrRegister(final Activity activity, final VPromise promise) {
        // Writes the value "safeChecked" under the preference key "first_open_app" and raises
        // mMsgSealInit before any account work starts.
        SharedPreferencesUtil.getInstance().setObject(SAFE_PASSWORD_CHECKED, mSafeChecked);
        mMsgSealInit = true;
        // The account lookup, preparation and screen opening run on the IO thread, so this method
        // returns before the promise is resolved.
        TaskDispatcher.postIOThread(new Runnable() {
            @Override
            public void run() {
                TmailInitManager tmailInitManager = new TmailInitManager();
                List<String> temails = tmailInitManager.getTemails();
                // With no saved accounts, the add-account screen opens with FLAG_PUSH and
                // no account is prepared.
                if (temails == null || temails.isEmpty()) {
                    MessageModel.getInstance().openSingleFragment(activity, null, null, null, AddNewTemailFragment.class, SingleFragmentActivity.FLAG_PUSH, false);
                } else {
                    Map<String, String> temailMap = new HashMap<>();
                    for (String temail : temails) {
                        //固定的占位密码
                        temailMap.put(temail, "123");
                    }
                    // Each saved account is prepared with the application context from TAppManager
                    // before any screen opens.
                    tmailInitManager.prepareTmail(TAppManager.getContext(), temailMap);

                    // url and format act as a one-shot share request: when both are non-empty, a
                    // new topic is started with one ShareBean and both are cleared, so the next
                    // call opens the main activity instead.
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(format)) {
                        Bundle bundle = new Bundle();
                        String title = activity.getString(R.string.tip_new_tmail_title);
                        bundle.putString("topic_title", title);
                        ShareBean shareBean = new ShareBean(url, format);
                        ArrayList<ShareBean> data = new ArrayList<>();
                        data.add(shareBean);
                        bundle.putParcelableArrayList("share_data", data);
                        // The bundle carries the title under "topic_title" and the single-item
                        // share list under "share_data".
                        NewTopicHelper.newTopic(activity, bundle, 1);
                        url = "";
                        format = "";
                    }else {
                        MessageModel.getInstance().openMainActivity(activity);
                    }
                }

                // A null promise is tolerated; otherwise a plain Object is resolved as a
                // completion signal on every branch.
                if (promise != null) {
                    promise.resolve(new Object());
                }
            }
        });

    }

    @RouterPath("/sendCdtpRequest")
    public void sendCdtpRequest(String headerInfo, String uris, VPromise promise) {
        TLog.logD(TAG, "toon://temail/sendCdtpRequest");
        // The string reply of sendCdtpReq is resolved as returned.
        String result = NativeApiServices.CdtpChannel.sendCdtpReq(headerInfo, uris);
        promise.resolve(result);
    }

    /**
     * Preference key and value pair written by loginOrRegister.
     */
    public static final String SAFE_PASSWORD_CHECKED = "first_open_app";
    public static final String mSafeChecked = "safeChecked";
    /**
     * Set to true by loginOrRegister; nothing in this class sets it back to false.
     */
    public static boolean mMsgSealInit = false;
    /**
     * Public so callers can queue a share; loginOrRegister reads url and format together and
     * clears both after using them.
     */
    public static String url = "";
    public static String format = "";

    @RouterPath("/getTSBCommonUid")
    public void getTSBCommonUid(VPromise promise) {
        TLog.logD(TAG, "toon://temail/getTSBCommonUid");
        String result = TsbApiServer.get().getTSBCommonUid();
        promise.resolve(result);
    }

    @RouterPath("/generateTSBCommon")
    public void generateTSBCommon(String username, VPromise promise) {
        TLog.logD(TAG, "toon://temail/generateTSBCommon");
        // The boolean from generateTSBCommon is resolved as is, not converted to a 0/-1 code as
        // tsbReset does.
        boolean result = TsbApiServer.get().generateTSBCommon(username);
        promise.resolve(result);
    }

    @RouterPath("/getTSBCommonKey")
    public void getTSBCommonKey(String username, String password, VPromise promise) {
        TLog.logD(TAG, "toon://temail/getTSBCommonKey");
        String result = TsbApiServer.get().getTSBCommonKey(username, password);
        promise.resolve(result);
    }

    @RouterPath("/destroyTSBCommon")
    public void destroyTSBCommon(VPromise promise) {
        TLog.logD(TAG, "toon://temail/destroyTSBCommon");
        TsbApiServer.get().destroyTSBCommon();
        // destroyTSBCommon returns nothing, so a plain Object is resolved once it has run.
        promise.resolve(new Object());
    }

    @RouterPath("/backTSBCommon")
    public void backTSBCommon(VPromise promise) {
        TLog.logD(TAG, "toon://temail/backTSBCommon");
        String result = TsbApiServer.get().backTSBCommon();
        promise.resolve(result);
    }

    @RouterPath("/restorTSBCommon")
    public void restorTSBCommon(String path, VPromise promise) {
        TLog.logD(TAG, "toon://temail/restorTSBCommon");
        // The long code from restorTSBCommon is resolved unchanged.
        long result = TsbApiServer.get().restorTSBCommon(path);
        promise.resolve(result);
    }

    @RouterPath("/tsbGetBackFileInfo")
    public void tsbGetBackFileInfo(ArrayList<String> extraParams, VPromise promise) {
        TLog.logD(TAG, "toon://temail/tsbGetBackFileInfo");
        String result = null;
        // A null or empty extraParams skips the native call and resolves null.
        if (extraParams != null && !extraParams.isEmpty()) {
            result = TsbApiServer.get().tsbGetBackFileInfo(extraParams);
        }
        promise.resolve(result);
    }

    @RouterPath("/onCardModify")
    public void onCardModify() {
        // No promise is taken; the endpoint only dispatches the action that refills the title
        // avatar.
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.fillTitleAvatar());
    }
}
