/*
 * Declares the class marker whose scheme and host together name the Mirror class that serves its
 * route paths.
 */
package com.solbeto.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个路由提供者类：scheme://host 下的路径由它处理。
 * 路由按 host 找 com.solbeto.router.module.Mirror_&lt;scheme&gt;_&lt;host 小写&gt;，Mirror 文件按这里的值写成。
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RouterModule {
    /**
     * CPromise lowercases both scheme and host when it builds the Mirror class name, so either may
     * be written in any case.
     */
    String scheme();

    String host();
}
