/*
 * Caches child views per list row in a SparseArray stored as a keyed tag on the row view, so
 * findViewById runs once per id per row.
 */
package com.syvero.tutils.ui;

import android.util.SparseArray;
import android.view.View;

/**
 * ListView 条目的控件缓存：在 convertView 的 tag 里按 id 缓存子控件，复用时不再 findViewById。
 */
public class ViewHolder {

    /** 缓存所用的 tag 键（不占用调用者自己的 setTag(Object)）。 */
    private static final int TAG_KEY = 0x7effff01;

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // Using a keyed tag leaves the plain setTag(Object) free for callers.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag(TAG_KEY);
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(TAG_KEY, holder);
        }
        View child = holder.get(id);
        // A cached null counts as missing, so an id that is not in the row is searched again on
        // every call.
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        // Unchecked cast: the caller's T must match the view type for that id, or a
        // ClassCastException occurs where the result is assigned.
        return (T) child;
    }
}
