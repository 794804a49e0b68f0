/*
 * Hosts one content child plus optional header and footer views, laid out just above and below it,
 * and moves them together by scrolling itself. onInterceptTouchEvent decides whether to take over
 * a vertical drag the content can no longer scroll. onTouchEvent then turns finger distance into
 * mOffset, release decides on a callback, and springBack animates mOffset back to zero. mOffset is
 * the one shared state, and every change goes through setOffset so the stored value and the scroll
 * position always match.
 */
package com.syvero.toongine.nativeapi.common.refreshView.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新/上拉加载容器：内容视图在顶端继续下拉露出头部、在底端继续上拉露出尾部，
 * 拉过头部（尾部）高度后松手回调 {@link OnFreshListener#onRefresh()}（{@link OnFreshListener#onLoadmore()}），
 * 随后回弹。setEnable(false) 时不处理拖动。
 */
public class SpringView extends ViewGroup {

    /**
     * 刷新、加载更多回调。
     */
    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /**
     * Content moves half as far as the finger: a 200px drag gives an offset of 100px.
     */
    private static final float DRAG_RATE = 0.5f;
    private final int mTouchSlop;
    private View mHeader;
    private View mFooter;
    private OnFreshListener mListener;
    private boolean mEnable = true;
    private float mDownY;
    private boolean mDragging;
    /** 正数为下拉的距离，负数为上拉的距离 */
    private int mOffset;
    /**
     * Kept so that a new spring-back can cancel the running one; otherwise two animators would
     * both write the offset.
     */
    private ValueAnimator mSpringBack;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        if (!enable) {
            // Disabling snaps the views back to rest at once.
            setOffset(0);
        }
    }

    public void setListener(OnFreshListener listener) {
        mListener = listener;
    }

    /**
     * The old view is removed first, so at most one header child exists; passing null just removes
     * it.
     */
    public void setHeader(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        if (header != null) {
            addView(header);
        }
    }

    public void setFooter(View footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = footer;
        if (footer != null) {
            addView(footer);
        }
    }

    /**
     * Returns null when only header and footer are present; touch handling then treats the content
     * as unable to scroll.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            if (child == mHeader || child == mFooter) {
                // Header and footer choose their own height; RotationHeader, for one, forces
                // exactly its 60dp minimum.
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContentView();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (mHeader != null) {
            // The header sits in the band above the top edge and the footer below the bottom edge,
            // both hidden until scrollTo moves the view.
            mHeader.layout(0, -mHeader.getMeasuredHeight(), width, 0);
        }
        if (mFooter != null) {
            mFooter.layout(0, height, width, height + mFooter.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down point, so the finger must pass the touch slop
                // before a drag is taken over.
                float dy = ev.getY() - mDownY;
                View content = getContentView();
                // A pull down is taken only when a header exists and the content is already at its
                // top (canScrollVertically(-1) is false). A pull up needs a footer and content at
                // its bottom. Once mDragging is true, returning it steals the rest of the gesture
                // from the child.
                if (dy > mTouchSlop && mHeader != null && (content == null || !content.canScrollVertically(-1))) {
                    mDragging = true;
                } else if (dy < -mTouchSlop && mFooter != null && (content == null || !content.canScrollVertically(1))) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the gesture when no child claimed it.
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset counts from the original down point, slop included: a finger at 210px
                // gives 105. A pull in a direction with no view is clamped to 0.
                int offset = (int) ((event.getY() - mDownY) * DRAG_RATE);
                if ((offset > 0 && mHeader == null) || (offset < 0 && mFooter == null)) {
                    offset = 0;
                }
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real lift can fire a callback; a cancel just springs back.
                release(event.getActionMasked() == MotionEvent.ACTION_UP);
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void release(boolean fire) {
        if (fire && mListener != null) {
            // The threshold is the header's laid-out height. With a 180px header (60dp at density
            // 3), the offset must reach 180, which takes a 360px drag.
            if (mHeader != null && mOffset > 0 && mOffset >= mHeader.getHeight()) {
                mListener.onRefresh();
            } else if (mFooter != null && mOffset < 0 && -mOffset >= mFooter.getHeight()) {
                mListener.onLoadmore();
            }
        }
        // Spring-back runs whether or not a callback fired, so a callback cannot hold the header
        // open.
        springBack();
    }

    private void springBack() {
        if (mSpringBack != null) {
            mSpringBack.cancel();
        }
        // Animates for 250ms from the current offset to 0, with each frame going through
        // setOffset.
        mSpringBack = ValueAnimator.ofInt(mOffset, 0);
        mSpringBack.setDuration(250);
        mSpringBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mSpringBack.start();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        // The scroll is the negative of the offset: an offset of 100 scrolls to y -100, moving the
        // children down and showing the header's lower 100px.
        scrollTo(0, -offset);
    }
}
