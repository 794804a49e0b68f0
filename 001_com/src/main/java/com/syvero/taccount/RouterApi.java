/*
 * Static wrappers around AndroidRouter calls into other modules. They reach the user provider
 * (headers, id, token, login, quit, settings, user info), the launcher unregister route, the
 * backup provider for key and list backup and recovery, web app opening, message-module
 * third-party login and logout, and cloud login. Most calls ask the router to run on a sub-thread
 * and log failures through ALog. Only the key backup and recover calls turn a router error into a
 * result, by calling resolve with -100.
 */
package com.syvero.taccount;

import android.app.Activity;

import com.syvero.taccount.entitys.ToonAccountInfo;
import com.syvero.taccount.utils.ALog;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.solbeto.router.interfaces.TypeCase;

import java.util.HashMap;
import java.util.Map;

public class RouterApi {
    private static final String TAG = "RouterApi";

    public static Map<String,String> getRequestHeader() {
        // Synchronous read. The anonymous TypeCase subclass carries the generic Map type to the
        // router. A failure is only logged.
        return AndroidRouter.open("toon","TUserProvider","/getRequestHeader")
                .getValue(new TypeCase<Map<String,String>>(){}, new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG,"RouterApi getRequestHeader fail.",e);
            }
        });
    }

    public static void userQuit(String pwd, Resolve<Integer> resolve) {
        Map<String,Object> params=new HashMap<>();
        params.put("pwd",pwd);
        // The password goes in the params map under "pwd". The Integer result goes to resolve,
        // while the reject path only logs and does not call resolve.
        AndroidRouter.open("toon","TUserProvider","/userQuit",params).callOnSubThread().call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG,"RouterApi userQuit fail.",e);
            }
        });
    }

    public static void userQuitNoPassword(Resolve<Integer> resolve) {
        // Uses the "/userQuit_1" route with no params; the reject path only logs.
        AndroidRouter.open("toon","TUserProvider","/userQuit_1").callOnSubThread().call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG,"RouterApi userQuitNoPassword fail.",e);
            }
        });
    }

    /**
     * 登录页面
     * @param activity
     */
    public static void openLogin(Activity activity) {
        Map<String,Object> params=new HashMap<>();
        params.put("activity", activity);
        // The activity is passed in params; only the failure path has a callback.
        AndroidRouter.open("toon","TUserProvider","/openLogin",params)
                .callOnSubThread()
                .call(new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG,"RouterApi openLogin fail.",e);
            }
        });
    }

    public static void logout(Activity activity) {
        Map<String,Object> params=new HashMap<>();
        params.put("activity", activity);
        // Targets the launcher provider rather than the user provider; only failures are observed.
        AndroidRouter.open("toon", "LauncherProvider","/Unregister",params)
                .callOnSubThread().call(new Reject() {
                    @Override
                    public void call(Exception e) {
                        ALog.e(TAG, "RouterApi logout fail.", e);
                    }
        });
    }

    /**
     * 设置页面
     * @param activity
     */
    public static void openAccountSetting(Activity activity) {
        Map<String,Object> params=new HashMap<>();
        params.put("activity", activity);
        AndroidRouter.open("toon","TUserProvider","/openAccountSetting",params)
                .callOnSubThread().call(new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG,"RouterApi openAccountSetting fail.",e);
            }
        });
    }

    public static void getUserInfo(final Resolve<ToonAccountInfo> resolve) {
        // The provider is called on a sub-thread and its result is delivered on the main thread,
        // so resolve runs there.
        AndroidRouter.open("toon","TUserProvider","/getUserInfo")
                .callOnSubThread()
                .returnOnMainThread()
                .call(new Resolve<Map<String,String>>() {
                    @Override
                    public void call(Map<String,String> result) {
                        String phoneNum = result.get("phoneNum");
                        String userName = result.get("userName");
                        String avatar = result.get("avatar");
                        ToonAccountInfo account = new ToonAccountInfo();
                        account.setHeadUrl(avatar);
                        account.setTitle(userName);
                        // Name and phone are joined by a space. A missing value shows up as "null"
                        // in the text; for example, name "A" with no phone gives "A null".
                        account.setSubTitle(userName + " "+phoneNum);
                        resolve.call(account);
                    }
                }, new Reject() {
                    @Override
                    public void call(Exception e) {
                        ALog.e(TAG,"RouterApi getUserInfo fail.",e);
                    }
                });
    }

    /**
     * Asynchronous variant that hands the id to resolve; errors only log.
     */
    public static void getUserId(final Resolve<String> resolve) {
        AndroidRouter.open("toon","TUserProvider","/getUserId")
                .call(resolve, new Reject() {
                    @Override
                    public void call(Exception e) {
                        ALog.e(TAG,"RouterApi getUserId fail.",e);
                    }
                });
    }

    /**
     * Blocking variant used when building headers and opening the store. The cast expects the
     * provider to return a String.
     */
    public static String getUserId() {
        return (String) AndroidRouter.open("toon","TUserProvider","/getUserId")
                .getValue(new Reject() {
                    @Override
                    public void call(Exception e) {
                        ALog.e(TAG,"RouterApi getUserId fail.",e);
                    }
                });
    }

    public static String getUserToken() {
        return (String) AndroidRouter.open("toon","TUserProvider","/getUserToken")
                .getValue(new Reject() {
                    @Override
                    public void call(Exception e) {
                        ALog.e(TAG,"RouterApi getUserToken fail.",e);
                    }
                });
    }

    public static void backupTaipKeys(final Resolve<Integer> resolve) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "2");//2：taip的CP
        // On success, resolve receives the provider's code. On a router error it receives -100, so
        // a caller waiting on a latch, such as checkKeyNeedBackup, is released on either path.
        AndroidRouter.open("toon", "BackupProvider", "/Backups", params)
                .callOnSubThread()
                .call(resolve, new Reject() {
                    @Override
                    public void call(Exception e) {
                        ALog.e(TAG, "RouterApi backupTaipKeys fail.", e);
                        if (resolve != null) {
                            resolve.call(-100);//异常
                        }
                    }
                });
    }

    public static void recoverTaipKeys(final Resolve<Integer> resolve) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "2");//2：taip的CP
        // Mirrors backupTaipKeys on the "/Recover" route, including the -100 result on router
        // errors.
        AndroidRouter.open("toon", "BackupProvider", "/Recover", params)
                .callOnSubThread()
                .call(resolve, new Reject() {
                    @Override
                    public void call(Exception e) {
                        ALog.e(TAG, "RouterApi recoverTaipKeys fail.", e);
                        if (resolve != null) {
                            resolve.call(-100);//异常
                        }
                    }
                });
    }

    public static void backupsIPCList(String ipcJson,final Resolve<Boolean> resolve) {
        Map<String,Object> params=new HashMap<>();
        params.put("json",ipcJson);
        params.put("type","3");//3道导航data
        // Sends the given JSON with type "3". Unlike the key calls, a router error only logs and
        // resolve is not invoked.
        AndroidRouter.open("toon","BackupProvider","/BackupsIPCList",params)
                .callOnSubThread()
                .call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG,"RouterApi backupsIPCList fail.",e);
            }
        });
    }

    public static void reciverIPCList(final Resolve<String> resolve){
        Map<String,Object> params=new HashMap<>();
        params.put("type","3");//3道导航data
        // Counterpart of backupsIPCList that passes the recovered string to resolve; errors only
        // log.
        AndroidRouter.open("toon","BackupProvider","/RecoverIPCList",params)
                .callOnSubThread()
                .call(resolve, new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG,"RouterApi reciverIPCList fail.",e);
            }
        });
    }

    /**
     * 打开web 根据url加载
     */
    public static void openWeb(Activity activity, String url){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("activity",activity);
        hashMap.put("appUrl",url);
        // Passes the activity and URL to the web app route; no thread switch is requested here.
        AndroidRouter.open("toon","tnwebappui","/openapp",hashMap).call(new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e("TAG","RouterApi openWeb fail.",e);
            }
        });
    }


    /**
     * 三方应用登出
     */
    public static void tmailAppAccountLogout() {
        // Fire-and-forget on a sub-thread; only failure is observed.
        AndroidRouter.open("tmail","message","/appAccountLogout").callOnSubThread().call(new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG, "RouterApi tmailAppAccountLogout fail.", e);
            }
        });
    }

    /**
     * 三方应用登录
     */
    public static void tmailThirdAccountLogin() {
        // Called by AccountInitTask after each cache-refresh sync; only failure is logged.
        AndroidRouter.open("tmail","message","/thirdAccountLogin").callOnSubThread().call(new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG, "RouterApi tmailThirdAccountLogin fail.", e);
            }
        });
    }

    /**
     * 三方应用登出
     */
    public static void tmailThirdAccountLogout() {
        AndroidRouter.open("tmail","message","/thirdAccountLogout").callOnSubThread().call(new Reject() {
            @Override
            public void call(Exception e) {
                ALog.e(TAG, "RouterApi tmailThirdAccountLogout fail.", e);
            }
        });
    }

    /**
     * 开启道云登录
     *
     * @param activity
     * @param resolve
     */
    public static void openToonCloudLogin(Activity activity, Resolve<Integer> resolve) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("activity", activity);
        // No Reject is passed, so router failures are not logged here.
        AndroidRouter.open("toon", "tcloud", "/openTCloudLogin", hashMap)
                .call(resolve);
    }


    public static String getPhoneNum() {
        // Blocking read with no error callback; the cast expects a String result.
        return (String) AndroidRouter.open("toon", "tcloud", "/getTelephoneNum").getValue();
    }

    /**
     * 退出道云
     */
    public static void logoutTCloud(final Resolve<Integer> resolve) {
        // Like openToonCloudLogin, passes only resolve, with no failure handling here.
        AndroidRouter.open("toon","tcloud","/quitTCloudLogin").call(resolve);
    }

}
