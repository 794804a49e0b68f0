package com.calsatec.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.tlog.TLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页/引导页结束后的去向（toon://splash/displayCompletion）：交给 toon://chat/loginOrRegister
 * （TemailProvider），有已保存的账号时登录并进入主页（会话页 TmailSessionActivity），没有时进入创建账号页
 * （AddNewTemailFragment）；界面打开后在主线程上 resolve，调用方随即关闭启动页。路由失败时 reject，启动页留在原处。
 */
@RouterModule(scheme = "toon", host = "splash")
public class SplashProvider implements IRouter {

    private static final String TAG = SplashProvider.class.getSimpleName();

    @RouterPath("/displayCompletion")
    public void displayCompletion(final Activity activity, final VPromise promise) {
        // The activity is handed over in the params map under the key "activity".
        Map<String, Object> params = new HashMap<>();
        params.put("activity", activity);
        AndroidRouter.open("toon", "chat", "/loginOrRegister", params).call(new Resolve<Object>() {
            @Override
            public void call(Object value) {
                resolveOnMain(promise, value);
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                TLog.logD(TAG, "toon://chat/loginOrRegister failed: " + e);
                // A null promise means the caller wants no answer, so the failure is only logged.
                if (promise != null) {
                    promise.reject(e);
                }
            }
        });
    }

    private void resolveOnMain(final VPromise promise, final Object value) {
        if (promise == null) {
            return;
        }
        // On the main thread the promise is resolved at once. Otherwise the resolve is posted, so
        // the caller closing the splash screen runs where UI work is allowed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            promise.resolve(value);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    promise.resolve(value);
                }
            });
        }
    }
}
