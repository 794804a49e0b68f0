/*
 * Highlights every match of each search key in a text with a foreground colour.
 */
package com.calsatec.chat.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 搜索结果中关键字的高亮。
 */
public class TextHighLightUtils {

    private TextHighLightUtils() {
    }

    /**
     * 把 content 中每个关键字（不分大小写）的每一处染成 color；没有任何一处命中（或内容、关键字为空）时为 null，
     * 由调用方显示原文。
     */
    public static Spannable matcherSearchContent(String content, String[] keys, int color) {
        if (TextUtils.isEmpty(content) || keys == null || keys.length == 0) {
            return null;
        }
        SpannableString span = new SpannableString(content);
        // The content and the keys are lowercased with the same locale, and the indexes found in
        // the lowercased text are applied to the original.
        String lower = content.toLowerCase(Locale.getDefault());
        boolean hit = false;
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String k = key.toLowerCase(Locale.getDefault());
            int from = 0;
            int index;
            // Matches of one key do not overlap: "aaa" with key "aa" colours only 0–2. Matches of
            // different keys can overlap, each with its own span.
            while ((index = lower.indexOf(k, from)) >= 0) {
                span.setSpan(new ForegroundColorSpan(color), index, index + k.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hit = true;
                from = index + k.length();
            }
        }
        return hit ? span : null;
    }
}
