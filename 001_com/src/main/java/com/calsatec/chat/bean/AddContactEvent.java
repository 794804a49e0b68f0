/*
 * Mutable carrier of one session id; sessionId stays null until setSessionId is called.
 */
package com.calsatec.chat.bean;

/**
 * RxBus 事件：已把对方加为联系人，携带该会话的 id，单聊页收到后刷新陌生人提示栏。
 */
public class AddContactEvent {

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
