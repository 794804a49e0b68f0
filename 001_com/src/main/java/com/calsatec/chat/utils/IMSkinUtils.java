/*
 * Colours views from skin colour keys: each method resolves its key with ThemeConfigUtil.getColor
 * and applies the colour as text, background, hint or cursor colour.
 */
package com.calsatec.chat.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.tutils.ChangeCursorUtils;
import com.syvero.tutils.ThemeConfigUtil;

/**
 * 按皮肤颜色名给控件着色（文字色、背景色、输入框提示色与光标色）。控件为 null 时不做任何事。
 */
public class IMSkinUtils {

    public static void setTextColor(TextView view, String colorKey) {
        if (view != null) {
            view.setTextColor(ThemeConfigUtil.getColor(colorKey));
        }
    }

    public static void setViewBgColor(View view, String colorKey) {
        if (view != null) {
            view.setBackgroundColor(ThemeConfigUtil.getColor(colorKey));
        }
    }

    public static void setEditTextColor(EditText editText, String textColorKey, String hintColorKey) {
        if (editText != null) {
            editText.setTextColor(ThemeConfigUtil.getColor(textColorKey));
            editText.setHintTextColor(ThemeConfigUtil.getColor(hintColorKey));
        }
    }

    public static void setEditTextCursor(EditText editText, String colorKey) {
        ChangeCursorUtils.setCursorColor(editText, ThemeConfigUtil.getColor(colorKey));
    }
}
