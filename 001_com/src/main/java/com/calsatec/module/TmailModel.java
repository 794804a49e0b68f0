/*
 * Wraps account, contact and session-setting operations around TNService, NativeApiServices,
 * ContactManager, SPUtils and DataProvider, and offers them to callers either through
 * ModelListener callbacks or as RxJava 1 Observables. Most callback-style methods check their
 * arguments first and report bad input synchronously through onFail(-1, ...). Otherwise they hand
 * a BizCallback to TNService and forward its success or failure to the listener, usually putting
 * the localized network-failure text in place of an empty error string. The status setters wrap
 * native contact or session calls in Observable.fromEmitter, so their work runs only when
 * subscribed, on the subscribing thread unless a scheduler is chosen. Apart from the lazily
 * created singleton reference, the class keeps no mutable state of its own.
 */
package com.calsatec.module;

import android.text.TextUtils;

import com.email.t.message.R;
import com.syvero.db.bean.FullTextSearchTmailInfoBean;
import com.syvero.tutils.NetworkUtils;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ThreadPool;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.TNPChatService;
import com.calsatec.common.base.callback.ModelListener;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.utils.GsonUtils;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.DataProvider;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.entitys.CdtpVCardTag;
import com.calsatec.sdk.http.BizCallback;
import com.calsatec.sdk.http.TNService;
import com.calsatec.sdk.message.TMailRelationResult;
import com.calsatec.sdk.message.TmailAddress;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.message.TmailRelation;
import com.calsatec.sdk.message.UserTamil;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TmailModel {
    private static final String TAG = TmailModel.class.getSimpleName();
    /**
     * Volatile so that a thread reading the reference outside the synchronized block in
     * getInstance sees a fully constructed instance; the double-checked locking depends on this.
     */
    private static volatile TmailModel mInstance = null;

    private TmailModel() {
    }

    /**
     * The unsynchronized null check keeps later calls free of the lock. The second check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static TmailModel getInstance() {
        if (mInstance == null) {
            synchronized (TmailModel.class) {
                if (mInstance == null) {
                    mInstance = new TmailModel();
                }
            }
        }
        return mInstance;
    }

    /**
     * T邮企业帐号注册.
     *
     * @param tmail    需要注册tmail
     * @param title    公司名称
     * @param tuid     tcid
     * @param tmailType t邮账号类型
     * @param keyPath  证书(私钥)
     * @param listener 回调监听
     */
    public void initTcmail(final String tmail, final String title, String tuid,
                           int tmailType, String keyPath, final ModelListener<String> listener) {
        // With no network reported, a toast is shown and the method returns without calling
        // listener, so a caller waiting on the listener gets no callback for this outcome.
        if (!NetworkUtils.isNetworkAvailable(TAppManager.getContext())) {
            ToastUtil.showTextViewPrompt(TAppManager.getContext().getString(R.string.message_no_net_hint));
            return;
        }
        // An empty or null tmail fails synchronously on the calling thread with code -1, before
        // any request object is built.
        if (TextUtils.isEmpty(tmail)) {
            IMLog.log_i(TAG, "init tmail return,tmail is empty!");
            if (listener != null) {
                listener.onFail(-1, "tmail is empty");
            }
            return;
        }
        UserTamil userTamil = new UserTamil();
        userTamil.setTmail(tmail);
        userTamil.setNickname(title);
        userTamil.setTmailtype(tmailType);
        // tuid and keyPath go unchanged to TNService.initTcmail. The BizCallback below is the only
        // route by which the result reaches listener.
        TNService.initTcmail(userTamil, tuid, keyPath, new BizCallback() {

            @Override
            public void onCallSuccess(final String data) {
                IMLog.log_i(TAG, "init tmail success:" + data);
                // An empty response still counts as success, but this path skips handing the
                // address to DataProvider.
                if (TextUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onSuccess(tmail);
                    }
                } else {
                    // A one-element list carrying only the address and its type is given to
                    // DataProvider.addUserTmailList before the listener is notified, so that call
                    // has completed by the time onSuccess runs.
                    final List<UserTamil> tmailList = new ArrayList<>();
                    UserTamil tmailTemp = new UserTamil();
                    tmailTemp.setTmailtype(tmailType);
                    tmailTemp.setTmail(tmail);
                    tmailList.add(tmailTemp);
                    DataProvider.addUserTmailList(tmailList);
                    // In this branch onSuccess is delivered from a ThreadPool task rather than on
                    // the BizCallback thread, so listeners must not assume which thread calls
                    // them.
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            CountDownLatch latch = new CountDownLatch(1);
                            latch.countDown();
                            try {
                                latch.await();
                            } catch (InterruptedException e) {
                                IMLog.log_e(TAG, e, "init tcmail latch await interrupt");
                            }
                            if (listener != null) {
                                listener.onSuccess(tmail);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCallFailed(int errorCode, String errorStr) {
                if (listener != null) {
                    // The error text falls back to the localized network_failed_result string when
                    // the server supplies none. Most failure callbacks in this class use the same
                    // fallback.
                    listener.onFail(errorCode, TextUtils.isEmpty(errorStr) ? TAppManager.getContext().getString(R.string.network_failed_result) : errorStr);
                }
            }
        });
    }

    /**
     * 邮箱注册
     *
     * @param tmail           注册用邮箱
     * @param nickName        邮箱昵称
     * @param tmailType       邮箱类型
     * @param activeCode      验证码
     * @param modelListener   回调监听
     */
    public void initUcmail(String tmail, final String nickName, final int tmailType,
                           final String tcidPrivateKey, String activeCode, final ModelListener<String> modelListener) {
        // As in initTcmail, no connectivity means a toast and no listener call at all.
        if (!NetworkUtils.isNetworkAvailable(TAppManager.getContext())) {
            ToastUtil.showTextViewPrompt(TAppManager.getContext().getString(R.string.message_no_net_hint));
            return;
        }
        // An empty tmail fails synchronously with code -1; nickName, type, key and activation code
        // are not checked.
        if (TextUtils.isEmpty(tmail)) {
            IMLog.log_i(TAG, "init tmail return,tmail is empty!");
            if (modelListener != null) {
                modelListener.onFail(-1, "tmail is empty");
            }
            return;
        }

        UserTamil userTamil = new UserTamil();
        userTamil.setTmail(tmail);
        userTamil.setNickname(nickName);
        userTamil.setTmailtype(tmailType);
        // Unlike initTcmail, the activation code travels inside the UserTamil, and the private key
        // is passed as a separate first argument instead of a key path.
        userTamil.setActivatecode(activeCode);
        TNService.initUcmail(tcidPrivateKey, userTamil, new BizCallback() {
            @Override
            public void onCallSuccess(final String result) {
                IMLog.log_i(TAG, "init tmail success:" + result);
                // tuid is looked up under the data key of the raw response through GsonUtils; it
                // only decides which branch below runs.
                String tuid = GsonUtils.parseJsonData(GsonUtils.getJsonData(result, "data"), "tuid", String.class);
                // Both branches report onSuccess with the address that was passed in, not anything
                // taken from the response. They differ only in thread: inline when the response or
                // tuid is empty, otherwise from a ThreadPool task.
                if (TextUtils.isEmpty(result) || TextUtils.isEmpty(tuid)) {
                    if (modelListener != null) {
                        modelListener.onSuccess(tmail);
                    }
                } else {
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (modelListener != null) {
                                modelListener.onSuccess(tmail);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCallFailed(int errorCode, String errorResult) {
                if (modelListener != null) {
                    // Failure mirrors initTcmail: the server's error code is passed through, with
                    // the localized fallback used for an empty message.
                    modelListener.onFail(errorCode, TextUtils.isEmpty(errorResult) ? TAppManager.getContext().getString(R.string.network_failed_result) : errorResult);
                }
            }
        });
    }

    /**
     * 同步查询T信账户信息.
     *
     * @param tmail    tmail
     * @param isForceNet 是否需要从服务器重新拉取
     * @param listener 回调
     */
    public void queryTmailDetail(final String tmail, final boolean isForceNet, final ModelListener<TmailDetail> listener) {
        // An empty tmail fails synchronously with code -1 whether or not a network fetch was
        // requested.
        if (TextUtils.isEmpty(tmail)) {
            IMLog.log_i(TAG, "query tmail return,tmail is empty!");
            if (listener != null) {
                listener.onFail(-1, "tmail is empty");
            }
            return;
        }

        // Without isForceNet, a TmailDetail held by DataProvider is returned at once if it has a
        // non-empty tmail, and no request is sent. A missing record, or one with no address, falls
        // through to the server query.
        if (!isForceNet) {
            TmailDetail tmailDetailTemp = DataProvider.getTmailDetail(tmail);
            if (tmailDetailTemp != null && !TextUtils.isEmpty(tmailDetailTemp.getTmail())) {
                if (listener != null) {
                    listener.onSuccess(tmailDetailTemp);
                }
                return;
            }
        }

        TNService.queryTmailDetail(tmail, new BizCallback() {
            @Override
            public void onCallSuccess(String response) {
                if (listener != null) {
                    // The response is parsed only when a listener exists, and whatever
                    // GsonUtils.parseResponseData returns goes to onSuccess without a null check,
                    // so listeners should be ready for a null detail.
                    TmailDetail tmailDetail = GsonUtils.parseResponseData(response, TmailDetail.class);
                    listener.onSuccess(tmailDetail);
                }
            }

            @Override
            public void onCallFailed(int errorCode, String errorResult) {
                // Failures are logged before being forwarded; the listener receives the fallback
                // text only when errorResult is empty.
                IMLog.log_i(TAG, "query tmail detail is failed:" + errorResult);
                if (listener != null) {
                    listener.onFail(errorCode, TextUtils.isEmpty(errorResult) ? TAppManager.getContext().getString(R.string.network_failed_result) : errorResult);
                }
            }
        });
    }

    public void queryTmailDetail(String tmail, ModelListener<TmailDetail> listener) {

    }

    /**
     * 拉取t邮地址列表数据
     *
     * @param tmailList 邮箱集合
     * @param listener  回调
     */
    public void queryTmailDetailList(final List<String> tmailList, final ModelListener<List<TmailDetail>> listener) {
        // Result objects are built locally from the addresses alone: no request is made, and only
        // the tmail field is set on each TmailDetail.
        List<TmailDetail> tmailDetailList = null;

        // A null or empty input list fails synchronously with code -1.
        if (tmailList == null || tmailList.size() == 0) {
            IMLog.log_i(TAG, "query tmail list return, list is empty!");
            if (listener != null) {
                listener.onFail(-1, "tmail list is empty");
            }
            return;
        }

        tmailDetailList = new ArrayList<>();
        // Null and empty entries are dropped and duplicates are kept. ["a@x", "", null, "a@x"]
        // gives two details, and ["", null] gives an empty list passed to onSuccess rather than a
        // failure.
        for (String tmail : tmailList) {
            if (!TextUtils.isEmpty(tmail)) {
                TmailDetail tmailDetailTemp = new TmailDetail();
                tmailDetailTemp.setTmail(tmail);
                tmailDetailList.add(tmailDetailTemp);
            }
        }

        // Delivered synchronously on the calling thread, before this method returns.
        if (listener != null) {
            listener.onSuccess(tmailDetailList);
        }
    }

    /**
     * Same filtering as the listener version, but a null or empty input produces an Observable
     * that emits a single null item instead of reporting a failure.
     */
    public Observable<List<TmailDetail>> queryTmailDetailList(List<String> tmailList) {
        Observable<List<TmailDetail>> observable;
        if (tmailList == null || tmailList.size() == 0) {
            IMLog.log_i(TAG, "query tmail list return, list is empty!");
            observable = Observable.just(null);
        } else {
            // just captures the list reference, and the mapping runs at subscription, so it sees
            // whatever the list contains at that moment rather than at call time.
            observable = Observable.just(tmailList).map(new Func1<List<String>, List<TmailDetail>>() {
                @Override
                public List<TmailDetail> call(List<String> strings) {
                    List<TmailDetail> list = new ArrayList<>();
                    if (strings != null && !strings.isEmpty()) {
                        for (String tmail : strings) {
                            if (!TextUtils.isEmpty(tmail)) {
                                TmailDetail tmailDetailTemp = new TmailDetail();
                                tmailDetailTemp.setTmail(tmail);
                                list.add(tmailDetailTemp);
                            }
                        }
                    }
                    return list;
                }
            });
        }
        return observable;
    }


    /**
     * modify black status of contact
     * @param myTmail active tmail
     * @param temail passive tmail
     * @param sessionId active sessionId
     * @param status black status
     */
    public Observable<CdtpContact> setBlackStatus(final String myTmail, final String temail,
                                                  final String sessionId, final boolean status) {
        Observable<CdtpContact> observable;
        // Empty addresses yield an Observable emitting a single null contact rather than an error,
        // so subscribers must handle null.
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(temail)) {
            IMLog.log_i(TAG, "setBlackStatus is return,tmail is empty!");
            observable = Observable.just(null);
        } else {
            observable = Observable.fromEmitter(new Action1<Emitter<CdtpContact>>() {
                @Override
                public void call(Emitter<CdtpContact> emitter) {
                    CdtpError error = null;
                    // The lookup takes the other address first and the own address second. The
                    // result is then checked to match both addresses exactly, so a contact for a
                    // different pair is treated as absent.
                    CdtpContact contact = ContactManager.getInstance().getContact(temail, myTmail);
                    if (contact != null && TextUtils.equals(contact.getMyTemail(), myTmail)
                            && TextUtils.equals(contact.getTemail(), temail)) {
                        // An existing contact keeps all its other fields; only the black flag
                        // changes before jUpdateContact writes the whole object back.
                        contact.setBlackStatus(status);
                        error = NativeApiServices.ContactServer.jUpdateContact(contact);
                    } else {
                        // When no matching contact exists, a new one for the pair is created with
                        // status 8 instead of having the black flag set. The disturb and VIP
                        // setters pass 4 and 2 at the same point.
                        contact = createStrangerContract(myTmail, temail, 8);
                        // createStrangerContract returns null only for empty addresses, which the
                        // outer guard already excluded, so the create call always runs here.
                        if (contact != null) {
                            error = NativeApiServices.ContactServer.jCreateContact(contact);
                        }
                    }
                    // Only ERROR_NO_ERROR counts as success and emits the contact. Any other code
                    // becomes onError carrying the native description, and a null result from the
                    // native call becomes onError with the network-failure text.
                    if (error != null) {
                        if (error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                            emitter.onNext(contact);
                        } else {
                            emitter.onError(new Exception(error.getDescription()));
                        }
                    } else {
                        emitter.onError(new Exception(TAppManager.getContext().getString(R.string.network_failed_result)));
                    }
                }
            }, Emitter.BackpressureMode.BUFFER);
        }
        return observable;
    }

    /**
     * set burn prefix of sessionId
     * @param myTmail active tmail
     * @param temail passive tmail
     * @param sessionId active sessionId
     * @param status burn status
     */
    public Observable<Boolean> setBurnStatus(final String myTmail, final String temail,
                                             final String sessionId, final boolean status) {
        Observable<Boolean> observable;
        // Only the two addresses are checked. Empty ones give an Observable of false rather than
        // null, and sessionId itself is not checked here.
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(temail)) {
            IMLog.log_i(TAG, "setBurnStatus is return,tmail is empty!");
            observable = Observable.just(false);
        } else {
            observable = Observable.fromEmitter(new Action1<Emitter<Boolean>>() {
                @Override
                public void call(Emitter<Boolean> emitter) {
                    // The flag is stored in shared preferences under "burn_prefix" followed
                    // directly by the session id; session "s42" uses key "burn_prefixs42". Nothing
                    // native or remote is called.
                    String burnKey = "burn_prefix" + sessionId;
                    SPUtils.getInstance().put(burnKey, status);
                    // The requested status is echoed back unconditionally after the preference
                    // write.
                    emitter.onNext(status);
                }
            }, Emitter.BackpressureMode.BUFFER);
        }
        return observable;
    }

    /**
     * modify top status of sessionId
     * @param sessionId active sessionId
     * @param status top status
     */
    public Observable<Boolean> setTopStatus(final String sessionId, final boolean status) {
        Observable<Boolean> observable;
        // An empty sessionId gives an Observable emitting a single null, not false.
        if (TextUtils.isEmpty(sessionId)) {
            IMLog.log_i(TAG, "setTopStatus is return,sessionId is empty!");
            observable = Observable.just(null);
        } else {
            observable = Observable.fromEmitter(new Action1<Emitter<Boolean>>() {
                @Override
                public void call(Emitter<Boolean> emitter) {
                    // The requested status is emitted once the native call returns, without
                    // reading any result from it.
                    NativeApiServices.ChatServer.setSessionTopStatus(sessionId, status);
                    emitter.onNext(status);
                }
            }, Emitter.BackpressureMode.BUFFER);

        }
        return observable;
    }

    /**
     * modify disturb status of contact
     * @param myTmail active tmail
     * @param temail passive tmail
     * @param status disturb status
     */
    public Observable<CdtpContact> setDisturbStatus(final String myTmail, final String temail,
                                                    final boolean status) {
        Observable<CdtpContact> observable;
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(temail)) {
            IMLog.log_i(TAG, "setDisturbStatus is return, sessionId is empty!");
            // Empty addresses give a single null contact, as in setBlackStatus.
            observable = Observable.just(null);
        } else {
            observable = Observable.fromEmitter(new Action1<Emitter<CdtpContact>>() {
                @Override
                public void call(Emitter<CdtpContact> emitter) {
                    CdtpError error = null;
                    // Same lookup, exact-pair check, update-or-create flow as setBlackStatus, but
                    // it changes the disturb flag.
                    CdtpContact contact = ContactManager.getInstance().getContact(temail, myTmail);
                    if (contact != null && TextUtils.equals(contact.getMyTemail(), myTmail)
                            && TextUtils.equals(contact.getTemail(), temail)) {
                        contact.setDisturbStatus(status);
                        error = NativeApiServices.ContactServer.jUpdateContact(contact);
                    } else {
                        // A missing contact is created with status 4 rather than by setting the
                        // disturb flag.
                        contact = createStrangerContract(myTmail, temail, 4);
                        if (contact != null) {
                            error = NativeApiServices.ContactServer.jCreateContact(contact);
                        }
                    }
                    if (error != null) {
                        if (error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                            emitter.onNext(contact);
                        } else {
                            emitter.onError(new Exception(error.getDescription()));
                        }
                    } else {
                        // A null native result is reported with the setting_fail text rather than
                        // the network-failure text used by setBlackStatus.
                        emitter.onError(new Exception(TAppManager.getContext().getString(R.string.setting_fail)));
                    }
                }
            }, Emitter.BackpressureMode.BUFFER);
        }
        return observable;
    }

    /**
     * modify vip status of contact
     * @param myTmail active tmail
     * @param temail passive tmail
     * @param status vip status
     */
    public Observable<CdtpContact> setVipStatus(final String myTmail, final String temail,
                                                final boolean status) {
        Observable<CdtpContact> observable;
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(temail)) {
            IMLog.log_i(TAG, "setDisturbStatus is return, sessionId is empty!");
            observable = Observable.just(null);
        } else {
            observable = Observable.fromEmitter(new Action1<Emitter<CdtpContact>>() {
                @Override
                public void call(Emitter<CdtpContact> emitter) {
                    CdtpError error = null;
                    // Same flow again for the VIP flag, with the same exact-pair check on the
                    // looked-up contact.
                    CdtpContact contact = ContactManager.getInstance().getContact(temail, myTmail);
                    if (contact != null && TextUtils.equals(contact.getMyTemail(), myTmail)
                            && TextUtils.equals(contact.getTemail(), temail)) {
                        contact.setVipStatus(status);
                        error = NativeApiServices.ContactServer.jUpdateContact(contact);
                    } else {
                        // A missing contact is created with status 2 rather than by setting the
                        // VIP flag.
                        contact = createStrangerContract(myTmail, temail, 2);
                        if (contact != null) {
                            error = NativeApiServices.ContactServer.jCreateContact(contact);
                        }
                    }

                    if (error != null) {
                        if (error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                            emitter.onNext(contact);
                        } else {
                            emitter.onError(new Exception(error.getDescription()));
                        }
                    } else {
                        // As in setDisturbStatus, a null native result maps to the setting_fail
                        // text.
                        emitter.onError(new Exception(TAppManager.getContext().getString(R.string.setting_fail)));
                    }
                }
            }, Emitter.BackpressureMode.BUFFER);
        }
        return observable;
    }

    /**
     * Builds a contact for the pair carrying the given raw status, or returns null if either
     * address is empty. Nothing is stored here; callers pass the result to jCreateContact.
     */
    private CdtpContact createStrangerContract(String myTmail, String temail, int status) {
        CdtpContact contact = null;
        if (!TextUtils.isEmpty(myTmail) && !TextUtils.isEmpty(temail)) {
            contact = new CdtpContact();
            contact.setMyTemail(myTmail);
            contact.setTemail(temail);
            contact.setStatus(status);
        }
        return contact;
    }

    /**
     * 更新T信账户信息(更新头像, 昵称, 性别等)
     *
     * @param tmail       邮箱
     * @param updateParam 需要更新的参数 key->参数名称  value->更新值
     * @param listener    回调
     */
    public void updateTmailDetail(String tmail, Map<String, String> updateParam, final ModelListener<TmailDetail> listener) {
        // No argument checks are made: tmail and updateParam go straight to TNService, and the
        // success payload is parsed into a TmailDetail that may be null.
        TNService.updateTmailDetail(tmail, updateParam, new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                if (listener != null) {
                    listener.onSuccess(GsonUtils.parseResponseData(data, TmailDetail.class));
                }
            }

            @Override
            public void onCallFailed(int errorCode, String errorStr) {
                IMLog.log_i(TAG, "update tmail detail is failed:" + errorStr);
                if (listener != null) {
                    listener.onFail(errorCode, TextUtils.isEmpty(errorStr) ? TAppManager.getContext().getString(R.string.network_failed_result) : errorStr);
                }
            }
        });
    }

    /**
     * 查询联系人辅助信息
     *
     * @param myTmail     tcid tmail
     * @param otherTmail  对方的地址
     * @param modelListener listener
     */
    public void getTmailContactInfo(String myTmail, String otherTmail, final ModelListener<String> modelListener) {
        // Both addresses are required, otherwise the call fails synchronously with code -1.
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(otherTmail)) {
            IMLog.log_i(TAG, "get tmail contact info param is illegal");
            if (modelListener != null) {
                modelListener.onFail(-1, "get tmail contact info param is illegal");
            }
            return;
        }

        TNService.getTmailContactInfo(myTmail, otherTmail, new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                if (modelListener != null) {
                    // The raw response string is delivered unparsed; callers do their own
                    // decoding.
                    modelListener.onSuccess(data);
                }
            }

            @Override
            public void onCallFailed(int errCode, String errStr) {
                if (modelListener != null) {
                    modelListener.onFail(errCode, TextUtils.isEmpty(errStr) ? TAppManager.getContext().getString(R.string.network_failed_result) : errStr);
                }
            }
        });
    }

    /**
     * 更新联系人辅助信息
     *
     * @param activeTmail   当前账号地址
     * @param passiveTmail  对方的地址
     * @param remark        备注
     * @param phones        电话
     * @param emails        email地址
     * @param star          星标
     * @param modelListener listener
     */
    public void updateTmailContactInfo(String activeTmail, String passiveTmail, String remark, String phones, String emails, int star, final ModelListener<String> modelListener) {
        // Both addresses are required. remark, phones and emails are passed through as given,
        // including null.
        if (TextUtils.isEmpty(activeTmail) || TextUtils.isEmpty(passiveTmail)) {
            IMLog.log_i(TAG, "get tmail contact info param is illegal");
            if (modelListener != null) {
                modelListener.onFail(-1, "get tmail contact info param is illegal");
            }
            return;
        }

        // star is sent as its decimal text, so 1 becomes "1" and -1 becomes "-1".
        TNService.updateTmailContactInfo(activeTmail, passiveTmail, remark, phones, emails, String.valueOf(star), new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                if (modelListener != null) {
                    modelListener.onSuccess(data);
                }
            }

            @Override
            public void onCallFailed(int errCode, String errStr) {
                if (modelListener != null) {
                    modelListener.onFail(errCode, TextUtils.isEmpty(errStr) ? TAppManager.getContext().getString(R.string.network_failed_result) : errStr);
                }
            }
        });
    }

    /**
     * 获取通讯录
     *
     * @param tuid               用户id
     * @param onRequestListener 回调
     */
    public void queryAddressByTmail(String tuid, final ModelListener<TMailRelationResult> onRequestListener) {
        // An empty tuid fails synchronously with code -1 and no request is sent.
        if (TextUtils.isEmpty(tuid)) {
            IMLog.log_i(TAG, "tuid is empty!");
            if (onRequestListener != null) {
                onRequestListener.onFail(-1, "tuid is empty");
            }
            return;
        }

        TNService.queryAddressByTmail(tuid, new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                IMLog.log_d(TAG, "query user address success:" + data);
                TMailRelationResult addressResult = null;
                // parseResponseData may yield null or an object with a null list; either case
                // skips the friend step and still reaches onSuccess below.
                addressResult = GsonUtils.parseResponseData(data, TMailRelationResult.class);
                if (addressResult != null && addressResult.getList() != null) {
                    final List<TmailRelation> relations = addressResult.getList();
                    int allAddressCount = relations.size();
                    if (allAddressCount > 0) {
                        final List<String> tmails = new ArrayList<>();
                        for (TmailRelation relation : relations) {
                            // Only non-null relations whose isFriend is true contribute their
                            // passive address. Non-friends stay in addressResult untouched.
                            if (relation != null && relation.isFriend()) {
                                tmails.add(relation.getPassiveTmail());
                            }
                        }
                        // queryTmailDetailList makes no request and calls its listener
                        // synchronously, so this nested work finishes before the outer onSuccess
                        // below runs.
                        if (!tmails.isEmpty()) TmailModel.getInstance().queryTmailDetailList(tmails, new ModelListener<List<TmailDetail>>() {
                            @Override
                            public void onSuccess(List<TmailDetail> data) {
                                if (data != null && data.size() > 0) {
                                    List<FullTextSearchTmailInfoBean> contactList = new ArrayList<>();
                                    // Every relation is compared with every detail by passive
                                    // address. Each match yields a bean with the active address as
                                    // argId, the passive address as tmail and type 8, so a
                                    // relation matches once per detail carrying its address.
                                    for (TmailRelation relation : relations) {
                                        if (relation != null) {
                                            for (TmailDetail tmailDetail : data) {
                                                if (tmailDetail != null && TextUtils.equals(relation.getPassiveTmail(), tmailDetail.getTmail())) {
                                                    FullTextSearchTmailInfoBean contactBean = new FullTextSearchTmailInfoBean();
                                                    contactBean.setArgId(relation.getActiveTmail());
                                                    contactBean.setTmail(relation.getPassiveTmail());
                                                    contactBean.setType(8);
                                                    contactList.add(contactBean);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errStr) {
                                if (onRequestListener != null) {
                                    onRequestListener.onFail(errCode, TextUtils.isEmpty(errStr) ? TAppManager.getContext().getString(R.string.network_failed_result) : errStr);
                                }
                            }
                        });
                    }
                }
                // Success is reported in every onCallSuccess path, with addressResult possibly
                // null, so the listener must check it before use.
                if (onRequestListener != null) {
                    onRequestListener.onSuccess(addressResult);
                }
            }

            @Override
            public void onCallFailed(int errCode, String errStr) {
                IMLog.log_i(TAG, "query user address failed:" + errStr);
                if (onRequestListener != null) {
                    // Unlike the other failure paths in this class, errStr is passed as received,
                    // with no fallback text when it is empty.
                    onRequestListener.onFail(errCode, errStr);
                }
            }
        });
    }

    /**
     * 添加好友
     *
     * @param myTmail        添加者的tmail
     * @param myCardId       添加者的名片id
     * @param friendTmail    被添加者的tmail
     * @param friendCardId   被添加者的名片id
     * @param onRequestListener 回调
     */
    public void addAddress(String myTmail, long myCardId, String friendTmail, long friendCardId, final ModelListener<String> onRequestListener) {
        // Both addresses are required; the card ids are not checked and go to TNService unchanged.
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(friendTmail)) {
            IMLog.log_i(TAG, "update relation is return,tmail is empty!");
            if (onRequestListener != null) {
                onRequestListener.onFail(-1, "tmail is empty");
            }
            return;
        }

        TNService.addAddress(myTmail, myCardId, friendTmail, friendCardId, new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                IMLog.log_i(TAG, "add address success:" + data);
                if (onRequestListener != null) {
                    // The raw response string is delivered unparsed after being logged.
                    onRequestListener.onSuccess(data);
                }
            }

            @Override
            public void onCallFailed(int errCode, String errStr) {
                if (onRequestListener != null) {
                    onRequestListener.onFail(errCode, TextUtils.isEmpty(errStr) ? TAppManager.getContext().getString(R.string.network_failed_result) : errStr);
                }
            }
        });
    }

    /**
     * 删除通讯录中的地址
     *
     * @param activeTmail  当前账号地址
     * @param passiveTmail 被删除的地址
     * @param listener     回调
     */
    public void deleteTmailAddress(String activeTmail, String passiveTmail, final ModelListener<String> listener) {
        // Both addresses are required, otherwise the call fails synchronously with code -1 and
        // this message.
        if (TextUtils.isEmpty(activeTmail) || TextUtils.isEmpty(passiveTmail)) {
            IMLog.log_i(TAG, "delete address is return,tmail is empty!");
            if (listener != null) {
                listener.onFail(-1, "delete address is return,tmail is empty");
            }
            return;
        }

        TNService.deleteTmailAddress(activeTmail, passiveTmail, new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onCallFailed(int errCode, String errStr) {
                if (listener != null) {
                    listener.onFail(errCode, TextUtils.isEmpty(errStr) ? TAppManager.getContext().getString(R.string.network_failed_result) : errStr);
                }
            }
        });
    }

    /**
     * 更新通讯录或者黑名单
     *
     * @param myTmailAddress  修改者的tmail
     * @param onRequestListener 回调
     */
    public void updateAddressRelation(TmailAddress myTmailAddress, final ModelListener<String> onRequestListener) {
        // A null address fails synchronously with code -1 and an empty message, so any user-facing
        // text must come from the caller.
        if (myTmailAddress == null) {
            if(onRequestListener != null) {
                onRequestListener.onFail(-1, "");
            }
            return;
        }

        // The object is handed to TNService as is; none of its fields are checked here.
        TNService.updateAddressRelation(myTmailAddress, new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                if (onRequestListener != null) {
                    onRequestListener.onSuccess(data);
                }
            }

            @Override
            public void onCallFailed(int errCode, String errStr) {
                IMLog.log_i(TAG, "update relation is failed:" + errStr);
                if (onRequestListener != null) {
                    onRequestListener.onFail(errCode, TextUtils.isEmpty(errStr) ? TAppManager.getContext().getString(R.string.network_failed_result) : errStr);
                }
            }
        });
    }


    /**
     * 查询1级档案
     */
    public void queryFirstMenuConfig() {
        // Both filter arguments are empty strings, and the outcome is only logged. Nothing is
        // returned to a caller or stored.
        TNService.queryFirstMenuConfig("", "", new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                IMLog.log_i(TAG, "query first menu success:" + data);
            }

            @Override
            public void onCallFailed(int errCode, String errStr) {
                IMLog.log_i(TAG, "query first menu config is failed:" + errStr);
            }
        });
    }

    /**
     * 查询2级档案
     */
    public void queryComplexMenuConfig() {
        // Same as queryFirstMenuConfig but for the second-level configuration; the outcome is only
        // logged.
        TNService.queryComplexMenuConfig("", "", new BizCallback() {
            @Override
            public void onCallSuccess(String data) {
                IMLog.log_i(TAG, "query comple menu success:" + data);
            }

            @Override
            public void onCallFailed(int errCode, String errStr) {
                IMLog.log_i(TAG, "query complex menu config is failed:" + errStr);
            }
        });
    }

    /**
     * 修改备注
     *
     * @param myTmail     当前使用的tmail
     * @param otherTmail  对方的tmail
     * @param tmailRemark 备注信息
     * @param callBack    回调
     */
    public void updateRemark(String myTmail, String otherTmail, String tmailRemark, final ModelListener<String> callBack) {
        // No argument checks are made, and the raw response goes to the callback unparsed.
        TNService.updateRemark(myTmail, otherTmail, tmailRemark, new BizCallback() {
            @Override
            public void onCallSuccess(String response) {
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void onCallFailed(int errorCode, String errorResult) {
                if (callBack != null) {
                    callBack.onFail(errorCode, TextUtils.isEmpty(errorResult) ? TAppManager.getContext().getString(R.string.network_failed_result) : errorResult);
                }
            }
        });
    }

    /**
     * 创建联系人
     */
    public Observable<String> createContact(String myTemail, String talkerTemail, CdtpCard card, String vCard) {
        // Empty addresses give Observable.empty(), which completes with no item and no error, so a
        // subscriber's onNext never runs.
        Observable<String> error;
        if (TextUtils.isEmpty(myTemail) || TextUtils.isEmpty(talkerTemail)) {
            error = Observable.empty();
        } else {
            // When no vCard is supplied, a minimal one built from the talker's address is used
            // instead, for both the stored card content and the parsing below.
            if(TextUtils.isEmpty(vCard)) {
                vCard = buildVcf(talkerTemail);
            }
            CdtpContact contact = new CdtpContact();
            // A new contact gets status 1, and a card id of -1 when no CdtpCard is given.
            contact.setStatus(1);
            contact.setMyTemail(myTemail);
            contact.setTemail(talkerTemail);
            contact.setMyCardId(card == null ? -1 : card.getCardId());
            contact.setCardContent(vCard);
            // The same vCard text is stored as both the current and the latest card content.
            contact.setLatestCardContent(vCard);

            CdtpVCardInfo vCardInfo;
            // Checked again because buildVcf may itself return an empty string; in that case no
            // parsing happens and only the fields set above remain.
            if(TextUtils.isEmpty(vCard)) {
                vCardInfo = null;
            } else {
                vCardInfo = ContactManager.getInstance().parseVcard(vCard);
            }

            if (null != vCardInfo) {
                // Parsed fields overwrite the values set above. The first EMAIL entry replaces the
                // talker address, so a supplied vCard whose first email differs stores that email
                // as temail. Empty tags leave the fields untouched.
                if (vCardInfo.EMAIL != null && vCardInfo.EMAIL.size() > 0)
                    contact.setTemail(vCardInfo.EMAIL.get(0).m_value);

                if (null != vCardInfo.N && !TextUtils.isEmpty(vCardInfo.N.m_value))
                    contact.setName(vCardInfo.N.m_value);

                if (null != vCardInfo.X_MSGSEAL_SPELL && !TextUtils.isEmpty(vCardInfo.X_MSGSEAL_SPELL.m_value))
                    contact.setNamePinyin(vCardInfo.X_MSGSEAL_SPELL.m_value);

                if (null != vCardInfo.PHOTO && !TextUtils.isEmpty(vCardInfo.PHOTO.m_value))
                    contact.setAvartar(vCardInfo.PHOTO.m_value);

                if (null != vCardInfo.TITLE && !TextUtils.isEmpty(vCardInfo.TITLE.m_value))
                    contact.setTitle(vCardInfo.TITLE.m_value);

                if (null != vCardInfo.ORG && !TextUtils.isEmpty(vCardInfo.ORG.m_value))
                    contact.setOrg(vCardInfo.ORG.m_value);
            }
            // The Observable from TNPChatService.createContact is returned directly; what it emits
            // is decided there.
            error = TNPChatService.createContact(contact);
        }
        return error;
    }

    /**
     * build vCard info
     *
     * @param talkerTmail talker tmail
     * @return vCard
     */
    private String buildVcf(String talkerTmail) {
        // The name tag takes whatever ChatUtils.getTmailSuffix returns for the address.
        String tmailName = ChatUtils.getTmailSuffix(talkerTmail);

        /* 构造VCard */
        CdtpVCardInfo vcardinfo = new CdtpVCardInfo();
        CdtpVCardTag nameTag = new CdtpVCardTag();
        nameTag.m_value = tmailName;
        vcardinfo.N = nameTag;// 名字

        CdtpVCardTag emailTag = new CdtpVCardTag();
        // A single EMAIL tag holds the full address passed in.
        emailTag.m_value = talkerTmail;
        List<CdtpVCardTag> EMAIL = new ArrayList<CdtpVCardTag>();
        EMAIL.add(emailTag);
        vcardinfo.EMAIL = EMAIL;// 邮箱

        // Only the N and EMAIL tags are filled; every other tag stays unset before
        // ContactManager.buildVcard turns the info into text.
        return ContactManager.getInstance().buildVcard(vcardinfo);
    }
}
