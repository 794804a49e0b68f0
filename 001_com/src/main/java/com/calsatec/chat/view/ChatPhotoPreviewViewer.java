/*
 * Shows a full-screen black overlay that pages through chat messages in a ViewPager. addToWindow
 * attaches one instance to the activity's content frame and replaces any earlier one. setDataList
 * then copies the messages, installs a fresh PreviewAdapter and jumps to the clamped start index.
 * The adapter builds each page on demand: video messages get a play icon and a label that opens
 * the file preview, and other messages load a picture through pictureOf. Page changes refresh the
 * bottom counter, and tapping a picture removes the overlay through close.
 */
package com.calsatec.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.notification.utils.OpenFileUtils;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.message.CTNMessage;
import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 盖在页面上的图片（与视频）预览：黑底，左右滑动翻看一组消息中的图片，下方显示"第几张 / 共几张"；
 * 视频页点"播放"交给文件预览。点图片关闭。用 {@link #addToWindow(Activity)} 加到页面上，
 * 再 {@link #setDataList(List, int)} 给出消息与起始位置。
 */
public class ChatPhotoPreviewViewer extends FrameLayout {

    private final ViewPager mPager;
    private final TextView mIndicator;
    private final List<CTNMessage> mMessages = new ArrayList<>();

    public ChatPhotoPreviewViewer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Being clickable keeps touches from passing through to the page underneath.
        setClickable(true);
        mPager = new ViewPager(context);
        // The pager is created in code, so it gets its id from generateViewId, which does not
        // clash with resource ids.
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new TextView(context);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // 16dp converted to pixels for the current screen density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Keeps the counter in step as the user swipes between pages.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshIndicator();
            }
        });
    }

    /**
     * 新建一个预览层盖在 activity 的内容上（已有的先关掉）；activity 为空时为 null
     */
    public static ChatPhotoPreviewViewer addToWindow(Activity activity) {
        // Returns null for a missing or finishing activity, or for a missing content frame, so
        // callers must check the result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        // The loop walks backwards so that removing a child does not shift the indices still to be
        // checked.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof ChatPhotoPreviewViewer) {
                content.removeViewAt(i);
            }
        }
        ChatPhotoPreviewViewer viewer = new ChatPhotoPreviewViewer(activity);
        content.addView(viewer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return viewer;
    }

    /**
     * 缩略图的屏幕位置（消息 id → 位置）；预览不用它
     */
    public void setAnchors(Map<String, int[]> anchors) {
    }

    public void setDataList(List<CTNMessage> messages, int index) {
        mMessages.clear();
        if (messages != null) {
            mMessages.addAll(messages);
        }
        // A new adapter on each call makes the pager rebuild every page from the new list.
        mPager.setAdapter(new PreviewAdapter());
        if (!mMessages.isEmpty()) {
            // Clamps the start index into range: with 3 messages, 7 becomes 2 and -1 becomes 0. It
            // is skipped when the list is empty, where size minus one would be -1.
            mPager.setCurrentItem(Math.max(0, Math.min(index, mMessages.size() - 1)), false);
        }
        // Called directly as well, because the page listener need not fire when the pager is
        // already on the target item, for example index 0.
        refreshIndicator();
    }

    private void refreshIndicator() {
        // The counter appears only for more than one message: the third of five reads "3 / 5",
        // while one message or none shows an empty string.
        mIndicator.setText(mMessages.size() > 1 ? (mPager.getCurrentItem() + 1) + " / " + mMessages.size() : "");
    }

    /**
     * 关掉预览层
     */
    public void close() {
        // A null parent means the overlay is already detached, so close does nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * 一条消息显示的图片地址
     */
    static String pictureOf(MessageBody body) {
        String path = null;
        String url = null;
        if (body instanceof CommonBody.ImageBody) {
            CommonBody.ImageBody image = (CommonBody.ImageBody) body;
            path = !TextUtils.isEmpty(image.getBigImagePath()) ? image.getBigImagePath() : image.getImagePath();
            url = image.getUrl();
        } else if (body instanceof CommonBody.GifBody) {
            path = ((CommonBody.GifBody) body).getLocalPath();
            url = ((CommonBody.GifBody) body).getUrl();
        }
        return !TextUtils.isEmpty(path) ? "file://" + path : url;
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is also the key object returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final CTNMessage message = mMessages.get(position);
            FrameLayout page = new FrameLayout(container.getContext());
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            page.addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            MessageBody body = message.getMsgBody();
            // Video pages show the play drawable unscaled and centred, and playback is handed to
            // OpenFileUtils with the whole message.
            if (body instanceof CommonBody.VideoBody) {
                image.setImageResource(R.drawable.chat_video_play);
                image.setScaleType(ImageView.ScaleType.CENTER);
                TextView play = new TextView(container.getContext());
                play.setText("播放");
                play.setTextColor(Color.WHITE);
                play.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                play.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenFileUtils.openFilePreview(getContext(), message);
                    }
                });
                page.addView(play, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
            } else {
                // Decoded as RGB_565, which uses half the memory of ARGB_8888, and cached in
                // memory and on disk. The default picture shows while loading and on failure.
                ChatUtils.getInstance().showPic(pictureOf(body), image, new ToonDisplayImageConfig.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.chat_img_default)
                        .showImageOnFail(R.drawable.chat_img_default)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ToonImageScaleType.EXACTLY), null);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page view pairs with the addView in instantiateItem.
            container.removeView((View) object);
        }
    }
}
