/*
 * Adds to the shared SubCollector AppSubejcts.onCreate(Application) as a handler for the
 * application-create topic, with its parameter name and type recorded.
 */
package com.prinoren.mq.subjects;

public final class Subject_6b2495b2f1b0 {

    public Subject_6b2495b2f1b0() throws Throwable {
        SubCollector.getInstance().addSubject("ApplicationTopic.onCreate", new MqSubjectHolder(false, com.AppSubejcts.class, com.AppSubejcts.class.getMethod("onCreate", android.app.Application.class), "application", "android.app.Application"));
    }
}
