/*
 * Static entry points for TAIP work: each method either delegates to a new TaipModel, routes a
 * request through AndroidRouter to a "toon" scheme service, or touches the shared TaipEventCenter.
 * Results come back in one of two ways: through the caller's TaipCallback, or, for getProxyInfo,
 * as a NetEvent broadcast to registered observers. getAapWithCallback chains getPublicKey before
 * the model request, and getPublicKey keeps a generated uid in SPUtils under TAIP_ID so later
 * calls reuse it. The class also holds the one current TaipWebViewClientProxy, replaced on each
 * setTaipClientProxy call.
 */
package com.syvero.taip;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvero.taip.entity.AapInfoOut;
import com.syvero.taip.entity.AapOut;
import com.syvero.taip.entity.CDTPHeader;
import com.syvero.taip.entity.CDTPOutput;
import com.syvero.taip.entity.DeclareEntity;
import com.syvero.taip.events.NetEvent;
import com.syvero.taip.interfaces.DeclareCallback;
import com.syvero.taip.interfaces.TaipCallback;
import com.syvero.taip.interfaces.TaipObserverAdapt;
import com.syvero.taip.util.TaipJsonUtil;
import com.syvero.taip.util.network.TaipModel;
import com.syvero.tlog.TLog;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.TSystemUtil;
import com.syvero.tutils.ThreadPool;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * TAIP本地业务API封装类，提供对外api：</br>
 * 1.{@link #getDeclareInfo(String, String, String, DeclareCallback)},声明信息获取接口。<br/>
 * <p>
 * 2.{@link #getPublicKey(TaipCallback)},TSB通用公钥本地公钥对获取接口。<br/>
 * <p>
 * 3.{@link #revokeIC(String, TaipCallback)},撤销IC接口。<br/>
 * <p>
 * 4.{@link #getAapWithCallback(String, TaipCallback)},直接获取AAP接口。<br/>
 * <p>
 * 5.{@link #sendCDTP(String, String, DeclareEntity, Object, TaipCallback)},发送CDTP请求接口。<br/>
 * <p>
 * 6.{@link #setTaipClientProxy(WebView)},WebView Taip重写加载监听接口。<br/>
 * <p>
 * 7.{@link #setTaipClientProxy(WebView, WebViewClient)},WebView Taip重写加载监听接口，可以在原已设置{@link WebViewClient}上重写taip逻辑。<br/>
 * <p>
 * 8.{@link #registTaipEventObserver(TaipObserverAdapt)},TAIP 事件中心观察者注册接口，用于接收网络请求状态，获取的UIIC权益等。<br/>
 * <p>
 * 9.{@link #unregistTaipEventObserver(TaipObserverAdapt)},TAIP 事件中心观察者反注册接口，用于移除观察者。<br/>
 * <p>
 * 10.{@link #clearTaipEventObservers()},移除所有观察者。<br/>
 */

public class Taip {
    /**
     * Preference key under which getPublicKey stores the generated uid; it is also the prefix of
     * that uid.
     */
    public static final String TAIP_ID = "taip_id";
    /**
     * Scheme and host of the router target for the common-key and CDTP requests; the path
     * constants below are appended to them.
     */
    private static final String SCHEME = "toon";
    private static final String HOST = "chat";
    private static final String TSB_COMMON_KEY = "/getTSBCommonKey";
    private static final String SEND_CDTP_REQUEST = "/sendCdtpRequest";
    private static final String TSB_COMMON_UID = "/getTSBCommonUid";

    /**
     * The most recently installed proxy, shared across every WebView passed in; only one is held
     * at a time.
     */
    private static TaipWebViewClientProxy mTaipWebViewClientProxy;

    /**
     * 发送CDTP请求
     *
     * @param sender       发送者UID
     * @param senderPk     发送者公钥
     * @param declareEntity 目标声明信息
     * @param body         报文体
     * @param taipCallback 目标回调
     */
    public static void sendCDTP(String sender, String senderPk, DeclareEntity declareEntity, Object body, final TaipCallback<String> taipCallback) {
        // A missing declaration stops here: the callback gets code -1 and nothing is routed.
        if (null == declareEntity) {
            TLog.logD("send cdtp declare info null");
            if (taipCallback != null) {
                taipCallback.onFailure(-1, "declare info null", null);
            }
            return;
        }

        CDTPHeader cdtpHeader = new CDTPHeader();
        // Any exception while filling the header, such as a non-numeric command id or command
        // space in Integer.valueOf, is caught, and the request still goes out with the fields set
        // before the failure.
        try {
            cdtpHeader.setDeviceId(TSystemUtil.getDeviceId(TAppManager.getContext()));
            cdtpHeader.setPacketId(UUID.randomUUID().toString());
            cdtpHeader.setDataEncryptionMethod(4);
            cdtpHeader.setCommand(Integer.valueOf(declareEntity.getCmdId()));
            cdtpHeader.setCommandspace(Integer.valueOf(declareEntity.getCmdSpace()));
            cdtpHeader.setSender(sender);
            cdtpHeader.setSenderPK(senderPk);
            cdtpHeader.setReceiver(declareEntity.getReceiver());
            cdtpHeader.setReceiverPK(declareEntity.getPubKey());
            // A server containing a slash is used as given; otherwise the port is appended only
            // when non-zero, so server srv with port 8080 gives srv:8080 and with port 0 gives
            // srv.
            cdtpHeader.setTargetAddress(declareEntity.getServer().contains("/") ? declareEntity.getServer() : declareEntity.getServer() + (declareEntity.getPort() != 0 ? ":" + declareEntity.getPort() : ""));
        } catch (Exception e) {
            e.getStackTrace();
        }

        final HashMap<String, Object> map = new HashMap<>();
        // Header and body are each serialized to JSON strings before routing.
        map.put("header", TaipJsonUtil.toJson(cdtpHeader));
        map.put("data", TaipJsonUtil.toJson(body));
        // The router call runs on the thread pool, so sendCDTP returns before the request is made.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AndroidRouter.open(SCHEME, HOST, SEND_CDTP_REQUEST, map).call(new Resolve<String>() {
                    @Override
                    public void call(String result) {
                        // If the reply does not parse into CDTPOutput, onResponse gets null;
                        // otherwise it gets the data field cast to String.
                        CDTPOutput cdtpOutput = TaipJsonUtil.fromJson(result, CDTPOutput.class);
                        String data = null;
                        if (cdtpOutput != null) {
                            data = (String) cdtpOutput.getData();
                        }
                        if (taipCallback != null) {
                            taipCallback.onResponse(data);
                        }
                    }
                }, new Reject() {
                    @Override
                    public void call(Exception exception) {
                        if (taipCallback != null) {
                            // Failures report code -1, the request path as the message, and the
                            // exception's cause, which may be null.
                            taipCallback.onFailure(-1, SEND_CDTP_REQUEST, exception.getCause());
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取声明信息
     *
     * @param declareId    DId
     * @param taipUrl      TAIP URL
     * @param domain       服务域名
     * @param declareCallback 声明信息回调
     */
    public static void getDeclareInfo(String taipUrl, String domain, String declareId, DeclareCallback declareCallback) {
        // Delegates to a new TaipModel, which delivers the result to declareCallback.
        TaipModel taipModel = new TaipModel();
        taipModel.getDeclareEntity(taipUrl, domain, declareId, declareCallback);
    }

    /**
     * 获取TSB通用公钥,如果本地无公钥对，将会生成公钥对再走获取流程。
     *
     * @param taipCallback 公钥获结果回调
     */
    public static void getPublicKey(TaipCallback<String[]> taipCallback) {
        String taipUid = SPUtils.getInstance().getString(TAIP_ID);
        // First use: generate a uid of the form taip_id_ plus a random UUID, ask the teBackup
        // service to create a key for it with no result handling, then persist the uid so later
        // calls skip this block.
        if (TextUtils.isEmpty(taipUid)) {
            //创建 taip uid
            taipUid = TAIP_ID + "_" + UUID.randomUUID();
            //创建 taip 密钥
            Map<String, Object> params = new HashMap<>();
            params.put("uid", taipUid);
            params.put("des", "TAIP \u5bc6\u7167");
            params.put("type", "2");
            AndroidRouter.open(SCHEME, "teBackup", "/addCP", params).call();
            // The uid is saved whatever the outcome of the key creation, since that call's result
            // is not observed.
            SPUtils.getInstance().put(TAIP_ID, taipUid);
        }

        final HashMap<String, Object> map = new HashMap<>();
        map.put("uid", taipUid);
        // Copied into a final local so the anonymous Resolve can capture it.
        final String finalTaipUid = taipUid;
        AndroidRouter.open(SCHEME, HOST, TSB_COMMON_KEY, map).call(new Resolve<String>() {
            @Override
            public void call(String result) {
                if (taipCallback != null) {
                    // Success delivers a two-element array: index 0 is the uid, index 1 the key
                    // string returned by the router.
                    taipCallback.onResponse(new String[]{(finalTaipUid), result});
                }
            }
        }, new Reject() {
            @Override
            public void call(Exception exception) {
                if (taipCallback != null) {
                    // A rejected request is reported through onResponse with null rather than
                    // onFailure, so callers must null-check the array.
                    taipCallback.onResponse(null);
                }
            }
        });
    }

    /**
     * 获取AAP方法
     *
     * @param taipUrl URL
     * @param params  参数
     */
    public static void getAap(String taipUrl, Object params) {
        // No callback is passed to the model here, so the caller gets no result from this method.
        new TaipModel().getAap(taipUrl, params);
    }

    /**
     * 带回调获取AAP方法
     *
     * @param taipUrl  URL
     * @param callback 当前回调
     */
    public static void getAapWithCallback(final String taipUrl, final TaipCallback<AapOut> callback) {
        getPublicKey(new TaipCallback<String[]>() {
            @Override
            public void onResponse(String[] result) {
                // With a null array the chain ends after logging; callback receives neither
                // onResponse nor onFailure.
                if (result == null) {
                    TLog.logD("getAapWithCallback UID And PublicKey Null");
                    return;
                }

                // Only the public key, element 1, is passed on; the uid is not used.
                new TaipModel().getAapWithCallback(taipUrl, result[1], callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, throwable);
                }
            }
        });
    }

    /**
     * 获取代理信息方法
     *
     * @param taipUrl URL
     */
    public static void getProxyInfo(String taipUrl) {
        // The result is not returned to the caller; both outcomes are broadcast as GET_PROXY_INFO
        // NetEvents through TaipEventCenter, which is how TaipEngine's observer picks them up.
        new TaipModel().getProxyInfo(taipUrl, new TaipCallback<AapInfoOut>() {
            @Override
            public void onResponse(AapInfoOut result) {
                // On success the event carries the AapInfoOut and takes its own code; on failure
                // the result is an empty string.
                TaipEventCenter.getInstance().sendEvent(new NetEvent(NetEvent.Type.GET_PROXY_INFO, result, result.getCode(), "", null));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                TaipEventCenter.getInstance().sendEvent(new NetEvent(NetEvent.Type.GET_PROXY_INFO, "", errorCode, errorMsg, throwable));
            }
        });
    }

    /**
     * 设置Taip回调
     *
     * @param webView WebView
     */
    public static void setTaipClientProxy(WebView webView) {
        // Detach the observer of the previously installed proxy before replacing it, whichever
        // WebView it was set on.
        if (mTaipWebViewClientProxy != null) {
            mTaipWebViewClientProxy.removeObserver();
        }
        mTaipWebViewClientProxy = new TaipWebViewClientProxy();
        webView.setWebViewClient(mTaipWebViewClientProxy);
    }

    /**
     * 设置Taip回调
     *
     * @param webView WebView
     * @param client  原WebView {@link WebViewClient}
     */
    public static void setTaipClientProxy(WebView webView, WebViewClient client) {
        if (mTaipWebViewClientProxy != null) {
            mTaipWebViewClientProxy.removeObserver();
        }
        // Same as the one-argument form, but the new proxy is built around the existing client.
        mTaipWebViewClientProxy = new TaipWebViewClientProxy(client);
        webView.setWebViewClient(mTaipWebViewClientProxy);
    }

    /**
     * 注册事件中心接收者
     *
     * @param taipObserverAdapt 观察者
     */
    public static void registTaipEventObserver(TaipObserverAdapt taipObserverAdapt) {
        // The event center ignores an observer that is already registered.
        TaipEventCenter.getInstance().register(taipObserverAdapt);
    }

    /**
     * 撤销IC方法
     *
     * @param taipUrl      URL
     * @param taipCallback 撤销IC接口回调
     */
    public static void revokeIC(String taipUrl, TaipCallback<Object> taipCallback) {
        // Wraps the caller's callback so a null callback is tolerated; results and errors pass
        // through unchanged.
        new TaipModel().revokeIC(taipUrl, new TaipCallback<Object>() {
            @Override
            public void onResponse(Object result) {
                if (taipCallback != null) {
                    taipCallback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                if (taipCallback != null) {
                    taipCallback.onFailure(errorCode, errorMsg, throwable);
                }
            }
        });
    }

    /**
     * 移除事件中心接收者
     *
     * @param taipObserverAdapt 观察者
     */
    public static void unregistTaipEventObserver(TaipObserverAdapt taipObserverAdapt) {
        TaipEventCenter.getInstance().unRegister(taipObserverAdapt);
    }

    /**
     * 清除所有事件中心接收者
     */
    public static void clearTaipEventObservers() {
        // Removes every observer, including any registered by TaipEngine through
        // registTaipEventObserver.
        TaipEventCenter.getInstance().clear();
    }
}
