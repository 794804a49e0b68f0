package com.prinoren.mq.subjects;

import java.lang.reflect.Method;

/**
 * 一个主题处理方法的登记项：处理类、方法、参数名和参数类型（逗号分隔，与方法参数同序）。
 */
public class MqSubjectHolder {

    final boolean mainThread;
    final Class<?> handlerClass;
    final Method method;
    final String argNames;
    final String argTypes;

    /**
     * @param mainThread true 时在主线程调用该方法，false 时在发布者的线程上调用
     */
    public MqSubjectHolder(boolean mainThread, Class<?> handlerClass, Method method, String argNames, String argTypes) {
        this.mainThread = mainThread;
        this.handlerClass = handlerClass;
        this.method = method;
        this.argNames = argNames;
        this.argTypes = argTypes;
    }
}
