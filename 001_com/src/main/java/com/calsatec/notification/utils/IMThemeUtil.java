/*
 * Adds two helpers that tint with the skin's main colour using the inherited
 * ThemeConfigUtil.getDrawableWithColor overloads. One takes a drawable, the other looks a drawable
 * up by name.
 */
package com.calsatec.notification.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syvero.tutils.ThemeConfigUtil;

/**
 * 消息模块的主题工具：就是 ThemeConfigUtil（getDrawableWithColor 等继承自它），另加按主色着色的两个便捷方法。
 */
public class IMThemeUtil extends ThemeConfigUtil {

    /**
     * 把 drawable 着色为皮肤主色。
     */
    public static Drawable getDrawableWithThemeColor(Drawable drawable) {
        return getDrawableWithColor(drawable, "mainColor");
    }

    /**
     * 给 imageView 设置名为 drawableName 的图片，着色为皮肤主色。
     */
    public static void setDrawableBGWithThemeColor(ImageView imageView, String drawableName) {
        // A null view is ignored and no drawable is looked up.
        if (imageView != null) {
            imageView.setImageDrawable(getDrawableWithColor(drawableName, "mainColor"));
        }
    }
}
