/*
 * A row of small centred dots for paged attachments. init rebuilds one dot per page, and selectTo
 * recolours them so only the chosen index is dark.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 附件分页的圆点指示：{@link #init(int)} 按页数建出圆点，{@link #selectTo(int)} 把当前页的点设为深色。
 */
public class TmailAttachmentListIndicator extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFF8F959E;
    private static final int COLOR_NORMAL = 0xFFDCDFE3;

    public TmailAttachmentListIndicator(Context context) {
        this(context, null);
    }

    public TmailAttachmentListIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void init(int count) {
        // Old dots are removed first, so calling init again replaces them. A count of 0 or less
        // leaves the row empty.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (6 * density);
        int margin = (int) (3 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Each dot gets its own drawable so selectTo can recolour one dot without affecting
            // the others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(COLOR_NORMAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
    }

    public void selectTo(int position) {
        // A position outside the range leaves every dot in the normal colour.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
