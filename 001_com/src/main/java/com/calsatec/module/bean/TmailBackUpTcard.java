/*
 * Serializable pair of a card id and its private key, read and written through plain accessors.
 */
package com.calsatec.module.bean;

import java.io.Serializable;

/**
 * 名片模块给出的名片 id 与私钥（toon://tcardProvider/getUuidPrikey 的结果）。
 */
public class TmailBackUpTcard implements Serializable {

    /**
     * Primitive long, so an unset id reads as 0.
     */
    private long cardId;
    private String privateKey;

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
