/*
 * Clips an image view's drawing to a rounded rectangle shaped like a chat bubble. The setters only
 * store a value and invalidate. onDraw rebuilds the clip path from the current size, position and
 * radius on every frame, clips the canvas, lets AppCompatImageView draw, then restores the canvas.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 聊天图片：按气泡形状裁切的图片。四角为圆角，LEFT（收到的）左上角、RIGHT（发出的）右上角为小圆角，
 * 像气泡的尖角一侧；CENTER 四角一样。
 */
public class ChatPicImageView extends AppCompatImageView {

    public enum Position {
        LEFT, RIGHT, CENTER
    }

    private Position mPosition = Position.CENTER;
    private float mRadius;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public ChatPicImageView(Context context) {
        this(context, null);
    }

    public ChatPicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 8dp in pixels, for example 16px at density 2.
        mRadius = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setPosition(Position position) {
        mPosition = position == null ? Position.CENTER : position;
        invalidate();
    }

    /**
     * 圆角半径（像素）
     */
    public void setRoundRectRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pointed corner uses a quarter of the radius. With a 16px radius, a LEFT view gets a
        // 4px top-left corner and 16px on the other three corners.
        float small = mRadius / 4;
        float tl = mPosition == Position.LEFT ? small : mRadius;
        float tr = mPosition == Position.RIGHT ? small : mRadius;
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        // Radii are given as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners can differ.
        mClipPath.addRoundRect(mRect, new float[]{tl, tl, tr, tr, mRadius, mRadius, mRadius, mRadius},
                Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
