package com.syvero.tcard.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsatec.common.BaseTitleFragment;
import com.email.t.message.R;
import com.syvero.card.router.bean.PhotoMouduleRouter;
import com.syvero.tcard.bean.SettingImageBean;
import com.syvero.tcard.configs.CardCommonFilePathConfig;
import com.syvero.tcard.utils.CameraUtils;
import com.syvero.tcard.utils.GetPhotoWay;
import com.syvero.tcard.utils.ImageUrlListBean;
import com.syvero.tcard.utils.TakePhotoActivity;
import com.syvero.toon.photo.gallery.GalleryActivity;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.vcard.utils.Screens;
import com.syvero.tcard.utils.Pictures;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置图片页：显示当前图片，“拍照”或“从相册选择”取一张，按参数的宽高裁剪后以 RESULT_OK 和
 * {@link #RESULT_IMAGE_PATH} 返回。
 */
public class SettingImageFragment extends BaseTitleFragment {

    public static final String ARG_BEAN = "setting_image";
    public static final String RESULT_IMAGE_PATH = "imagePath";
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_GALLERY = 2;
    static final int REQUEST_CROP = 3;

    private SettingImageBean mBean;
    /**
     * Target of the pending crop, set just before the crop starts and returned once the
     * REQUEST_CROP result comes back.
     */
    private String mCropPath;

    @Override
    public void initDataFromFront() {
        // A missing bean becomes an empty one, so the later getters never run on null.
        mBean = getArguments() == null ? null : (SettingImageBean) getArguments().getSerializable(ARG_BEAN);
        if (mBean == null) {
            mBean = new SettingImageBean();
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        String title = TextUtils.isEmpty(mBean.getTitle()) ? getString(R.string.tcard_setting_image) : mBean.getTitle();
        return FragmentBackListener.backTitle(builder, title, this);
    }

    @Override
    public View onCreateContentView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = ScreenUtil.dp2px(16);
        root.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        // Only an existing file is decoded; otherwise the image view stays empty but keeps its
        // weight in the layout.
        if (!TextUtils.isEmpty(mBean.getImagePath()) && new File(mBean.getImagePath()).isFile()) {
            image.setImageBitmap(Pictures.decode(mBean.getImagePath(), null));
        }
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button camera = new Button(getContext());
        camera.setText(R.string.tcard_take_photo);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One photo without cropping, because the crop to the bean's size follows through
                // CameraUtils once the photo comes back.
                GetPhotoWay.getInstance().takePhoto(getActivity(), false, 0, 0, 1, REQUEST_CAMERA);
            }
        });
        root.addView(camera);
        Button gallery = new Button(getContext());
        gallery.setText(R.string.tcard_choose_photo);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhotoMouduleRouter().openGalleryActivity(getActivity(), null, true, 1, REQUEST_GALLERY);
            }
        });
        root.addView(gallery);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result, a cancelled crop included, leaves the page open with nothing
        // changed.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String picked = null;
        if (requestCode == REQUEST_CAMERA && data != null) {
            ImageUrlListBean list = (ImageUrlListBean) data.getSerializableExtra(TakePhotoActivity.RESULT_IMAGES);
            // Only the first image is used, even if the list holds more.
            picked = list == null || list.getImageUrlBeans().isEmpty() ? null : list.getImageUrlBeans().get(0).getLocationUrl();
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra(GalleryActivity.RESULT_PHOTOS);
            picked = photos == null || photos.isEmpty() ? null : photos.get(0);
        } else if (requestCode == REQUEST_CROP) {
            Intent result = new Intent();
            result.putExtra(RESULT_IMAGE_PATH, mCropPath);
            Screens.finishWithResult(this, result);
            return;
        }
        // picked stays null for other request codes or missing data, so no crop starts.
        if (picked != null) {
            File dir = new File(CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_COMPRESS);
            dir.mkdirs();
            // The timestamped name gives each crop its own file.
            mCropPath = new File(dir, System.currentTimeMillis() + "_setting.jpg").getAbsolutePath();
            // Starts the crop for REQUEST_CROP, passing the big-image directory along as the place
            // for a copy of the original.
            CameraUtils.getIntance().startPhotoZoom(new File(picked), Uri.fromFile(new File(mCropPath)),
                    CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_BIG, mBean.getWidth(), mBean.getHeight(),
                    getActivity(), REQUEST_CROP);
        }
    }
}
