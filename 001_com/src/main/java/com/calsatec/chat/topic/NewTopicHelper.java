/*
 * Turns the user's picks on the new-topic and new-mail screens into topic content bodies, and
 * sends the finished mail. The screens forward clicks, activity results and fragment results here.
 * Each path builds TopicBody.TopicContentBody values through the shared TopicBuilder and hands
 * them to the NewTopicListener, which owns the displayed input. The gallery is started with
 * request code 1, and the camera and recorder with code 2. onActivityResult must receive those
 * same codes to pick the matching branch. Sending takes the cached bodies, checks the receivers,
 * resolves each one to an address and public key, and returns an RxJava Observable that emits one
 * message list per receiver.
 */
package com.calsatec.chat.topic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.email.t.message.R;
import com.syvero.panel.bean.TNPNoticeMenu;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.toon.photo.gallery.GalleryActivity;
import com.syvero.toon.photo.gallery.GalleryConfig;
import com.syvero.toon.photo.gallery.entity.MediaInfo;
import com.syvero.toon.scan.utils.NetWorkUtils;
import com.syvero.tutils.FileUtils;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.NetworkUtils;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.itemholder.itemView.ItemAddTemailsLine;
import com.calsatec.chat.topic.topic.TopicSenderFragment;
import com.calsatec.chat.utils.CameraUtils;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.chat.utils.video.PhotoRecorderActivity;
import com.calsatec.chat.view.ChatChooseFileFragment;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailModel;
import com.calsatec.notification.selectvcard.singlechatselectvcard.TmailSingleChatSelectMyVcardFragment;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.DataProvider;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TmailAddress;
import com.calsatec.sdk.message.TmailDetail;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**邮件/主题事件处理辅助类
 *
 */
public class NewTopicHelper {

    /**
     * Log tag for the info and error logs written by the request and result handlers.
     */
    public static final String TAG = NewTopicHelper.class.getSimpleName();


    /**
     * Passed as the request code when onFunctionRequest opens the location map.
     */
    private static final int LOCATION_REQUEST = 1001;
    private static final int INFO_REQUEST = 1003;
    private static final int ADDRESS_REQUEST = 1004;
    private static final int CHAT_FILE_REQUEST = 1007;
    private static final int CHAT_RED_PACKAGE_REQUEST = 1008;
    private static final int CHAT_VIDEO_REQUEST = 1009;

    /**
     * Used for strings, toasts, dialogs and the media-scanner broadcast. onFunctionRequest acts
     * only when it is an Activity.
     */
    private Context mContext;
    /**
     * Turns paths, file bodies, cards and text into content bodies for every add path in this
     * helper.
     */
    private TopicBuilder mTopicBuilder;
    /**
     * Receives every built body. Its addInputView, addTopicContent, clearControlBarText and
     * hideInputControl calls are how results reach the screen.
     */
    private NewTopicListener mTopicListener;

    private String mCameraName;//拍摄的照片名称
    private String mCameraDir;//照片文件夹
    private String mCameraPath;//照片的全路径

    /**
     * Opens the contact picker. The candidates are every non-empty address from DataProvider, and
     * the selection starts empty. On confirm, the returned JSON list of TmailDetail is added to
     * the builder's receivers, the address text is refreshed and the picker closes with a back
     * press. The listener is registered on the SelectContactHelper singleton before the contact
     * fragment is opened.
     */
    public void clickToChooseTmail(String myTmail, final ItemAddTemailsLine.Builder builder) {
        List<TmailAddress> tmailList = DataProvider.getAddressList(null);
        final ArrayList<String> allList = new ArrayList<>();
        if (tmailList != null) {
            for (TmailAddress item : tmailList) {
                if (item != null && !TextUtils.isEmpty(item.getTmail())) {
                    allList.add(item.getTmail());
                }
            }
        }
        Map<String, Object> datas = new HashMap<String, Object>();
        datas.put("my_tmail", myTmail);
        datas.put("operateType", 0);
        datas.put("title", mContext.getResources().getString(R.string.chat_create_single_choose_contact));
        datas.put("all_list", allList);
        datas.put("selected_list", new ArrayList<String>());
        datas.put("item_select_type", 2);
        SelectContactHelper.getInstance().initDataAndListener(datas, new SelectContactHelper.SelectContactActionListener() {
            @Override
            public void onLeftBackButtonAction() {
            }

            @Override
            public void onRightConfirmButtonAction(String joins, Activity activity) {
                // joins is a JSON array, and each element is parsed as a TmailDetail.
                List<TmailDetail> list = JsonConversionUtil.fromJsonList(joins, TmailDetail.class);
                builder.addToReceiveMap(list);
                builder.setTmailText(true);
                // Closes the picker activity only after the receivers have been applied to the
                // builder.
                activity.onBackPressed();
            }

        });
        MessageModel.getInstance().openContactFragment(mContext, "", null);
    }

    /**
     * Stores topicType under PUBLISH_TYPE in the bundle, creating the bundle when null, and opens
     * the matching fragment. NEW_TOPIC opens TopicSenderFragment and NEW_TEMAIL opens
     * NewTopicFragment. Any other value leaves fragmentClass null, and that null is still passed
     * to openSingleFragment.
     */
    public static void newTopic(Activity activity, Bundle type, @PublishType int topicType){
        if(type == null){
            type = new Bundle();
        }
        type.putInt(TopicBundleKeys.PUBLISH_TYPE, topicType);
        Class<? extends BaseTitleFragment> fragmentClass = null;
        if(topicType == PublishType.NEW_TOPIC) {
            fragmentClass = TopicSenderFragment.class;
        }else if(topicType == PublishType.NEW_TEMAIL) {
            fragmentClass = NewTopicFragment.class;
        }
        MessageModel model = MessageModel.getInstance();
        model.openSingleFragment(activity,"",type,fragmentClass);
    }

    /**
     * Each helper gets its own TopicBuilder. Every add path calls the listener without a null
     * check, so it has to be non-null.
     */
    public NewTopicHelper(Context context, NewTopicListener listener){
        this.mContext = context;
        this.mTopicBuilder = new TopicBuilder();
        this.mTopicListener = listener;
    }

    /**
     * When isPic is true, opens the gallery with request code 1, once both storage permissions are
     * held. The gallery allows up to 9 picks, videos up to 5*60 = 300 seconds and images up to
     * 30*1024*1024 = 31,457,280 bytes. When isPic is false, starts the camera once camera
     * permission is held. If a permission is missing, hasPermission requests it and nothing opens,
     * so the user has to tap again after granting it.
     */
    public void onChoosePic(Activity activity, BaseTitleFragment fragment, boolean isPic) {
        if (isPic) {
            if (hasPermission(fragment, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                GalleryConfig galleryConfig = new GalleryConfig.Build()
                        .setAnimation(R.anim.push_left_in, R.anim.out_left_out)
                        .setLimitPickPhoto(9)
                        .setSinglePhoto(false)
                        .setHasOriginalPic(true)
                        .setHasVideo(true).setMaxVideoTime(5 * 60)
                        .setFilterMimeTypes(new String[]{
                                "video/mp4",
                                "video/quicktime",
                                "video/3gpp",
                                "image/gif"
                        }).setMaxImageSize(30 * 1024 * 1024).build();

                galleryConfig.setTypeInclude(false);
                // Request code 1 is the value matched by the gallery case in onActivityResult.
                GalleryActivity.openActivity(activity, galleryConfig, 1);
            }
        } else if (hasPermission(fragment, Manifest.permission.CAMERA)) {
            takePic(activity);
        }
    }

    /**
     * Starts the photo/video recorder for request code 2 on the fragment's activity. It first
     * checks the SD card, then camera and audio permissions. Any exception is logged and
     * swallowed.
     */
    public void onVideoRequest(BaseTitleFragment fragment) {
        try {
            if (!FileUtils.checkSDCard()) {
                ToastUtil.showTextViewPrompt("SD 不存在！");
                return;
            }

            // The || short-circuits. If camera permission is missing, only camera is requested
            // now, and audio is checked on a later attempt.
            if (!hasPermission(fragment, Manifest.permission.CAMERA)
                    || !hasPermission(fragment, Manifest.permission.RECORD_AUDIO)) {
                return;
            }

            Intent intent = new Intent(fragment.getContext(), PhotoRecorderActivity.class);
            // The result comes back with code 2 and is handled by the record_type branch of
            // onActivityResult.
            fragment.getActivity().startActivityForResult(intent, 2);
        } catch (Exception e) {
            IMLog.log_e(TAG, "recordVideo is failed:" + e);
        }
    }

    /**
     * Clears the three camera fields, then builds a new name and a path of the form <camera cache
     * dir>/<name>.jpg. It hands them to CameraUtils with request code 2.
     */
    private void takePic(Activity activity) {
        if (!TextUtils.isEmpty(mCameraName)) {
            mCameraName = null;
        }

        if (!TextUtils.isEmpty(mCameraDir)) {
            mCameraDir = null;
        }

        if (!TextUtils.isEmpty(mCameraPath)) {
            mCameraPath = null;
        }

        // The name comes from CameraUtils. The directory and the full path below are both derived
        // from the same cache constant, so they always agree.
        mCameraName = CameraUtils.getIntance().getCameraName();

        mCameraDir = CommonConfig.Tmail_File_Path.DIR_APP_CACHE_CAMERA + "/";
        mCameraPath = CommonConfig.Tmail_File_Path.DIR_APP_CACHE_CAMERA + "/" + mCameraName + ".jpg";

        CameraUtils.getIntance().takePhoto(mCameraDir, mCameraPath, activity, 2);
    }


    /**
     * Returns what the fragment reports for the given permissions. When they are not held, it also
     * starts a permission request and returns false, so callers just stop and rely on a retry. A
     * null fragment throws IllegalArgumentException.
     */
    public boolean hasPermission(BaseTitleFragment fragment, String... permissions) {
        if (fragment == null) {
            throw new IllegalArgumentException("is not allow request permission");
        }

        boolean permission = fragment.hasPermission(permissions);
        if (!permission) {
            fragment.requestPermissions(permissions);
        }

        return permission;
    }

    public static boolean isMatchReceiver(String receiver) {
        String legalTmailPattern = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,6}$";
        return TextUtils.isEmpty(receiver) ? false : Pattern.matches(legalTmailPattern, receiver);
    }


    /**
     * Dispatches a panel menu item. A non-empty URL wins and is opened as a protocol link.
     * Otherwise the item's title is compared with localized strings to open one of three screens:
     * the location map, the file chooser tagged CHOOSE_FILE_ACTION, or the vCard chooser tagged
     * select_my_vcard. Those tags match the cases in onFragmentResult. A title matching none of
     * them does nothing.
     */
    public void onFunctionRequest(String myTmail, TNPNoticeMenu bean) {
        if (bean == null) {
            IMLog.log_i(TAG, "onFunctionRequest bean is null, return...");
            return;
        }

        // Opening screens needs an Activity, so with any other Context the request is dropped
        // without a message.
        if (!(mContext instanceof Activity)) {
            return;
        }

        Activity context = (Activity) mContext;

        if (!TextUtils.isEmpty(bean.getUrl())) {
            MessageModel.getInstance().openToonProtocal(context, myTmail, bean.getUrl(), null);
            return;
        }

        String title = bean.getTitle();
        if (TextUtils.equals(title, context.getString(R.string.input_func_local))) {
            MessageModel.getInstance().openLocationMapForAnim(context, 4, R.anim.push_left_in, 0, 0, R.anim.out_left_out, LOCATION_REQUEST);
        } else if (TextUtils.equals(title, context.getString(R.string.input_func_file))) {
            MessageModel.getInstance().openSingleFragment(context, null, "CHOOSE_FILE_ACTION", null, ChatChooseFileFragment.class);
        } else if(TextUtils.equals(title, context.getString(R.string.input_func_card))){
            Bundle bundle = new Bundle();
            bundle.putString("tmail", myTmail);
            MessageModel.getInstance().openSingleFragment(context, "", "select_my_vcard", bundle, TmailSingleChatSelectMyVcardFragment.class);
        }
    }

    /**
     * Code 2 is the recorder. A video result needs an existing, non-empty file and becomes a video
     * body with the reported duration and size. A photo result is announced to the media scanner
     * and becomes an image body. Code 1 is the gallery: existing image paths become image bodies
     * in one batch, then configAndSendVideos adds the videos. Any exception is logged and not
     * rethrown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, NewTopicContentAdapter adapter) {
        try {
            if (requestCode == 2) {

                // Cancelled or empty code-2 results are ignored before any extra is read.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                // The -1 default matches neither record type, so a result without record_type is
                // dropped and the method returns.
                int recordType = data.getIntExtra("record_type", -1);

                if (recordType == PhotoRecorderActivity.RECORD_TYPE_VIDEO) {
                    String path = data.getStringExtra("video_path");
                    if (TextUtils.isEmpty(path) || !new File(path).exists() || new File(path).length() <= 0) {
                        String tips = mContext.getString(R.string.camera_record_fail_check_permission);
                        ToastUtil.showTextViewPrompt(tips);
                        return;
                    }
                    // Missing extras default to 0, so duration, width and height can all be 0 in
                    // the built body.
                    int length = data.getIntExtra("duration", 0);//the record length
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    TopicBody.TopicContentBody body = mTopicBuilder.buildChatVideo(path, length, 0, width, height);
                    mTopicListener.addInputView(body);
                } else if (recordType == PhotoRecorderActivity.RECORD_TYPE_PHOTO) {
                    String picturePath = data.getStringExtra("camera_path");
                    if (TextUtils.isEmpty(picturePath)) {
                        String string = mContext.getString(R.string.chat_camera_take_fail);
                        ToastUtil.showTextViewPrompt(string);
                        return;
                    }
                    File cameraFile = new File(picturePath);
                    Uri photoUri = Uri.parse("file://" + cameraFile);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                    mContext.sendBroadcast(intent);
                    TopicBody.TopicContentBody imageBody = mTopicBuilder.buildChatImage(picturePath, null, 0, 0, false);
                    mTopicListener.addInputView(imageBody);
                }
                return;
            }

            // For every code other than 2, a null intent leaves nothing to read.
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case 1:
                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    // IS_ORIGINAL defaults to false, so images are built as non-originals unless
                    // the gallery reports otherwise.
                    boolean isOriginal = data.getBooleanExtra("IS_ORIGINAL", false);
                    List<MediaInfo> mediaInfo = data.getParcelableArrayListExtra("MEDIA_INFO");
                    List<String> imagePathList = new ArrayList<>();
                    if (mediaInfo != null && mediaInfo.size() > 0) {
                        // 检测路径
                        for (MediaInfo media : mediaInfo) {
                            // Entries with an empty path, a missing file or no MIME type are
                            // skipped. Only image MIME types are collected here, and videos are
                            // left to configAndSendVideos.
                            if (TextUtils.isEmpty(media.getPath()) || !new File(media.getPath()).exists()) {
                                continue;
                            }

                            if (TextUtils.isEmpty(media.getMimeType())) {
                                continue;
                            }

                            if (media.getMimeType().startsWith("image")) {
                                imagePathList.add(media.getPath());
                            }
                        }

                        // With no images, only the videos below are added.
                        if (imagePathList.size() > 0) {
                            // All images are built in one call and added together, in pick order.
                            List<TopicBody.TopicContentBody> bodys = mTopicBuilder.buildsChatImage(imagePathList, isOriginal);
                            mTopicListener.addInputView(bodys);
                        }

                        //调用发送方法
                        configAndSendVideos(adapter, mediaInfo);
                    }
                    break;
            }
        } catch (Exception e) {
            IMLog.log_e(TAG, e, "chat activity result is failed");
        }
    }

    /**
     * Handles results from the fragments opened by onFunctionRequest, matched by tag. On a
     * non-mobile network, chosen files become bodies at once. On mobile data a confirm dialog
     * comes first, and bodies are built only when its callback gets 1. A CdtpCard from the vCard
     * chooser becomes one card body, and other result types are ignored.
     */
    public void onFragmentResult(String tag, Object result) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        switch (tag) {
            case "CHOOSE_FILE_ACTION":
                if(result == null){
                    return;
                }
                if (result != null) {
                    // Unchecked cast: the file chooser result is treated as a list of FileBody.
                    final List<CommonBody.FileBody> files = (List<CommonBody.FileBody>) result;
                    boolean mobile = NetWorkUtils.isMOBILE(mContext);
                    if (mobile) {
                        MessageModel.getInstance().showDialogWithTitle(mContext,
                                mContext.getString(R.string.chat_flow_tips),
                                mContext.getString(R.string.chat_no_wifi_tips),
                                mContext.getString(R.string.cancel),
                                mContext.getString(R.string.chat_continue),
                                new Resolve<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        // Only the value 1 adds the files. Any other value leaves
                                        // the input unchanged.
                                        switch (integer) {
                                            case 1:
                                                List<TopicBody.TopicContentBody> bodys = mTopicBuilder.builds(files);
                                                mTopicListener.addInputView(bodys);
                                                break;
                                        }
                                    }
                                });
                        // Leaves the switch, and the files are added later from the dialog
                        // callback.
                        break;
                    }else {
                        List<TopicBody.TopicContentBody> bodys = mTopicBuilder.builds(files);
                        mTopicListener.addInputView(bodys);
                        // Returns here so control cannot fall through into the select_my_vcard
                        // case.
                        return;
                    }
                }
            case "select_my_vcard":
                if(result == null){
                    return;
                }

                if(result instanceof CdtpCard){
                    CdtpCard card = (CdtpCard) result;
                    TopicBody.TopicContentBody body = mTopicBuilder.build(card);
                    mTopicListener.addInputView(body);
                }
                break;
        }
    }

    /**
     * Wraps plain text in a text body and adds it to the input view. There is no length check
     * here, unlike the send paths.
     */
    public void onTextRequest(String message) {
        TopicBody.TopicContentBody body = mTopicBuilder.buildChatText(message);
        mTopicListener.addInputView(body);
    }

    /**
     * Only adds bodies. Each video-MIME MediaInfo becomes a FileBody with path, rotation-corrected
     * size, byte size, format and title. mp4, quicktime and 3gpp then become video bodies, and any
     * other video type becomes a generic file body. Each body goes to the listener one at a time.
     */
    private void configAndSendVideos(final NewTopicContentAdapter adapter, final List<MediaInfo> mediaPath) {
        List<CommonBody.FileBody> videos = new ArrayList<>();

        for (MediaInfo mediaInfo : mediaPath) {
            if (mediaInfo.getMimeType() != null && mediaInfo.getMimeType().startsWith("video")) {
                CommonBody.FileBody fileBean = new CommonBody.FileBody();
                fileBean.setLocalPath(mediaInfo.getPath());
                // A rotation of 90 or 270 means the stored frame is turned. For example, a
                // 1920x1080 frame with rotation 90 is stored as 1080 wide and 1920 tall.
                boolean horizon =
                        mediaInfo.getRotation() == 90 || mediaInfo.getRotation() == 270;

                // 旋转90或270度时宽高互换
                fileBean.setVideoPicWidth(horizon ? mediaInfo.getHeight() : mediaInfo.getWidth());
                fileBean.setVideoPicHeight(horizon ? mediaInfo.getWidth() : mediaInfo.getHeight());
                fileBean.setSize(mediaInfo.getSize());
                fileBean.setFormat(mediaInfo.getMimeType());
                fileBean.setDesc(mediaInfo.getTitle());
                videos.add(fileBean);
            }
        }

        // When no pick had a video MIME type, there is nothing more to add.
        if (videos.size() == 0) {
            return;
        }

        for (CommonBody.FileBody fileInfo : videos) {
            if (fileInfo == null) {
                continue;
            }

            String mimeType = fileInfo.getFormat();

            TopicBody.TopicContentBody body = null;
            if (TextUtils.equals(mimeType, "video/mp4") || TextUtils.equals(mimeType, "video/quicktime") || TextUtils.equals(mimeType, "video/3gpp")) {
                // Duration and the following argument are passed as 0. Width and height come from
                // the rotation-corrected values set above.
                body = mTopicBuilder.buildChatVideo(fileInfo.getLocalPath(), 0, 0, fileInfo.getVideoPicWidth(), fileInfo.getVideoPicHeight());
            } else {
                body = mTopicBuilder.build(fileInfo);
            }

            mTopicListener.addInputView(body);
        }
    }

    /**
     * When text is present: over 2048 characters shows a warning and returns false; otherwise only
     * the control bar text is cleared and true is returned. When there is no text, the cached
     * bodies are sent in burn mode, which requires every cache entry to be a text, voice, image or
     * video body.
     */
    public boolean onSendBurnRequest(String content, Map<String, Object> sendCache) {
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 2048) {
                ToastUtil.showTextViewPrompt(mContext.getString(R.string.string_length_too_long));
                return false;
            }

            mTopicListener.clearControlBarText();
        } else {
            return sendInputCache(sendCache, true);
        }

        return true;
    }

    /**
     * Non-empty text only gets the 2048-character check, and that result is returned; nothing is
     * sent or cleared for it here. Empty text sends the cached bodies without the burn filter.
     */
    public boolean onSendTextRequest(String message, Map<String, Object> sendCache) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(message)) {
            if (message.length() > 2048) {
                ToastUtil.showTextViewPrompt(mContext.getString(R.string.string_length_too_long));
                isSuccess = false;
            } else {
                isSuccess = true;
            }
        } else {
            isSuccess = sendInputCache(sendCache, false);
        }

        return isSuccess;
    }


    /**
     * Collects the TopicContentBody values from the cache, keeping only text, voice, image and
     * video bodies in burn mode. If any bodies are kept, the control bar is cleared, the bodies go
     * to addTopicContent, the input is hidden and true is returned. A null or empty cache returns
     * false.
     */
    private boolean sendInputCache(Map<String, Object> sendCache, boolean isBurn) {
        if (sendCache == null || sendCache.isEmpty()) {
            return false;
        }


        List<TopicBody.TopicContentBody> controlBodies = new ArrayList<>();
        // size counts every entry, including values that are not bodies, so in burn mode one such
        // entry also blocks the send. For example, 3 entries holding 2 image bodies and 1 other
        // value give 2 < 3 and return false.
        int size = sendCache.size();
        Set<Map.Entry<String, Object>> entrys = sendCache.entrySet();
        for (Map.Entry<String, Object> entry : entrys) {
            Object value = entry.getValue();

            if (!(value instanceof TopicBody.TopicContentBody)) {
                continue;
            }

            TopicBody.TopicContentBody body = (TopicBody.TopicContentBody) value;

            if (!isBurn) {
                controlBodies.add(body);
                continue;
            }

            // 阅后即焚中仅允许发送文字，语音，图片，视频
            MessageBody messageBody = body.getBody();

            if (messageBody instanceof CommonBody.TextBody
                    || messageBody instanceof CommonBody.VoiceBody
                    || messageBody instanceof CommonBody.ImageBody
                    || messageBody instanceof CommonBody.VideoBody) {
                controlBodies.add(body);
            }
        }

        // size不同，则确定为未发送，需要提示
        if (isBurn && controlBodies.size() < size) {
            ToastUtil.showTextViewPrompt(mContext.getString(R.string.secret_msg_send_tips));
            return false;
        }

        // Outside burn mode, a cache with no body values ends here with false.
        if (controlBodies.size() > 0) {
            mTopicListener.clearControlBarText();
            mTopicListener.addTopicContent(controlBodies);
            mTopicListener.hideInputControl();
            return true;
        }

        return false;
    }

    /**
     * Returns null when context or card is missing or the network is down, showing a toast for the
     * last two cases. Only NEW_TEMAIL is routed to sendTmail, and any other type returns null. The
     * returned Observable is cold, so nothing is resolved or sent until the caller subscribes.
     */
    public Observable<List<CTNMessage>> sendMessage(Context context, @PublishType  int receiveType, CdtpCard cardInfo, String title,
                                  List<String> receiveMap, List<String> ccMap, List<TopicBody.TopicContentBody> contents) {
        if(context == null){
            return null;
        }

        if (cardInfo == null) {
            ToastUtil.showTextViewPrompt(context.getString(R.string.data_not_null));
            return null;
        }

        // 网络不可用则无法走发送流程
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showTextViewPrompt(context.getString(R.string.message_no_net_hint));
            return null;
        }

        Observable<List<CTNMessage>> observable = null;
        switch (receiveType){
            case PublishType.NEW_TEMAIL:
                observable = sendTmail(context, cardInfo, title, receiveMap, ccMap, contents);
                break;
        }
        return observable;
    }



    /**
     * Every receiver must pass isMatchReceiver before anything is built, and one bad address shows
     * a toast and returns null. The chain then maps each receiver to an address and public key
     * pair, checks it on the main thread, and builds messages on the computation scheduler. It
     * emits one list, or null, per receiver.
     */
    private Observable<List<CTNMessage>> sendTmail(final Context context, final CdtpCard cardInfo, final String title,
                                                   final List<String> receiveMap,
                                                   final List<String> ccMap,
                                                   final List<TopicBody.TopicContentBody> contents) {
        if(context == null){
            return null;
        }

        if (cardInfo == null || receiveMap == null || receiveMap.isEmpty()) {
            return null;
        }

        for (String item : receiveMap) {
            if (!isMatchReceiver(item)) {
                String tip = context.getString(R.string.receiver_tmail_illeagl_remind);
                ToastUtil.showTextViewPrompt(tip);
                return null;
            }
        }

        // The sender address is taken from the card once and used for every receiver.
        final String mMyTmail = cardInfo.getTemail();

        return Observable.from(receiveMap)
                .map(new Func1<String, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(String tmail) {
                        if (TextUtils.isEmpty(tmail)) {
                            return null;
                        }

                        // Plain email addresses, as judged by ChatUtils, skip the lookup and get
                        // an empty key, which later selects the mail path.
                        if (ChatUtils.getInstance().isEmailAddress(tmail)) {
                            return new Pair<>(tmail, "");
                        }

                        // Local contact data is tried first, and the server is asked only when the
                        // local entry has no address. This first step runs on the subscribing
                        // thread, because no subscribeOn is set in this chain.
                        CdtpTemail temailDetail = ContactManager.getInstance().getTemailDetail(tmail);
                        if (temailDetail == null || TextUtils.isEmpty(temailDetail.getTemail())) {
                            temailDetail = ContactManager.getInstance().getTemailDetailFromServer(tmail);
                        }

                        // A failed lookup yields a null address, which the next step rejects. A
                        // missing key yields null, which also leads to the mail path.
                        String email = temailDetail != null && !TextUtils.isEmpty(temailDetail.getTemail()) ? temailDetail.getTemail() : null;
                        String pubKey = temailDetail != null && !TextUtils.isEmpty(temailDetail.getPubKey()) ? temailDetail.getPubKey() : null;

                        return new Pair<>(email, pubKey);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Pair<String, String>, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(Pair<String, String> pair) {
                        // A null pair or an empty address shows the invalid-address toast. That
                        // receiver then emits null instead of a message list.
                        if (pair == null || TextUtils.isEmpty(pair.first)) {
                            ToastUtil.showTextViewPrompt(context.getString(R.string.valid_email));
                            return null;
                        }

                        return pair;
                    }
                }).observeOn(Schedulers.computation()).map(new Func1<Pair<String, String>, List<CTNMessage>>() {
                    @Override
                    public List<CTNMessage> call(Pair<String, String> pair) {
                        if (pair == null) {
                            return null;
                        }

                        // A contact is created only when no stored contact links this sender to
                        // this exact receiver.
                        CdtpContact contact = ContactManager.getInstance().getContact(pair.first, mMyTmail);

                        boolean isNeedContact = true;

                        if (contact != null && TextUtils.equals(contact.getMyTemail(), mMyTmail)
                                && TextUtils.equals(contact.getTemail(), pair.first)) {
                            isNeedContact = false;
                        }

                        if (isNeedContact) {
                            // createContact subscribes on its own and is not waited on before the
                            // messages below are built.
                            createContact(mMyTmail, pair.first, cardInfo);
                        }

                        MessageSender sender = new MessageSender();

                        // 存放消息容器
                        List<CTNMessage> messages = new ArrayList<>();

                        sender.setSendInfo(0, mMyTmail, pair.first);

                        // An empty key, from a plain email or from a lookup without a key, sends a
                        // mail of all content bodies with empty to and cc lists. With a key, a
                        // card is sent first when the contact was new. Then a topic goes to the
                        // full receiver and cc lists when there is a title or content.
                        if (TextUtils.isEmpty(pair.second)) {
                            List<MessageBody> bodys = new ArrayList<>();
                            if (contents != null && !contents.isEmpty()) {
                                for (TopicBody.TopicContentBody body : contents) {
                                    bodys.add(body.getBody());
                                }
                            }

                            //send mail
                            List<CTNMessage> mailMessages = sender.sendMail(title, cardInfo.getName(), bodys, Collections.<String>emptyList(), Collections.<String>emptyList());
                            if (mailMessages != null && !mailMessages.isEmpty()) {
                                messages.addAll(mailMessages);
                            }
                        }else {

                            // 发送名片
                            if (isNeedContact) {
                                List<CTNMessage> cardMessages = sender.sendCard(cardInfo);
                                if (cardMessages != null && !cardMessages.isEmpty()) {
                                    messages.addAll(cardMessages);
                                }
                            }

                            // With neither title nor content, no topic is sent, so a new contact
                            // may still receive only the card.
                            if (TextUtils.isEmpty(title) && (contents == null || contents.isEmpty())) {
                                // 不符合发送条件
                            } else {
                                List<CTNMessage> topic = sender.sendTopic(title, cardInfo.getName(), receiveMap, ccMap, contents);

                                if (topic != null && !topic.isEmpty()) {
                                    messages.addAll(topic);
                                }
                            }
                        }

                        // The list may be empty when every send call returned nothing.
                        return messages;
                    }
                });
    }

    /**
     * Starts contact creation on the computation scheduler and ignores every outcome, errors
     * included. An empty sender or receiver skips it.
     */
    private void createContact(String myTemail, String talkerTmail, CdtpCard myCardInfo) {
        if (TextUtils.isEmpty(myTemail) || TextUtils.isEmpty(talkerTmail)) {
            return;
        }

        TmailModel.getInstance().createContact(myTemail, talkerTmail, myCardInfo, null)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onNext(String errorMsg) {
                }
            });
    }

    /**
     * Converts shared items to bodies by MIME prefix. image/ becomes an image body, video/ becomes
     * a video body with zero duration and size, and anything else becomes a file body carrying the
     * format. Items without a format or URL are skipped, and so are null bodies from the builder.
     * A null or empty input returns an empty list.
     */
    public List<TopicBody.TopicContentBody> buildContent(List<ShareBean> list){
        List<TopicBody.TopicContentBody> bodyList = new ArrayList<>();
        if(list == null || list.isEmpty()){
            return bodyList;
        }

        for(ShareBean bean : list){
            String format = bean.getFormat();
            String localPath = bean.getUrl();
            if(TextUtils.isEmpty(format) || TextUtils.isEmpty(localPath)){
                continue;
            }

            TopicBody.TopicContentBody body = null;

            if(format.startsWith("image/")){
                body = mTopicBuilder.buildChatImage(localPath, null, 0, 0, false);
            }else if(format.startsWith("video/")){
                body = mTopicBuilder.buildChatVideo(localPath, 0, 0, 0, 0);
            }else{
                body = mTopicBuilder.buildChatFile(localPath,format);
            }

            if(body == null){
                continue;
            }

            bodyList.add(body);
        }

        return bodyList;
    }



    /**
     * Source-retained int constants for the two receiver kinds, used as an IntDef-style marker.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ReceiveType {
        int RECEIVE_COMMON = 1;
        int RECEIVE_CC = 2;
    }


    /**
     * Source-retained constants for a single or a multiple publish message.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PublishMessageType {
        int SINGLE_TYPE = 100;
        int MUTI_TYPE = 101;
    }

    /**
     * Values stored under TopicBundleKeys.PUBLISH_TYPE. newTopic and sendMessage both branch on
     * them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PublishType {
        int NEW_TEMAIL = 1;
        int NEW_TOPIC = 2;
    }

    /**
     * Bundle keys shared with the topic fragments. PUBLISH_TYPE is written by newTopic before the
     * fragment opens.
     */
    public @interface TopicBundleKeys{
        String MY_TMAIL = "topic_myTmail";
        String RECEIVE_TMAIL = "topic_receiveTmail";
        String SHARE_DATA = "share_data";
        String PUBLISH_TYPE = "publish_type";
        String TITLE = "topic_title";
        String CHOOSE_MY_TMAIL_TYPE = "topic_chooseType";
        String A_SESSION = "a_session";
    }
}
