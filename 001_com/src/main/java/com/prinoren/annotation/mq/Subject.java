/*
 * Method annotation naming the topic a method handles. It is kept in class files but not at
 * runtime, so reflection cannot see it.
 */
package com.prinoren.annotation.mq;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个消息主题的处理方法，值是主题名（如 "ApplicationTopic.onCreate"）。
 * com.prinoren.mq.subjects.Subject_* 按这些标记把方法登记到 SubCollector。
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Subject {
    String value();
}
