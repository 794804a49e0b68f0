/*
 * Runs a registration step where the user enters a display name and may set an avatar before going
 * on to phone verification. The fragment binds itself to the dispatcher with PersonInfoAction and
 * PersonInfoViewState in onCreate and unbinds in onDestroy. An avatar can come from the camera, or
 * from the gallery followed by the system crop. The image is compressed, uploaded and then shown.
 * The field avatarUrl holds the latest local or uploaded path, and the "next" click sends it with
 * the name in the save-card action. The next button is enabled only while the name field holds at
 * least one character.
 */
package com.calsatec.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.card.router.ImageModuleRouter;
import com.syvero.card.router.MessageModuleRouter;
import com.syvero.card.router.bean.PhotoMouduleRouter;
import com.syvero.tcard.configs.CardCommonFilePathConfig;
import com.syvero.tcard.utils.CameraUtils;
import com.syvero.tcard.utils.GetPhotoWay;
import com.syvero.tcard.utils.ImageUrlListBean;
import com.syvero.tcreader.router.TViewModuleRouter;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.bean.TDialogBean;
import com.syvero.toon.view.bean.TOperateDialogBean;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.KeyBoardUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.solbeto.router.operators.CPromise;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonInfoFragment extends BaseTitleFragment implements View.OnClickListener, Promise {

    /**
     * ownerTemail comes from the "myTmail" argument and is needed for the avatar initial, the
     * default name, the upload and the next step.
     */
    private String ownerTemail, groupTemail;
    private MessageModuleRouter messageModuleRouter = new MessageModuleRouter();
    private final ImageModuleRouter mImgCompressRouter = new ImageModuleRouter();
    /**
     * Target file of the system crop, built in onActivityResult case 1 and read back in case 3.
     */
    private String iconPath;
    /**
     * Used as both width and height when capturing and cropping, so the avatar is square.
     */
    private static final int AVATAR_SIZE = 600;
    private ToonDisplayImageConfig mOptions;
    private TOperateDialogBean tdBean;

    private View llSetAvatar;// 上传头像
    private View rvNext;
    private EditText etEnterName;
    private ShapeImageView imgAvatar;
    private TextView labelNext;
    /**
     * First holds a local image path, then the uploaded URL once the upload resolves; sent as the
     * avatar in the save action.
     */
    private String avatarUrl;
    private GradientDrawable enbleDrawable, unEnableDrawable;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        return navigationBuilder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionDispatcher.getInstance().bind(PersonInfoAction.class, PersonInfoViewState.class, this);
    }

    @Override
    public View onCreateContentView() {
        if (mNavigationBar != null)
            mNavigationBar.setVisibility(View.GONE);
        View view = View.inflate(getContext(), R.layout.fragment_person_info_fragemtn, null);
        llSetAvatar = view.findViewById(R.id.ll_setting_avatar);
        rvNext = view.findViewById(R.id.rv_next_step);
        etEnterName = view.findViewById(R.id.et_enter_name);
        imgAvatar = view.findViewById(R.id.img_avatar);
        labelNext = view.findViewById(R.id.label_next);
        //首次进来给个默认头像
        setHeadUrl("");
        // Both drawables must exist before updateRippleView runs, because it assigns them as the
        // button background.
        enbleDrawable = ClickableState();
        unEnableDrawable = NotClickableState();
        rvNext.setOnClickListener(this);
        // Every edit re-runs updateRippleView, so the next button follows the field's emptiness.
        etEnterName.addTextChangedListener(new EditChangedListener());
        llSetAvatar.setOnClickListener(this);
        // 皮肤换色
        IMSkinUtils.setTextColor((TextView) view.findViewById(R.id.label_person_info), "text_main_color");
        IMSkinUtils.setTextColor((TextView) view.findViewById(R.id.label_set_avatar), "text_subtitle_color");
        IMSkinUtils.setViewBgColor(view.findViewById(R.id.line1), "separator_color");

        IMSkinUtils.setEditTextColor(etEnterName, "text_main_color", "text_placeholder_color");
        IMSkinUtils.setEditTextCursor(etEnterName, "com_cursorColor");
        updateRippleView();
        // Setting this text fires the watcher once more, so a prefilled name enables the next
        // button right away.
        String name = getNameByTmail(ownerTemail);
        etEnterName.setText(name);
        // Places the cursor after the prefilled name, for example at index 3 for "abc".
        etEnterName.setSelection(name.length());
        return view;
    }

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        // Every placeholder state (loading, empty URI, failure) shows the same default head.
        // RGB_565 uses 2 bytes per pixel instead of 4.
        mOptions = new ToonDisplayImageConfig.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_head_person132)
                .showImageForEmptyUri(R.drawable.default_head_person132)
                .showImageOnFail(R.drawable.default_head_person132)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        if (getArguments() != null) {
            ownerTemail = getArguments().getString("myTmail");
        }
    }

    /**
     * Keeps the part before the last '@', so "abc@host" gives "abc"; null or empty gives "".
     */
    private String getNameByTmail(String temail) {
        // 取@前名字
        return !TextUtils.isEmpty(temail) ? temail.substring(0, temail.lastIndexOf('@')) : "";
    }


    /**
     * 设置头像
     *
     * @param headUrl
     */
    private void setHeadUrl(String headUrl) {

        // With a URL, text drawing is turned off so the loaded image is shown alone. Without one,
        // the upper-cased first character of ownerTemail is drawn, for example "abc@host" gives
        // "A".
        if (!TextUtils.isEmpty(headUrl)) {
            //设置头像
            imgAvatar.setText("");
            imgAvatar.enableDrawText(false);
            ToonImageLoader.getInstance().displayImage(headUrl, imgAvatar, mOptions);

        } else if (!TextUtils.isEmpty(ownerTemail)) {

            String name = String.valueOf(ownerTemail.charAt(0)).toUpperCase();
            imgAvatar.setText(name);
            imgAvatar.enableDrawText(true);
            ToonImageLoader.getInstance().displayImage(headUrl, imgAvatar, mOptions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyBoardUtil.showKeyBoard(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_setting_avatar) {
            //设置头像
            updateCardAvatar();
        } else if (id == R.id.rv_next_step) {
            // 下一步
            if (!TextUtils.isEmpty(ownerTemail)) {
                // The save and the move to phone verification start together. This fragment's
                // resolve and reject are empty, so the next screen does not wait for the save to
                // finish.
                ActionDispatcher.getInstance().dispatch(PersonInfoAction.makeSaveCardAction(getContext(), ownerTemail, etEnterName.getText().toString(), avatarUrl));
                MessageModel.getInstance().openPhoneVerify(getActivity(), ownerTemail);
            }
        }
    }


    /**
     * Update the avatar portrait.
     */
    public void updateCardAvatar() {
        // The dialog bean is built once and reused on later clicks.
        if (tdBean == null) {
            tdBean = initPopUpWindow();
        }
        CPromise cp = new TViewModuleRouter()
                .operateDialogs(getContext(), tdBean);
        cp.call(new Resolve<Integer>() {
            @Override
            public void call(Integer result) {
                // The result is the tapped item's index in the list from initPopUpWindow: 0 is the
                // camera and 1 is the gallery.
                if (result == 0) {
                    GetPhotoWay.getInstance().takePhoto(getActivity(), true, AVATAR_SIZE, AVATAR_SIZE, 1, 2);
                } else if (result == 1) {
                    new PhotoMouduleRouter().openGalleryActivity(getActivity(), null, true, 1, 1);
                }
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {

            }
        });


    }


    /**
     * The order in which the items are added sets the indices that updateCardAvatar's resolve
     * callback checks.
     */
    private TOperateDialogBean initPopUpWindow() {
        tdBean = new TOperateDialogBean();
        tdBean.setNotCancel(false);
        List<TDialogBean> listStr = new ArrayList<>();
        int color = ThemeConfigUtil.getColor("mainColor");
        TDialogBean cameraItem = new TDialogBean();
        cameraItem.setColor(color);
        cameraItem.setName(getContext().getString(R.string.chat_open_camera));

        TDialogBean pictureItem = new TDialogBean();
        pictureItem.setColor(color);
        pictureItem.setName(getContext().getString(R.string.chat_choose_picture));

        listStr.add(cameraItem);
        listStr.add(pictureItem);
        tdBean.setListStr(listStr);
        return tdBean;
    }


    @Override
    public void resolve(String action, LightBundle payload) {
    }

    @Override
    public void reject(String action, int code, String error) {

    }


    private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateRippleView();
        }
    }


    /**
     * Enables the button at one or more characters and disables it at zero. It swaps both the
     * background and the themed label colour so the look matches the state.
     */
    private void updateRippleView() {
        if (etEnterName.getText().length() >= 1) {
            rvNext.setEnabled(true);
            rvNext.setClickable(true);
            rvNext.setBackground(enbleDrawable);
            IMSkinUtils.setTextColor(labelNext, "button_TextColor");
        } else {
            rvNext.setEnabled(false);
            rvNext.setClickable(false);
            rvNext.setBackground(unEnableDrawable);
            IMSkinUtils.setTextColor(labelNext, "button_text_DisableColor");
        }

    }

    private GradientDrawable ClickableState() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ThemeConfigUtil.getColor("button_MainColor"));
        gradientDrawable.setCornerRadius(ScreenUtil.dp2px(2));
        return gradientDrawable;
    }

    private GradientDrawable NotClickableState() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The disabled look is a transparent fill with a 1dp themed outline; the enabled look is a
        // solid themed fill. Both have 2dp corners.
        gradientDrawable.setColor(getResources().getColor(R.color.transparent));
        gradientDrawable.setStroke(ScreenUtil.dp2px(1), ThemeConfigUtil.getColor("button_DisableColor"));
        gradientDrawable.setCornerRadius(ScreenUtil.dp2px(2));
        return gradientDrawable;
    }

    @Override
    public boolean onBackPress() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionDispatcher.getInstance().unBind(PersonInfoAction.class, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://照片选择完成  跳转裁剪页面
                // Gallery result: the first selected path is cropped into a new file, and the crop
                // reports back under request code 3.
                if (data != null && ((ArrayList<String>) data
                        .getSerializableExtra("PHOTOS")) != null) {
                    ArrayList<String> imgList = (ArrayList<String>) data
                            .getSerializableExtra("PHOTOS");
                    if (imgList != null) {
                        String imagePath = imgList.get(0);
                        if (!TextUtils.isEmpty(imagePath)) {
                            iconPath = CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_COMPRESS;
                            File file = new File(iconPath);
                            // The cache directory is created on first use so the crop output file
                            // can be written.
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // The current-millisecond prefix gives each crop a distinct name, for
                            // example ".../1700000000000icon.jpg".
                            iconPath = iconPath + "/" + System.currentTimeMillis() + "icon.jpg";
                            // avatarUrl is set to the crop target only once the crop succeeds.
                            //照片返回的地址原图和clip 都是原图  裁剪就是调用的系统裁剪
                            CameraUtils.getIntance().startPhotoZoom(new File(imagePath), Uri.fromFile(new File(iconPath)),
                                    CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_BIG, AVATAR_SIZE, AVATAR_SIZE,
                                    getActivity(), 3);
                        }
                    }
                }
                break;
            case 2:// 拍照回调
                if (data != null && data.getExtras() != null) {
                    // Camera result: the first image's local path goes straight to compression,
                    // with no crop step.
                    ImageUrlListBean base = (ImageUrlListBean) data.getExtras().get("imageUrlListBean");
                    // Returns early when the bean or its list is missing, so no compression or
                    // upload starts.
                    if (base == null || base.getImageUrlBeans() == null) {
                        return;
                    }
                    String filePath = base.getImageUrlBeans().get(0).getLocationUrl();
                    avatarUrl = filePath;
                    compressAndUploadLocalImg(filePath);

                }

                break;
            case 3://调用系统裁剪后的回调
                // -1 is Activity.RESULT_OK. On a cancelled crop, iconPath is ignored and avatarUrl
                // keeps its previous value.
                if (resultCode == -1) {//裁剪成功
                    if (!TextUtils.isEmpty(iconPath)) {
                        avatarUrl = iconPath;
                        compressAndUploadLocalImg(iconPath);
                    }
                }
                break;
        }
    }

    /**
     * 拍照和照相机-压缩本地图片url
     *
     * @param filePath
     */
    private void compressAndUploadLocalImg(final String filePath) {


        // The compressor must resolve with a non-empty String path. Any other value, or a
        // rejection, shows the failure toast instead of uploading.
        CPromise cp = mImgCompressRouter.compressBitmap(filePath);
        cp.call(new Resolve<Object>() {
            @Override
            public void call(Object value) {
                if (value != null && value instanceof String) {
                    final String compressFilePath = (String) value;
                    if (!TextUtils.isEmpty(compressFilePath)) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadAvatarToCloud(compressFilePath);
                            }
                        });
                    } else {
                        showUploadImgFailErrorInfo();
                    }

                } else {
                    showUploadImgFailErrorInfo();
                }
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                showUploadImgFailErrorInfo();
            }
        });


    }

    private void showUploadImgFailErrorInfo() {
        ToastUtil.showOkToast("头像上传失败!!");
    }


    /**
     * 上传头像到云端
     *
     * @param imgUrl
     */
    private void uploadAvatarToCloud(final String imgUrl) {
        // The dialog is dismissed on rejection, and on success only when the returned URL is
        // non-empty.
        showLoadingDialog(true);
        CPromise<String> cp = messageModuleRouter.uploadFile(ownerTemail, imgUrl);
        cp.call(new Resolve<String>() {
            @Override
            public void call(final String cloudUrl) {
                if (!TextUtils.isEmpty(cloudUrl)) {
                    dismissLoadingDialog();
                    // Replaces the local path with the uploaded URL, so the save action sends the
                    // cloud address.
                    avatarUrl = cloudUrl;
                    setHeadUrl(cloudUrl);
                }
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                dismissLoadingDialog();
                showUploadImgFailErrorInfo();
            }
        });

    }


}
