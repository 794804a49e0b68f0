/*
 * Builds a solid GradientDrawable cursor and installs it, through the public API where one exists
 * and otherwise by reflection into TextView's editor. The skin variant only supplies the color.
 */
package com.syvero.tutils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.tutils.ui.ScreenUtil;

import java.lang.reflect.Field;

/**
 * 输入框光标颜色。
 */
public class ChangeCursorUtils {

    /**
     * 把光标染成皮肤的光标色（"com_cursorColor"）。
     */
    public static void setCursorDrawableColor(EditText editText) {
        setCursorColor(editText, ThemeConfigUtil.getColor("com_cursorColor"));
    }

    /**
     * 把光标设为 2dp 宽、颜色为 color 的竖条。
     */
    public static void setCursorColor(EditText editText, int color) {
        if (editText == null) {
            return;
        }
        GradientDrawable cursor = new GradientDrawable();
        cursor.setColor(color);
        // The cursor is 2dp wide and as tall as the text size in px, so 42px text gets a 42px
        // cursor.
        cursor.setSize(ScreenUtil.dp2px(2), (int) editText.getTextSize());
        // API 29 provides setTextCursorDrawable, so no reflection is needed there.
        if (Build.VERSION.SDK_INT >= 29) {
            editText.setTextCursorDrawable(cursor);
            return;
        }
        try {
            // API 29 以前没有公开接口：改 Editor 里的光标 drawable
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            // API 28 holds one drawable in mDrawableForCursor. Older versions hold an array of two
            // in mCursorDrawable, so the same drawable fills both slots.
            if (Build.VERSION.SDK_INT == 28) {
                Field drawableField = editor.getClass().getDeclaredField("mDrawableForCursor");
                drawableField.setAccessible(true);
                drawableField.set(editor, cursor);
            } else {
                Field drawableField = editor.getClass().getDeclaredField("mCursorDrawable");
                drawableField.setAccessible(true);
                drawableField.set(editor, new Drawable[]{cursor, cursor});
            }
        } catch (Exception ignored) {
            // 取不到时保留系统光标
        }
    }
}
