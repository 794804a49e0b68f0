/*
 * Builds GradientDrawable backgrounds from a chain of stored values, and separately recolours an
 * EditText cursor through reflection. The setters only record fields and return this.
 * createDrawable reads all the fields at once, converting the corner radius and stroke width from
 * dp with ScreenUtil and resolving the stroke colour from a resource id. One instance can be
 * reused, with reset restoring the colour, stroke and radius fields between drawables.
 */
package com.syvero.phoenix.business.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.tlog.TLog;
import com.syvero.tutils.ui.ScreenUtil;

import java.lang.reflect.Field;

public class TCShape {

    public static final int RECTANGLE = GradientDrawable.RECTANGLE;//矩形
    public static final int OVAL = GradientDrawable.OVAL;//椭圆形
    public static final int LINE = GradientDrawable.LINE;//直线
    public static final int RING = GradientDrawable.RING;//圆环
    private float defStrokeWidth = 0f;//边框宽度
    /**
     * Holds a colour resource id, not a colour value; getColor resolves it in createDrawable, and
     * an id of 0 yields colour 0, a transparent stroke.
     */
    private int defStrokeColor = 0;//边框颜色
    /**
     * Already a colour int: -1 is 0xFFFFFFFF, opaque white, and is the fill used when no solid is
     * set.
     */
    private int defSolid = -1;//内容颜色
    private float defCornersRadius = 0f;//圆角角度
    private int shape = RECTANGLE;//形状
    private int width, height;
    /**
     * When set, it is applied after the single radius and replaces it. GradientDrawable expects
     * eight values, two per corner, and they are used as pixels with no dp conversion.
     */
    private float[] defCornersRadii;
    private Context mContext;

    public TCShape(Context context) {
        mContext = context;
    }

    /**
     * Intrinsic size in pixels handed to GradientDrawable.setSize; both values stay 0 unless set.
     */
    public void setSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    /**
     * 边框宽度
     *
     * @param strokeWidthKey
     * @param def            默认值
     * @return
     */
    public TCShape setStrokeWidth(@Nullable String strokeWidthKey, float def) {
        defStrokeWidth = def;
        return this;
    }

    /**
     * 边框颜色
     *
     * @param strokeColorKey
     * @param def            默认值
     * @return
     */
    public TCShape setStrokeColor(@Nullable String strokeColorKey, @ColorRes int def) {
        defStrokeColor = def;
        return this;
    }

    /**
     * 圆角大小
     *
     * @param cornersRadiusKey
     * @param def              默认值
     * @return
     */
    public TCShape setCornersRadius(@Nullable String cornersRadiusKey, float def) {
        defCornersRadius = def;
        return this;
    }

    /**
     * 设置多圆角 （优先级大于Radius）
     *
     * @param defCornersRadii
     * @return
     */
    public TCShape setCornersRadii(@Nullable float[] defCornersRadii) {
        this.defCornersRadii = defCornersRadii;
        return this;
    }

    /**
     * 通过颜色资源id设置内容颜色
     *
     * @param def
     * @return
     */
    public TCShape setSolid(int def) {
        // Unlike the two-argument setSolid and setSolidWhitColor, this overload treats its
        // argument as a colour resource id and resolves it at once. With a null context the fill
        // becomes 0, which is transparent.
        defSolid = getColor(def);
        return this;
    }

    public TCShape setSolidWhitColor(int def) {
        defSolid = def;
        return this;
    }

    /**
     * 内容颜色
     *
     * @param solidKey
     * @param def      默认值
     * @return
     */
    public TCShape setSolid(@ColorInt int def, @Nullable String solidKey) {
        defSolid = def;
        return this;
    }

    /**
     * 重置颜色成为默认值
     *
     * @return
     */
    public TCShape reset() {
        // Shape, size and the radii array are left as they are.
        defStrokeWidth = 0f;//边框宽度
        defStrokeColor = 0;//边框颜色
        defSolid = -1;//内容颜色
        defCornersRadius = 0f;//圆角角度
        return this;
    }

    /**
     * 创建Drawable
     *
     * @return
     */
    public Drawable createDrawable() {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(defSolid);
        shapeDrawable.setShape(shape);
        shapeDrawable.setSize(width, height);
        shapeDrawable.setCornerRadius(ScreenUtil.dp2px(defCornersRadius));
        if (defCornersRadii != null) {
            shapeDrawable.setCornerRadii(defCornersRadii);
        }
        // A zero width skips the stroke entirely, so the stroke colour is only resolved when a
        // width is given.
        if (defStrokeWidth != 0f) {
            shapeDrawable.setStroke(ScreenUtil.dp2px(defStrokeWidth), getColor(defStrokeColor));//这里的color为含透明度的颜色值
        }
        return shapeDrawable;
    }

    /**
     * Returns 0 for a null context or an id of 0. If the resource lookup throws, for example
     * because the value is not a resource id, the argument comes back unchanged.
     */
    public int getColor(int def) {
        if (mContext == null || def == 0)
            return 0;
        try {
            def = mContext.getResources().getColor(def);
        } catch (Exception ignored) {

        }
        return def;
    }

    /**
     * 设置编辑光标的颜色
     *
     * @param editText
     * @param colorInt
     */
    public static void setCursorColor(EditText editText, @ColorInt int colorInt) {
        // Reads TextView's private mEditor field, then sets the Editor's mCursorDrawable to two
        // references to one 2dp-wide rectangle of the given colour. Any failure along the way,
        // including a missing field, is only logged.
        try {
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mEditor");
            fCursorDrawableRes.setAccessible(true);
            Object editor = fCursorDrawableRes.get(editText);

            final GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(colorInt);
            shape.setSize(ScreenUtil.dp2px(2), LinearLayout.LayoutParams.MATCH_PARENT);
            Drawable drawables[] = new Drawable[]{shape, shape};

            fCursorDrawableRes =
                    findEditorCursorDrawable(editor.getClass());
            fCursorDrawableRes.setAccessible(true);
            fCursorDrawableRes.set(editor, drawables);
        } catch (Exception ignored) {
            TLog.logD("加载光标颜色失败");
        }
    }

    /**
     * Walks up the superclass chain until it reaches android.widget.Editor. Returning null when
     * none matches makes the caller's setAccessible throw, which lands in the caller's catch.
     */
    private static Field findEditorCursorDrawable(Class clazz) throws Exception {
        if (clazz == null) {
            return null;
        } else if (TextUtils.equals("android.widget.Editor", clazz.getCanonicalName())) {
            return clazz.getDeclaredField("mCursorDrawable");
        }
        return findEditorCursorDrawable(clazz.getSuperclass());
    }

    public void setShape(int shape) {
        this.shape = shape;
    }
}
