/*
 * Integer codes for notice-list rows showing data, an empty state or loading; the annotation stays
 * in source only.
 */
package com.calsatec.notification.business;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通知列表视图类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NoticeViewType {
    public static final int DATA_VIEW = 1;
    public static final int EMPTY_VIEW = 2;
    public static final int LOADING_VIEW = 3;
}
