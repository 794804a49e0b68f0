/*
 * Shows a fixed-size tip box centred over the anchor's window while a recording runs, and turns
 * the press-to-talk gesture into one listener outcome. start clears the cancel flag, calls
 * startVoiceRecord, opens a new file under the cache voice directory and only then shows the box.
 * setCancelMode toggles the flag and the tip text as the finger leaves or returns, and finish or
 * abort ends the session. Every ending goes through finishWith, which stops the recorder,
 * dismisses the box and reports to the listener at most once.
 */
package com.syvero.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvero.standin.DeviceAudioRecorder;

import java.io.File;

/**
 * 按住说话时屏幕中间的录音提示框，同时用麦克风（stubs 中的 DeviceAudioRecorder）把语音录成 AMR 文件（应用缓存目录 voice/ 下）。
 * 上滑到按钮外显示"松开手指，取消发送"。松开时：取消、不足 {@link #MIN_MILLIS} 或录音出错都算失败，
 * 删除文件并回调 onVoiceRecordFail；否则回调 onVoiceRecordSuccess(文件路径, 时长毫秒)。
 * 每次结束都先回调 stopVoiceRecord。
 */
public class PanelVoicePopWindow extends PopupWindow {

    /**
     * Error codes passed to onVoiceRecordFail; finishWith uses 0 internally to mean success, so 0
     * never reaches onVoiceRecordFail.
     */
    public static final int FAIL_TOO_SHORT = 1;
    public static final int FAIL_CANCEL = 2;
    public static final int FAIL_RECORD = 3;
    /**
     * The check in finish is strict less-than, so a press of exactly 1000 ms is accepted and 999
     * ms fails with FAIL_TOO_SHORT.
     */
    public static final long MIN_MILLIS = 1000;

    public interface OnVoiceRecordListener {
        void startVoiceRecord();

        void stopVoiceRecord();

        void onVoiceRecordSuccess(String filePath, long elapsedMillis);

        void onVoiceRecordFail(int errCode);
    }

    private final Context mContext;
    private final TextView mTip;
    private final DeviceAudioRecorder mRecorder = new DeviceAudioRecorder();
    /**
     * File of the current recording; it is deleted on failure and left in place on success so its
     * path can be reported.
     */
    private File mFile;
    /**
     * Listener of the running session; finishWith clears it, so a second finish or abort sends no
     * callbacks.
     */
    private OnVoiceRecordListener mListener;
    /**
     * Checked first in finish, so a cancelled gesture fails as FAIL_CANCEL even when it was long
     * enough.
     */
    private boolean mCancel;

    public PanelVoicePopWindow(Context context) {
        super(context);
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        mTip = new TextView(context);
        mTip.setGravity(Gravity.CENTER);
        mTip.setTextColor(0xFFFFFFFF);
        mTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // 150dp square, e.g. 450 px at density 3; the popup itself is given the same size below.
        int size = (int) (150 * density);
        mTip.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xAA000000);
        bg.setCornerRadius(8 * density);
        mTip.setBackground(bg);
        setContentView(mTip);
        setWidth(size);
        setHeight(size);
        // Not focusable, so focus stays with the talk button that drives the gesture.
        setFocusable(false);
    }

    /**
     * 开始录音并在 anchor 所在窗口中间显示提示；录音器起不来时不显示，直接回调失败
     */
    public void start(View anchor, OnVoiceRecordListener listener) {
        mListener = listener;
        // Reset on every start so a cancel from the previous gesture does not carry over.
        mCancel = false;
        mTip.setText("手指上滑，取消发送");
        if (listener != null) {
            // startVoiceRecord is sent before the recorder starts, so a recorder failure still
            // yields stopVoiceRecord followed by onVoiceRecordFail(FAIL_RECORD).
            listener.startVoiceRecord();
        }
        if (!startRecorder()) {
            finishWith(FAIL_RECORD, 0);
            return;
        }
        // Without a window token the box is not shown, but recording keeps running.
        if (anchor != null && anchor.getWindowToken() != null) {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isRecording() {
        return mRecorder.isRecording();
    }

    /**
     * 手指在按钮外（松开即取消）或回到按钮上
     */
    public void setCancelMode(boolean cancel) {
        mCancel = cancel;
        mTip.setText(cancel ? "松开手指，取消发送" : "手指上滑，取消发送");
    }

    /**
     * 松开：按取消、时长与录音结果回调
     */
    public void finish(long elapsedMillis) {
        if (mCancel) {
            finishWith(FAIL_CANCEL, elapsedMillis);
        } else if (elapsedMillis < MIN_MILLIS) {
            finishWith(FAIL_TOO_SHORT, elapsedMillis);
        } else {
            // 0 asks finishWith for success; it still becomes FAIL_RECORD if the recorder's stop
            // reports an error.
            finishWith(0, elapsedMillis);
        }
    }

    /**
     * 中断（如权限被拒、触摸被取消）：算取消
     */
    public void abort() {
        // Guarded by isRecording, so an abort while no recording is running sends no extra
        // callback.
        if (mRecorder.isRecording()) {
            finishWith(FAIL_CANCEL, 0);
        }
    }

    private boolean startRecorder() {
        File dir = new File(mContext.getCacheDir(), "voice");
        // Returns false when the voice directory is missing and cannot be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // The file is named by the current time in milliseconds plus the .amr extension.
        mFile = new File(dir, System.currentTimeMillis() + ".amr");
        return mRecorder.start(mFile);
    }

    private void finishWith(int errCode, long elapsedMillis) {
        // stop runs on every path, even when there is no listener; its result decides whether a
        // would-be success is downgraded.
        boolean recordOk = mRecorder.stop();
        if (isShowing()) {
            dismiss();
        }
        OnVoiceRecordListener listener = mListener;
        // Cleared before any callback, so a listener that calls abort or finish from inside its
        // callback triggers nothing more.
        mListener = null;
        if (listener == null) {
            return;
        }
        listener.stopVoiceRecord();
        if (errCode == 0 && !recordOk) {
            errCode = FAIL_RECORD;
        }
        if (errCode == 0) {
            listener.onVoiceRecordSuccess(mFile.getAbsolutePath(), elapsedMillis);
        } else {
            // On any failure the partial file is removed; on success it is kept for the caller
            // that received its path.
            if (mFile != null) {
                mFile.delete();
            }
            listener.onVoiceRecordFail(errCode);
        }
    }
}
