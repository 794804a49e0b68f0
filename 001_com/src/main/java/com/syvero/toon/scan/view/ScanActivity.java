/*
 * Runs a scan loop on the main thread's Handler while the activity is resumed. Each pass grabs a
 * camera frame, shows it in the preview and tries to decode a QR code from it. onResume starts the
 * loop and onPause stops it, both through mScanning and the posted mScanFrame runnable. A decoded
 * text ends the loop in onScanned, which either hands it to ScanProvider or returns it to the
 * caller.
 */
package com.syvero.toon.scan.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.common.view.BaseActivity;
import com.email.t.message.R;
import com.syvero.standin.DeviceCamera;
import com.syvero.toon.scan.provider.ScanProvider;
import com.syvero.toon.scan.qrcode.QRCodeUtil;
import com.syvero.tutils.ui.ScreenUtil;

/**
 * 扫码页：显示相机画面，每 {@link #FRAME_INTERVAL} 毫秒取一帧识别二维码（相机为 stubs 中的
 * DeviceCamera）。扫到后：handleResult 为 1 时交给 ScanProvider.dealDecodeUrl 处理并关闭，
 * 否则以 RESULT_OK 和 {@link #EXTRA_SCAN_RESULT} 返回。
 */
public class ScanActivity extends BaseActivity {

    public static final String EXTRA_BACK_TITLE = "backTitle";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_HANDLE_RESULT = "handleResult";
    public static final String EXTRA_SCAN_RESULT = "scanResult";
    /**
     * Delay in milliseconds after a frame that held no readable code.
     */
    static final long FRAME_INTERVAL = 300;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mPreview;
    /**
     * Set true in onResume and false in onPause and onScanned. mScanFrame checks it first, so a
     * run already dequeued after a stop does nothing.
     */
    private boolean mScanning;
    private int mHandleResult;

    private final Runnable mScanFrame = new Runnable() {
        @Override
        public void run() {
            if (!mScanning) {
                return;
            }
            Bitmap frame = DeviceCamera.capture();
            mPreview.setImageBitmap(frame);
            String text = QRCodeUtil.decode(frame);
            if (TextUtils.isEmpty(text)) {
                // Only an empty decode reposts; a decoded text ends the loop because nothing
                // schedules another run.
                mHandler.postDelayed(this, FRAME_INTERVAL);
            } else {
                onScanned(text);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when absent, which means the result goes back to the caller.
        mHandleResult = intent.getIntExtra(EXTRA_HANDLE_RESULT, 0);
        String backTitle = intent.getStringExtra(EXTRA_BACK_TITLE);
        String message = intent.getStringExtra(EXTRA_MESSAGE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = ScreenUtil.dp2px(16);
        TextView back = new TextView(this);
        back.setText(TextUtils.isEmpty(backTitle) ? getString(R.string.tscan_back) : backTitle);
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(back);
        mPreview = new ImageView(this);
        mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(mPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(pad, pad, pad, pad);
        hint.setText(TextUtils.isEmpty(message) ? getString(R.string.tscan_hint) : message);
        root.addView(hint);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScanning = true;
        // Posting rather than calling directly runs the first frame after onResume returns.
        mHandler.post(mScanFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScanning = false;
        // Removing pending runs stops the camera from being polled while paused.
        mHandler.removeCallbacks(mScanFrame);
    }

    private void onScanned(String text) {
        mScanning = false;
        // With handleResult 1, dealDecodeUrl is told to close this activity (notClose false) and
        // gets a null message, so unrecognized text shows the default unknown-code prompt; no
        // result is set.
        if (mHandleResult == 1) {
            new ScanProvider().dealDecodeUrl(this, text, null, false);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_SCAN_RESULT, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
