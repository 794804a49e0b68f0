/*
 * Builds a StateListDrawable that shows one image while selected or pressed and another image
 * otherwise.
 */
package syvero.com.appui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 生成选中/普通两态的图片选择器。
 */
public class DrawableSelectorUtils {

    public static StateListDrawable getDrawableSelector(Context context, Drawable selected, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        // A null selected image leaves only the normal state, so the drawable looks the same in
        // every state.
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
            drawable.addState(new int[]{android.R.attr.state_pressed}, selected);
        }
        if (normal != null) {
            // States are matched in the order added, so the empty catch-all state has to come last
            // or it would hide the selected image.
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }
}
