/*
 * Dialog that shows an image preview above two equal-width buttons. The constructor sizes the
 * image box from the given width and height through ChatUtils.buildViewSize with a 220dp limit,
 * then loads the picture with ChatUtils.showPic. Both buttons come from button(); each one
 * dismisses the dialog first and then calls doOk or doCancel on the listener, if one was given.
 */
package com.calsatec.chat.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.io.File;

/**
 * 发送图片前的确认框：显示这张图片（有大图时用大图），"取消"与"发送"两个按钮，点后关闭并回调。
 */
public class ChatDialogViewsTypeAsk extends Dialog {

    /**
     * 确认框的回调
     */
    public interface DialogViews_ask {
        void doOk();

        void doCancel();
    }

    /**
     * May be null; the buttons then only close the dialog.
     */
    private final DialogViews_ask mListener;

    public ChatDialogViewsTypeAsk(Context context, String bigImagePath, String imagePath, int width, int height,
                                  DialogViews_ask listener) {
        super(context);
        mListener = listener;
        // Must run before setContentView, because a Dialog rejects window features requested after
        // its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The root draws a white background with 8dp rounded corners.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ScreenUtil.dp2px(8f));
        root.setBackground(bg);

        ImageView image = new ImageView(context);
        image.setId(android.R.id.icon);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Passes 220dp and 35% of it (77dp) as the two size limits; size[0] and size[1] become the
        // image's width and height.
        double max = ScreenUtil.dp2px(220f);
        int[] size = ChatUtils.getInstance().buildViewSize(width, height, max, max * 0.35);
        FrameLayout frame = new FrameLayout(context);
        int pad = ScreenUtil.dp2px(16f);
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(image, new FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER));
        root.addView(frame);
        // Uses the big image only when its path is non-empty and the file exists. Otherwise it
        // falls back to imagePath; if that is empty too, nothing is loaded and the view stays
        // blank.
        String path = !TextUtils.isEmpty(bigImagePath) && new File(bigImagePath).exists() ? bigImagePath : imagePath;
        if (!TextUtils.isEmpty(path)) {
            // RGB_565 uses half the bitmap memory of ARGB_8888 and drops transparency. The default
            // drawable shows while loading and when loading fails.
            ToonDisplayImageConfig.Builder builder = new ToonDisplayImageConfig.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.chat_img_default)
                    .showImageOnFail(R.drawable.chat_img_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ToonImageScaleType.EXACTLY);
            ChatUtils.getInstance().showPic(path.startsWith("/") ? "file://" + path : path, image, builder, null);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel gets android.R.id.button2 and send gets android.R.id.button1. A width of 0 with
        // weight 1 on each splits the row evenly.
        buttons.addView(button(context, android.R.id.button2, getContext().getString(R.string.cancel), false),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(button(context, android.R.id.button1, "发送", true),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private TextView button(Context context, int id, String text, final boolean ok) {
        // Builds one button: ok selects the button color key and whether a tap calls doOk or
        // doCancel.
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.setTextColor(ThemeConfigUtil.getColor(ok ? "txt_button_Color" : "text_main_color"));
        int pad = ScreenUtil.dp2px(14f);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so any screen the callback opens
                // appears after this dialog is gone.
                dismiss();
                if (mListener != null) {
                    if (ok) {
                        mListener.doOk();
                    } else {
                        mListener.doCancel();
                    }
                }
            }
        });
        return view;
    }
}
