/*
 * Immutable after construction; the value is stored as given, with no check for negatives.
 */
package com.calsatec.chat.bean;

/**
 * 一个 temail 的用户空间：剩余可用的字节数。
 */
public class UserSpaceBean {

    private long surplusSpace;

    public UserSpaceBean(long surplusSpace) {
        this.surplusSpace = surplusSpace;
    }

    public long getSurplusSpace() {
        return surplusSpace;
    }
}
