/*
 * An image view that spins a loading drawable. start posts a runnable that advances the angle and
 * reposts itself. onDraw rotates the canvas about the view's center by that angle. stop, or
 * detaching from the window, removes the runnable.
 */
package com.syvero.phoenix.basic.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvero.tsplash.R;

public class MoveRoundView extends ImageView {

    private float degree = 0;
    private int time_step = 40;//时间间隔
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // 12 degrees every 40 ms is 300 degrees per second, about one turn every 1.2 s. The
            // angle resets to 0 once it passes 360.
            degree += 12;
            if(degree > 360){
                degree = 0;
            }
            postInvalidate();
            postDelayed(this, time_step);
        }
    };

    public MoveRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.common_bg_loading);
    }

    public void start(){
        post(refreshRunnable);
    }

    public void stop(){
        removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback here ends the self-reposting loop once the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(degree, getWidth()/2, getHeight()/2);
        super.onDraw(canvas);
        canvas.restore();
    }
}
