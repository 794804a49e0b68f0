/*
 * Registration record read by SubCollector, which uses only handlerClass and method; the other
 * constructor arguments are accepted but not stored.
 */
package com.prinoren.mq.subjects;

import java.lang.reflect.Method;

/**
 * 一个主题处理方法的登记项：处理类与方法（参数名和参数类型只是说明，调用时按位置传参）。
 */
public class MqSubjectHolder {

    final Class<?> handlerClass;
    final Method method;

    /**
     * @param mainThread 生成的登记都为 false：在发布者的线程上调用
     */
    public MqSubjectHolder(boolean mainThread, Class<?> handlerClass, Method method, String argNames, String argTypes) {
        this.handlerClass = handlerClass;
        this.method = method;
    }
}
