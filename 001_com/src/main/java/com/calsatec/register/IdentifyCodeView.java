/*
 * Draws CODE_LENGTH equal-width TextView boxes in a row and lays a transparent EditText over them
 * that holds the real text. Every change to the EditText runs showCode, which copies each digit
 * into its box and restyles the borders. The same change fires InputCompleteListener once the text
 * reaches CODE_LENGTH. resetAllFocus empties the EditText, and through the same watcher this
 * blanks every box.
 */
package com.calsatec.register;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.common.view.AfterTextChangedWatcher;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;

/**
 * 激活码输入框：一排 {@link #CODE_LENGTH} 个数字格，由一个透明的输入框接收键盘输入；
 * 输满时把整串激活码交给 {@link InputCompleteListener}，{@link #resetAllFocus()} 清空后从第一格重新输入。
 */
public class IdentifyCodeView extends FrameLayout {

    /** 激活码位数（服务端发出的是 6 位数字）。 */
    public static final int CODE_LENGTH = 6;

    /**
     * Box i shows character i of the EditText's text.
     */
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final EditText input;
    private InputCompleteListener inputCompleteListener;

    public IdentifyCodeView(Context context) {
        this(context, null);
    }

    public IdentifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int gap = ScreenUtil.dp2px(6);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
            // Width 0 with weight 1 splits the row evenly. Every box but the first gets a 6dp left
            // margin, so six boxes have five gaps.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(i == 0 ? 0 : gap, 0, 0, 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 真正接收输入的框盖在数字格上，自身不显示文字和光标，点任意一格都会落到它上面
        input = new EditText(context);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the text at CODE_LENGTH, so showCode never receives more
        // characters than there are boxes.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.setLongClickable(false);
        input.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
                // Fires on every change that leaves exactly six characters, so deleting the last
                // digit and typing it again calls the listener again. With no listener set,
                // nothing happens.
                if (s.length() == CODE_LENGTH && inputCompleteListener != null) {
                    inputCompleteListener.inputComplete(s.toString());
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Draws the empty state at once, with the first box highlighted, before any text change
        // arrives.
        showCode("");
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    /**
     * 清空已输入的数字，焦点回到输入框（第一格），并弹出键盘以便重新输入。
     */
    public void resetAllFocus() {
        // Clearing the text runs through the watcher, so the boxes are blanked and the highlight
        // goes back to the first box.
        input.setText("");
        input.requestFocus();
        // The keyboard request is skipped when the input method service is not available.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 每格显示对应位的数字；下一个待输入的格子用主题色描边，其余用分隔线颜色。
     */
    private void showCode(String code) {
        int radius = ScreenUtil.dp2px(4);
        for (int i = 0; i < CODE_LENGTH; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            // A new drawable is made for each box on each change, so the boxes never share border
            // state.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.TRANSPARENT);
            bg.setCornerRadius(radius);
            // The highlighted index is min(length, 5). "123" highlights index 3, the fourth box,
            // and "123456" keeps index 5, the last box, highlighted.
            boolean current = i == Math.min(code.length(), CODE_LENGTH - 1);
            bg.setStroke(ScreenUtil.dp2px(1), ThemeConfigUtil.getColor(current ? "mainColor" : "separator_color"));
            boxes[i].setBackground(bg);
        }
    }

    /**
     * 激活码输满时的回调。
     */
    public interface InputCompleteListener {
        void inputComplete(String code);
    }
}
