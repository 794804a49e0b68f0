/*
 * Draws a 27-entry letter strip over the right edge of a RecyclerView and turns touches on it into
 * scrolls. Drawing and hit-testing share top(), so both use the same vertical origin. A touch
 * listener intercepts a DOWN that lands on a letter and then handles the rest of the gesture. Each
 * move selects the letter under the finger, and select asks LetterIndexInterface for a position
 * and scrolls there, while UP or CANCEL clears the highlight. mSelected is the state shared by
 * touch handling and drawing.
 */
package com.syvero.taccount.ui.component.letterindex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.syvero.taccount.utils.AndroidUtils;

/**
 * 列表右侧的字母索引条（A–Z 和 #）：画在列表之上，按住或滑过某个字母时把该字母高亮，
 * 向 LetterIndexInterface 问出它在列表中的位置并滚动过去（没有该字母时不滚动）。
 * 索引条竖直居中，再向上移 middleOffsetY 像素。
 */
public class LetterIndexItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The array order is the index space for mSelected and the strip rows; index 26 is "#".
     */
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * 字母在列表中的位置，没有该字母时为 null。
     */
    public interface LetterIndexInterface {
        Integer getIndex(String letter);
    }

    private final RecyclerView mRecyclerView;
    private final LetterIndexInterface mIndexInterface;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each letter gets a 16dp row, so the strip is 27 × 16dp tall, inside a 24dp-wide column at
     * the right edge.
     */
    private final int mLetterHeight = AndroidUtils.dp(16);
    private final int mStripWidth = AndroidUtils.dp(24);
    private int mTextColor = Color.GRAY;
    private int mTextLightColor = Color.BLUE;
    /**
     * Positive values move the strip up, since top() subtracts this value.
     */
    private int mMiddleOffsetY;
    /**
     * -1 means no letter is highlighted.
     */
    private int mSelected = -1;

    public LetterIndexItemDecoration(RecyclerView recyclerView, LetterIndexInterface indexInterface) {
        mRecyclerView = recyclerView;
        mIndexInterface = indexInterface;
        mPaint.setTextSize(AndroidUtils.dp(11));
        mPaint.setTextAlign(Paint.Align.CENTER);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // A DOWN outside the strip is not intercepted, so scrolling and item clicks still
                // work; consuming it sends the rest of the gesture to onTouchEvent.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN && letterAt(rv, e.getX(), e.getY()) >= 0) {
                    select(letterAt(rv, e.getX(), e.getY()));
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Releasing does not scroll back; invalidate redraws the strip without the
                    // highlight.
                    mSelected = -1;
                    rv.invalidate();
                } else {
                    // Moves use only y and are clamped, so dragging sideways off the strip or past
                    // either end keeps selecting the nearest letter.
                    select(letterIndexAtY(rv, e.getY()));
                }
            }
        });
    }

    public void setTextColor(@ColorInt int color) {
        mTextColor = color;
    }

    public void setTextLightColor(@ColorInt int color) {
        mTextLightColor = color;
    }

    public void setMiddleOffsetY(int offsetY) {
        mMiddleOffsetY = offsetY;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The paint aligns text at its center, so x is the middle of the strip column.
        float x = parent.getWidth() - mStripWidth / 2f;
        int top = top(parent);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mSelected ? mTextLightColor : mTextColor);
            // ascent is negative, so (h - ascent - descent) / 2 is the baseline that puts the
            // glyph's vertical middle at h / 2 within its row.
            float baseline = top + i * mLetterHeight + (mLetterHeight - mPaint.ascent() - mPaint.descent()) / 2f;
            c.drawText(LETTERS[i], x, baseline, mPaint);
        }
    }

    private int top(RecyclerView parent) {
        // Example: a 1600px list with 48px rows and offset 20 gives (1600 - 27 × 48) / 2 - 20 =
        // 152 - 20 = 132.
        return (parent.getHeight() - LETTERS.length * mLetterHeight) / 2 - mMiddleOffsetY;
    }

    /**
     * 触点落在索引条的某个字母上时为其序号，否则 -1。
     */
    private int letterAt(RecyclerView rv, float x, float y) {
        if (x < rv.getWidth() - mStripWidth) {
            return -1;
        }
        // With top 132 and 48px rows, y = 300 gives offset 168, and 168 / 48 = 3, which is "D".
        int offset = (int) y - top(rv);
        if (offset < 0 || offset >= LETTERS.length * mLetterHeight) {
            return -1;
        }
        return offset / mLetterHeight;
    }

    /**
     * 滑动中只看纵坐标，超出两端时取第一个或最后一个字母。
     */
    private int letterIndexAtY(RecyclerView rv, float y) {
        // Integer division truncates toward zero, so y a little above top still yields 0; clamping
        // covers everything further out.
        int index = ((int) y - top(rv)) / mLetterHeight;
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    private void select(int letter) {
        // Repeated moves within the same letter return here, so the list scrolls only when the
        // letter changes.
        if (letter < 0 || letter == mSelected) {
            return;
        }
        // The highlight is set even when the letter has no position, so the strip still shows
        // which letter is under the finger.
        mSelected = letter;
        Integer position = mIndexInterface == null ? null : mIndexInterface.getIndex(LETTERS[letter]);
        if (position != null) {
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
            } else {
                mRecyclerView.scrollToPosition(position);
            }
        }
        mRecyclerView.invalidate();
    }
}
