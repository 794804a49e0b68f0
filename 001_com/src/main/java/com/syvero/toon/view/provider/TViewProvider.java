/*
 * Router-exposed provider that turns route calls into dialogs and reports the user's choice
 * through a VPromise. Each entry point checks its inputs, rejecting at once with an
 * IllegalArgumentException when they are missing. It then builds and shows the dialog via
 * runOnMain, and settles the promise from the dialog callbacks. A null promise is allowed
 * everywhere; the dialog is still shown and results are dropped.
 */
package com.syvero.toon.view.provider;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.calsatec.customView.CommonDialogView;
import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.toon.view.bean.DialogWheelDateBean;
import com.syvero.toon.view.bean.TCommonDialogBean;
import com.syvero.toon.view.bean.TDialogBean;
import com.syvero.toon.view.bean.TOperateDialogBean;
import com.syvero.toon.view.tdialog.TCommonDialogView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 路由 toon://tviewProvider 的对话框提供者（在主线程上显示）：
 * <ul>
 * <li>/commonDialogs：提示框，右按钮 resolve 1，左按钮 resolve 2，不点按钮而关闭 resolve -1；</li>
 * <li>/operateDialogs：操作列表，resolve 所选项下标（从 0 开始），取消为 -1；</li>
 * <li>/dialogWheelDate：日期选择，resolve "yyyy-MM-dd"，取消时 reject。</li>
 * </ul>
 */
@RouterModule(scheme = "toon", host = "tviewProvider")
public class TViewProvider implements IRouter {

    /**
     * Bound to the main looper at construction, so posts from any thread run on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @RouterPath("/commonDialogs")
    public void commonDialogs(final Context context, final TCommonDialogBean commonBean, final VPromise promise) {
        if (context == null || commonBean == null) {
            reject(promise, "context and dialog bean are required");
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The confirm, cancel and dismiss callbacks map to 1, 2 and -1.
                new TCommonDialogView(context, commonBean, new TCommonDialogView.TDialogListener() {
                    @Override
                    public void doConfirm(String tag) {
                        resolve(promise, 1);
                    }

                    @Override
                    public void doCancel(String tag) {
                        resolve(promise, 2);
                    }

                    @Override
                    public void doDismiss(String tag) {
                        resolve(promise, -1);
                    }
                }).show();
            }
        });
    }

    @RouterPath("/operateDialogs")
    public void operateDialogs(final Context context, final TOperateDialogBean operateBean, final VPromise promise) {
        if (context == null || operateBean == null) {
            reject(promise, "context and dialog bean are required");
            return;
        }
        // Parallel lists keep the row order, so an index in one matches the same row in the other.
        final List<String> names = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        if (operateBean.getListStr() != null) {
            for (TDialogBean item : operateBean.getListStr()) {
                names.add(item != null ? item.getName() : "");
                colors.add(item != null ? item.getColor() : 0);
            }
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The cancelable flag is the inverse of notCancel.
                CommonDialogView dialog = new CommonDialogView(context, names, colors, null,
                        !operateBean.isNotCancel(), null, new CommonDialogView.DialogViews_ask.DialogViews_askImpl() {
                    @Override
                    public void doOk(String ok) {
                        // The chosen index is parsed from the string the dialog passes back.
                        resolve(promise, Integer.parseInt(ok));
                    }
                }, android.view.Gravity.CENTER, 12);
                // Besides the constructor flag, both back-key and outside-touch cancellation are
                // turned off on the dialog itself.
                if (operateBean.isNotCancel()) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.show();
            }
        });
    }

    @RouterPath("/dialogWheelDate")
    public void dialogWheelDate(final Context context, final DialogWheelDateBean wheelDateBean, final VPromise promise) {
        // A missing bean is allowed and starts the picker on the current date.
        if (context == null) {
            reject(promise, "context is required");
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // A time of 0 or less is treated as unset, and the current time is kept.
                if (wheelDateBean != null && wheelDateBean.getTime() > 0) {
                    calendar.setTimeInMillis(wheelDateBean.getTime());
                }
                // An array gives the anonymous listeners a shared mutable flag. It lets the
                // dismiss handler tell a pick from a cancel, so a dismiss after a pick does not
                // also reject.
                final boolean[] picked = new boolean[1];
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        picked[0] = true;
                        // Months from the picker start at 0, hence the +1; for example, year 5,
                        // month 0, day 7 formats as "0005-01-07".
                        resolve(promise, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                if (wheelDateBean != null && !TextUtils.isEmpty(wheelDateBean.getTitle())) {
                    dialog.setTitle(wheelDateBean.getTitle());
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (!picked[0]) {
                            reject(promise, "date not picked");
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so the dialog appears within the call;
        // otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private static void resolve(VPromise promise, Object value) {
        if (promise != null) {
            promise.resolve(value);
        }
    }

    private static void reject(VPromise promise, String message) {
        if (promise != null) {
            // Every failure uses IllegalArgumentException with the given message.
            promise.reject(new IllegalArgumentException(message));
        }
    }
}
