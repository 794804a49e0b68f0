/*
 * PopupWindow that shows a full-width, content-height white ListView, whose adapter builds one row
 * per PanelItem. A row click dismisses the popup first and then hands the item to the listener, if
 * one is set. The popup is focusable and closes on outside touches.
 */
package com.calsatec.common.view.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsatec.chat.adapter.ArrayListAdapter;

import java.util.List;

/**
 * 弹出的列表面板：每行显示一个 {@link PanelItem}（有自定义视图时显示该视图，否则显示标题和未读数），
 * 点击某行时关闭面板并回调 {@link OnPanelItemClickListener}。
 */
public class ListPanel extends PopupWindow {

    /**
     * 面板项点击回调。
     */
    public interface OnPanelItemClickListener {
        void onItemClick(PanelItem result);
    }

    private final ItemAdapter mAdapter;
    /**
     * May stay null; clicks then only dismiss the popup.
     */
    private OnPanelItemClickListener mListener;

    public ListPanel(Context context, List<PanelItem> items) {
        super(context);
        mAdapter = new ItemAdapter(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PanelItem item = mAdapter.getItem(position);
                // The popup is dismissed before the callback, so a listener that opens another
                // popup or dialog does so after this one is gone.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background drawable is set together with outside touch and focus so that
        // touches outside can close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAdapter.setList(items);
    }

    /**
     * Despite its name, this registers the item-click callback and replaces any earlier one.
     */
    public void setOnClickListener(OnPanelItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Rows are not recycled: convertView is ignored, so each getView call creates a new row.
     */
    private static class ItemAdapter extends ArrayListAdapter<PanelItem> {

        ItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PanelItem item = getItem(position);
            // A custom view takes over the whole row, and the title and unread count are not shown
            // for that item.
            if (item.getCustomView() != null) {
                View custom = item.getCustomView();
                // A view can have only one parent, so it is detached from any other group before
                // it is returned; if it is already in this list, it is returned as it is.
                if (custom.getParent() instanceof ViewGroup && custom.getParent() != parent) {
                    ((ViewGroup) custom.getParent()).removeView(custom);
                }
                return custom;
            }
            // Sizes are dp values scaled by density; for example, 48 dp at density 3 gives a
            // minimum row height of 144 px.
            float density = mContext.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight((int) (48 * density));
            row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            TextView title = new TextView(mContext);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setTextColor(Color.parseColor("#333333"));
            title.setSingleLine(true);
            title.setText(item.getTitle());
            // Width 0 with weight 1 lets the title take the space left over after the unread
            // label.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // Counts of zero or below show no label; counts above 99 show 99+, so 150 becomes 99+
            // and 7 stays 7.
            if (item.getUnread() > 0) {
                TextView unread = new TextView(mContext);
                unread.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                unread.setTextColor(Color.RED);
                unread.setText(item.getUnread() > 99 ? "99+" : String.valueOf(item.getUnread()));
                row.addView(unread);
            }
            return row;
        }
    }
}
