package com.calsatec.notification.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.syvero.tutils.ThemeConfigUtil;

import java.util.Locale;

/**
 * 搜索结果里的关键字高亮：把 prefix + text 放进 TextView，text 中的关键字用皮肤主色显示。
 */
public class TmailSearchHighlightUtil {

    private TmailSearchHighlightUtil() {
    }

    /**
     * @param text       要显示的文字（null 按空串）
     * @param textView   显示它的控件
     * @param prefix     加在前面、不参与匹配的文字（null 按空串）
     * @param keyword    关键字；为空时不高亮
     * @param ignoreCase 是否不分大小写匹配
     * @param onlyFirst  是否只高亮第一处
     */
    public static void setHighLightLocal(String text, TextView textView, String prefix, String keyword,
                                         boolean ignoreCase, boolean onlyFirst) {
        if (textView == null) {
            return;
        }
        String head = prefix == null ? "" : prefix;
        String body = text == null ? "" : text;
        SpannableString span = new SpannableString(head + body);
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(body)) {
            String source = ignoreCase ? body.toLowerCase(Locale.ROOT) : body;
            String key = ignoreCase ? keyword.toLowerCase(Locale.ROOT) : keyword;
            int color = ThemeConfigUtil.getColor("mainColor");
            int from = source.indexOf(key);
            while (from >= 0) {
                span.setSpan(new ForegroundColorSpan(color), head.length() + from,
                        head.length() + from + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (onlyFirst) {
                    break;
                }
                from = source.indexOf(key, from + key.length());
            }
        }
        textView.setText(span);
    }
}
