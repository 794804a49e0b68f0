/*
 * Builds one 48dp-high grid cell for each EmojiItem in one of three forms, chosen in this order: a
 * download bar when the item has a zip URL, an image when a URL applies, or else the emoji text
 * itself. addItems appends items to the list inherited from ArrayListAdapter. Every user action
 * goes to the single OnEmojiClickListener. Each handler reads that field only when it fires, so
 * the listener may be set or replaced at any time.
 */
package com.syvero.panel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatec.chat.adapter.ArrayListAdapter;
import com.syvero.panel.bean.EmojiItem;
import com.syvero.panel.widgets.TextProgressBar;
import com.syvero.toon.imageloader.ToonImageLoader;

import java.util.List;

/**
 * 表情面板的格子：文字表情显示字符本身，图片表情显示图片；带压缩包地址的（表情包尚未下载）
 * 显示一个"下载"进度按钮，按钮的 tag 是该表情。点击、长按与下载交给 {@link OnEmojiClickListener}。
 */
public class ChatEmojiGridViewAdapter extends ArrayListAdapter<EmojiItem> {

    /**
     * May be null; each handler then does nothing.
     */
    private OnEmojiClickListener mListener;

    public interface OnEmojiClickListener {
        void onEmojiClick(EmojiItem item);

        void onEmojiLongClick(EmojiItem item);

        void onEmojiDownload(TextProgressBar progressBar, EmojiItem item);
    }

    public ChatEmojiGridViewAdapter(Context context) {
        super(context);
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        mListener = listener;
    }

    /**
     * Null is ignored; items are appended after the existing ones rather than replacing them, and
     * the grid is then refreshed.
     */
    public void addItems(List<EmojiItem> items) {
        if (items != null) {
            mList.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EmojiItem item = getItem(position);
        float density = mContext.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(mContext);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        // A zip URL takes priority: such a cell shows only the download bar and gets no click or
        // long-click handler of its own.
        if (!TextUtils.isEmpty(item.getZipUrl())) {
            final TextProgressBar bar = new TextProgressBar(mContext);
            bar.setTag(item);
            bar.setText("下载");
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The bar itself is passed along so the listener can update its progress
                        // and text during the download.
                        mListener.onEmojiDownload(bar, item);
                    }
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (24 * density));
            lp.gravity = Gravity.CENTER;
            cell.addView(bar, lp);
            return cell;
        }
        // A GIF item uses its GIF URL, otherwise the static icon URL is used. When that URL is
        // empty, emojiIcon is drawn as text, which is how items built with the two-argument
        // constructor appear.
        String imageUrl = item.isGif() ? item.getEmojiGifUrl() : item.getEmojiIconUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ToonImageLoader.getInstance().displayImage(imageUrl, image, null);
            cell.addView(image);
        } else {
            TextView text = new TextView(mContext);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            text.setText(item.getEmojiIcon());
            cell.addView(text);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEmojiClick(item);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed only for items with a pack id; other items return
                // false, so the long press is not handled here.
                if (mListener != null && !TextUtils.isEmpty(item.getEmojiPackId())) {
                    mListener.onEmojiLongClick(item);
                    return true;
                }
                return false;
            }
        });
        return cell;
    }
}
