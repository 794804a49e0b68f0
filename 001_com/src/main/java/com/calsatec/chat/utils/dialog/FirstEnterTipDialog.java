package com.calsatec.chat.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

/**
 * 第一次进入某个页面时的提示框：上方一张图，下面标题、说明文字和"我知道了"按钮，点按钮关闭。
 * 用 {@link Buidler} 给出图、标题与说明（资源 id，0 表示不显示该项）再 build。
 */
public class FirstEnterTipDialog extends Dialog {

    private final Buidler mBuilder;

    private FirstEnterTipDialog(Context context, Buidler builder) {
        super(context);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildView(context));
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private View buildView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ScreenUtil.dp2px(8f));
        root.setBackground(bg);
        if (mBuilder.resImage != 0) {
            ImageView image = new ImageView(context);
            image.setId(android.R.id.icon);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            image.setImageResource(mBuilder.resImage);
            root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int pad = ScreenUtil.dp2px(16f);
        if (mBuilder.resTitle != 0) {
            TextView title = new TextView(context);
            title.setId(android.R.id.title);
            title.setText(mBuilder.resTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            title.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, 0);
            root.addView(title);
        }
        if (mBuilder.resContent != 0) {
            TextView content = new TextView(context);
            content.setId(android.R.id.message);
            content.setText(mBuilder.resContent);
            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            content.setTextColor(ThemeConfigUtil.getColor("text_subtitle_color"));
            content.setPadding(pad, pad / 2, pad, pad);
            root.addView(content);
        }
        TextView ok = new TextView(context);
        ok.setId(android.R.id.button1);
        ok.setText("我知道了");
        ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ok.setTextColor(ThemeConfigUtil.getColor("txt_button_Color"));
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(pad, pad, pad, pad);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * 提示框的内容
     */
    public static class Buidler {
        private int resImage;
        private int resTitle;
        private int resContent;

        public Buidler setResImage(int resImage) {
            this.resImage = resImage;
            return this;
        }

        public Buidler setResTitle(int resTitle) {
            this.resTitle = resTitle;
            return this;
        }

        public Buidler setResContent(int resContent) {
            this.resContent = resContent;
            return this;
        }

        public FirstEnterTipDialog build(Context context) {
            return new FirstEnterTipDialog(context, this);
        }
    }
}
