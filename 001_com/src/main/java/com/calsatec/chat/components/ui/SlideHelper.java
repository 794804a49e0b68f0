/*
 * Lets a ViewGroup's content be dragged vertically and dismissed, using a ViewDragHelper on the
 * parent that the anonymous verticalCallback drives. The host view must forward its
 * onInterceptTouchEvent, onTouchEvent and computeScroll to the matching methods here: the first
 * two start drags and the third animates settling. Every callback shares screenHeight, which stays
 * 0 until the runnable posted in initDragHelper reads the parent's laid-out height. Drag progress,
 * drag states and the open or closed outcome go to the optional OnPanelSlideListener.
 */
package com.calsatec.chat.components.ui;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syvero.tutils.ui.ScreenUtil;

public class SlideHelper {

    /**
     * Base fling speed; initDragHelper multiplies it by ScreenUtil.density to give the drag
     * helper's minimum velocity in pixels per second.
     */
    private static final int MIN_FLING_VELOCITY = 400;

    /**
     * Drag travel limit in pixels in both directions and the divisor for the slide percent; it is
     * 0 until the parent has been laid out.
     */
    private int screenHeight;
    private SlidrConfig config;
    private OnPanelSlideListener listener;
    private final ViewGroup parent;
    private ViewDragHelper dragHelper;
    private int edgePosition;
    /**
     * Set on each intercepted event by canDragFromEdge and read by tryCaptureView only when
     * edge-only mode is on.
     */
    private boolean isEdgeTouched = false;

    private SlideHelper(ViewGroup parent, OnPanelSlideListener listener) {
        this.parent = parent;
        this.listener = listener;
        initDragHelper();
    }

    public static SlideHelper wrapper(ViewGroup parent, OnPanelSlideListener listener) {
        return new SlideHelper(parent, listener);
    }

    /**
     * A sensitivity of 1.3 divides ViewDragHelper's touch slop by that factor, so drags start
     * sooner, and a distanceThreshold of 0.3 replaces the 0.25 default used in onViewReleased.
     * Turning off motion-event splitting keeps a second pointer from going to another child. The
     * height is read in a posted runnable so it runs after layout; reading it here directly would
     * give 0 before the first layout pass.
     */
    private void initDragHelper() {
        config = new SlidrConfig();
        config.distanceThreshold = 0.3f;
        config.sensitivity = 1.3f;
        config.touchSlop = ScreenUtil.dp2px(16);
        float minFlingVelocity = MIN_FLING_VELOCITY * ScreenUtil.density;

        edgePosition = ViewDragHelper.EDGE_TOP | ViewDragHelper.EDGE_BOTTOM;
        dragHelper = ViewDragHelper.create(parent, config.getSensitivity(), verticalCallback);
        dragHelper.setMinVelocity(minFlingVelocity);
        dragHelper.setEdgeTrackingEnabled(edgePosition);

        ViewGroupCompat.setMotionEventSplittingEnabled(parent, false);
        parent.post(new Runnable() {
            @Override
            public void run() {
                screenHeight = parent.getHeight();
            }
        });
    }

    /**
     * Refreshes the edge flag first, so tryCaptureView, which runs inside
     * shouldInterceptTouchEvent, sees this event's position. Any exception thrown by the helper is
     * dropped and treated as not intercepting.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (config.isEdgeOnly()) {
            isEdgeTouched = canDragFromEdge(ev);
        }
        boolean interceptEvent = false;
        try {
            interceptEvent = dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        return interceptEvent;
    }

    /**
     * Reports every event as consumed, unless the helper throws IllegalArgumentException, in which
     * case it returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Must be called from the host's computeScroll: while continueSettling reports the view still
     * moving, another animation frame is requested, so this repeats until the settle started in
     * onViewReleased ends.
     */
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(parent);
        }
    }

    private final ViewDragHelper.Callback verticalCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a child whose id equals the parent's id can be captured, so the content view
            // must carry the parent's id.
            return (child.getId() == parent.getId())
                    && (!config.isEdgeOnly() || isEdgeTouched);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child,
                                             int top, int dy) {
            // Keeps top within one screen height either way: with a height of 1000, a proposed top
            // of 1200 becomes 1000 and -1300 becomes -1000.
            return clamp(top, -screenHeight,
                    screenHeight);
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A positive range lets ViewDragHelper pass its vertical touch-slop check; before
            // layout the range is 0.
            return screenHeight;
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel,
                                   float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            // With a parent height of 1000, slideThreshold is 300. A downward release at 800 px/s
            // with |xvel| at most 5 lands at screenHeight. If |xvel| is above 5, the fling is
            // ignored and only distance counts: top 350 slides off and top 200 returns to 0.
            // ViewDragHelper reports releases slower than its minimum velocity as 0, so they take
            // the last branch.
            final int top = releasedChild.getTop();
            int finalTop = 0;
            int slideThreshold = (int) (parent.getHeight() * config.getDistanceThreshold());
            boolean canHorizontalScroll = false;
            if (Math.abs(xvel) > config.getVelocityThreshold()) {
                canHorizontalScroll = true;
            }

            if (yvel > 0) {
                if (Math.abs(yvel) > config.getVelocityThreshold() && !canHorizontalScroll) {
                    finalTop = screenHeight;
                } else {
                    if (top > slideThreshold) {
                        finalTop = screenHeight;
                    }
                }
            } else if (yvel < 0) {
                if (Math.abs(yvel) > config.getVelocityThreshold() && !canHorizontalScroll) {
                    finalTop = -screenHeight;
                } else {
                    if (top < -slideThreshold) {
                        finalTop = -screenHeight;
                    }
                }
            } else {
                if (top > slideThreshold) {
                    finalTop = screenHeight;
                } else if (top < -slideThreshold) {
                    finalTop = -screenHeight;
                }
            }
            // Starts an animated settle toward finalTop with left unchanged; computeScroll carries
            // it frame by frame.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), finalTop);
            parent.invalidate();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx,
                                          int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // The percent is 1 at rest and 0 fully off screen; a top of 250 with a height of 1000
            // gives 0.75.
            float percent = 1f - (float) Math.abs(top) / screenHeight;
            if(listener != null){
                listener.onSlideChange(percent);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            if(listener != null){
                listener.onStateChanged(state);
            }
            // On idle, the first child's top decides the outcome: 0 reports opened and any other
            // value reports closed. The parent needs at least one child, since the result of
            // getChildAt(0) is dereferenced.
            switch (state) {
                case ViewDragHelper.STATE_IDLE:
                    if (parent.getChildAt(0).getTop() == 0) {
                        if(listener != null){
                            listener.onOpened();
                        }
                    } else {
                        if(listener != null){
                            listener.onClosed();
                        }
                    }
                    break;
                case ViewDragHelper.STATE_SETTLING:
                    break;
            }
        }
    };

    private boolean canDragFromEdge(MotionEvent ev) {
        float y = ev.getY();
        // getEdgeSize turns the 0.18 fraction into pixels: with a height of 1000, touches above y
        // 180 or below y 820 count as edge touches.
        if (y < config.getEdgeSize(parent.getHeight())
                || y > parent.getHeight() - config.getEdgeSize(parent.getHeight())) {
            return true;
        }
        return false;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Holds the drag tuning values; initDragHelper overrides sensitivity, distanceThreshold and
     * touchSlop. edgeOnly stays false, so a touch anywhere on the captured view can start a drag.
     */
    class SlidrConfig {
        private float touchSize = -1;
        private float sensitivity = 1f;
        /**
         * Compared against both release velocities in pixels per second, so almost any nonzero
         * fling that ViewDragHelper passes through exceeds it.
         */
        private float velocityThreshold = 5f;

        private float distanceThreshold = .25f;

        private boolean edgeOnly = false;
        private float edgeSize = .18f; //Fraction of the size, from the edge, considered an edge

        private int touchSlop;

        float getTouchSize() {
            return touchSize;
        }

        float getVelocityThreshold() {
            return velocityThreshold;
        }

        float getDistanceThreshold() {
            return distanceThreshold;
        }

        float getSensitivity() {
            return sensitivity;
        }

        boolean isEdgeOnly() {
            return edgeOnly;
        }

        float getEdgeSize(float widthOrHeight) {
            return edgeSize * widthOrHeight;
        }

        int getTouchSlop() {
            return touchSlop;
        }
    }

    /**
     * Every call to the listener is null-checked; onStateChanged fires for each drag state before
     * the idle state's onOpened or onClosed.
     */
    public interface OnPanelSlideListener {
        void onSlideChange(float percent);
        void onOpened();
        void onClosed();
        void onStateChanged(int state);
    }
}
