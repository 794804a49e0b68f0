package com.calsatec.chat.utils.xmlparse;

/**
 * 消息模块沿用的名字，与 com.syvero.tutils.font.FontConvertUtil 是同一个工具（档位与换算均继承自它）。
 */
public class FontConvertUtil extends com.syvero.tutils.font.FontConvertUtil {
}
