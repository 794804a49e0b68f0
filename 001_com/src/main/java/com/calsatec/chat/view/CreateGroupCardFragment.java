/*
 * Lets a user create or edit a group card with a name, a description, a read-only group address
 * and an avatar, then save it as a vCard string. onCreateContentView inflates and wires the form,
 * and initData fills it from the fragment arguments. An avatar choice runs through
 * onActivityResult: gallery picks are cropped first, and every local image is compressed and then
 * uploaded, with avatarUrl updated at each step. The save button builds the vCard, dispatches a
 * save action and posts a DataHolder on RxBus. With no "from" argument it then opens the contact
 * picker to invite members before moving on to the group chat. The fragment stays bound to
 * ActionDispatcher from onCreate to onDestroy, and a failed save reaches reject as an error toast.
 */
package com.calsatec.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.card.router.ImageModuleRouter;
import com.syvero.card.router.MessageModuleRouter;
import com.syvero.card.router.bean.PhotoMouduleRouter;
import com.syvero.tcard.configs.CardCommonFilePathConfig;
import com.syvero.tcard.utils.CameraUtils;
import com.syvero.tcard.utils.GetPhotoWay;
import com.syvero.tcard.utils.ImageUrlBean;
import com.syvero.tcard.utils.ImageUrlListBean;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tcreader.router.TViewModuleRouter;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.bean.TDialogBean;
import com.syvero.toon.view.bean.TOperateDialogBean;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.NetworkUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.KeyBoardUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.solbeto.router.operators.CPromise;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.message.TmailDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateGroupCardFragment extends BaseTitleFragment implements View.OnClickListener, Promise {
    /**
     * Log tag passed to IMLog when the built vCard string is logged in saveGroupCardInfo.
     */
    private static final String TAG = GroupCardDetailFragment.class.getSimpleName();

    private View llGroupAvatar;
    private TextView txtGroupTmail;
    private EditText etGroupName;
    private ShapeImageView imgGroupAvatar;
    private EditText etGroupDesc;
    /**
     * Value written to the vCard PHOTO field. It starts empty and takes the "group_avatar"
     * argument. A camera or crop result sets it to a local path, and a successful upload replaces
     * that with the returned URL, so after a failed upload it still holds the local path.
     */
    private String avatarUrl = "";
    /**
     * Owner and group addresses come from the "temail" and "group_tmail" arguments and default to
     * "", and both are passed to every chat, save and upload call.
     */
    private String ownerTemail;
    private String groupTemail;
    /**
     * An empty value marks the create flow that ends in the member picker, and "GroupOperator"
     * means a plain return to the previous screen.
     */
    private String from;
    private MessageModuleRouter messageModuleRouter = new MessageModuleRouter();
    //图片压缩 router
    private final ImageModuleRouter mImgCompressRouter = new ImageModuleRouter();

    /**
     * Built lazily on the first avatar tap and reused by every later tap, so the dialog items are
     * created only once.
     */
    private TOperateDialogBean tdBean;
    //裁剪图片的路径
    private String iconPath;
    //指定图片的宽高
    private static final int AVATAR_SIZE = 600;

    private NavigationBuilder navigationBuilder;

    /**
     * The right button saves the card and then navigates, and the back button only navigates, with
     * no save.
     */
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null)
            builder = new NavigationBuilder();

        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT)
                .setTitle(getString(R.string.chat_create_group_card))
                .setRight(getString(R.string.tmail_save))
                .setRightColorResName("navBar_rightButtonTintColor")
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {
                        // The navigation below runs as soon as this call returns and does not wait
                        // for the vCard callback to dispatch the save.
                        saveGroupCardInfo();
                        // Create flow: after saving, the user is sent to the contact picker to
                        // invite members into the new group.
                        if (TextUtils.isEmpty(from)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ownerTemail", ownerTemail);
                            bundle.putString("groupTemail", groupTemail);
                            //进入通讯录，选人
                            Map<String, Object> contactMap = new HashMap<>();
                            // Configures the picker for the owner's address with the invite title,
                            // starting from an empty selection list.
                            contactMap.put("my_tmail", ownerTemail);
                            contactMap.put("title", getString(R.string.title_invite_group_memeber));
                            contactMap.put("item_select_type", 2);
                            contactMap.put("operateType", 1);
                            contactMap.put("selected_list", new ArrayList<String>());
                            // The listener is registered on the shared helper before the contact
                            // screen opens at the end of this branch, so both callbacks are in
                            // place when the picker reports back.
                            SelectContactHelper.getInstance().initDataAndListener(contactMap, new SelectContactHelper.SelectContactActionListener() {
                                @Override
                                public void onRightConfirmButtonAction(String resultDataJson, Activity activity) {
                                    // The picker returns the chosen contacts as JSON, which is
                                    // parsed into TmailDetail entries.
                                    List<TmailDetail> tmailEntityList = JsonConversionUtil.fromJsonList(resultDataJson, TmailDetail.class);
                                    // No one chosen goes straight to the group chat. The
                                    // addMemberToGroup call below then returns at once, because
                                    // its guard rejects a null or empty list.
                                    if (tmailEntityList == null || tmailEntityList.size() == 0) {
                                        dismissLoadingDialog();
                                        MessageModel.getInstance().openChatFragment(getActivity(), "", ownerTemail, groupTemail, 1, 0, null);
                                    }
                                    addMemberToGroup(tmailEntityList);
                                }

                                @Override
                                public void onLeftBackButtonAction() {
                                    // Leaving the picker without confirming also lands in the
                                    // group chat, not back on this form.
                                    if (getActivity() != null) {
                                        dismissLoadingDialog();
                                        MessageModel.getInstance().openChatFragment(getActivity(), "", ownerTemail, groupTemail, 1, 0, null);
                                    }
                                }
                            });
                            KeyBoardUtil.hideSoftInput(getActivity());
                            MessageModel.getInstance().openContactFragment(getContext(), getString(R.string.title_invite_group_memeber), null);
                        } else {
                            // For the "GroupOperator" caller, saving just returns to the previous
                            // screen, and any other non-empty value does nothing beyond the save.
                            if (TextUtils.equals(from, "GroupOperator")) {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                                KeyBoardUtil.hideSoftInput(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onBackClick() {
                        // Mirrors the right button's navigation for each value of from, but
                        // nothing is saved.
                        if (TextUtils.isEmpty(from)) {
                            if (getActivity() != null) {
                                MessageModel.getInstance().openChatFragment(getActivity(), "", ownerTemail, groupTemail, 1, 0, null);
                            }
                        } else {
                            if (TextUtils.equals(from, "GroupOperator")) {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        }
                        KeyBoardUtil.hideSoftInput(getActivity());
                    }

                    @Override
                    public void onTitleClick(String s) {

                    }
                });
        navigationBuilder = builder;

        return navigationBuilder;
    }

    /**
     * The four form values go into a map under the vCard keys N, PHOTO, EMAIL#WORK and NOTE, which
     * MessageModel turns into a vCard string. The callback reads the name, address and description
     * again, so edits made before it fires are what gets dispatched and posted.
     */
    private void saveGroupCardInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("N", etGroupName.getText().toString());
        params.put("PHOTO", avatarUrl);
        params.put("EMAIL#WORK", txtGroupTmail.getText().toString());
        params.put("NOTE", etGroupDesc.getText().toString());
        MessageModel.getInstance().builderDataToVCardStr(getContext(), params, new Resolve<String>() {
            @Override
            public void call(String vcardStr) {
                IMLog.log_d(TAG, "vcardStr "+vcardStr);
                // The save result comes back through resolve or reject, because onCreate bound
                // this fragment to CreateGroupCardAction.
                ActionDispatcher.getInstance().dispatch(CreateGroupCardAction.makeSaveGroupCardAction(ownerTemail,groupTemail, vcardStr, etGroupName.getText().toString()));
                DataHolder holder = new DataHolder(etGroupName.getText().toString(), avatarUrl, txtGroupTmail.getText().toString(), etGroupDesc.getText().toString());
                // Subscribers elsewhere get the edited values in the same callback as the
                // dispatch, whether or not reject later reports a failure.
                RxBus.getInstance().send(holder);
            }
        });
    }

    @Override
    public void resolve(String viewName, LightBundle data) {

    }

    @Override
    public void reject(String viewName, int errorCode, String error) {
        ToastUtil.showErrorToast(getString(R.string.err_modify_group_card));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any save is dispatched so that results reach resolve and reject. The
        // unBind in onDestroy keeps a destroyed fragment from being called.
        ActionDispatcher.getInstance().bind(CreateGroupCardAction.class, CreateGroupCardViewState.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionDispatcher.getInstance().unBind(CreateGroupCardAction.class, this);
    }

    /**
     * Guards run in order: an empty or null list is ignored, the owner must still be a group
     * member, and the network must be up. Each failed check shows a prompt and adds no one.
     */
    private void addMemberToGroup(List<TmailDetail> tmailEntityList) {
        if (tmailEntityList != null && !tmailEntityList.isEmpty()) {
            final ChatGroupMemberModel model = new ChatGroupMemberModel();
            if (!model.isChatGroupMember(ownerTemail, groupTemail)) {
                ToastUtil.showTextViewPrompt(getString(R.string.activity_not_in_chat_group));
                return;
            } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtil.showTextViewPrompt(getString(R.string.message_no_net_hint));
                return;
            }
            showLoadingDialog(true);
            // The member add runs on the computation scheduler and its callbacks run on the main
            // thread, where the dialog and navigation calls must happen.
            model.addChatGroupMembers(tmailEntityList, ownerTemail, groupTemail).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable e) {
                    dismissLoadingDialog();
                    ToastUtil.showTextViewPrompt(getResources().getString(R.string.option_fail));
                }

                @Override
                public void onNext(String tmails) {
                    // Success opens the group chat. onCompleted and onError also dismiss the
                    // loading dialog, so it may be dismissed more than once.
                    dismissLoadingDialog();
                    MessageModel.getInstance().openChatFragment(getActivity(), "", ownerTemail, groupTemail, 1, 0, null);
                }

            });
        }
    }

    @Override
    public View onCreateContentView() {
        // Inflated without a parent, and the base class attaches the returned root.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_create_group_card, null, false);
        llGroupAvatar = rootView.findViewById(R.id.ll_group_avatar);
        txtGroupTmail = (TextView) rootView.findViewById(R.id.txt_group_tmail);

        etGroupName = (EditText) rootView.findViewById(R.id.et_group_name);
        imgGroupAvatar = (ShapeImageView) rootView.findViewById(R.id.img_group_avatar);
        etGroupDesc = (EditText) rootView.findViewById(R.id.txt_group_description);

        // Remembers the text before each edit so that an edit which pushes the name over 40 is
        // reverted. Length is measured by ChatUtils.obtainStringLength on the trimmed text. For
        // example, a name measuring 40 plus one more typed character is reset to the previous
        // text. That setText fires the watcher again, but the text is back within the limit, so it
        // does not loop.
        etGroupName.addTextChangedListener(new TextWatcher() {
            String input = null;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                input = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null && ChatUtils.obtainStringLength(charSequence.toString().trim()) > 40) {
                    ToastUtil.showErrorToast(getString(R.string.err_group_name_too_long));
                    etGroupName.setText(input);
                    // Puts the cursor at the end after the text is restored.
                    etGroupName.setSelection(etGroupName.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables Save once the name has non-blank text, and nothing in this watcher
                // disables it again.
                if (editable.toString().trim().length() > 0) {
                    mNavigationBar.enableRight();
                }
            }
        });
        // Unlike the name, the description is cut to its first 50 characters instead of being
        // restored. Length here is plain String length, so pasting 60 characters keeps the first
        // 50.
        etGroupDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().length() > 50) {
                    ToastUtil.showErrorToast(getString(R.string.err_group_name_too_long));
                    etGroupDesc.setText(etGroupDesc.getText().subSequence(0, 50));
                    etGroupDesc.setSelection(etGroupDesc.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both focus listeners move the cursor to the end of any existing text when the field
        // gains focus.
        etGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(etGroupName.getText().toString())) {
                        etGroupName.setSelection(etGroupName.getText().toString().length());
                    }
                }
            }
        });

        etGroupDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(etGroupDesc.getText().toString())) {
                        etGroupDesc.setSelection(etGroupDesc.getText().toString().length());
                    }
                }
            }
        });

        // Applies skin colors to the labels, separators, edit fields and the address text.
        TextView[] textViews = {(TextView) rootView.findViewById(R.id.txt_label_group_avatar),
                (TextView) rootView.findViewById(R.id.txt_label_group_name),
                (TextView) rootView.findViewById(R.id.txt_label_group_tmail),
                (TextView) rootView.findViewById(R.id.txt_label_group_description)
        };

        for (TextView tv : textViews) {
            IMSkinUtils.setTextColor(tv, "text_main_color2");
        }

        View[] views = {
                rootView.findViewById(R.id.line1),
                rootView.findViewById(R.id.line2),
                rootView.findViewById(R.id.line3)};
        for (View v : views) {
            IMSkinUtils.setViewBgColor(v, "separator_color");
        }

        IMSkinUtils.setEditTextColor(etGroupName, "text_main_color","text_placeholder_color");
        IMSkinUtils.setEditTextColor(etGroupDesc, "text_main_color","text_placeholder_color");
        IMSkinUtils.setTextColor(txtGroupTmail, "text_subtitle_color");
        // Has to run after every view above is assigned, because initData writes into them.
        initData();
        // Only the avatar row has a click action, and onClick routes it to updateCardAvatar.
        llGroupAvatar.setOnClickListener(this);
        return rootView;
    }

    /**
     * Reads the arguments into the fields and form. With no arguments nothing is set: ownerTemail
     * and groupTemail stay null, and the title stays "create".
     */
    private void initData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            groupTemail = bundle.getString("group_tmail", "");
            if (!TextUtils.isEmpty(groupTemail)) {
                txtGroupTmail.setText(groupTemail);
            }
            ownerTemail = bundle.getString("temail", "");
            from = bundle.getString("from", "");
            // The "create" argument defaults to true. Passing false only changes the title to the
            // modify wording, and the save path stays the same.
            boolean isCreate = bundle.getBoolean("create", true);
            if (!isCreate) {
                mNavigationBar.refreshTitle(getString(R.string.chat_modify_group_card));
            }

            String avatarStr = bundle.getString("group_avatar", "");
            // Copied even when empty, so a card with no avatar saves "" as PHOTO.
            avatarUrl = avatarStr;

            if (!TextUtils.isEmpty(avatarStr)) {
                // The same image view as imgGroupAvatar, found through the avatar row.
                MessageModel.getInstance().showAvatar(avatarStr, 1, (ImageView) llGroupAvatar.findViewById(R.id.img_group_avatar));
            }
            String groupName = bundle.getString("group_name", "");
            if (!TextUtils.isEmpty(groupName)) {
                etGroupName.setText(groupName);
            }
            String groupDesc = bundle.getString("group_desc", "");
            if (!TextUtils.isEmpty(groupDesc)) {
                etGroupDesc.setText(groupDesc);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_group_avatar) {
            updateCardAvatar();
        }
    }

    /**
     * 上传头像
     */
    public void updateCardAvatar() {
        // Dialog position 0 opens the camera and position 1 opens the gallery, matching the order
        // in which initPopUpWindow adds its items. Both are asked for a 600 by 600 image.
        if (tdBean == null) {
            tdBean = initPopUpWindow();
        }
        CPromise cp = new TViewModuleRouter().operateDialogs(getContext(),tdBean);
        cp.call(new Resolve<Integer>() {
                    @Override
                    public void call(Integer position) {
                        if(position == 0){
                            GetPhotoWay.getInstance().takePhoto(getActivity(),true,AVATAR_SIZE,AVATAR_SIZE,1,2);
                        }else if(position == 1){
                            PhotoMouduleRouter photoMouduleRouter = new PhotoMouduleRouter();
                            photoMouduleRouter.openGalleryActivity(getActivity(),null,true,1,1);
                        }
                    }
                },
                new Reject(){
                    @Override
                    public void call(Exception ex) {
                    }
                });
    }

    /**
     * Builds two dialog items, camera then gallery, both tinted with the theme's mainColor.
     */
    private TOperateDialogBean initPopUpWindow(){
        tdBean = new TOperateDialogBean();
        tdBean.setNotCancel(false);
        List<TDialogBean> listStr = new ArrayList<>();
        int mainColor = ThemeConfigUtil.getColor("mainColor");
        TDialogBean cameraItem = new TDialogBean();
        cameraItem.setColor(mainColor);
        cameraItem.setName(getContext().getString(R.string.chat_open_camera));

        TDialogBean galleryItem = new TDialogBean();
        galleryItem.setColor(mainColor);
        galleryItem.setName(getContext().getString(R.string.chat_choose_picture));

        listStr.add(cameraItem);
        listStr.add(galleryItem);
        tdBean.setListStr(listStr);
        return tdBean;
    }

    /**
     * 拿摄像头与相册的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries gallery picks, 2 carries the camera component's result, and 3
        // carries the crop result.
        switch (requestCode) {
            case 1:
                // Only the first path in the "PHOTOS" list is used. It is cropped into a new file
                // in the compress cache directory, named with the current time in milliseconds
                // followed by "icon.jpg", so each crop gets a fresh name.
                if (data != null && data.getSerializableExtra("PHOTOS") != null) {
                    ArrayList<String> photos = (ArrayList<String>) data.getSerializableExtra("PHOTOS");
                    if (photos != null) {
                        String imageUrl = photos.get(0);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            iconPath = CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_COMPRESS;
                            File file = new File(iconPath);
                            // Creates the cache directory so that the crop has somewhere to write
                            // its output.
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            iconPath = iconPath + "/" + System.currentTimeMillis() + "icon.jpg";
                            // avatarUrl is set to the local crop path only once the crop succeeds
                            // (case 3 below).
                            // Passing 3 here is what brings the crop result back as case 3 below.
                            CameraUtils.getIntance().startPhotoZoom(
                                    new File(imageUrl),
                                    Uri.fromFile(new File(iconPath)), CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_BIG, AVATAR_SIZE, AVATAR_SIZE, getActivity(), 3);

                        }
                    }
                }
                break;
            case 2:/*相机组件返回回来的值*/
                if (data != null && data.getExtras() != null) {
                    // The first bean's local path becomes avatarUrl at once and is then compressed
                    // and uploaded. No crop step happens here.
                    ImageUrlListBean imageUrlListBean = (ImageUrlListBean) data.getExtras().get("imageUrlListBean");
                    if (imageUrlListBean == null || imageUrlListBean.getImageUrlBeans() == null) {
                        // Returning leaves the method, which has the same effect as break because
                        // nothing follows the switch.
                        return;
                    }
                    String imgPath = ((ImageUrlBean) imageUrlListBean.getImageUrlBeans().get(0)).getLocationUrl();
                    avatarUrl = imgPath;
                    compressAndUploadLocalImg(imgPath);
                }
                break;
            //裁剪返回回来的值
            case 3:
                // iconPath is set only by a gallery pick, so a cancelled crop or a crop with no
                // pick leaves the avatar unchanged.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(iconPath)) {
                    avatarUrl = iconPath;
                    compressAndUploadLocalImg(iconPath);
                }
                break;
        }
    }

    /**
     * Compression must yield a non-empty String path. The upload is then moved onto the UI thread,
     * because it shows a loading dialog. Each failure branch, including the reject, shows the same
     * toast and uploads nothing.
     */
    private void compressAndUploadLocalImg(String imgPath){
        mImgCompressRouter.compressBitmap(imgPath).call(new Resolve<Object>() {
            @Override
            public void call(Object result) {
                if(result != null && result instanceof String){
                    final String compressedImg = (String) result;
                    if(!TextUtils.isEmpty(compressedImg)){
                        ((Activity)getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadAvatarToCloud(compressedImg);
                            }
                        });
                    }else {
                        ToastUtil.showOkToast("头像上传失败!!");
                    }
                }else {
                    ToastUtil.showOkToast("头像上传失败!!");
                }
            }
        }, new Reject() {
            @Override
            public void call(Exception ex) {
                ToastUtil.showOkToast("头像上传失败!!");
            }
        });
    }

    /**
     * Shows a loading dialog for the upload. A non-empty URL from the upload replaces avatarUrl,
     * so the next save sends the remote URL, and it is also shown in the avatar view. A reject
     * dismisses the dialog and shows a toast.
     */
    private void uploadAvatarToCloud(String localUrl) {
        showLoadingDialog(true);
        CPromise<String> cPromiseUploadFile = messageModuleRouter.uploadFile(ownerTemail,localUrl);
        cPromiseUploadFile.call(new Resolve<String>() {
            @Override
            public void call(String uploadAvatarUrl) {
                if(!TextUtils.isEmpty(uploadAvatarUrl)){
                    dismissLoadingDialog();
                    avatarUrl = uploadAvatarUrl;
                    MessageModel.getInstance().showAvatar(uploadAvatarUrl, 1, imgGroupAvatar);
                }

            }
        },new Reject() {
            @Override
            public void call(Exception ex) {
                dismissLoadingDialog();
                ToastUtil.showOkToast("头像上传失败!!");
            }
        });
    }

    /**
     * Snapshot of the name, avatar, group address and description posted on RxBus after each save.
     * Its fields and constructor are package-private, so only code in this package can build or
     * read one.
     */
    public static class DataHolder {
        String groupName;
        String avatarUrl;
        String groupTmail;
        String description;

        DataHolder(String groupName, String avatarUrl, String groupTmail, String description) {
            this.groupName = groupName;
            this.avatarUrl = avatarUrl;
            this.groupTmail = groupTmail;
            this.description = description;
        }
    }
}
