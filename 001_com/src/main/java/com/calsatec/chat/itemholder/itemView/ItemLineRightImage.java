package com.calsatec.chat.itemholder.itemView;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvero.tutils.ui.ScreenUtil;

/**
 * 设置行：左侧标题、右侧一张图（如我的二维码图标），点击整行回调 {@link OnItemArrowViewClickListener}。
 */
public class ItemLineRightImage implements IBaseItemView {

    private final ItemRowViews mRow;
    private final ImageView mRightImage;
    private OnItemArrowViewClickListener mListener;

    private ItemLineRightImage(Context context) {
        mRow = new ItemRowViews(context);
        mRightImage = new ImageView(context);
        int size = ScreenUtil.dp2px(22);
        mRow.row.addView(mRightImage, new LinearLayout.LayoutParams(size, size));
        mRow.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v);
                }
            }
        });
    }

    @Override
    public View getView() {
        return mRow.outer;
    }

    public interface OnItemArrowViewClickListener {
        void onItemClick(View view);
    }

    public static class Builder {

        private final ItemLineRightImage item;

        public Builder(Context context) {
            item = new ItemLineRightImage(context);
        }

        public Builder setLeftContent(String text) {
            item.mRow.left.setText(text);
            return this;
        }

        public Builder setMarginTop(int margin) {
            item.mRow.setMarginTop(margin);
            return this;
        }

        public Builder setRightImage(@DrawableRes int resId) {
            item.mRightImage.setImageResource(resId);
            return this;
        }

        public Builder setOnItemClickListener(OnItemArrowViewClickListener listener) {
            item.mListener = listener;
            return this;
        }

        public View build() {
            return item.getView();
        }
    }
}
