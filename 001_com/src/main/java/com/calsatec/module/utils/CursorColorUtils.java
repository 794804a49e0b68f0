package com.calsatec.module.utils;

import com.syvero.tutils.ChangeCursorUtils;

/**
 * 输入框光标颜色：即 ChangeCursorUtils（setCursorColor(EditText, int) 等），聊天界面按此名引用。
 */
public class CursorColorUtils extends ChangeCursorUtils {
}
