/*
 * Marks a ViewState method as the handler for actions whose type equals the value.
 */
package com.calsatec.common.archframework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在 ViewState 的方法上：值为该方法处理的动作名，方法签名为 (LightBundle, ActionPromise)。
 * 不带值时只是标记（如 Action 类里的静态工厂方法），分发时不会被调用。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    /**
     * Matched exactly against AbstractAction.getType when the dispatcher looks up handlers.
     */
    String value() default "";
}
