/*
 * Builds the app download QR page in code from its fragment arguments: a back-title bar with the
 * app name, the logo image, the name, a 240 dp QR code and the selectable download address. The
 * logo resource is used twice: once as its own view and once decoded to a bitmap painted into the
 * QR code's center.
 */
package com.syvero.toon.scan.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.util.log.IMLog;
import com.google.zxing.WriterException;
import com.syvero.toon.scan.qrcode.QRCodeUtil;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;

/**
 * 应用下载二维码页：应用 logo 与名称、二维码（中间放 logo）和下载地址。
 */
public class AppQRCodeFragment extends BaseTitleFragment {

    public static final String ARG_CONTENT = "qr_content";
    public static final String ARG_DOWN_URL = "down_url";
    public static final String ARG_APP_NAME = "app_name";
    public static final String ARG_LOGO = "app_logo";

    private ImageView mQRCode;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, arg(ARG_APP_NAME), this);
    }

    @Override
    public View onCreateContentView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = ScreenUtil.dp2px(16);
        root.setPadding(pad, pad, pad, pad);
        // A missing arguments bundle or a missing logo key gives 0, which skips both the logo view
        // and the logo inside the code.
        int logoRes = getArguments() == null ? 0 : getArguments().getInt(ARG_LOGO);
        Bitmap logo = null;
        if (logoRes != 0) {
            ImageView logoView = new ImageView(getContext());
            logoView.setImageResource(logoRes);
            root.addView(logoView, new LinearLayout.LayoutParams(ScreenUtil.dp2px(64), ScreenUtil.dp2px(64)));
            logo = android.graphics.BitmapFactory.decodeResource(getResources(), logoRes);
        }
        TextView name = new TextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        name.setText(arg(ARG_APP_NAME));
        root.addView(name);
        mQRCode = new ImageView(getContext());
        // The same pixel count is used for the bitmap and the view, so the code is shown without
        // scaling.
        int size = ScreenUtil.dp2px(240);
        try {
            mQRCode.setImageBitmap(QRCodeUtil.encode(arg(ARG_CONTENT), size, size, QRCodeUtil.DEFAULT_MARGIN, logo));
        } catch (WriterException | IllegalArgumentException e) {
            IMLog.log_e("AppQRCodeFragment", e, "app QR code failed");
        }
        root.addView(mQRCode, new LinearLayout.LayoutParams(size, size));
        TextView url = new TextView(getContext());
        url.setText(arg(ARG_DOWN_URL));
        url.setTextIsSelectable(true);
        root.addView(url);
        return root;
    }

    private String arg(String key) {
        String value = getArguments() == null ? null : getArguments().getString(key);
        // Missing or empty values become an empty string, so views never get null text.
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
