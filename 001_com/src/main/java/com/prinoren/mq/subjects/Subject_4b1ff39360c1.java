/*
 * Adds to the shared SubCollector one handler for the login-response topic: the no-argument public
 * method updateAssistantMain, looked up by getMethod.
 */
package com.prinoren.mq.subjects;

public final class Subject_4b1ff39360c1 {

    /**
     * If the method cannot be found, getMethod throws and the constructor fails.
     */
    public Subject_4b1ff39360c1() throws Throwable {
        SubCollector.getInstance().addSubject("OnCdtpConnectionTopic.onLoginResp", new MqSubjectHolder(false, com.syvero.assistant.presenter.AssistantProvider.class, com.syvero.assistant.presenter.AssistantProvider.class.getMethod("updateAssistantMain"), "", ""));
    }
}
