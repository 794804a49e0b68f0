/*
 * Offers the first recent image from the device media store as a one-tap send suggestion. showPop
 * asks findRecentPicture for a candidate, records it in the static OFFERED set, shows its
 * thumbnail and places the popup above the anchor. A tap closes the popup and hands the stored
 * path to the listener. OFFERED is static, so a path offered once is skipped by every instance for
 * the rest of the process.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvero.standin.DeviceMediaStore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "你可能要发送的照片"：打开功能面板时，若相册里最新一张图片是刚拍的（{@link #RECENT_MILLIS} 之内）
 * 且还没提示过，就在输入栏上方弹出它的缩略图，点一下即回调 {@link OnQuickSendPopListener#onQuickSendPic}
 * 发送。每张图只提示一次。
 */
public class ChatQuickSendPicPopView extends PopupWindow {

    static final long RECENT_MILLIS = 30 * 1000L;
    /**
     * Holds the paths already shown. It only grows, and a path is added when its popup is shown,
     * whether or not the picture is ever sent.
     */
    private static final Set<String> OFFERED = new HashSet<>();

    private final Context mContext;
    private final ImageView mImageView;
    private OnQuickSendPopListener mListener;
    private String mPath;

    public interface OnQuickSendPopListener {
        void onQuickSendPic(String imgPath);
    }

    public ChatQuickSendPicPopView(Context context) {
        super(context);
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (6 * density);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(4 * density);
        bg.setStroke(1, 0xFFE1E1E1);
        layout.setBackground(bg);
        TextView tip = new TextView(context);
        tip.setText("你可能要发送的照片：");
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tip.setTextColor(0xFF8F959E);
        layout.addView(tip);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (80 * density);
        // The thumbnail is 80dp wide and 1.3 times as tall, for example 160 by 208px at density 2.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, (int) (size * 1.3f));
        lp.topMargin = pad;
        layout.addView(mImageView, lp);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read before dismiss so the callback gets the picture that was on
                // screen. With no listener or no path, nothing is sent.
                String path = mPath;
                dismiss();
                if (mListener != null && path != null) {
                    mListener.onQuickSendPic(path);
                }
            }
        });
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public void setListener(OnQuickSendPopListener listener) {
        mListener = listener;
    }

    /**
     * 有刚拍的新图片时在 anchor 右上方弹出；没有就不弹
     */
    public void showPop(View anchor) {
        String path = findRecentPicture();
        // Without a window token the anchor is not attached and a popup cannot be shown against
        // it. In that case nothing is marked as offered.
        if (path == null || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        OFFERED.add(path);
        mPath = path;
        mImageView.setImageBitmap(BitmapFactory.decodeFile(path));
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int margin = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        // With TOP|END gravity, x is the gap from the right edge. For an anchor top at 1500px, a
        // 300px popup and a 16px margin, y = 1500 - 300 - 16 = 1184.
        showAtLocation(anchor, Gravity.TOP | Gravity.END, margin,
                location[1] - getContentView().getMeasuredHeight() - margin);
    }

    /**
     * 最新一张图片，若是 RECENT_MILLIS 之内的且没提示过
     */
    static String findRecentPicture() {
        List<DeviceMediaStore.Media> all = DeviceMediaStore.query();
        long now = System.currentTimeMillis();
        // Only the first image entry in the query result is examined. Non-image entries before it
        // are skipped. If that entry is too old or was already offered, the method returns null
        // without looking further.
        for (DeviceMediaStore.Media media : all) {
            if (media.mimeType == null || !media.mimeType.startsWith("image/")) {
                continue;
            }
            if (now - media.modified <= RECENT_MILLIS && !OFFERED.contains(media.path)) {
                return media.path;
            }
            return null;
        }
        return null;
    }
}
