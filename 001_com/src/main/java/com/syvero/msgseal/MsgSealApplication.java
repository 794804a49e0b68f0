/*
 * On process start, instantiates each listed registration class by reflection, then posts the
 * application-created topic with this Application as its argument. Registering first is what lets
 * the listed handlers receive that post.
 */
package com.syvero.msgseal;

import android.app.Application;
import android.util.Log;

import com.prinoren.mq.subjects.SubCollector;

/**
 * 应用入口：按类名建出 com.prinoren.mq.subjects 的每个 Subject_* / Topic_* 类（它们在构造时把主题处理方法
 * 登记到 SubCollector；某个类缺失或构造失败只记日志，不影响其他类），然后发布 "ApplicationTopic.onCreate"。
 * 该主题的处理者依次是 AppSubejcts（lego 配置）、AccountInitTask（账户）和 TemailSubjects（崩溃上报、TemailTask 启动任务等）。
 */
public class MsgSealApplication extends Application {

    private static final String TAG = "MsgSealApplication";

    /** 应用自身的 AppSubejcts 在前，使各模块的启动任务运行时配置已可读 */
    static final String[] SUBJECTS = {
            "com.prinoren.mq.subjects.Subject_6b2495b2f1b0",
            "com.prinoren.mq.subjects.Subject_4b1ff39360c1",
            "com.prinoren.mq.subjects.Subject_c8389dcbce83",
            "com.prinoren.mq.subjects.Subject_d16abfc91a52",
            "com.prinoren.mq.subjects.Subject_de31f02f0a99",
            "com.prinoren.mq.subjects.Topic_eac74fa9e713",
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerSubjects(SUBJECTS);
        SubCollector.getInstance().post("ApplicationTopic.onCreate", this);
    }

    /**
     * 逐个建出登记类
     */
    static void registerSubjects(String[] classNames) {
        for (String name : classNames) {
            try {
                // Only the no-argument constructor is used; a class that lacks one, or whose
                // constructor is not accessible, lands in the catch.
                Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Throwable t) {
                // newInstance wraps constructor exceptions in InvocationTargetException, so the
                // cause is logged to show the real failure.
                Throwable cause = t.getCause() != null ? t.getCause() : t;
                Log.e(TAG, "subject class " + name + " not registered: " + cause, cause);
            }
        }
    }
}
