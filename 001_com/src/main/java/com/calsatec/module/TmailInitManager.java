/*
 * Handles the app-wide setup and the account lifecycle: initializing application helpers, keeping
 * the logged-in accounts as a set under the preference key "temails", posting login and logout
 * events through SubCollector, preparing each account's database and ChatManager, and restoring
 * account keys from a backup folder. Push is initialized at most once per instance, behind the
 * isPushInit field, on the first prepareTmail call. Restoring a backup sorts the folder newest
 * first, takes the first directory as the tuid and its subdirectories as tcids, writes their keys
 * to the local database, and then fetches each tcid's type asynchronously.
 */
package com.calsatec.module;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.syvero.tcard.provider.TCardApplicationInit;
import com.syvero.tcontact.provider.TContactApplicationInit;
import com.syvero.tcreader.provider.TCReaderApplicationInit;
import com.syvero.tdns.HttpDns;
import com.syvero.toon.keepush.PushClientMgr;
import com.syvero.tutils.FileUtils;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.TSystemUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.common.base.callback.ModelListener;
import com.calsatec.common.util.IMContextUtils;
import com.calsatec.common.util.SharedPreferencesUtil;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.bean.TmailBackUpTcid;
import com.calsatec.module.bean.TmailBackUpTuid;
import com.calsatec.module.crashdump.CrashDump;
import com.calsatec.module.utils.NotificationUtils;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ChatManager;
import com.calsatec.sdk.chat.DataProvider;
import com.calsatec.sdk.message.MessageDocker;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.message.UserTamil;
import com.prinoren.mq.subjects.SubCollector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TmailInitManager {

    public static final String LOGIN_MODE_REGISTER_NEW_ACCOUNT = "register_new_account_login";//注册新账号登录
    public static final String LOGIN_MODE_HAS_ACCOUNT = "has_account_login";//已有账号登录
    /**
     * Static, so the mode is shared across instances; TemailProvider.importCertSuccess resets it
     * to empty.
     */
    public static String sLogin_mode = "";

    private static final String TAG = TmailInitManager.class.getSimpleName();

    /**
     * Per instance: each new TmailInitManager runs the push setup again on its first prepareTmail
     * call.
     */
    private boolean isPushInit = false;

    public boolean initAppTmail(Application application) {
        IMLog.log_i(TAG, "init application tmail");
        // TAppManager and IMContextUtils are set up first; later steps such as initPush and the
        // login events read the application back from IMContextUtils.
        TAppManager.initApp(application);
        IMContextUtils.initApp(application);
        ScreenUtil.init(application);
        initCrashDump();

        // A device id is written only when none is stored, so the first id persists across
        // launches.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getDeviceId())) {
            SharedPreferencesUtil.getInstance().putDeviceId(TSystemUtil.getDeviceId(application));
        }

        initMainTmail(application);

        return true;
    }

    /**
     * Returns true whether or not the package name matches.
     */
    public boolean initMainTmail(Application application) {
        IMLog.log_i(TAG, "init tmail main");
        // Listener registration and the card, reader and contact modules run only under the
        // package "com.syvero.msgseal".
        if (TextUtils.equals("com.syvero.msgseal", application.getPackageName())) {
            // 注册Activity监听
            MessageDocker.getInstance().registerActivityListener(application);

            // 初始化名片、阅读器和联系人模块
            new TCardApplicationInit().applicationInit(application);
            new TCReaderApplicationInit().applicationInit(application);
            new TContactApplicationInit().initContact(application);
        }
        return true;
    }

    public void loginSuccess(String temail) {
        // An empty account is ignored entirely; otherwise the set is read, extended and written
        // back, and the login event is posted even when the account was already in the set, since
        // adding a duplicate leaves the set unchanged.
        if (!TextUtils.isEmpty(temail)) {
            Set<String> temails = SharedPreferencesUtil.getInstance().getObject("temails", Set.class);
            // No set is stored before the first login, so a new one is started.
            if (temails == null){
                temails = new HashSet<>();
            }
            temails.add(temail);
            SharedPreferencesUtil.getInstance().setObject("temails", temails);
            // The account subjects (AccountInitTask, TSkinDataInit) read the application and the key folder.
            SubCollector.getInstance().post("System.loginEvent", IMContextUtils.getApplication(),
                    Collections.singletonMap("keyPath", (Object) (IMContextUtils.getApplication().getFilesDir() + File.separator)));
        }
    }

    /**
     * Logs out every stored account, passing isNeedClearKey true only for the last index; with
     * three accounts the flags are false, false, true. The return value of loginOut is ignored,
     * and the key removal, listener unregistration and logout event happen even when no accounts
     * are stored. Always returns true.
     */
    public boolean logoutTemail() {
        List<String> list = getTemails();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                String temail = list.get(i);
                boolean isNeedClearKey = (i == list.size() - 1);
                ChatManager.getInstance().loginOut(temail, isNeedClearKey);
            }
        }
        SharedPreferencesUtil.getInstance().removeObjectKey("temails");
        MessageDocker.getInstance().unregisterActivityListener(IMContextUtils.getApplication());
        SubCollector.getInstance().post("System.logoutEvent", IMContextUtils.getApplication(), Collections.emptyMap());
        return true;
    }

    /***
     * 移除指定的tmail 账号
     */
    public boolean logoutTemail(String temail) {
        // Returns false when nothing is stored or loginOut fails, and true when the account is not
        // in the set, in which case nothing is changed.
        Set<String> emails = SharedPreferencesUtil.getInstance().getObject("temails", Set.class);
        if (emails == null || emails.isEmpty()) return false;
        // Computed from the set size before the membership check: with {a, b}, removing a passes
        // false; with {a}, it passes true.
        boolean isNeedClearKey = emails.size() == 1;
        if (emails.contains(temail)) {
            boolean isOk = ChatManager.getInstance().loginOut(temail, isNeedClearKey);
            if (!isOk) return false;
            emails.remove(temail);
            SharedPreferencesUtil.getInstance().setObject("temails", emails);
            // The logout event is posted only once the removal leaves the set empty.
            if (emails.isEmpty()) {
                // The last account is gone: the app is logged out.
                SubCollector.getInstance().post("System.logoutEvent", IMContextUtils.getApplication(), Collections.emptyMap());
            }
        }
        return true;
    }

    public List<String> getTemails() {
        // A copy of the stored set is returned, so changing the list does not touch the
        // preference.
        Set<String> temails = SharedPreferencesUtil.getInstance().getObject("temails", Set.class);
        if (temails == null){
            return new ArrayList<>();
        }
        return new ArrayList<>(temails);
    }

    public void prepareTmail(Context context, String temail, String password) {
        // initPush runs before the empty check, so push gets set up even when the account or
        // password is empty.
        initPush();
        if (TextUtils.isEmpty(temail) || TextUtils.isEmpty(password)) {
            IMLog.log_i(TAG, "temail is empty, start prepare tmail failed");
            return;
        }

        IMLog.log_i(TAG, "start prepare tmail info");
        // The database is initialized for the account before ChatManager.initialize, and its
        // boolean result is not checked here.
        ChatDBManager.initDbManger(temail);
        ChatManager.getInstance().initialize(context, temail, password);
        IMLog.log_i(TAG, "end prepare tmail info");
    }

    /**
     * Each entry goes through the single-account overload; since isPushInit is set after the first
     * run, push is set up once per instance however many accounts the map holds.
     */
    public void prepareTmail(Context context, Map<String, String> temailAndPassword) {
        if (temailAndPassword == null || temailAndPassword.isEmpty()) {
            IMLog.log_i(TAG, "temail is empty, start prepare tmail failed");
            return;
        }
        for (Map.Entry<String, String> entry : temailAndPassword.entrySet()) {
            String temail = entry.getKey();
            String password = entry.getValue();
            prepareTmail(context, temail, password);
        }
    }

    private void initPush() {
        if (!isPushInit) {
            // Each host name is resolved to its first IP through HttpDns, and both IPs are handed
            // to PushClientMgr after initManager.
            String HOST = "push.host.example";
            String hostIp = HttpDns.firstIp(HOST);
            String HTTP_HOST = "push-http.host.example";
            String httpHostIp = HttpDns.firstIp(HTTP_HOST);
            PushClientMgr.initManager(IMContextUtils.getApplication());
            PushClientMgr.setTPushHost(hostIp, httpHostIp);
            NotificationUtils.getInstance().cancelAll();
            // The flag is set last, so if any earlier step throws, the next prepareTmail call
            // tries the setup again.
            isPushInit = true;
        }
    }

    /**
     * 从备份的密钥文件中扫描tuid和tcid并写入本地数据库
     */
    public TmailBackUpTuid scanTmailBackUp(Context context, String backUpPath) {
        // The path is normalized to end in "tmail", and the folder is created when missing.
        backUpPath = checkBackUpPath(backUpPath);

        File pathFile = new File(backUpPath);
        TmailBackUpTuid backUpTuid = null;
        // listFiles returns null when the path is not a readable directory; a null or empty
        // listing logs an error and returns null.
        File[] files = pathFile.listFiles();
        if (files != null && files.length > 0) {
            backUpTuid = new TmailBackUpTuid();
            List<UserTamil> tamils = new ArrayList<>();
            List<String> tmails = new ArrayList<>();
            String tuid = "";
            try {
                // Sorting newest first makes the most recently modified directory the tuid; later
                // directories are only logged, and plain files at this level are skipped.
                orderByDate(files);
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (!TextUtils.isEmpty(tuid)) {
                            IMLog.log_i(TAG, "local have tuid already:" + tuid + " this tuid is illegal");
                        } else {
                            tuid = file.getName();
                            backUpTuid.setTuid(tuid);
                            // The tuid is saved to preferences at once, so it stays stored even if
                            // the scan later returns null.
                            SharedPreferencesUtil.getInstance().setObject("tuid", tuid);
                            IMLog.log_i(TAG, "restore tuid is:" + file.getName());
                            UserTamil tuidModel = new UserTamil();
                            // The tuid entry gets type 3 and each tcid entry type 1; the tcid
                            // types may be overwritten by the detail query below.
                            tuidModel.setTmailtype(3);
                            tuidModel.setTmail(file.getName());
                            String tuidPrikey = FileUtils.getString(FileUtils.openFile(file.getCanonicalPath() + File.separator + "privkey.txt"));
                            tuidModel.setPriKey(tuidPrikey);
                            backUpTuid.setPrivateKey(tuidPrikey);
                            String tuidPubkey = FileUtils.getString(FileUtils.openFile(file.getCanonicalPath() + File.separator + "pubkey.txt"));
                            tuidModel.setPubKey(tuidPubkey);
                            backUpTuid.setPublicKey(tuidPubkey);
                            tamils.add(tuidModel);
                            //遍历tuid目录下的tcid文件夹
                            File[] data = file.listFiles();
                            if (data != null && data.length > 0) {
                                List<TmailBackUpTcid> backUpTcids = new ArrayList<>();
                                for (File item : data) {
                                    if (item.isDirectory()) {
                                        //item is tcid directory
                                        TmailBackUpTcid backUpTcid = new TmailBackUpTcid();
                                        String tcid = item.getName();
                                        backUpTcid.setTcid(tcid);
                                        IMLog.log_i(TAG, "restore tcid is:" + tcid);
                                        UserTamil tcidModel = new UserTamil();
                                        tcidModel.setTmailtype(1);
                                        tcidModel.setTmail(tcid);
                                        InputStream stream = FileUtils.openFile(item.getCanonicalPath() + File.separator + "privkey.txt");
                                        // A missing key file leaves that key unset on both models
                                        // instead of failing, and each opened stream is closed
                                        // after reading.
                                        if (stream != null) {
                                            String tcidPrikey = FileUtils.getString(stream);
                                            tcidModel.setPriKey(tcidPrikey);
                                            backUpTcid.setPrivateKey(tcidPrikey);
                                            stream.close();
                                        }
                                        stream = FileUtils.openFile(item.getCanonicalPath() + File.separator + "pubkey.txt");
                                        if (stream != null) {
                                            String tcidPubkey = FileUtils.getString(stream);
                                            tcidModel.setPubKey(tcidPubkey);
                                            backUpTcid.setPublicKey(tcidPubkey);
                                            stream.close();
                                        }
                                        tamils.add(tcidModel);
                                        tmails.add(tcid);
                                        backUpTcids.add(backUpTcid);
                                    }
                                }
                                backUpTuid.setTmails(backUpTcids);
                            } else {
                                IMLog.log_e(TAG, new IllegalArgumentException("local not found tcid files"), "restore tmail data failed");
                                return null;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException from getCanonicalPath or a stream close abandons the scan and
                // returns null.
                IMLog.log_e(TAG, e, "scan tmail BackUp exception");
                return null;
            }
            // Files were found but none was a directory, so there is no tuid to restore.
            if (TextUtils.isEmpty(tuid)) {
                IMLog.log_i(TAG, "scan tmail BackUp tuid is null");
                return null;
            }
            //第一步是 初始化数据库
            boolean initOk = ChatDBManager.initDbManger(tuid);
            //第二步：同步tuid，tcid数据到各自的数据中
            if (initOk && tamils.size() > 0) {
                DataProvider.addUserTmailList(tamils);
            }
            //第三步：去同步tcid的类型
            TmailModel.getInstance().queryTmailDetailList(tmails, new ModelListener<List<TmailDetail>>() {
                @Override
                public void onSuccess(List<TmailDetail> backTmails) {
                    if (backTmails != null && backTmails.size() > 0) {
                        for (TmailDetail data : backTmails) {
                            UserTamil userTamil = DataProvider.getUserTmail(data.getTmail());
                            if (userTamil != null && !TextUtils.isEmpty(userTamil.getTmail())) {
                                userTamil.setTmailtype(data.getTmailtype());
                                DataProvider.addOrUpdateUserTmail(userTamil);
                            }
                        }
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {

                }
            });
        } else {
            IMLog.log_e(TAG, new IllegalArgumentException("local not found tuid files"), "restore tmail data failed");
        }
        // Null when the folder listing was empty or null; otherwise the tuid with its keys and
        // tcid list.
        return backUpTuid;
    }

    private void initCrashDump() {
        // The name is "imlog" plus year, month and day with "_crash.txt"; Calendar.MONTH counts
        // from 0, so the +1 turns month index 0 into "01".
        String crashFileName = String.format(Locale.CHINA, "%simlog%4d-%02d-%02d_crash.txt",
                "", Calendar.getInstance().get(Calendar.YEAR)
                , Calendar.getInstance().get(Calendar.MONTH) + 1
                , Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        CrashDump.init(CommonConfig.Tmail_File_Path.DIR_APP_LOG + File.separator + crashFileName);
    }

    // 按修改时间倒序排列
    private void orderByDate(File[] files) {
        if (files == null || files.length <= 0) return;
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }
        });
    }

    /**
     * Appends "tmail" unless the path already ends with it, and creates the folder: "/data/bk"
     * becomes "/data/bk/tmail", while "/data/mytmail" is returned as it is. A null or empty path
     * is returned unchanged.
     */
    public String checkBackUpPath(String backUpPath) {
        if (!TextUtils.isEmpty(backUpPath) && !TextUtils.isEmpty(backUpPath) && !backUpPath.endsWith("tmail")) {
            if (backUpPath.endsWith(File.separator)) {
                backUpPath = backUpPath + "tmail";
            } else {
                backUpPath = backUpPath + "/" + "tmail";
            }
            File file = new File(backUpPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return backUpPath;
    }
}
