/*
 * Adds a tap-to-clear icon to an EditText by placing a drawn cross in the right compound-drawable
 * slot. The text watcher and the focus callback both call updateClearIcon, which shows the icon
 * only while the field is focused and not empty. onTouchEvent treats a finger lift inside the icon
 * column as a clear, empties the text and calls the onCleared hook that subclasses override.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除键的输入框：有文字且得到焦点时右侧显示一个"×"，点它清空文字并回调 {@link #onCleared()}。
 */
public class ClearEditText extends AppCompatEditText {

    private final Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) (18 * context.getResources().getDisplayMetrics().density);
        mClearDrawable = new ClearDrawable();
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to an 18dp
        // square, for example 36px at density 2.
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the initial state. With no focus yet, the icon starts hidden.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    /**
     * 清除键当前是否可见
     */
    public boolean isClearIconVisible() {
        // Index 2 is the right slot, the one updateClearIcon fills or empties.
        return getCompoundDrawables()[2] != null;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        // The left, top and bottom drawables are kept as they are; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit column runs from the start of the right compound area to the inner edge of the
        // right padding. With width 600, right padding 20 and a 36px icon with no drawable
        // padding, x from 544 to 580 clears the text.
        if (isClearIconVisible() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // setText fires the watcher, which hides the icon again because the text is now empty.
            setText("");
            onCleared();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 清除键清空文字之后调用
     */
    protected void onCleared() {
    }

    /**
     * 灰色圆底上的白色"×"
     */
    private static class ClearDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            // The circle radius is half the shorter side, and the cross arms reach r/2.5 from the
            // centre with a stroke of r/5. For r = 18, an arm is 7.2px and the stroke is 3.6px.
            float r = Math.min(w, h) / 2;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFC7C7CC);
            canvas.drawCircle(w / 2, h / 2, r, mPaint);
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStrokeWidth(r / 5);
            float d = r / 2.5f;
            canvas.drawLine(w / 2 - d, h / 2 - d, w / 2 + d, h / 2 + d, mPaint);
            canvas.drawLine(w / 2 + d, h / 2 - d, w / 2 - d, h / 2 + d, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
