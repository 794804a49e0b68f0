/*
 * Shows a video chat message as its preview picture, with a play icon or a download overlay on
 * top, sized from the video picture's width and height. bindData either shows the local file at
 * once or starts a download through ICloudManager. The callbacks update the overlay and a status
 * on the body: 0 before, 1 while receiving, 2 when finished. The local path is stored before the
 * download begins, so a file on disk, not a path, marks the video as downloaded. A tap starts
 * playback only at status 2.
 */
package com.calsatec.chat.customviews.msgitemview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.customviews.ChatPicImageView;
import com.calsatec.chat.customviews.MessageLoadProgressView;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.module.utils.icloud.utils.MD5Utils;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.listener.FileCallback;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class ItemVideoView extends ItemBaseView<CommonBody.VideoBody> {

    private CommonBody.VideoBody mBody;
    private ChatPicImageView mPicView;
    private ImageView mVideoStatus;
    private MessageLoadProgressView mProgressView;
    /**
     * Same display settings as the image item: caching, a loading drawable, and a plain color for
     * empty or failed URIs. Displaying "" resets the picture to that color.
     */
    private ToonDisplayImageConfig mConfig = new ToonDisplayImageConfig.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.chat_img_default)
            .showImageForEmptyUri(R.color.c36)
            .showImageOnFail(R.color.c36)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ToonImageScaleType.EXACTLY)
            .considerExifParams(true)
            .build();

    public ItemVideoView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View buildItemView() {
        FrameLayout layout = new FrameLayout(mContext);
        mPicView = new ChatPicImageView(mContext);
        mPicView.setPosition(ChatPicImageView.Position.CENTER);
        mPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(mPicView);

        // Play icon, fixed at 40dp and centred. It is shown when a local file exists and hidden
        // while the download overlay is up.
        mVideoStatus = new ImageView(mContext);
        mVideoStatus.setBackgroundResource(R.drawable.chat_video_play);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                ScreenUtil.dp2px(40), ScreenUtil.dp2px(40));
        params1.gravity = Gravity.CENTER;
        layout.addView(mVideoStatus, params1);

        mProgressView = new MessageLoadProgressView(mContext);
        mProgressView.setLoadIcon(R.drawable.item_chat_video_load_icon);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.addView(mProgressView, params);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPreview(v);
            }
        });
        return layout;
    }

    @Override
    public void bindData(CommonBody.VideoBody videoBody) {
        mBody = videoBody;

        int maxLength = ScreenUtil.dp2px(230);
        int minLength = ScreenUtil.dp2px(120);
        FrameLayout.LayoutParams params;
        // Only the height from buildViewSize is used, since the picture fills the frame width. A
        // null body gets the 120dp minimum.
        if (mBody != null) {
            int[] size = ChatUtils.getInstance().buildViewSize(mBody.getVideoPicWidth(), mBody.getVideoPicHeight(), maxLength, minLength);
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size[1]);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minLength);
        }
        params.gravity = Gravity.CENTER;
        mPicView.setLayoutParams(params);

        if (mBody == null) {
            ToonImageLoader.getInstance().displayImage("", mPicView, mConfig);
        } else {
            if (showDownloadStatus(0)) {
                showVideoThumbnail();
            } else {
                downImage();
            }
        }
    }

    private boolean showDownloadStatus(int num) {
        boolean result = false;
        if (mBody != null && mProgressView != null) {
            // Overlay and play icon toggle in opposite directions: the overlay at num when no
            // local file exists, the play icon otherwise. Returns true only in the second case.
            if (!downloaded()) {
                mProgressView.setVisibility(View.VISIBLE);
                mVideoStatus.setVisibility(View.GONE);
                mProgressView.setCurrent(num);
                ToonImageLoader.getInstance().displayImage("", mPicView, mConfig, null);
            } else {
                mVideoStatus.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                result = true;
            }
        }
        return result;
    }

    private void showVideoThumbnail() {
        mProgressView.setVisibility(View.GONE);
        mVideoStatus.setVisibility(View.VISIBLE);
        String picUrl = null;
        // The video file itself is given to the image loader as a file URI. With no existing file,
        // picUrl stays null.
        if (!TextUtils.isEmpty(mBody.getVideoLocalPath()) && new File(mBody.getVideoLocalPath()).exists()) {
            picUrl = "file://" + mBody.getVideoLocalPath();
        }
        ToonImageLoader.getInstance().displayImage(picUrl, mPicView, mConfig, null);
    }

    //是否下载完成
    private boolean downloaded() {
        boolean downLoaded = false;
        if (mBody != null) {
            String local = mBody.getVideoLocalPath();
            // Checks the file on disk, because downImage writes the path before any data arrives.
            if (!TextUtils.isEmpty(local) && new File(local).exists()) {
                downLoaded = true;
            }
        }
        return downLoaded;
    }

    private void downImage() {
        // No URL or password means no download: the overlay is hidden and the placeholder shown.
        if (mBody == null || TextUtils.isEmpty(mBody.getVideoUrl()) || TextUtils.isEmpty(mBody.getPwd())) {
            mProgressView.setVisibility(View.GONE);
            ToonImageLoader.getInstance().displayImage("", mPicView, mConfig);
            return;
        }
        ToonImageLoader.getInstance().displayImage("", mPicView, mConfig);
        String url = mBody.getVideoUrl();
        String pwd = mBody.getPwd();
        String videoPath;
        File file = new File(CommonConfig.Tmail_File_Path.DIR_APP_CACHE_VIDEO);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The cache name is the MD5 of the video URL plus .mp4, or the URL's hashCode if MD5 is
        // unavailable. One URL always maps to one file in the video cache directory, which is
        // created on demand.
        videoPath = CommonConfig.Tmail_File_Path.DIR_APP_CACHE_VIDEO + "/";
        try {
            videoPath = videoPath + MD5Utils.md5ReStr(mBody.getVideoUrl().getBytes()) + ".mp4";
        } catch (NoSuchAlgorithmException e) {
            videoPath = videoPath + mBody.getVideoUrl().hashCode() + ".mp4";
        }
        // Path and status 0 are set before the request, so openPreview sees a path and shows the
        // downloading prompt instead of starting a second download.
        mBody.setVideoLocalPath(videoPath);
        mBody.setStatus(0);
        ICloudManager.getInstance().download(url, videoPath, pwd, new FileCallback() {
            @Override
            protected void onStart(String id) {

            }

            @Override
            protected void onProgress(int progress, String id) {
                showDownloadStatus(progress);
                mBody.setStatus(1);
            }

            @Override
            protected void onFinish(String url, String id, String pwd) {
                // Status becomes 2 only here, which is what lets openPreview start playback.
                showVideoThumbnail();
                mBody.setStatus(2);
            }

            @Override
            protected void onFail(String id, int errCode, String msg) {
                // The partial file is deleted and the path cleared, so downloaded() is false again
                // and the next tap restarts the download. The play icon is shown rather than the
                // overlay.
                String local = mBody.getVideoLocalPath();
                if (!TextUtils.isEmpty(local)) {
                    new File(local).delete();
                }
                mBody.setVideoLocalPath("");
                mProgressView.setVisibility(View.GONE);
                mVideoStatus.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onCancel(String id) {

            }
        });
    }

    /**
     * 打开预览
     */
    private void openPreview(View v) {
        if (mBody == null) {
            return;
        }
        // Three cases. With no path (never started, or cleared after a failure), the download
        // restarts and the prompt shows. A path with any status other than 2 only prompts. Status
        // 2 falls through to playback.
        if (TextUtils.isEmpty(mBody.getVideoLocalPath()) || mBody.getStatus() != 2) {
            if (TextUtils.isEmpty(mBody.getVideoLocalPath())) {
                showDownloadStatus(0);
                downImage();
            }
            ToastUtil.showTextViewPrompt(R.string.chat_file_video_downloading);
            return;
        }
        if (mContext == null) {
            return;
        }

        // The body is wrapped in a message with zero and empty builder values and the id
        // "preview", then passed to the listener for display with false as the last argument.
        TNMessage.Builder builder = new TNMessage.Builder(0, "", "", "");
        builder.content(mBody);
        CTNMessage ctnMessage = builder.build();
        ctnMessage.setMsgId("preview");
        if (mListener != null) {
            mListener.onVideoDisplay(ctnMessage, v,false);
        }
    }
}
