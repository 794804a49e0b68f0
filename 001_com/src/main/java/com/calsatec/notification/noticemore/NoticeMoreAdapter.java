package com.calsatec.notification.noticemore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatec.chat.adapter.ArrayListAdapter;
import com.email.t.message.R;

import java.util.List;

/**
 * “更多”面板的宫格：每格显示 NoticeMoreBean 的图标（按图片名在应用资源里查找）与名字。
 */
public class NoticeMoreAdapter extends ArrayListAdapter<NoticeMoreBean> {

    public NoticeMoreAdapter(Context context) {
        super(context);
    }

    public void setData(List<NoticeMoreBean> data) {
        setList(data);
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
