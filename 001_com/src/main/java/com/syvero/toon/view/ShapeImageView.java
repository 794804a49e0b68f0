/*
 * Draws its image, or a colored placeholder with centered text, clipped to a shape computed from
 * the padded bounds. onDraw chooses between mask compositing for shape 7 with a mask and path
 * clipping for everything else. drawContent does the painting in both cases, while the setters
 * only store a value and trigger a redraw.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 按形状裁剪的头像控件（{@link #changeShapeType}）：
 * 1 圆形、2 小圆角矩形、3 原样矩形、4 椭圆、5 大圆角矩形、6 中圆角矩形、7 按遮罩图裁剪
 * （{@link #setMaskImageDrawable}）。打开 {@link #enableDrawText} 且设置了文字时，
 * 以形状填充底色并在中间画文字（如姓名首字）代替图片。
 */
public class ShapeImageView extends AppCompatImageView {

    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUND_RECT_SMALL = 2;
    public static final int SHAPE_RECT = 3;
    public static final int SHAPE_OVAL = 4;
    public static final int SHAPE_ROUND_RECT_LARGE = 5;
    public static final int SHAPE_ROUND_RECT = 6;
    public static final int SHAPE_MASK = 7;

    /**
     * The color is picked by text hash, so the same text always gets the same background.
     */
    private static final int[] TEXT_BACKGROUNDS = {
            0xFF5B9BE6, 0xFF4CC1A7, 0xFFF5A623, 0xFFE8736B, 0xFF8E7CC3, 0xFF5AB0D9};

    private int mShapeType = SHAPE_CIRCLE;
    private Drawable mMaskDrawable;
    private String mText;
    private boolean mDrawText;

    /**
     * The path and rect are reused on every draw, so onDraw allocates nothing.
     */
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what is already drawn only where the source (the mask) is opaque.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void changeShapeType(int shapeType) {
        // Any int is stored. Values with no case in shapePath get no clip and draw as a plain
        // rectangle.
        if (mShapeType != shapeType) {
            mShapeType = shapeType;
            invalidate();
        }
    }

    /**
     * 形状 7 使用的遮罩：只保留遮罩不透明处的图片。
     */
    public void setMaskImageDrawable(Drawable mask) {
        mMaskDrawable = mask;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void enableDrawText(boolean enable) {
        mDrawText = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // The bounds exclude padding and are used for the shape, the mask bounds and the text.
        mRect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        boolean drawText = mDrawText && !TextUtils.isEmpty(mText);

        if (mShapeType == SHAPE_MASK && mMaskDrawable != null) {
            // The outer layer keeps the mask from cutting into whatever is already drawn behind
            // this view.
            int layer = canvas.saveLayer(0, 0, width, height, null);
            // Passes no clip, so a text placeholder fills the whole rect and the mask then trims
            // it.
            drawContent(canvas, drawText, null);
            // Restoring this layer applies its mask pixels to the content layer with DST_IN. The
            // outer restore then draws the result.
            int maskLayer = canvas.saveLayer(0, 0, width, height, mMaskPaint);
            mMaskDrawable.setBounds((int) mRect.left, (int) mRect.top, (int) mRect.right, (int) mRect.bottom);
            mMaskDrawable.draw(canvas);
            canvas.restoreToCount(maskLayer);
            canvas.restoreToCount(layer);
            return;
        }
        // Reached by shapes 1–6, by shape 7 without a mask, and by unknown values.
        Path clip = shapePath();
        int save = canvas.save();
        if (clip != null) {
            canvas.clipPath(clip);
        }
        drawContent(canvas, drawText, clip);
        canvas.restoreToCount(save);
    }

    private void drawContent(Canvas canvas, boolean drawText, Path clip) {
        if (!drawText) {
            super.onDraw(canvas);
            return;
        }
        // Masking clears the sign bit, because hashCode can be negative, which keeps the index in
        // [0, 5]. For example, hash -7 becomes 2147483641, and 2147483641 % 6 = 1.
        mBgPaint.setColor(TEXT_BACKGROUNDS[(mText.hashCode() & 0x7fffffff) % TEXT_BACKGROUNDS.length]);
        if (clip != null) {
            canvas.drawPath(clip, mBgPaint);
        } else {
            canvas.drawRect(mRect, mBgPaint);
        }
        // Text size is 42% of the shorter side; a 100×80 area gives 33.6.
        mTextPaint.setTextSize(Math.min(mRect.width(), mRect.height()) * 0.42f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so subtracting half of (ascent + descent) centers the glyph box
        // vertically on the rect.
        float baseline = mRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mText, mRect.centerX(), baseline, mTextPaint);
    }

    /**
     * 当前形状的裁剪路径；原样矩形为 null。
     */
    private Path shapePath() {
        mPath.reset();
        // The shorter side sets the circle diameter and the corner radii: 10%, 16% and 24%, which
        // is 10, 16 and 24px at 100px.
        float size = Math.min(mRect.width(), mRect.height());
        switch (mShapeType) {
            case SHAPE_CIRCLE:
                mPath.addCircle(mRect.centerX(), mRect.centerY(), size / 2, Path.Direction.CW);
                return mPath;
            case SHAPE_OVAL:
                mPath.addOval(mRect, Path.Direction.CW);
                return mPath;
            case SHAPE_ROUND_RECT_SMALL:
                mPath.addRoundRect(mRect, size * 0.1f, size * 0.1f, Path.Direction.CW);
                return mPath;
            case SHAPE_ROUND_RECT:
                mPath.addRoundRect(mRect, size * 0.16f, size * 0.16f, Path.Direction.CW);
                return mPath;
            case SHAPE_ROUND_RECT_LARGE:
                mPath.addRoundRect(mRect, size * 0.24f, size * 0.24f, Path.Direction.CW);
                return mPath;
            case SHAPE_MASK:
                // 没有遮罩图时按圆形
                mPath.addCircle(mRect.centerX(), mRect.centerY(), size / 2, Path.Direction.CW);
                return mPath;
            default:
                // The plain rectangle and unknown types return null, so the content is drawn
                // without clipping.
                return null;
        }
    }
}
