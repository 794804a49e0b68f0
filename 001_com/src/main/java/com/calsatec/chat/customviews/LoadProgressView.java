/*
 * A circular progress view. setCurrent clamps and stores a percentage, and onDraw draws a faint
 * full ring with a white arc whose sweep is proportional to that percentage.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：半透明底圈上按 0..100 的进度画一段白色圆弧（超出范围的值按边界算）。
 */
public class LoadProgressView extends View {

    private long mCurrent;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public LoadProgressView(Context context) {
        this(context, null);
    }

    public LoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0x66FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.WHITE);
    }

    public void setCurrent(long progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        mCurrent = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2;
        // Inset by half the stroke width so the ring's stroke stays inside the view rather than
        // being cut at the edges.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(mRect, mTrackPaint);
        // Starts at the top (-90 degrees) and sweeps clockwise. A value of 25 gives 360*25/100 =
        // 90 degrees, ending at three o'clock.
        canvas.drawArc(mRect, -90, 360f * mCurrent / 100, false, mProgressPaint);
    }
}
