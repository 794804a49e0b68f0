/*
 * Shows a three-column grid of device media, filtered by a GalleryConfig, and returns the picked
 * items to the caller. onCreate builds the views in code, seeds the checked set from the config's
 * preselected paths, and calls load, which fills mMedia and refreshes. Grid taps go to clickMedia.
 * In single mode it picks the item and returns at once; otherwise it toggles a path in mChecked
 * and refreshes the done label and the grid. done turns the checked paths, in the order they were
 * checked, into MediaInfo objects and path strings, then finishes with RESULT_OK.
 */
package com.syvero.toon.photo.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.chat.adapter.ArrayListAdapter;
import com.calsatec.common.view.BaseActivity;
import com.email.t.message.R;
import com.syvero.standin.DeviceMediaStore;
import com.syvero.toon.photo.gallery.entity.MediaInfo;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.syvero.tcard.utils.Pictures;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册：按 {@link GalleryConfig} 列出设备上的图片（和视频），勾选后“完成”返回 RESULT_OK，
 * 选中项在 {@link #RESULT_MEDIA_INFO}（MediaInfo 列表）与 {@link #RESULT_PHOTOS}（路径列表）中，
 * 是否选了原图在 {@link #RESULT_IS_ORIGINAL}；单选时点中即返回。设备的媒体来自 stubs 中的 DeviceMediaStore。
 */
public class GalleryActivity extends BaseActivity {

    public static final String EXTRA_CONFIG = "gallery_config";
    public static final String RESULT_MEDIA_INFO = "MEDIA_INFO";
    public static final String RESULT_PHOTOS = "PHOTOS";
    public static final String RESULT_IS_ORIGINAL = "IS_ORIGINAL";
    /**
     * Target length in pixels for the longer side of a grid thumbnail; thumbnail picks a
     * power-of-two sample size against it.
     */
    private static final int THUMB = 200;

    private GalleryConfig mConfig;
    /**
     * Media that passed the config's filters, in the order DeviceMediaStore.query returned them;
     * grid positions index into this list.
     */
    private final List<DeviceMediaStore.Media> mMedia = new ArrayList<>();
    /**
     * Paths of checked media. The LinkedHashSet holds each path once and keeps the order of
     * checking, which is also the order done returns them in.
     */
    private final Set<String> mChecked = new LinkedHashSet<>();
    private TextView mDone;
    private CheckBox mOriginal;
    private BaseAdapter mAdapter;

    /**
     * Starts the gallery for a result with requestCode. A null config is replaced by the Build
     * defaults. The transition is overridden only when a non-null config sets a nonzero enter or
     * exit animation.
     */
    public static void openActivity(Activity activity, GalleryConfig config, int requestCode) {
        if (activity == null) {
            throw new IllegalArgumentException("an activity is required to open the gallery");
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(EXTRA_CONFIG, config == null ? new GalleryConfig.Build().build() : config);
        activity.startActivityForResult(intent, requestCode);
        if (config != null && (config.enterAnim != 0 || config.exitAnim != 0)) {
            activity.overridePendingTransition(config.enterAnim, config.exitAnim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = (GalleryConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (mConfig == null) {
            mConfig = new GalleryConfig.Build().build();
        }
        // Preselected paths count toward the limit and the done label even when they are not among
        // the listed media.
        mChecked.addAll(mConfig.selected);
        int pad = ScreenUtil.dp2px(12);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        TextView cancel = new TextView(this);
        cancel.setText(R.string.gallery_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(cancel);
        TextView title = new TextView(this);
        title.setText(R.string.gallery_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mDone = new TextView(this);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        bar.addView(mDone);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new MediaAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickMedia(position);
            }
        });
        // Weight 1 with zero height lets the grid take the space left between the bar and the
        // original-picture box.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mOriginal = new CheckBox(this);
        mOriginal.setText(R.string.gallery_original);
        mOriginal.setVisibility(mConfig.hasOriginalPic ? View.VISIBLE : View.GONE);
        root.addView(mOriginal);
        setContentView(root);
        // load must come after mDone and mAdapter exist, because it ends in refresh, which uses
        // both.
        load();
    }

    private void load() {
        mMedia.clear();
        for (DeviceMediaStore.Media media : DeviceMediaStore.query()) {
            // The size limit applies only to image MIME types and only when maxImageSize is
            // positive. For example, with a limit of 5000000 bytes a 6000000-byte image is
            // skipped, while a video of any size passes on to accepts.
            boolean tooBig = media.mimeType.startsWith("image") && mConfig.maxImageSize > 0 && media.size > mConfig.maxImageSize;
            if (mConfig.accepts(media.mimeType) && !tooBig) {
                mMedia.add(media);
            }
        }
        refresh();
    }

    /**
     * 点中第 position 项：单选时选中并返回，否则切换勾选（不超过可选张数）。
     */
    public void clickMedia(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= mMedia.size()) {
            return;
        }
        String path = mMedia.get(position).path;
        if (mConfig.singlePhoto) {
            mChecked.clear();
            mChecked.add(path);
            done();
            return;
        }
        if (mChecked.contains(path)) {
            mChecked.remove(path);
        } else if (mChecked.size() >= mConfig.limitPickPhoto) {
            ToastUtil.showTextViewPrompt(getString(R.string.gallery_limit, mConfig.limitPickPhoto));
            return;
        } else {
            mChecked.add(path);
        }
        refresh();
    }

    /**
     * 返回已勾选的媒体；什么也没选时不返回。
     */
    public void done() {
        ArrayList<MediaInfo> infos = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // Each checked path is matched against the listed media, so paths missing from mMedia,
        // such as preselected ones that load filtered out, are left out of the result.
        for (String path : mChecked) {
            for (DeviceMediaStore.Media m : mMedia) {
                if (m.path.equals(path)) {
                    infos.add(new MediaInfo(m.path, m.mimeType, m.rotation, m.width, m.height, m.size, m.title));
                    paths.add(m.path);
                }
            }
        }
        // With nothing matched, the activity stays open and no result is set.
        if (paths.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(RESULT_MEDIA_INFO, infos);
        data.putExtra(RESULT_PHOTOS, paths);
        data.putExtra(RESULT_IS_ORIGINAL, mOriginal.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    private void refresh() {
        // The done label is formatted from the checked count and the limit, and the grid redraws
        // so the check boxes follow mChecked.
        mDone.setText(getString(R.string.gallery_done, mChecked.size(), mConfig.limitPickPhoto));
        mAdapter.notifyDataSetChanged();
    }

    private class MediaAdapter extends ArrayListAdapter<DeviceMediaStore.Media> {

        MediaAdapter() {
            super(GalleryActivity.this, mMedia);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is either null or a cell built below, so the cast holds. A recycled cell
            // keeps its two children and only their contents are reset.
            FrameLayout cell = (FrameLayout) convertView;
            int side = ScreenUtil.dp2px(110);
            if (cell == null) {
                cell = new FrameLayout(parent.getContext());
                cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(Color.LTGRAY);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                CheckBox box = new CheckBox(parent.getContext());
                // The box only shows state; making it neither clickable nor focusable lets taps
                // reach the grid's item click listener.
                box.setClickable(false);
                box.setFocusable(false);
                cell.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            DeviceMediaStore.Media media = mMedia.get(position);
            // Child order matters: index 0 is the image and index 1 is the check box, as added
            // above.
            ImageView image = (ImageView) cell.getChildAt(0);
            // Non-image media get no bitmap and show the light gray background.
            image.setImageBitmap(media.mimeType.startsWith("image") ? thumbnail(media.path) : null);
            CheckBox box = (CheckBox) cell.getChildAt(1);
            // Single mode hides the box because a tap returns at once.
            box.setVisibility(mConfig.singlePhoto ? View.GONE : View.VISIBLE);
            box.setChecked(mChecked.contains(media.path));
            return cell;
        }

        /**
         * Decodes in two passes. The first sets inJustDecodeBounds so only the dimensions are
         * read; the second decodes with a power-of-two inSampleSize.
         */
        private Bitmap thumbnail(String path) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            Pictures.decode(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            // Doubles the sample while halving again would still leave the longer side at least
            // THUMB. For 4000x3000 the sample goes 1, 2, 4, 8, 16 and stops because 4000/32 is
            // 125, so about 250 pixels are decoded on the long side. Longer sides under 400 keep
            // sample 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMB) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            return Pictures.decode(path, options);
        }
    }
}
