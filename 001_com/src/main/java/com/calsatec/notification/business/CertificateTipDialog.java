/*
 * Two-button reminder dialog that only reports choices to OnCertificateClick. Save and cancel
 * clicks are forwarded, as is a cancel by back key or outside touch, and the dialog stays open
 * unless the listener dismisses it. Without a listener, either button just dismisses it.
 */
package com.calsatec.notification.business;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.email.t.message.R;

/**
 * 证书（私钥）尚未备份时的提醒框：“立即备份”与“以后再说”两个按钮，点哪个都交给 OnCertificateClick，
 * 由调用方决定是否关闭并去备份。点框外或返回键等同于“以后再说”。
 */
public class CertificateTipDialog extends Dialog implements View.OnClickListener {

    public interface OnCertificateClick {
        void doSave();

        void doCancel();
    }

    private OnCertificateClick mListener;

    public CertificateTipDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_dialog_certificate_tip);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        findViewById(R.id.notice_cert_save).setOnClickListener(this);
        findViewById(R.id.notice_cert_cancel).setOnClickListener(this);
        // Fires on a back key or outside touch, not on dismiss(), so a listener that dismisses
        // after a button click does not also get doCancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                if (mListener != null) {
                    mListener.doCancel();
                }
            }
        });
    }

    public void setListener(OnCertificateClick listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
            return;
        }
        if (v.getId() == R.id.notice_cert_save) {
            mListener.doSave();
        } else {
            mListener.doCancel();
        }
    }
}
