/*
 * Animates an arrow angle between 0 and 180 degrees for expand and collapse. rotate starts each
 * animation from the last angle seen, and every frame stores that angle before passing it on to
 * the listener.
 */
package com.calsatec.chat.utils;

import android.animation.ValueAnimator;

/**
 * 展开 / 收起箭头的转动：{@link #rotate(boolean)} 让角度在 0 与 180 度之间过渡（展开转到 180，收起转回 0），
 * 每一帧交给监听者（其 getAnimatedValue 为当前角度，Float）。上一次转动未完时从当前角度接着转。
 */
public class RotateHelper {

    static final long DURATION = 200L;

    private final ValueAnimator.AnimatorUpdateListener mListener;
    private ValueAnimator mAnimator;
    /**
     * The angle of the last frame, which is the start of the next animation. For example,
     * collapsing at 90° runs 90→0 over the same 200 ms.
     */
    private float mAngle;

    public RotateHelper(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void rotate(boolean expand) {
        // The running animator is cancelled first so that two animators do not both update mAngle
        // and the listener.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mAngle, expand ? 180f : 0f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (Float) animation.getAnimatedValue();
                if (mListener != null) {
                    mListener.onAnimationUpdate(animation);
                }
            }
        });
        mAnimator.start();
    }
}
