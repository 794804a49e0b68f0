/*
 * Router-exposed scan module that opens ScanActivity, decodes and encodes QR codes through
 * QRCodeUtil, and acts on scanned text. Scanned text is trimmed and sorted into three cases: a
 * temail-like address goes through AndroidRouter to another module, an http or https link is
 * opened with ACTION_VIEW, and anything else only shows a prompt. ScanActivity calls dealDecodeUrl
 * itself when it was opened with handleResult 1. The QR drawable methods all end in
 * generateQRCodeDrawableWithLogo, which wraps the bitmap from QRCodeUtil.encode with the app
 * context's resources.
 */
package com.syvero.toon.scan.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.common.util.log.IMLog;
import com.email.t.message.R;
import com.google.zxing.WriterException;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.toon.scan.qrcode.QRCodeUtil;
import com.syvero.toon.scan.view.AppQRCodeFragment;
import com.syvero.toon.scan.view.ScanActivity;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ui.ToastUtil;
import com.syvero.vcard.utils.Screens;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 扫一扫模块（toon://scanProvider）：打开扫码页，识别图片中的二维码，生成二维码图片（可带边距、
 * logo 与尺寸），处理扫出的文字（temail 经路由交给应用的扫码处理 toon://CustomTmailScanProvider，网址用浏览器打开），
 * 以及展示应用下载二维码。
 */
public class ScanProvider implements IRouter {

    private static final Pattern TEMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * 打开扫码页。handleResult 为 1 时扫到的文字由本模块处理（{@link #dealDecodeUrl}），
     * 否则以 RESULT_OK 和 {@link ScanActivity#EXTRA_SCAN_RESULT} 交回打开者（requestCode &gt;= 0 时）。
     */
    public void openScan(Activity activity, String backTitle, String message, int handleResult, int requestCode) {
        if (activity == null) {
            throw new IllegalArgumentException("an activity is required to open the scanner");
        }
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(ScanActivity.EXTRA_BACK_TITLE, backTitle);
        intent.putExtra(ScanActivity.EXTRA_MESSAGE, message);
        intent.putExtra(ScanActivity.EXTRA_HANDLE_RESULT, handleResult);
        // With a negative requestCode the scanner opens without returning a result, so the scanned
        // text is acted on only when handleResult is 1.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 图片中二维码的文字，没有时为 null。
     */
    public String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("no bitmap to decode");
        }
        return QRCodeUtil.decode(bitmap);
    }

    public Drawable generateQRCodeDrawable(String url) throws WriterException {
        // Zero width and height make QRCodeUtil.encode use DEFAULT_SIZE, 480 pixels.
        return generateQRCodeDrawableWithLogo(url, QRCodeUtil.DEFAULT_MARGIN, 0, 0, null);
    }

    public Drawable generateQRCodeDrawableWithMargin(String url, int margin, Bitmap logo) throws WriterException {
        return generateQRCodeDrawableWithLogo(url, margin, 0, 0, logo);
    }

    /**
     * url 的二维码图片（宽高为 0 时取默认尺寸）。
     */
    public Drawable generateQRCodeDrawableWithLogo(String url, int margin, int width, int height, Bitmap logo) throws WriterException {
        // A null or empty url makes encode throw IllegalArgumentException.
        Bitmap bitmap = QRCodeUtil.encode(url, width, height, margin, logo);
        return new BitmapDrawable(TAppManager.getContext().getResources(), bitmap);
    }

    /**
     * 处理扫到的文字：temail 地址经路由交给应用的 CustomTmailScanProvider（打开聊天、加群或自己的 temail 页），
     * http/https 网址用浏览器打开，其他文字提示 message（没有时提示无法识别）。
     * notClose 为 false 时处理后关闭 activity。返回是否识别了这段文字。
     */
    public boolean dealDecodeUrl(Activity activity, String scanMessage, String message, boolean notClose) {
        if (TextUtils.isEmpty(scanMessage)) {
            throw new IllegalArgumentException("nothing was scanned");
        }
        // Trimming first lets a code with surrounding spaces or line breaks still match the temail
        // pattern or the URL prefixes.
        String text = scanMessage.trim();
        boolean handled = true;
        if (TEMAIL.matcher(text).matches()) {
            // 应用自己的扫码处理（@RouterModule CustomTmailScanProvider）
            Map<String, Object> params = new HashMap<>();
            params.put("activity", activity);
            params.put("scanResult", text);
            // Built before the callback and held in a final local so the anonymous Reject can use
            // it.
            final String unknown = TAppManager.getContext().getString(R.string.tscan_unknown_code, text);
            // The Reject passed to call logs the exception it receives and shows the unknown-code
            // prompt. handled stays true either way, since it reports only that the text was
            // recognized.
            AndroidRouter.open("toon", "CustomTmailScanProvider", "/dealScanResult", params).call(new Reject() {
                @Override
                public void call(Exception e) {
                    IMLog.log_e("ScanProvider", e, "no handler for a scanned temail");
                    ToastUtil.showTextViewPrompt(unknown);
                }
            });
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Context context = activity != null ? activity : TAppManager.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
            // Starting an activity from the application context instead of an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            handled = false;
            // A caller-supplied message takes priority over the default unknown-code text.
            ToastUtil.showTextViewPrompt(!TextUtils.isEmpty(message) ? message
                    : TAppManager.getContext().getString(R.string.tscan_unknown_code, text));
        }
        // The close runs after every branch, including the unrecognized one; the isFinishing check
        // skips an activity that is already finishing.
        if (!notClose && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        return handled;
    }

    /**
     * 打开应用下载二维码页：应用 logo、名称、二维码（appQRCodeUrl，没有时为 downUrl）与下载地址。
     */
    public void appQRCodeShowContent(String downUrl, String appQRCodeUrl, String appName, int appLogoResId) {
        // appQRCodeUrl wins when set; downUrl is still passed on its own so the page can show it.
        String content = !TextUtils.isEmpty(appQRCodeUrl) ? appQRCodeUrl : downUrl;
        if (TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("no address for the app QR code");
        }
        Bundle args = new Bundle();
        args.putString(AppQRCodeFragment.ARG_CONTENT, content);
        args.putString(AppQRCodeFragment.ARG_DOWN_URL, downUrl);
        args.putString(AppQRCodeFragment.ARG_APP_NAME, appName);
        args.putInt(AppQRCodeFragment.ARG_LOGO, appLogoResId);
        Screens.open(TAppManager.getContext(), AppQRCodeFragment.class, args, -1);
    }
}
