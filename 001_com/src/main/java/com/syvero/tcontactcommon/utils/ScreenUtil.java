package com.syvero.tcontactcommon.utils;

/**
 * 联系人模块使用的屏幕工具，与 com.syvero.tutils.ui.ScreenUtil 是同一个工具（getScreenHeight、dp2px 等均继承自它）。
 */
public class ScreenUtil extends com.syvero.tutils.ui.ScreenUtil {
}
