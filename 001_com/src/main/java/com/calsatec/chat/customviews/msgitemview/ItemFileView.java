/*
 * Renders a file message as a clickable box with a type icon, the file name and its formatted
 * size. bindData picks the icon from the body's format, or from a MIME type derived from the file
 * name suffix, and then starts downloading the file into the app cache directory. The local path
 * is recorded on the body before the transfer begins. Tapping the box shows a "downloading" prompt
 * while the body has no URL, and otherwise opens a preview of the body.
 */
package com.calsatec.chat.customviews.msgitemview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.utils.icloud.utils.MD5Utils;
import com.calsatec.notification.utils.OpenFileUtils;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.listener.FileCallback;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * 文件消息
 */

public class ItemFileView extends ItemBaseView<CommonBody.FileBody> {

    private CommonBody.FileBody mBody;
    private RelativeLayout mFileLayout;
    private ImageView mFileIcon;
    private TextView mFileDesc;
    private TextView mFileSize;

    public ItemFileView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View buildItemView() {
        View view = View.inflate(mContext, R.layout.item_view_file, null);
        mFileLayout = view.findViewById(R.id.item_file_layout);
        mFileIcon = view.findViewById(R.id.item_file_icon);
        mFileDesc = view.findViewById(R.id.item_file_desc);
        mFileSize = view.findViewById(R.id.item_file_size);
        initSkin();
        mFileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileView();
            }
        });
        return view;
    }

    private void initSkin() {
        try {
            if (mFileLayout.getBackground() instanceof GradientDrawable) {
                GradientDrawable mGradientDrawable = (GradientDrawable) mFileLayout.getBackground();
                // Fill and border come from the message theme keys. A background that is not a
                // GradientDrawable is left as it is.
                mGradientDrawable.setColor(ThemeConfigUtil.getColor("msg_bg_main_color"));
                int strokeColor = ThemeConfigUtil.getColor("msg_border_color");
                int strokeWidth = ScreenUtil.dp2px(1.0f);
                mGradientDrawable.setStroke(strokeWidth, strokeColor);
            }
            IMSkinUtils.setTextColor(mFileDesc, "msg_text_main_color");
            IMSkinUtils.setTextColor(mFileSize, "msg_text_subtitle_color");
        } catch (Exception e) {
            IMLog.log_w("MessageFileItem", "initSkin is failed");
        }
    }

    @Override
    public void bindData(CommonBody.FileBody fileBody) {
        mBody = fileBody;
        if (fileBody != null) {
            mFileSize.setText(ChatUtils.formatFileSize(fileBody.getSize()));
            // Takes the text after the last dot: "report.final.pdf" gives "pdf". A name with no
            // dot gives lastIndexOf −1, so substring(0) returns the whole name.
            String suffix = TextUtils.isEmpty(fileBody.getDesc()) ? "" : fileBody.getDesc().substring(fileBody.getDesc().lastIndexOf(".") + 1);
            // An explicit format on the body wins, and the suffix lookup is used only when the
            // format is empty.
            String fileType = TextUtils.isEmpty(fileBody.getFormat()) ? ChatUtils.getInstance().getMimeTypeBySuffix(suffix) : fileBody.getFormat();
            int resId = ChatUtils.getInstance().getIconResFromMime(fileType);//根据文件类型展示不同icon
            mFileIcon.setImageResource(resId);
            mFileDesc.setText(fileBody.getDesc());
            // The download starts as soon as data is bound, so reusing a view for another file
            // body starts another download.
            downFile();
        }
    }

    private void openFileView() {
        if (mBody != null) {
            //todo 根据下载保存的路径判断文件是否被删除
            if (TextUtils.isEmpty(mBody.getUrl())) {
                ToastUtil.showTextViewPrompt(R.string.chat_file_status_downloading);
            } else {
                if (mContext != null) {
                    // OpenFileUtils takes a message rather than a body, so the body is wrapped in
                    // a freshly built message with msgId "preview".
                    TNMessage.Builder builder = new TNMessage.Builder(0, "", "", "");
                    builder.content(mBody);
                    CTNMessage message = builder.build();
                    message.setMsgId("preview");
                    OpenFileUtils.openFilePreview(mContext, message);
                }
            }
        }
    }

    private void downFile() {
        // A download needs both a URL and a password. Without either, nothing is fetched and no
        // local path is set.
        if (mBody != null && !TextUtils.isEmpty(mBody.getUrl()) && !TextUtils.isEmpty(mBody.getPwd())) {
            String url = mBody.getUrl();
            String pwd = mBody.getPwd();
            File file = new File(CommonConfig.Tmail_File_Path.DIR_APP_CACHE_FILE);
            if (!file.exists()) {
                // Creates the cache directory, including missing parents, before any file is
                // written there.
                file.mkdirs();
            }
            String md5Name;
            try {
                // By default the file is named after a digest of its URL. If the digest algorithm
                // is unavailable, the URL's String hashCode is used instead.
                md5Name = MD5Utils.md5ReStr(mBody.getUrl().getBytes());
            } catch (NoSuchAlgorithmException noe) {
                md5Name = String.valueOf(mBody.getUrl().hashCode());
            }
            String fileName = md5Name;
            // The display name is used as the file name only when it resolves to a path under the
            // cache directory. "a.pdf" qualifies, while "../a.pdf" resolves outside it and keeps
            // the hash name.
            if (!TextUtils.isEmpty(mBody.getDesc())
                    && isInsideDir(CommonConfig.Tmail_File_Path.DIR_APP_CACHE_FILE, mBody.getDesc())) {
                fileName = mBody.getDesc();
            }
            String savePath = CommonConfig.Tmail_File_Path.DIR_APP_CACHE_FILE + "/" + fileName;
            // The path is written onto the body before the download starts, so the body already
            // points at savePath while the transfer is still running.
            mBody.setLocalPath(savePath);
            ICloudManager.getInstance().download(url, savePath, pwd, new FileCallback() {
                @Override
                protected void onStart(String fileId) {
                }

                @Override
                protected void onProgress(int progress, String fileId) {
                }

                @Override
                protected void onFinish(String decodePwd, String savePath, String fileId) {
                }

                @Override
                protected void onFail(String fileId, int errCode, String errMsg) {
                }

                @Override
                protected void onCancel(String fileId) {

                }
            });
        }
    }

    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // Compares canonical paths, so "." and ".." segments and symbolic links are resolved
            // first. The separator suffix means the name must lie strictly inside dir, not be dir
            // itself or a sibling whose name begins the same way.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the caller falls back to the
            // hashed name.
            return false;
        }
    }
}
