/*
 * Combines link marking with its own touch routing. matchUrl attaches a UrlSpan to each web
 * address, and onTouchEvent asks spanAt whether the touch falls on any ClickableSpan. Touches on a
 * span are consumed and fire the span on release; all others go to the normal TextView handling.
 */
package com.calsatec.chat.customviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import java.util.regex.Matcher;

/**
 * 能识别网址的文本框：{@link #matchUrl(SpannableString)} 给文字中的网址加上可点的链接（链接色取
 * setLinkTextColor 的颜色）。点在链接上时打开网址，点在别处时仍是整个控件自己的点击与长按。
 */
public class AutoLinkTextView extends AppCompatTextView {

    public AutoLinkTextView(Context context) {
        this(context, null);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在原文上标出网址（原有的表情等 span 保留），返回同一个 SpannableString。
     * text 为 null（表情转换没有结果）时抛出 NullPointerException，调用方据此改用原文重来。
     */
    public SpannableString matchUrl(SpannableString text) {
        if (text == null) {
            throw new NullPointerException("no text to match");
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            // EXCLUSIVE_EXCLUSIVE keeps each span to exactly the matched range.
            text.setSpan(new UrlSpan(url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan span = spanAt(event);
        if (span != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                span.onClick(this);
            }
            // Every action over a span is consumed, so the view's own click and long press do not
            // fire there. Only ACTION_UP opens the link.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private ClickableSpan spanAt(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        // Without spannable text that has been laid out, there is nothing to hit.
        if (!(text instanceof Spannable) || layout == null) {
            return null;
        }
        // Converts the touch point to layout coordinates by removing the padding and adding back
        // the scroll offset.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // Touches left or right of the text on that line are rejected, so tapping blank space
        // after a link at a line end does not open it.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spannable) text).getSpans(offset, offset, ClickableSpan.class);
        // Any ClickableSpan counts, not only UrlSpan. When several cover the offset, the first one
        // returned is used.
        return spans.length > 0 ? spans[0] : null;
    }

    /**
     * 网址链接：没有协议头的按 http:// 打开
     */
    private static class UrlSpan extends ClickableSpan {
        private final String url;

        UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            String target = url.contains("://") ? url : "http://" + url;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            // NEW_TASK is needed because the widget's context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                widget.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // 没有能打开网址的应用
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link colour set by the base class but removes the underline.
            ds.setUnderlineText(false);
        }
    }
}
