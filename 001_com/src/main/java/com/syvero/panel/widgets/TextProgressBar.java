/*
 * Horizontal ProgressBar that draws a text label after the normal bar is drawn; setText stores the
 * label and invalidates the view so the next draw shows it.
 */
package com.syvero.panel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带文字的横向进度条（如表情包的"下载"/"取消"按钮）：进度条上居中画一行文字。
 */
public class TextProgressBar extends ProgressBar {

    private String mText = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        // Passes the horizontal progress bar style attribute, so both constructors produce a
        // horizontal bar.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint.setColor(Color.DKGRAY);
        // 12sp converted to pixels with scaledDensity, e.g. 36 px when scaledDensity is 3.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        // Null becomes an empty string so that onDraw can measure the text without a null check.
        mText = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
        // Centres the measured text bounds: for a 200x60 view and a 40x20 text box, x = 80 and
        // baseline y = 40.
        float x = (getWidth() - mBounds.width()) / 2f;
        float y = (getHeight() + mBounds.height()) / 2f;
        canvas.drawText(mText, x, y, mPaint);
    }
}
