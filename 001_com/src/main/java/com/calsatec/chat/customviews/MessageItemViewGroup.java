/*
 * A FrameLayout that paints its own bubble-shaped background under its children. onDraw builds a
 * rounded path from the current size and position, fills it with the bubble paint, and paints an
 * optional band clipped to the same path. Children are drawn after onDraw, so they sit on top.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 消息气泡容器（子视图由布局给出）：画一个圆角气泡作底，靠 LEFT（收到）一侧左上角、RIGHT（发出）
 * 一侧右上角为小圆角。setBackgroundColor 改的是气泡的颜色；setShadow 在气泡顶部（或底部）
 * 再画一条给定颜色与高度的色带（高度 0 即不画），如话题的收件人栏。
 */
public class MessageItemViewGroup extends FrameLayout {

    public enum Position {
        LEFT, RIGHT, CENTER
    }

    private Position mPosition = Position.CENTER;
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mShadowHeight;
    private int mShadowGravity = Gravity.TOP;
    private final float mRadius;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public MessageItemViewGroup(Context context) {
        this(context, null);
    }

    public MessageItemViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 10dp, for example 20px at density 2, which gives a 5px pointed corner.
        mRadius = 10 * context.getResources().getDisplayMetrics().density;
        // 未设颜色时是半透明的深色底（如邮件下载进度的遮罩）
        mBubblePaint.setColor(0x33000000);
        // FrameLayout skips onDraw unless this flag is cleared, and the bubble is painted there.
        setWillNotDraw(false);
    }

    public void setPosition(Position position) {
        mPosition = position == null ? Position.CENTER : position;
        invalidate();
    }

    /**
     * 气泡颜色
     */
    @Override
    public void setBackgroundColor(int color) {
        // Super is not called, so the view's own background stays as it is and only the painted
        // bubble changes colour.
        mBubblePaint.setColor(color);
        invalidate();
    }

    /**
     * 气泡顶部（Gravity.TOP）或底部（Gravity.BOTTOM）的色带
     */
    public void setShadow(int color, int height, int gravity) {
        mShadowPaint.setColor(color);
        // A negative height is treated as 0, which turns the band off.
        mShadowHeight = Math.max(0, height);
        mShadowGravity = gravity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float small = mRadius / 4;
        float tl = mPosition == Position.LEFT ? small : mRadius;
        float tr = mPosition == Position.RIGHT ? small : mRadius;
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, new float[]{tl, tl, tr, tr, mRadius, mRadius, mRadius, mRadius},
                Path.Direction.CW);
        canvas.drawPath(mPath, mBubblePaint);
        if (mShadowHeight > 0) {
            int save = canvas.save();
            // Clipping to the bubble path keeps the band's corners rounded along with the bubble.
            canvas.clipPath(mPath);
            // Only a vertical gravity of exactly BOTTOM puts the band at the bottom. TOP,
            // CENTER_VERTICAL or no vertical gravity put it at the top.
            if ((mShadowGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                canvas.drawRect(0, getHeight() - mShadowHeight, getWidth(), getHeight(), mShadowPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), mShadowHeight, mShadowPaint);
            }
            canvas.restoreToCount(save);
        }
        super.onDraw(canvas);
    }
}
