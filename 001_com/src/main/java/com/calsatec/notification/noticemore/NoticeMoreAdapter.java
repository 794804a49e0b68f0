package com.calsatec.notification.noticemore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * “更多”面板的宫格：每格显示 NoticeMoreBean 的图标（按图片名在应用资源里查找）与名字。
 */
public class NoticeMoreAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<NoticeMoreBean> mData = new ArrayList<>();

    public NoticeMoreAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<NoticeMoreBean> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public NoticeMoreBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.notice_item_more_grid, parent, false);
        }
        NoticeMoreBean bean = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.notice_more_item_title);
        ImageView icon = (ImageView) view.findViewById(R.id.notice_more_item_icon);
        title.setText(bean.getTitle());
        int iconId = TextUtils.isEmpty(bean.getIcon()) ? 0
                : mContext.getResources().getIdentifier(bean.getIcon(), "drawable", mContext.getPackageName());
        if (iconId != 0) {
            icon.setImageResource(iconId);
        } else {
            icon.setImageDrawable(null);
        }
        return view;
    }
}
