/*
 * Checked exception that carries a numeric error category and a code through Rx error paths; the
 * constructor is private, so instances come only from the static factory.
 */
package com.calsatec.common.base.exception;

/**
 * Rx 流中的业务错误：错误类别加错误码，用 {@code Observable.error(RxError.create(type, code))} 抛出。
 */
public class RxError extends Exception {

    private final int mType;
    private final int mCode;

    /**
     * The message embeds both numbers, so a logged throwable shows the type and code without
     * calling the getters.
     */
    private RxError(int type, int code) {
        super("RxError type=" + type + " code=" + code);
        mType = type;
        mCode = code;
    }

    public static RxError create(int type, int code) {
        return new RxError(type, code);
    }

    public int getType() {
        return mType;
    }

    public int getCode() {
        return mCode;
    }
}
