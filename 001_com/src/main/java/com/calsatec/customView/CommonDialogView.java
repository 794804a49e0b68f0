/*
 * One Dialog class that builds two layouts entirely in code: a confirm box with an optional title,
 * a message and one or two buttons, and a scrollable action list with an optional title and a
 * separate cancel row. The public constructors all delegate to one of two full constructors. The
 * flag mAnswered is set by every button before it dismisses the dialog, so the dismiss listener
 * can tell a button-driven close from a back-key or outside-touch close. A single close therefore
 * does not report both a button callback and doDismiss.
 */
package com.calsatec.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvero.tutils.ThemeConfigUtil;

import java.util.List;

/**
 * 通用对话框，两种形式：
 * <ul>
 * <li>提示框：标题（可无）、正文、确定（{@link #confirm}）与取消（{@link #cancel}）按钮，
 * 分别回调 {@link DialogViews_ask#doOk()}、{@link DialogViews_ask#doCancel()}，
 * 不点按钮而关闭（返回键、点外部）时回调 {@link DialogViews_ask#doDismiss()}；</li>
 * <li>操作列表：一列选项加“取消”，选中时回调 {@link DialogViews_ask.DialogViews_askImpl#doOk(String)}，
 * 参数为选项下标（从 0 开始），取消或不选而关闭时为 "-1"。</li>
 * </ul>
 * 颜色参数为 0 时用默认色；列表的统一颜色为 1 时用主题主色。
 */
public class CommonDialogView extends Dialog {

    /**
     * 对话框按钮回调。
     */
    public interface DialogViews_ask {

        /**
         * Called after the dialog has already been dismissed.
         */
        void doOk();

        /**
         * Also called after the dialog has already been dismissed.
         */
        void doCancel();

        /**
         * Called from the dismiss listener only when no button closed the dialog first.
         */
        void doDismiss();

        /**
         * 操作列表用的回调：只需实现 {@link #doOk(String)}。
         */
        abstract class DialogViews_askImpl implements DialogViews_ask {

            /**
             * Receives the chosen index as decimal text, or -1 for cancel and for closing without
             * a choice; for example, the third item gives 2.
             */
            public abstract void doOk(String ok);

            /**
             * Left empty so list users need not implement it; the list layout never calls doOk(),
             * doCancel or doDismiss.
             */
            @Override
            public void doOk() {
            }

            @Override
            public void doCancel() {
            }

            @Override
            public void doDismiss() {
            }
        }
    }

    /**
     * Default colors for dark text, gray secondary text and light dividers, all fully opaque.
     */
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_SUB_TEXT = 0xFF666666;
    private static final int COLOR_LINE = 0xFFE1E1E1;

    /**
     * These fields are public so callers can restyle the dialog after construction. title stays
     * null when no title is given, and message and confirm stay null in the list layout.
     */
    public TextView title;
    public TextView message;
    public TextView confirm;
    public TextView cancel;

    /**
     * The callback for either layout; in the list layout it is the DialogViews_askImpl.
     */
    private final DialogViews_ask mAsk;
    /**
     * Set to true once a button or the dismiss listener has handled the close, so the dismiss
     * listener does not report a second outcome.
     */
    private boolean mAnswered;

    /**
     * 提示框：标题、正文，两个按钮（showCancel 为 false 时只有确定），按钮文字默认“确定/取消”。
     */
    public CommonDialogView(Context context, boolean showCancel, String title, String message,
                            int okColor, int cancelColor, DialogViews_ask ask) {
        // showCancel false becomes an empty cancelText, which the full constructor reads as no
        // cancel button; true becomes null, which means the default label. The OK text is always
        // the default.
        this(context, title, message, null, okColor, showCancel ? null : "", cancelColor, ask);
    }

    /**
     * 无标题的提示框。
     */
    public CommonDialogView(Context context, boolean showCancel, String message,
                            int okColor, int cancelColor, DialogViews_ask ask) {
        // A null title gives the message the darker color and the larger top padding.
        this(context, showCancel, null, message, okColor, cancelColor, ask);
    }

    /**
     * 提示框：okText/cancelText 为 null 时用“确定/取消”，cancelText 为空串时没有取消按钮。
     */
    public CommonDialogView(Context context, String title, String message, String okText, int okColor,
                            String cancelText, int cancelColor, DialogViews_ask ask) {
        super(context);
        mAsk = ask;
        initWindow(Gravity.CENTER);
        // The confirm box uses 12 dp corners.
        LinearLayout panel = panel(12);
        int padding = dp(20);
        if (!TextUtils.isEmpty(title)) {
            this.title = text(title, 17, COLOR_TEXT);
            this.title.setGravity(Gravity.CENTER);
            this.title.setPadding(padding, padding, padding, 0);
            panel.addView(this.title, matchWrap());
        }
        // Without a title, the message takes the title color and extra top padding, 28 dp instead
        // of 12, to fill the space.
        this.message = text(message, 15, TextUtils.isEmpty(title) ? COLOR_TEXT : COLOR_SUB_TEXT);
        this.message.setGravity(Gravity.CENTER);
        this.message.setPadding(padding, TextUtils.isEmpty(title) ? dp(28) : dp(12), padding, dp(24));
        panel.addView(this.message, matchWrap());
        panel.addView(line(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The cancel view is built even when it is hidden, so this public field is never null in
        // this layout.
        cancel = button(cancelText != null ? cancelText : context.getString(android.R.string.cancel),
                cancelColor != 0 ? cancelColor : COLOR_SUB_TEXT);
        confirm = button(okText != null ? okText : context.getString(android.R.string.ok),
                okColor != 0 ? okColor : ThemeConfigUtil.getColor("mainColor"));
        // null shows the default label; empty text hides the button and its divider, which leaves
        // the OK button at full width.
        if (cancelText == null || cancelText.length() > 0) {
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(50), 1f));
            buttons.addView(line(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, dp(50), 1f));
        panel.addView(buttons, matchWrap());
        // Fixed width of 280 dp, with the height wrapping the content.
        setContentView(panel, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each button click marks the dialog answered and dismisses it before calling the
        // callback, so doDismiss does not fire as well.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
                if (mAsk != null) {
                    mAsk.doOk();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
                if (mAsk != null) {
                    mAsk.doCancel();
                }
            }
        });
        // Registered last; it reports doDismiss only for closes that no button caused.
        listenDismiss();
    }

    /**
     * 居中的操作列表，带“取消”（cancelText 为 null 时用默认文字）。
     */
    public CommonDialogView(Context context, List<String> items, List<Integer> itemColors, String title,
                            int color, String cancelText, DialogViews_ask.DialogViews_askImpl impl) {
        // Defaults: the cancel row is shown, text is centered and corners are 12 dp; color passes
        // through, where 0 means dark text and 1 the theme color.
        this(context, items, itemColors, title, true, cancelText, impl, Gravity.CENTER, 12, color);
    }

    /**
     * 操作列表：showCancel 为 false 时没有“取消”项；gravity 为选项文字的对齐方式，
     * cornerDp 为圆角（dp）。
     */
    public CommonDialogView(Context context, List<String> items, List<Integer> itemColors, String title,
                            boolean showCancel, String cancelText, DialogViews_ask.DialogViews_askImpl impl,
                            int gravity, int cornerDp) {
        // Passes color 0, so items without their own color use the default dark text.
        this(context, items, itemColors, title, showCancel, cancelText, impl, gravity, cornerDp, 0);
    }

    private CommonDialogView(Context context, List<String> items, List<Integer> itemColors, String title,
                             boolean showCancel, String cancelText, final DialogViews_ask.DialogViews_askImpl impl,
                             int gravity, int cornerDp, int color) {
        super(context);
        mAsk = impl;
        initWindow(Gravity.CENTER);
        LinearLayout panel = panel(cornerDp);
        if (!TextUtils.isEmpty(title)) {
            this.title = text(title, 14, COLOR_SUB_TEXT);
            this.title.setGravity(Gravity.CENTER);
            this.title.setPadding(dp(16), dp(14), dp(16), dp(14));
            panel.addView(this.title, matchWrap());
            panel.addView(line(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Default item color: 0 gives dark text, 1 the theme mainColor, and any other value is
        // used as the color itself.
        int defaultColor = color == 0 ? COLOR_TEXT : color == 1 ? ThemeConfigUtil.getColor("mainColor") : color;
        // A null list gives an empty list area with only the optional title and the cancel row.
        int count = items != null ? items.size() : 0;
        for (int i = 0; i < count; i++) {
            // Per-item colors are optional: a missing, null or zero entry falls back to the
            // default, so itemColors of size 1 colors only the first item.
            Integer itemColor = itemColors != null && i < itemColors.size() ? itemColors.get(i) : null;
            TextView item = button(items.get(i), itemColor != null && itemColor != 0 ? itemColor : defaultColor);
            // The caller's gravity sets the horizontal alignment, and vertical centering is always
            // added.
            item.setGravity(gravity | Gravity.CENTER_VERTICAL);
            item.setPadding(dp(20), 0, dp(20), 0);
            // Copied into a final local so each listener keeps its own index.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer();
                    if (impl != null) {
                        impl.doOk(String.valueOf(index));
                    }
                }
            });
            // Dividers go only between items, with none above the first.
            if (i > 0) {
                list.addView(line(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }
        // The scroll container lets a long list scroll inside the dialog.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        panel.addView(scroll, matchWrap());
        // Built even when showCancel is false, so cancel is never null; in that case it is never
        // added, so the user cannot tap it.
        cancel = button(cancelText != null ? cancelText : context.getString(android.R.string.cancel), COLOR_SUB_TEXT);
        if (showCancel) {
            // A gray strip 6 dp tall separates the cancel row from the items.
            panel.addView(line(ViewGroup.LayoutParams.MATCH_PARENT, dp(6)));
            panel.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
                if (impl != null) {
                    // Cancel reports -1, the same value as closing without a choice.
                    impl.doOk("-1");
                }
            }
        });
        // 300 dp wide, wider than the confirm box.
        setContentView(panel, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Uses its own dismiss listener instead of listenDismiss, and reports -1 through
        // doOk(String) rather than calling doDismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mAnswered) {
                    mAnswered = true;
                    if (impl != null) {
                        impl.doOk("-1");
                    }
                }
            }
        });
    }

    /**
     * The flag is set before dismiss, so the dismiss listener sees the close as answered whenever
     * it runs.
     */
    private void answer() {
        mAnswered = true;
        dismiss();
    }

    private void listenDismiss() {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mAnswered) {
                    mAnswered = true;
                    if (mAsk != null) {
                        mAsk.doDismiss();
                    }
                }
            }
        });
    }

    /**
     * Runs before setContentView in both constructors because it requests a window feature; the
     * transparent window background lets the panel's rounded corners show.
     */
    private void initWindow(int gravity) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
        }
    }

    /**
     * White rounded background, with the corner radius given in dp.
     */
    private LinearLayout panel(int cornerDp) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(cornerDp));
        panel.setBackground(background);
        return panel;
    }

    private TextView text(String content, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(content);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    /**
     * Buttons use 17 sp text, centered and single-line, cut off with an ellipsis at the end when
     * too long.
     */
    private TextView button(String content, int color) {
        TextView view = text(content, 17, color);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * The divider carries LinearLayout params, so it has to be added to a LinearLayout.
     */
    private View line(int width, int height) {
        View line = new View(getContext());
        line.setBackgroundColor(COLOR_LINE);
        line.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return line;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rounds to the nearest pixel: 17 dp at density 1.5 gives 25.5, and adding 0.5 truncates to
     * 26.
     */
    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
