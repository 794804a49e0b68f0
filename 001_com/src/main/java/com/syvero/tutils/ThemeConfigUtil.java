/*
 * Maps skin colour and image names to values from the app's own resources, found by name through
 * Resources.getIdentifier. Colours that are found are cached by name in a concurrent map.
 * applySkin replaces the current skin id and clears that cache. Screens compare a saved id with
 * the current one through isSkinChange to decide whether to recolour. Names that are not found
 * fall back to DEFAULT_COLOR or to a colour resource the caller gives. Drawables are mutated
 * before an SRC_IN colour filter is applied.
 */
package com.syvero.tutils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 皮肤/主题配置：按名字取皮肤颜色与图片。名字即 002_toonskin 的 R.color 中的名字（如 "text_main_color"），
 * 在应用自带的资源里查找（颜色值见 res/values/skin_colors.xml）。查到的颜色按名字缓存，换肤时清空。
 */
public class ThemeConfigUtil {

    /** 名字在资源里找不到、也没给默认资源时使用的颜色（中灰）。 */
    public static final int DEFAULT_COLOR = 0xFF888888;

    /** 随应用一起发布的皮肤（002_toonskin 的 flavor）。 */
    public static final String DEFAULT_SKIN = com.syvero.toonskin.BuildConfig.FLAVOR;

    /**
     * Only names that are found are stored, so a missing name is looked up in resources again on
     * every call.
     */
    private static final Map<String, Integer> COLOR_CACHE = new ConcurrentHashMap<>();
    /**
     * Volatile, so a skin switch made on one thread is seen by isSkinChange on other threads.
     */
    private static volatile String sCurrentResId = DEFAULT_SKIN;

    /**
     * 皮肤颜色；找不到时为 DEFAULT_COLOR。
     */
    public static int getColor(String name) {
        Integer color = lookupColor(name);
        return color != null ? color : DEFAULT_COLOR;
    }

    /**
     * 皮肤颜色；找不到时取颜色资源 defaultColorRes。
     */
    public static int getColor(String name, int defaultColorRes) {
        Integer color = lookupColor(name);
        if (color != null) {
            return color;
        }
        Context context = TAppManager.getContext();
        // With no context even the fallback resource cannot be read, so DEFAULT_COLOR is returned.
        return context != null ? ContextCompat.getColor(context, defaultColorRes) : DEFAULT_COLOR;
    }

    /**
     * 皮肤主色（"mainColor"）。
     */
    public static int getThemeColor() {
        return getColor("mainColor");
    }

    /**
     * 取名为 drawableName 的图片，并着色为皮肤颜色 colorName；图片不存在时返回 null。
     */
    public static Drawable getDrawableWithColor(String drawableName, String colorName) {
        Context context = TAppManager.getContext();
        if (context == null || TextUtils.isEmpty(drawableName)) {
            return null;
        }
        // The drawable folder is searched first, then mipmap; getIdentifier returns 0 for a name
        // that does not exist.
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(drawableName, "mipmap", context.getPackageName());
        }
        return id == 0 ? null : getDrawableWithColor(ContextCompat.getDrawable(context, id), colorName);
    }

    /**
     * 把 drawable 着色为皮肤颜色 colorName（不影响共用同一资源的其他 drawable）。
     */
    public static Drawable getDrawableWithColor(Drawable drawable, String colorName) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the filter does not reach other drawables
        // loaded from the same resource.
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the image's alpha shape and replaces its colour, so an icon becomes a flat
        // shape in the skin colour.
        tinted.setColorFilter(new PorterDuffColorFilter(getColor(colorName), PorterDuff.Mode.SRC_IN));
        return tinted;
    }

    /**
     * 选中时为 selectedColor、其余状态为 normalColor 的颜色选择器。
     */
    public static ColorStateList getColorSelectedSelector(String selectedColor, String normalColor) {
        int selected = getColor(selectedColor);
        // States are matched in order: selected, then checked, then the empty set, which matches
        // everything else. Selected and checked views therefore both get the selected colour.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}},
                new int[]{selected, selected, getColor(normalColor)});
    }

    /**
     * 当前皮肤的标识。界面记下它，之后用 isSkinChange 判断是否需要重新着色。
     */
    public static String getCurrentResId() {
        return sCurrentResId;
    }

    /**
     * resId 不是当前皮肤（包括 null）时为 true。
     */
    public static boolean isSkinChange(String resId) {
        // TextUtils.equals treats two nulls as equal, so after applySkin(null) a saved null id
        // reports no change.
        return !TextUtils.equals(resId, sCurrentResId);
    }

    /**
     * 记下新的皮肤标识并清空颜色缓存，之后的取色重新读资源。由 SkinProvider 在登录/退出时调用；
     * null 表示皮肤已清理，再次加载皮肤时各界面会看到皮肤变化而重新着色。
     */
    public static void applySkin(String resId) {
        sCurrentResId = resId;
        COLOR_CACHE.clear();
    }

    private static Integer lookupColor(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Integer cached = COLOR_CACHE.get(name);
        if (cached != null) {
            return cached;
        }
        Context context = TAppManager.getContext();
        if (context == null) {
            return null;
        }
        // The name must exactly match a colour resource name, for example "text_main_color".
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        if (id == 0) {
            return null;
        }
        int color = ContextCompat.getColor(context, id);
        // The resolved ARGB value is cached, not the resource id.
        COLOR_CACHE.put(name, color);
        return color;
    }
}
