/*
 * Holds one app-wide Subject. send pushes non-null events into it, and toObservable filters the
 * stream by class.
 */
package com.syvero.toon.scan.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 进程内事件总线（RxJava 1）。send 发出的事件在发送者的线程上交给当前所有订阅者；
 * toObservable(类型) 只收到该类型（含子类）的事件。订阅之前发出的事件不会补发。
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    /**
     * SerializedSubject lets send be called from several threads at once without breaking the
     * subject's ordering rules.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void send(Object event) {
        if (event != null) {
            mBus.onNext(event);
        }
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
