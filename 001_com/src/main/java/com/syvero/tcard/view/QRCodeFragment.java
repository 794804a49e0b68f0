package com.syvero.tcard.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.util.log.IMLog;
import com.email.t.message.R;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.syvero.tcard.provider.TCardProvider;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tcard.utils.Pictures;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码页：图标（本地头像文件时显示）、二维码内容的文字、二维码图片（由扫一扫模块生成）和说明。
 * 没给标题或说明时按类型（个人 temail / 群）取默认文字。
 */
public class QRCodeFragment extends BaseTitleFragment {

    public static final String ARG_TITLE = "qr_title";
    public static final String ARG_ICON = "qr_icon";
    public static final String ARG_MESSAGE = "qr_message";
    public static final String ARG_SHOW_MESSAGE = "qr_show_message";
    public static final String ARG_TYPE = "qr_type";

    /**
     * Kept as a field so the router callback can set the drawable after the view has been
     * returned.
     */
    private ImageView mQRCode;

    /**
     * A missing Bundle or key gives an empty string rather than null, so the title and hint checks
     * and the QR content never see null.
     */
    private String arg(String key) {
        String value = getArguments() == null ? null : getArguments().getString(key);
        return value == null ? "" : value;
    }

    private boolean isGroup() {
        // Without arguments the type counts as personal.
        return getArguments() != null && getArguments().getInt(ARG_TYPE) == TCardProvider.QR_TYPE_GROUP;
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        String title = arg(ARG_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = getString(isGroup() ? R.string.tcard_qr_group_title : R.string.tcard_qr_title);
        }
        return FragmentBackListener.backTitle(builder, title, this);
    }

    @Override
    public View onCreateContentView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = ScreenUtil.dp2px(24);
        root.setPadding(pad, pad, pad, pad);
        String icon = arg(ARG_ICON);
        // Only an existing local file is decoded; any other value, such as a remote address, adds
        // no icon view.
        if (!TextUtils.isEmpty(icon) && new File(icon).isFile()) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageBitmap(Pictures.decode(icon, null));
            root.addView(iconView, new LinearLayout.LayoutParams(ScreenUtil.dp2px(56), ScreenUtil.dp2px(56)));
        }
        TextView name = new TextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // The message is both the visible text and the content encoded in the QR code.
        name.setText(arg(ARG_MESSAGE));
        root.addView(name);
        mQRCode = new ImageView(getContext());
        int size = ScreenUtil.dp2px(240);
        root.addView(mQRCode, new LinearLayout.LayoutParams(size, size));
        TextView show = new TextView(getContext());
        String message = arg(ARG_SHOW_MESSAGE);
        show.setText(!TextUtils.isEmpty(message) ? message
                : getString(isGroup() ? R.string.tcard_qr_group_hint : R.string.tcard_qr_hint));
        root.addView(show);

        Map<String, Object> params = new HashMap<>();
        // The router path reads the keys url and margin; the margin is passed as an Integer.
        params.put("url", arg(ARG_MESSAGE));
        params.put("margin", 1);
        AndroidRouter.open("toon", "scanProvider", "/generateQRCodeDrawableWithMargin", params).call(new Resolve<Drawable>() {
            @Override
            public void call(Drawable drawable) {
                // Runs when the router resolves; a failure is only logged and leaves the QR view
                // empty.
                mQRCode.setImageDrawable(drawable);
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                IMLog.log_e("QRCodeFragment", e, "QR code failed");
            }
        });
        return root;
    }
}
