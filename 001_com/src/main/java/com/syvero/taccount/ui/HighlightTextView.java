/*
 * A TextView whose two-argument setText colors every non-overlapping match of a keyword by
 * building a SpannableString; when either argument is empty it falls back to the plain setText.
 */
package com.syvero.taccount.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.syvero.taccount.utils.AccountTheme;

/**
 * 搜索结果的标题：文字中每一处关键字（区分大小写）用主题主色标出。
 */
public class HighlightTextView extends AppCompatTextView {

    public HighlightTextView(Context context) {
        super(context);
    }

    /**
     * 关键字为空时按原文显示。
     */
    public void setText(CharSequence text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            setText(text);
            return;
        }
        String plain = text.toString();
        SpannableString spannable = new SpannableString(text);
        int color = AccountTheme.getColor(AccountTheme.COLOR_TEXT_PRIMARY);
        int from = plain.indexOf(keyword);
        while (from >= 0) {
            // Each match needs its own span object, because setting the same span again would move
            // it to the last match.
            spannable.setSpan(new ForegroundColorSpan(color), from, from + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of the match, so matches never overlap: keyword
            // "aa" in "aaa" marks only 0..2.
            from = plain.indexOf(keyword, from + keyword.length());
        }
        setText(spannable);
    }
}
