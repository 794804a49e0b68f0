/*
 * Builds a settings row in code on top of ItemRowViews and configures it through a Builder, which
 * is the only way to create one because the constructor is private. The row holds a left title or
 * a centred label, a right value and an arrow glyph. The click handler reads the right value at
 * click time, so later setRightContent calls are reflected. Skin colours are applied at
 * construction and again through refreshSkin.
 */
package com.calsatec.chat.itemholder.itemView;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.tutils.ui.ScreenUtil;
import com.calsatec.chat.utils.IMSkinUtils;

/**
 * 设置行：左侧标题、右侧说明文字与箭头，点击整行回调 {@link OnItemArrowViewClickListener}，
 * 并带上右侧当前文字。也可只显示居中的文字（如"清空聊天记录"）。
 */
public class ItemLineArrow implements IBaseItemView {

    private final ItemRowViews mRow;
    private final TextView mCenter;
    private final TextView mRight;
    private final TextView mArrow;
    private OnItemArrowViewClickListener mListener;

    private ItemLineArrow(Context context) {
        mRow = new ItemRowViews(context);
        mCenter = ItemRowViews.text(context, 16);
        mCenter.setGravity(Gravity.CENTER);
        mCenter.setVisibility(View.GONE);
        // Inserted at index 0 with zero width and weight 1, so when visible it takes all the space
        // left of the value and the arrow.
        mRow.row.addView(mCenter, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mRight = ItemRowViews.text(context, 14);
        mRight.setEllipsize(TextUtils.TruncateAt.END);
        // The value is capped at 200dp and ends with an ellipsis, so a long value cannot push the
        // arrow off the row.
        mRight.setMaxWidth(ScreenUtil.dp2px(200));
        mRow.row.addView(mRight);
        mArrow = ItemRowViews.text(context, 20);
        mArrow.setText("\u203A");
        mArrow.setPadding(ScreenUtil.dp2px(8), 0, 0, 0);
        mRow.row.addView(mArrow);
        mRow.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Without a listener, clicks on the row do nothing.
                    mListener.onItemClick(v, mRight.getText().toString());
                }
            }
        });
        refreshSkin();
    }

    private void refreshSkin() {
        mRow.refreshSkin();
        IMSkinUtils.setTextColor(mCenter, "text_main_color");
        IMSkinUtils.setTextColor(mRight, "text_subtitle_color");
        IMSkinUtils.setTextColor(mArrow, "text_subtitle_color");
    }

    @Override
    public View getView() {
        return mRow.outer;
    }

    /**
     * 点击整行；value 为右侧此刻显示的文字
     */
    public interface OnItemArrowViewClickListener {
        void onItemClick(View view, String value);
    }

    public static class Builder {

        private final ItemLineArrow item;

        public Builder(Context context) {
            item = new ItemLineArrow(context);
        }

        public Builder setLeftContent(String text) {
            item.mRow.left.setText(text);
            item.mRow.left.setVisibility(View.VISIBLE);
            // The left title and the centred label are exclusive; whichever setter runs last
            // decides which one shows.
            item.mCenter.setVisibility(View.GONE);
            return this;
        }

        /**
         * 只显示居中文字，左侧标题隐藏
         */
        public Builder setCenterContent(String text) {
            item.mCenter.setText(text);
            item.mCenter.setVisibility(View.VISIBLE);
            item.mRow.left.setVisibility(View.GONE);
            return this;
        }

        public Builder setRightContent(String text) {
            item.mRight.setText(text);
            return this;
        }

        public Builder setRightText(String text) {
            // Alias of setRightContent.
            return setRightContent(text);
        }

        public Builder setRightArrowVisible(int visibility) {
            // Takes a View visibility constant such as View.GONE.
            item.mArrow.setVisibility(visibility);
            return this;
        }

        public Builder setMarginTop(int margin) {
            item.mRow.setMarginTop(margin);
            return this;
        }

        public Builder setOnItemClickListener(OnItemArrowViewClickListener listener) {
            item.mListener = listener;
            return this;
        }

        /**
         * 换肤后重新着色
         */
        public Builder refreshSkin() {
            item.refreshSkin();
            return this;
        }

        /**
         * 每次返回同一个视图
         */
        public View build() {
            // The builder wraps a single item, so every build call returns the same view, and a
            // view can have only one parent.
            return item.getView();
        }
    }
}
