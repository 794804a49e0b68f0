package com.calsatec.chat.itemholder.itemView;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

/**
 * 设置行：左侧标题、右侧开关。用户拨动开关时回调 {@link OnItemViewSwitchListener}；
 * 代码用 {@link Builder#setCheckStatus(boolean)} 设置状态时不回调。
 */
public class ItemLineSwitch implements IBaseItemView {

    private final ItemRowViews mRow;
    private final SwitchCompat mSwitch;
    private OnItemViewSwitchListener mListener;
    private boolean mSilent;

    private ItemLineSwitch(Context context) {
        mRow = new ItemRowViews(context);
        mSwitch = new SwitchCompat(context);
        mRow.row.addView(mSwitch);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mSilent && mListener != null) {
                    mListener.onItemSwitch(mRow.outer, isChecked);
                }
            }
        });
        mRow.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitch.toggle();
            }
        });
    }

    @Override
    public View getView() {
        return mRow.outer;
    }

    public interface OnItemViewSwitchListener {
        void onItemSwitch(View view, boolean isChecked);
    }

    public static class Builder {

        private final ItemLineSwitch item;

        public Builder(Context context) {
            item = new ItemLineSwitch(context);
        }

        public Builder setLeftText(String text) {
            item.mRow.left.setText(text);
            return this;
        }

        public Builder setMarginTop(int margin) {
            item.mRow.setMarginTop(margin);
            return this;
        }

        public Builder setOnItemSwitchListener(OnItemViewSwitchListener listener) {
            item.mListener = listener;
            return this;
        }

        /**
         * 设置开关状态，不回调监听
         */
        public Builder setCheckStatus(boolean checked) {
            item.mSilent = true;
            item.mSwitch.setChecked(checked);
            item.mSilent = false;
            return this;
        }

        public View build() {
            return item.getView();
        }
    }
}
