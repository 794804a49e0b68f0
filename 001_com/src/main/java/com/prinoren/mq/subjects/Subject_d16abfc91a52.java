/*
 * Adds to the shared SubCollector two TSkinDataInit handlers, one for the login topic and one for
 * the logout topic. Both take an Application and a Map, and each has its parameter names and types
 * recorded in the same order.
 */
package com.prinoren.mq.subjects;

public final class Subject_d16abfc91a52 {

    public Subject_d16abfc91a52() throws Throwable {
        SubCollector.getInstance().addSubject("System.loginEvent", new MqSubjectHolder(false, com.syvero.tskin.provider.TSkinDataInit.class, com.syvero.tskin.provider.TSkinDataInit.class.getMethod("TSkinLoginInEvent", android.app.Application.class, java.util.Map.class), "application,params", "android.app.Application,java.util.Map<java.lang.String,java.lang.Object>"));
        SubCollector.getInstance().addSubject("System.logoutEvent", new MqSubjectHolder(false, com.syvero.tskin.provider.TSkinDataInit.class, com.syvero.tskin.provider.TSkinDataInit.class.getMethod("TSkinLoginOutEvent", android.app.Application.class, java.util.Map.class), "application,params", "android.app.Application,java.util.Map<java.lang.String,java.lang.Object>"));
    }
}
