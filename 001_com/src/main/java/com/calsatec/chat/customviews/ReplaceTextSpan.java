/*
 * Draws a pill-shaped label in place of the spanned text. getSize and draw both switch the shared
 * paint to the span's own text size and restore it afterwards, so text outside the span keeps its
 * style. The label width comes from the display text, not from the covered characters.
 */
package com.calsatec.chat.customviews;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * 收件人"标签"：覆盖在一段文字（收件人地址）上，画成圆角底色的标签，标签上显示给定的文字
 * （昵称或地址）。被覆盖的原文不变，删除时按原文整体删除。
 */
public class ReplaceTextSpan extends ReplacementSpan {

    private final int mBackgroundColor;
    private final int mTextColor;
    private final String mShowText;
    private final float mTextSize;
    private final View.OnClickListener mClickListener;
    private final RectF mRect = new RectF();

    public ReplaceTextSpan(int backgroundColor, int textColor, String showText, float textSize,
                           View.OnClickListener clickListener) {
        this.mBackgroundColor = backgroundColor;
        this.mTextColor = textColor;
        // Null display text becomes empty, which gives a label made of padding only.
        this.mShowText = showText == null ? "" : showText;
        this.mTextSize = textSize;
        this.mClickListener = clickListener;
    }

    /**
     * 标签被点击时由输入框调用
     */
    public void onClick(View widget) {
        if (mClickListener != null) {
            mClickListener.onClick(widget);
        }
    }

    private float padding() {
        return mTextSize / 3;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float old = paint.getTextSize();
        paint.setTextSize(mTextSize);
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // The width is the text width plus three paddings of textSize/3. At size 30 the padding is
        // 10, so 60px of text takes 90px.
        float width = paint.measureText(mShowText) + padding() * 3;
        paint.setTextSize(old);
        return Math.round(width);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float oldSize = paint.getTextSize();
        int oldColor = paint.getColor();
        paint.setTextSize(mTextSize);
        float pad = padding();
        float textWidth = paint.measureText(mShowText);
        // The pill leaves half a padding outside on each side. With padding 10 the rect runs from
        // x+5 to x+text+25, and the text starts at x+15, one full padding inside the pill.
        mRect.set(x + pad / 2, top + pad / 4, x + textWidth + pad * 2.5f, bottom - pad / 4);
        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, mRect.height() / 2, mRect.height() / 2, paint);
        paint.setColor(mTextColor);
        canvas.drawText(mShowText, x + pad * 1.5f, y, paint);
        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
    }
}
