/*
 * Shows an image chat message as a picture with a progress overlay, inside a frame whose height
 * follows the image's stated width and height. bindData sizes the picture. It then either shows a
 * local file at once or starts a download through ICloudManager. The download callbacks move the
 * overlay and, on finish, record the local path and show the file. mBody is shared by the download
 * callbacks, the click handler and the thumbnail loader. A tap passes a one-message list to the
 * listener for preview, but only once an image path is known.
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
import com.syvero.toon.imageloader.ToonImageLoaderListener;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.tutils.ui.ScreenUtil;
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
import java.util.ArrayList;
import java.util.List;

public class ItemImageView extends ItemBaseView<CommonBody.ImageBody> {

    private CommonBody.ImageBody mBody;
    private ChatPicImageView mPicView;
    private MessageLoadProgressView mProgressView;
    /**
     * Shared display settings: memory and disk caching, a default drawable while loading, and a
     * plain color for an empty URI or a failed load. Displaying "" with this config is how the
     * picture is reset to that color throughout the class.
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

    public ItemImageView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View buildItemView() {
        FrameLayout layout = new FrameLayout(mContext);
        mPicView = new ChatPicImageView(mContext);
        mPicView.setPosition(ChatPicImageView.Position.CENTER);
        mPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(mPicView);

        // Added second, so the frame draws it above the picture; wrap-content with centre gravity
        // keeps it small and in the middle.
        mProgressView = new MessageLoadProgressView(mContext);
        mProgressView.setLoadIcon(R.drawable.item_chat_img_load_icon);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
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
    public void bindData(CommonBody.ImageBody imageBody) {
        mBody = imageBody;

        // These are the bounds passed to buildViewSize. Only the returned height (size[1]) is
        // used, because the picture always fills the frame width. A null body gets the 120dp
        // minimum height.
        int maxLength = ScreenUtil.dp2px(230);
        int minLength = ScreenUtil.dp2px(120);
        FrameLayout.LayoutParams params;
        if (mBody != null) {

            int[] size = ChatUtils.getInstance().buildViewSize(mBody.getW(), mBody.getH(), maxLength, minLength);
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size[1]);
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minLength);
        }
        params.gravity = Gravity.CENTER;
        mPicView.setLayoutParams(params);

        if (mBody == null) {
            ToonImageLoader.getInstance().displayImage("", mPicView, mConfig);
        } else {
            // showDownloadStatus(0) is true only when a local copy exists. Otherwise it has
            // already shown the overlay at 0 and the placeholder, and the download starts.
            if (showDownloadStatus(0)) {
                showPicThumbnail();
            } else {
                downImage();
            }
        }
    }

    /**
     * Reports whether a local file is present. When none is, it also shows the overlay at num and
     * resets the picture. It is called with 0 on bind and with each progress value during a
     * download. Returns false if the body or overlay is missing.
     */
    private boolean showDownloadStatus(int num) {
        boolean result = false;
        if (mBody != null && mProgressView != null) {
            if (!downloaded()) {
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setCurrent(num);
                ToonImageLoader.getInstance().displayImage("", mPicView, mConfig, null);
            } else {
                mProgressView.setVisibility(View.GONE);
                result = true;
            }
        }
        return result;
    }

    /**
     * The big image path wins over the normal image path when both files exist. If neither exists,
     * picUrl stays null and the loader gets a null URI.
     */
    private void showPicThumbnail() {
        mProgressView.setVisibility(View.GONE);
        String picUrl = null;
        if (!TextUtils.isEmpty(mBody.getBigImagePath()) && new File(mBody.getBigImagePath()).exists()) {
            picUrl = "file://" + mBody.getBigImagePath();
        } else if (!TextUtils.isEmpty(mBody.getImagePath()) && new File(mBody.getImagePath()).exists()) {
            picUrl = "file://" + mBody.getImagePath();
        }
        loaderImg(picUrl);
    }

    private void loaderImg(String picUrl) {
        ToonImageLoader.getInstance().displayImage(picUrl, mPicView, mConfig, new ToonImageLoaderListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    int w = loadedImage.getWidth();
                    int h = loadedImage.getHeight();
                    // Only images whose longer edge exceeds the longer screen edge are replaced.
                    // Both sides are capped at 35% of the screen width, and the whole image is
                    // scaled down to fit that cap, keeping its aspect ratio. On a 1080×1920 screen
                    // a 3000×4000 image becomes about 283×378 pixels.
                    if (Math.max(w, h) > Math.max(ScreenUtil.widthPixels, ScreenUtil.heightPixels)) {
                        if (w > ScreenUtil.widthPixels * 0.35) {
                            w = (int) (ScreenUtil.widthPixels * 0.35);
                        }
                        if (h > ScreenUtil.widthPixels * 0.35) {
                            h = (int) (ScreenUtil.widthPixels * 0.35);
                        }
                        Bitmap bmp = null;
                        // Guards createScaledBitmap against zero sizes. The Math.max(1, …) also
                        // keeps a thin image from rounding to 0. For example, on a 1080×1920
                        // screen a 10000×3 image scales by 0.0378, giving a height of 0.11, which
                        // is raised to 1.
                        if (w > 0 && h > 0) {
                            float scale = Math.min((float) w / loadedImage.getWidth(), (float) h / loadedImage.getHeight());
                            bmp = Bitmap.createScaledBitmap(loadedImage, Math.max(1, (int) (loadedImage.getWidth() * scale)), Math.max(1, (int) (loadedImage.getHeight() * scale)), true);
                            mPicView.setImageBitmap(bmp);
                        }
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    //是否下载完成
    private boolean downloaded() {
        // Either copy is enough, matching showPicThumbnail, which can load from either path.
        boolean downLoaded = false;
        if (mBody != null) {
            String local = mBody.getImagePath();
            String bigLocal = mBody.getBigImagePath();
            if ((!TextUtils.isEmpty(local) && new File(local).exists()) || (!TextUtils.isEmpty(bigLocal) && new File(bigLocal).exists())) {
                downLoaded = true;
            }
        }
        return downLoaded;
    }

    private void downImage() {
        // Without both a URL and a password, no download is attempted.
        if (mBody == null || TextUtils.isEmpty(mBody.getUrl()) || TextUtils.isEmpty(mBody.getPwd())) {
            mProgressView.setVisibility(View.GONE);
            ToonImageLoader.getInstance().displayImage("", mPicView, mConfig);
            return;
        }
        ToonImageLoader.getInstance().displayImage("", mPicView, mConfig);
        String url = mBody.getUrl();
        String pwd = mBody.getPwd();
        String imagePath;
        // The target file goes in the camera cache directory, which is created on demand. It is
        // named after the MD5 of the URL, or the URL's hashCode if MD5 is unavailable, so one URL
        // always maps to one file name.
        File file = new File(CommonConfig.Tmail_File_Path.DIR_APP_CACHE_CAMERA);
        if (!file.exists()) {
            file.mkdirs();
        }
        imagePath = CommonConfig.Tmail_File_Path.DIR_APP_CACHE_CAMERA + "/";
        try {
            imagePath = imagePath + MD5Utils.md5ReStr(mBody.getUrl().getBytes()) + ".jpg";
        } catch (NoSuchAlgorithmException e) {
            imagePath = imagePath + mBody.getUrl().hashCode() + ".jpg";
        }
        // This is set once the download has finished. openPreview only checks that this path is
        // non-empty.
        final CommonBody.ImageBody body = mBody;
        final String downloadPath = imagePath;
        ICloudManager.getInstance().download(url, imagePath, pwd, new FileCallback() {
            @Override
            protected void onStart(String id) {

            }

            @Override
            protected void onProgress(int progress, String id) {
                // While no local file exists, this moves the overlay to the new value; once a file
                // exists, it hides the overlay instead.
                showDownloadStatus(progress);
            }

            @Override
            protected void onFinish(String url, String id, String pwd) {
                // Written to the captured body, so the path goes to the message that started the
                // download; showPicThumbnail then finds the file through getImagePath.
                body.setImagePath(downloadPath);
                showPicThumbnail();
            }

            @Override
            protected void onFail(String id, int errCode, String msg) {
                // Nothing is recorded here, so the next bindData finds no file and starts the
                // download again.
                mProgressView.setVisibility(View.GONE);
                ToonImageLoader.getInstance().displayImage("", mPicView, mConfig);
            }

            @Override
            protected void onCancel(String id) {

            }
        });
    }

    private void openPreview(View v) {
        // Only the normal image path is checked, not the big image path and not whether the file
        // exists.
        if (mBody == null || TextUtils.isEmpty(mBody.getImagePath())) {
            return;
        }
        if (mContext == null) {
            return;
        }
        // The preview takes a message list. The body is wrapped in a message built from zero and
        // empty strings, given the fixed id "preview", and passed as the only entry along with
        // that id.
        TNMessage.Builder builder = new TNMessage.Builder(0, "", "", "");
        builder.content(mBody);
        CTNMessage ctnMessage = builder.build();
        ctnMessage.setMsgId("preview");
        List<CTNMessage> mList = new ArrayList<>();
        mList.add(ctnMessage);
        if (mListener != null) {
            mListener.onGoTopicImg(v, ctnMessage.getMsgId(), mList);//打开新预览浏览
        }
    }
}
