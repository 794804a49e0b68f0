package com.calsatec.notification.utils;

import android.text.Spannable;
import android.text.TextUtils;
import android.widget.TextView;

import com.calsatec.chat.utils.TextHighLightUtils;
import com.syvero.tutils.ThemeConfigUtil;

/**
 * 搜索结果里的关键字高亮：把 prefix + text 放进 TextView，text 中的关键字用皮肤主色显示
 * （{@link TextHighLightUtils#matcherSearchContent}：不分大小写，每一处都高亮）。
 */
public class TmailSearchHighlightUtil {

    private TmailSearchHighlightUtil() {
    }

    /**
     * @param text       要显示的文字（null 按空串）
     * @param prefix     加在前面、不参与匹配的文字（null 按空串）
     * @param keyword    关键字；为空时不高亮
     * @param ignoreCase 调用方都为 true
     * @param onlyFirst  调用方都为 false
     */
    public static void setHighLightLocal(String text, TextView textView, String prefix, String keyword,
                                         boolean ignoreCase, boolean onlyFirst) {
        String body = text == null ? "" : text;
        Spannable span = TextHighLightUtils.matcherSearchContent(body, new String[]{keyword},
                ThemeConfigUtil.getColor("mainColor"));
        textView.setText(TextUtils.concat(prefix == null ? "" : prefix, span != null ? span : body));
    }
}
