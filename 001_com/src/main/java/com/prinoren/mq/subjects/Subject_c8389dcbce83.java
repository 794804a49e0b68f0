/*
 * Adds to the shared SubCollector three AccountInitTask methods as handlers, one each for the
 * login, application-create and logout topics. Each method is looked up with getMethod when the
 * constructor runs, so any missing method makes construction throw.
 */
package com.prinoren.mq.subjects;

public final class Subject_c8389dcbce83 {

    public Subject_c8389dcbce83() throws Throwable {
        // The names string and the type string list the parameters in the same order as the
        // getMethod argument classes, here Application and then Map.
        SubCollector.getInstance().addSubject("System.loginEvent", new MqSubjectHolder(false, com.syvero.taccount.AccountInitTask.class, com.syvero.taccount.AccountInitTask.class.getMethod("subjectLoginEvent", android.app.Application.class, java.util.Map.class), "application,params", "android.app.Application,java.util.Map<java.lang.String,java.lang.Object>"));
        SubCollector.getInstance().addSubject("ApplicationTopic.onCreate", new MqSubjectHolder(false, com.syvero.taccount.AccountInitTask.class, com.syvero.taccount.AccountInitTask.class.getMethod("subjectInit", android.app.Application.class), "application", "android.app.Application"));
        // The logout handler takes no parameters, so both descriptor strings are empty.
        SubCollector.getInstance().addSubject("System.logoutEvent", new MqSubjectHolder(false, com.syvero.taccount.AccountInitTask.class, com.syvero.taccount.AccountInitTask.class.getMethod("subjectLogoutEvent"), "", ""));
    }
}
