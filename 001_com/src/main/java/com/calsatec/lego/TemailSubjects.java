/*
 * Runs the application startup chain when the "ApplicationTopic.onCreate" subject fires, in this
 * order: crash reporting, the main startup task, the language listener, then a domain-list
 * request.
 */
package com.calsatec.lego;

import android.app.Application;

import com.prinoren.annotation.mq.Subject;
import com.calsatec.sdk.services.NativeApiServices;

public class TemailSubjects {

    @Subject("ApplicationTopic.onCreate")
    public void onCreate(Application application) {
        // Bugly错误上报
        BuglyTask.get().init(application);
        new TemailTask().onCreate(application);
        //注册Activity生命周期监听器，用于中英文语言切换
        ActivityLifecycleForLanguage.getInstance().registerActivityListener(application);
        NativeApiServices.ContactServer.jGetDomainList();
    }
}
