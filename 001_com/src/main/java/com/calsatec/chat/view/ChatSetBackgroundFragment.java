/*
 * Each of three rows ends in applyBackground. The gallery and camera rows start activities whose
 * results come back through onActivityResult, keyed by REQUEST_GALLERY or REQUEST_CAMERA. The
 * restore row calls applyBackground directly with null. applyBackground derives the session id
 * from the chat type and both addresses and copies the picture with copyToBackgroundDir. It then
 * records or deletes the background through DataProvider, reports a ChatSetBgEvent to a
 * SingleFragmentActivity host and finishes the activity.
 */
package com.calsatec.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.chat.bean.ChatSetBgEvent;
import com.calsatec.chat.utils.CameraUtils;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.sdk.chat.DataProvider;
import com.email.t.message.R;
import com.syvero.toon.photo.gallery.GalleryActivity;
import com.syvero.toon.photo.gallery.GalleryConfig;
import com.syvero.toon.photo.gallery.entity.MediaInfo;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 设置聊天背景：从相册选一张、拍一张，或恢复默认（无背景）。选好的图片复制到应用的背景目录，记到会话上，
 * 并作为页面结果（打开时的 requestAction，如 CHAT_BACK_GROUND_ACTION，内容为 {@link ChatSetBgEvent}）交回，关闭本页。
 * 参数：myTmail、talkerTmail、chatType。
 */
public class ChatSetBackgroundFragment extends BaseTitleFragment {

    static final int REQUEST_GALLERY = 1;
    static final int REQUEST_CAMERA = 2;

    private String mMyTmail;
    private String mTalkerTmail;
    private int mChatType;

    @Override
    public void initDataFromFront() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMyTmail = bundle.getString("myTmail");
            mTalkerTmail = bundle.getString("talkerTmail");
            // A missing chatType defaults to 0.
            mChatType = bundle.getInt("chatType", 0);
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return FragmentBackListener.backTitle(builder, "聊天背景", this);
    }

    @Override
    public View onCreateContentView() {
        if (getActivity() == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(row("从相册中选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFromGallery();
            }
        }));
        root.addView(row("拍一张", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        }));
        root.addView(row("恢复默认背景", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyBackground(null);
            }
        }));
        return root;
    }

    private TextView row(String text, View.OnClickListener listener) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
        int pad = ScreenUtil.dp2px(16f);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(listener);
        return row;
    }

    private void chooseFromGallery() {
        // Without read permission it only requests it and returns, so the user must tap again once
        // permission is granted.
        if (!hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }
        // Limited to one photo, with videos excluded.
        GalleryConfig config = new GalleryConfig.Build()
                .setLimitPickPhoto(1)
                .setSinglePhoto(true)
                .setHasVideo(false)
                .build();
        GalleryActivity.openActivity(getActivity(), config, REQUEST_GALLERY);
    }

    private void takePhoto() {
        String dir = CommonConfig.Tmail_File_Path.DIR_APP_CACHE_CAMERA;
        // The photo goes into the camera cache directory under a name from CameraUtils, and its
        // path comes back in the "camera_path" extra.
        CameraUtils.getIntance().takePhoto(dir, dir + "/" + CameraUtils.getIntance().getCameraName() + ".jpg",
                getActivity(), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without an intent, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String picked = null;
        if (requestCode == REQUEST_GALLERY) {
            // Only the first media item is used.
            List<MediaInfo> media = data.getParcelableArrayListExtra("MEDIA_INFO");
            if (media != null && !media.isEmpty() && media.get(0) != null) {
                picked = media.get(0).getPath();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            picked = data.getStringExtra("camera_path");
        }
        // An empty path is ignored, so a failed pick does not fall through to restoring the
        // default.
        if (!TextUtils.isEmpty(picked)) {
            applyBackground(picked);
        }
    }

    /**
     * 换成 picked 这张图片（null 为恢复默认）
     */
    void applyBackground(String picked) {
        String sessionId = ChatUtils.getSession(mChatType, mMyTmail, mTalkerTmail);
        String path = null;
        if (!TextUtils.isEmpty(picked)) {
            // If the copy fails, the method toasts and returns before touching the stored
            // background, so the old background stays and the page stays open.
            path = copyToBackgroundDir(picked, sessionId);
            if (path == null) {
                ToastUtil.showTextViewPrompt(getString(R.string.setting_fail));
                return;
            }
            DataProvider.setChatBackground(sessionId, path);
        } else {
            DataProvider.deleteChatBackground(sessionId);
        }
        Activity activity = getActivity();
        if (activity instanceof SingleFragmentActivity) {
            // The result key is the request action from the intent, falling back to
            // "CHAT_BACK_GROUND_ACTION". On restore, path is null, so the event carries null.
            String action = activity.getIntent().getStringExtra(SingleFragmentActivity.EXTRA_REQUEST_ACTION);
            ((SingleFragmentActivity) activity).onFragmentResult(
                    TextUtils.isEmpty(action) ? "CHAT_BACK_GROUND_ACTION" : action, new ChatSetBgEvent(path));
        }
        if (activity != null) {
            activity.finish();
        }
    }

    static String copyToBackgroundDir(String source, String sessionId) {
        File from = new File(source);
        // The source must exist and be a regular file.
        if (!from.isFile()) {
            return null;
        }
        File dir = new File(CommonConfig.Tmail_File_Path.DIR_APP_CACHE, "chat_background");
        // Creates the directory when it is missing, and fails only when it is neither present nor
        // creatable.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Characters other than letters, digits, dot, underscore and hyphen become underscores,
        // and the time makes each name unique. Session "a:b" at time 123 gives "a_b_123.jpg"; a
        // null session gives "chat_123.jpg".
        String name = (sessionId == null ? "chat" : sessionId.replaceAll("[^A-Za-z0-9._-]", "_"))
                + "_" + System.currentTimeMillis() + ".jpg";
        File to = new File(dir, name);
        // try-with-resources closes both streams, whether the copy succeeds or not.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return to.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
