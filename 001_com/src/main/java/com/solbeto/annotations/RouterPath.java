/*
 * Declares the method marker that gives one provider method its route path inside its module.
 */
package com.solbeto.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记路由提供者的一个公开方法：值是它的路由路径（如 "/getIcp"），Mirror 中以小写保存。
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface RouterPath {
    /**
     * ModuleDelegater lowercases the requested path and strips trailing slashes before matching
     * it.
     */
    String value();
}
