/*
 * Marks a receiver method called on the main thread when a result is resolved under the given
 * name.
 */
package com.calsatec.common.archframework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在绑定目标（Fragment/ViewModel）的方法上：以该名字 resolve 时在主线程调用，方法签名为 (LightBundle)。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionResolve {
    /**
     * Several methods may share one name; each runs before Promise.resolve.
     */
    String value();
}
