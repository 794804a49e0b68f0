/*
 * Adds to the shared SubCollector seven handlers from four classes, covering the logout and
 * application-create topics and the connection topics for login response, logout response, connect
 * and disconnect. Each method is found by getMethod with its exact parameter classes, and its
 * names and types strings are recorded in that same order. Any method that is missing makes the
 * constructor throw before the remaining registrations run.
 */
package com.prinoren.mq.subjects;

public final class Subject_de31f02f0a99 {

    public Subject_de31f02f0a99() throws Throwable {
        SubCollector.getInstance().addSubject("System.logoutEvent", new MqSubjectHolder(false, com.calsatec.sdk.SdkSubjects.class, com.calsatec.sdk.SdkSubjects.class.getMethod("logoutEvent", android.app.Application.class, java.util.Map.class), "application,params", "android.app.Application,java.util.Map<java.lang.String,java.lang.Object>"));
        // The login-response topic gets a second handler at 247, so this class registers two
        // methods for that key.
        SubCollector.getInstance().addSubject("OnCdtpConnectionTopic.onLoginResp", new MqSubjectHolder(false, com.calsatec.contact.ContactSubjects.class, com.calsatec.contact.ContactSubjects.class.getMethod("onLoginResp", java.lang.String.class, int.class), "temail,code", "java.lang.String,int"));
        SubCollector.getInstance().addSubject("OnCdtpConnectionTopic.onLogoutResp", new MqSubjectHolder(false, com.calsatec.register.MQReceiver.class, com.calsatec.register.MQReceiver.class.getMethod("onLogoutResp", java.lang.String.class, int.class), "temail,code", "java.lang.String,int"));
        SubCollector.getInstance().addSubject("ApplicationTopic.onCreate", new MqSubjectHolder(false, com.calsatec.lego.TemailSubjects.class, com.calsatec.lego.TemailSubjects.class.getMethod("onCreate", android.app.Application.class), "application", "android.app.Application"));
        // The parameter order here is int then String, the reverse of the login and logout
        // responses, and both descriptor strings follow it.
        SubCollector.getInstance().addSubject("OnCdtpConnectionTopic.onDisconnect", new MqSubjectHolder(false, com.calsatec.register.MQReceiver.class, com.calsatec.register.MQReceiver.class.getMethod("onDisconnect", int.class, java.lang.String.class), "code,desc", "int,java.lang.String"));
        // onConnect takes no arguments, so both descriptor strings are empty.
        SubCollector.getInstance().addSubject("OnCdtpConnectionTopic.onConnect", new MqSubjectHolder(false, com.calsatec.register.MQReceiver.class, com.calsatec.register.MQReceiver.class.getMethod("onConnect"), "", ""));
        SubCollector.getInstance().addSubject("OnCdtpConnectionTopic.onLoginResp", new MqSubjectHolder(false, com.calsatec.register.MQReceiver.class, com.calsatec.register.MQReceiver.class.getMethod("onLoginResp", java.lang.String.class, int.class), "temail,code", "java.lang.String,int"));
    }
}
