/*
 * Renders a chat message that carries an email, shown either as the mail's subject and plain-text
 * body or as a single subject row that opens the full mail on tap. Binding a message stores its
 * MailBody and a hash of its message id, and attaching the view registers a transfer listener that
 * starts the download of small mails or follows an upload still in progress. Transfer callbacks
 * record percentages in a map shared by every instance, which the status methods read to draw the
 * progress view. A finished download stores the local file path and its parsed content on the
 * MailBody, then redraws the item.
 */
package com.calsatec.chat.itemholder.itemPanel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.customviews.MessageItemViewGroup;
import com.calsatec.chat.customviews.MessageLoadProgressView;
import com.calsatec.chat.interfaces.ChatActionListener;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.module.utils.icloud.ChatAttachmentManager;
import com.calsatec.module.utils.icloud.FileTransferCallback;
import com.calsatec.notification.utils.OpenFileUtils;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.message.CTNMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessageMailItem extends MessageBaseItemFactory {
    /**
     * Static, so progress written by one item's callback can be read by any item that holds the
     * same listener key, including a recycled view bound to the same message again. Entries live
     * from onStart until onFinish or onFail, and key presence is what isDownloading checks.
     */
    private static Map<Integer, Integer> PROGRESS_MAP = new HashMap<>();

    private RelativeLayout mMailLayout;
    private LinearLayout mMailTopicLayout;
    private TextView mMailTopic;
    private ImageView mMailTopicIcon;
    private LinearLayout mMailContainer;
    private TextView mMailTitle;
    private TextView mMailContent;
    private View mMailLine;
    private MessageItemViewGroup mLoadContainer;
    private MessageLoadProgressView mMailLoadView;

    private MailBody mailBody;
    /**
     * Listener keys are the sum of mMsgCode and a transfer identifier, so the same message and
     * transfer give the same key in any item; 0 means no listener has been registered since the
     * last rebind.
     */
    private int mDownloadListenerKey;
    private int mUploadListenerKey;
    /**
     * Hash of the bound message's id, or 0 when the id is empty; compared on rebind to detect that
     * this view now shows a different message.
     */
    private int mMsgCode;
    private Context mContext;

    public MessageMailItem(Context context, ChatActionListener chatActionListen,
                           int type) {
        super(context, chatActionListen, type);
        this.mContext = context;
    }

    @Override
    protected View buildItemView(ViewGroup parentView) {
        View view;
        // A list type of -1 picks the left layout; every other value uses the right one, so both
        // branches must fill the same set of fields.
        if (mListType == -1) {
            view = View.inflate(mContext, R.layout.item_chat_mail_left, parentView);
            mMailLayout = (RelativeLayout) view.findViewById(R.id.layout_mail_left);
            mMailTopicLayout = view.findViewById(R.id.ll_mail_topic_left);
            mMailTopic = view.findViewById(R.id.tv_mail_topic_left);
            mMailTopicIcon = view.findViewById(R.id.iv_mail_topic_icon_left);
            mMailContainer = view.findViewById(R.id.ll_mail_left);
            mMailTitle = view.findViewById(R.id.tv_mail_title_left);
            mMailContent = view.findViewById(R.id.tv_mail_content_left);
            mMailLine = view.findViewById(R.id.line_mail_left);
            mLoadContainer = view.findViewById(R.id.fl_mail_load_left);
            mLoadContainer.setPosition(MessageItemViewGroup.Position.LEFT);
            mMailLoadView = view.findViewById(R.id.view_mail_load_left);
        } else {
            view = View.inflate(mContext, R.layout.item_chat_mail_right, parentView);
            mMailLayout = (RelativeLayout) view.findViewById(R.id.layout_mail_right);
            mMailTopicLayout = view.findViewById(R.id.ll_mail_topic_right);
            mMailTopic = view.findViewById(R.id.tv_mail_topic_right);
            mMailTopicIcon = view.findViewById(R.id.iv_mail_topic_icon_right);
            mMailContainer = view.findViewById(R.id.ll_mail_right);
            mMailTitle = view.findViewById(R.id.tv_mail_title_right);
            mMailContent = view.findViewById(R.id.tv_mail_content_right);
            mMailLine = view.findViewById(R.id.line_mail_right);
            mLoadContainer = view.findViewById(R.id.fl_mail_load_right);
            mLoadContainer.setPosition(MessageItemViewGroup.Position.RIGHT);
            mMailLoadView = view.findViewById(R.id.view_mail_load_right);
        }
        mMailLoadView.setLoadIcon(R.drawable.item_chat_img_load_icon);
        initSkin();
        return view;
    }

    /**
     * Recolours the bubble's GradientDrawable background with a 1dp border and applies themed text
     * and separator colours; any exception is logged so a missing theme key leaves the default
     * look instead of failing the bind.
     */
    private void initSkin() {
        try {
            if (mMailLayout.getBackground() instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) mMailLayout.getBackground();
                drawable.setColor(ThemeConfigUtil.getColor("msg_bg_main_color"));
                int borderColor = ThemeConfigUtil.getColor("msg_border_color");
                drawable.setStroke(ScreenUtil.dp2px(1), borderColor);
            }

            IMSkinUtils.setTextColor(mMailTopic, "msg_text_main_color");
            IMSkinUtils.setTextColor(mMailTitle, "msg_text_main_color");
            IMSkinUtils.setTextColor(mMailContent, "msg_text_subtitle_color");
            IMSkinUtils.setViewBgColor(mMailLine, "separator_color");
        } catch (Exception e) {
            IMLog.log_w("MessageMailItem", "initSkin is failed");
        }
    }


    @Override
    protected void setItemViewListener() {
        mMailLayout.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                // Tap behaviour: a mail without a local file either shows a "downloading" toast
                // when its key is already in the progress map, or registers and starts the
                // download; a local file opens in the mail viewer.
                if (!downloaded(mailBody)) {
                    if (isDownloading(mDownloadListenerKey)) {
                        ToastUtil.showTextViewPrompt(R.string.chat_email_downloading);
                    } else {
                        registerListener(mailBody);
                    }
                } else {
                    OpenFileUtils.openMail(mContext, mChatMessageBean, mailBody == null ? "" : mailBody.emlPath);
                }
            }
        });

    }

    @Override
    protected void showChatMessageView(CTNMessage bean) {
        setItemViewLongClick(mMailLayout);
        // 22: mail message
        if (bean.getContentType() == 22 && bean.getMsgBody() instanceof MailBody) {
            // Example: a message id whose hash is 1000 gives msgCode 1000; an empty id gives 0, so
            // all messages without ids share one code.
            int msgCode = TextUtils.isEmpty(bean.getMsgId()) ? 0 : bean.getMsgId().hashCode();
            if (msgCode != mMsgCode) {
                // Must run before the keys are zeroed below, because unRegisterListener removes
                // the callback under the old message's keys.
                if (mailBody != null) {
                    unRegisterListener(mailBody);
                }
                mDownloadListenerKey = 0;
                mUploadListenerKey = 0;
            }
            // Assigned even when the code is unchanged, so a rebind of the same message picks up a
            // newer MailBody instance.
            mailBody = (MailBody) bean.getMsgBody();
            mMsgCode = msgCode;
            showMail(bean);
        }
    }

    @Override
    public void onViewAttach() {
        super.onViewAttach();
        // 向下载列表中注册
        if (mailBody != null) {
            //> 2M不进行请求
            if (mailBody.size <= 2 * 1024 * 1024) {
                registerListener(mailBody);
            }
        }
    }

    @Override
    public void onViewDetach() {
        super.onViewDetach();
        // 解除注册
        if (mailBody != null) {
            unRegisterListener(mailBody);
        }
    }

    /**
     * Shows the load container while a transfer is pending, then fills in subject and body only
     * once showMailStatus reports the content is ready.
     */
    private void showMail(CTNMessage bean) {
        if (bean == null || mailBody == null) {
            mMailLayout.setVisibility(View.GONE);
            return;
        }
        mMailLayout.setVisibility(View.VISIBLE);
        // 显示下载容器
        if (!showMailStatus(bean)) {
            //>2M 不请求，显示详情
            if (mailBody.size > 2 * 1024 * 1024) {
                mLoadContainer.setVisibility(View.GONE);
                mMailTopicLayout.setVisibility(View.VISIBLE);
                mMailContainer.setVisibility(View.GONE);

                mMailTopicIcon.setVisibility(View.VISIBLE);
                mMailTopic.setText(mContext.getString(R.string.mail_show_detail));
            }
            return;
        }
        // 显示邮件主题
        MailBody.MailEmlBody emlBody = mailBody.emlBody;
        MailBody.TextAttribute subject = null;
        MailBody.TextAttribute textBody = null;
        if (emlBody != null && emlBody.subject != null && emlBody.subject.length > 0) {
            subject = emlBody.subject[0];
        }
        if (emlBody != null && emlBody.textBody != null && emlBody.textBody.length > 0) {
            textBody = emlBody.textBody[0];
        }
        // An empty first text body borrows the text of the first generic body part, writing it
        // into the MailBody so later redraws see the same text.
        if (textBody != null && TextUtils.isEmpty(textBody.text)
                && emlBody != null && emlBody.body != null && emlBody.body.length > 0 && !TextUtils.isEmpty(emlBody.body[0].text)) {
            textBody.text = emlBody.body[0].text;
        }
        // Falls back to a "no subject" string when there is no subject entry or its text is empty.
        String mailTopic = subject != null && !TextUtils.isEmpty(subject.text) ? subject.text : mContext.getString(R.string.mail_no_subject);
        // 正文不存在或者不是文本，走点开新页面模式
        if (isText(textBody)) {
            mMailTopicLayout.setVisibility(View.GONE);
            mMailContainer.setVisibility(View.VISIBLE);
            mMailTitle.setText(mailTopic);
            bindTextAttribute(mMailContent, textBody);
        } else {
            mMailTopicLayout.setVisibility(View.VISIBLE);
            mMailContainer.setVisibility(View.GONE);
            mMailTopicIcon.setVisibility(View.VISIBLE);
            mMailTopic.setText(mailTopic);
        }
    }

    private boolean isText(MailBody.TextAttribute attribute) {
        // TextUtils.equals compares null-safely, so a null type counts as not plain text.
        return attribute != null && TextUtils.equals(attribute.type, "text/plain") && !TextUtils.isEmpty(attribute.text);
    }

    private void bindTextAttribute(TextView textView, MailBody.TextAttribute attribute) {
        // Hides the view rather than showing an empty line when there is no text.
        if (attribute == null || TextUtils.isEmpty(attribute.text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(attribute.text);
        }
    }

    /**
     * @return boolean
     * false.需要下载或者显示下载失败
     * true 已显示完毕或者显示发送状态
     */
    private boolean showMailStatus(CTNMessage chatMessageBean) {
        // Routing: a mail with a local file and list type 1 checks upload state; with a local file
        // and any other type but -1 it returns false; without a local file, or with list type -1,
        // it falls to download state.
        if (chatMessageBean == null || mailBody == null) return false;
        if (downloaded(mailBody) && mListType != -1) {
            if (mListType == 1) {
                return showUploadStatus(chatMessageBean);
            } else {
                return false;
            }
        } else {
            return showDownloadStatus();
        }
    }

    /**
     * @return true:发送完毕
     * false：需要上传或者上传失败
     */
    private boolean showUploadStatus(CTNMessage chatMessageBean) {
        if (chatMessageBean == null || mailBody == null || mMailLoadView == null || mLoadContainer == null) {
            return false;
        }

        // 3: sending
        if (chatMessageBean.getSendStatus() == 3
                && TextUtils.isEmpty(mailBody.url)) {
            mLoadContainer.setVisibility(View.VISIBLE);
            // Reads under the upload key; 0 when no progress has been recorded.
            int progress = getCacheProgress(0, mUploadListenerKey);
            mMailLoadView.setCurrent(progress);
            return false;
        } else {
            mLoadContainer.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * @return
     * true:下载完毕
     * false:需要下载或者下载失败
     */
    private boolean showDownloadStatus() {
        if (mailBody == null || mMailLoadView == null || mLoadContainer == null) return false;
        // A mail counts as downloaded only when its emlPath names an existing file, so a deleted
        // file makes the progress container reappear.
        if (!downloaded(mailBody)) {
            mLoadContainer.setVisibility(View.VISIBLE);
            int progress = getCacheProgress(0, mDownloadListenerKey);
            mMailLoadView.setCurrent(progress);
            return false;
        } else {
            mLoadContainer.setVisibility(View.GONE);
            return true;
        }
    }

    // 注册下载监听器并下载
    private void registerListener(MailBody mailBody) {
        if (mailBody == null) return;
        // -1 means no transfer identifier was found, for both the download and the upload lookup.
        int nIdetifier = -1;
        if (!downloaded(mailBody)) {
            nIdetifier = ICloudManager.getInstance().getDownLoadIdentifier(mailBody.url);
        }
        if (nIdetifier != -1) {
            // Example: msgCode 1000 and identifier 5 give key 1005; large values wrap around in
            // int addition.
            mDownloadListenerKey = mMsgCode + nIdetifier;
            ChatAttachmentManager.peekInstance().registerListener(mDownloadListenerKey, callback);
            // The download is requested for the bound message; progress arrives through the
            // callback registered just above.
            ChatAttachmentManager.peekInstance().downloadFile(mChatMessageBean);
        } else if (mListType == 1) {
            // 1: sent successfully
            if (mChatMessageBean != null && mChatMessageBean.getSendStatus() != 1) {
                nIdetifier = ICloudManager.getInstance().getUploadIdentifier(mailBody.emlPath);
            }
            // Only a listener is registered here; no upload is started.
            if (nIdetifier != -1) {
                mUploadListenerKey = mMsgCode + nIdetifier;
                ChatAttachmentManager.peekInstance().registerListener(mUploadListenerKey, callback);

            }
        }
    }

    // 解除监听器
    private void unRegisterListener(MailBody mailBody) {
        if (mailBody == null) return;
        // Both keys are removed even if only one was registered; which one is registered depends
        // on the last registerListener branch taken.
        ChatAttachmentManager.peekInstance().unRegisterListener(mUploadListenerKey, callback);
        ChatAttachmentManager.peekInstance().unRegisterListener(mDownloadListenerKey, callback);
    }

    /**
     * One callback instance per item; the same reference must be passed to register and unregister
     * so the manager can match it.
     */
    FileTransferCallback callback = new FileTransferCallback() {

        @Override
        public void onStart(final int identifier) {
            super.onStart(identifier);
            // Seeds the entry at 0 so isDownloading reports true from the start of the transfer.
            putCacheProgress(identifier, 0);
        }

        @Override
        public void onProgress(final int identifier, final long current, final long totalSize) {
            if (mailBody != null) {
                if (totalSize != 0) {
                    // Multiplying as long before dividing avoids int overflow on large sizes; e.g.
                    // 512 of 2048 bytes gives 25. A total of 0 skips the update but still redraws.
                    int percent = (int) (current * 100 / totalSize);
                    putCacheProgress(identifier, percent);
                }
                showMailStatus(mChatMessageBean);
            }
        }

        @Override
        public void onFinish(final int identifier, final String result) {
            if (mailBody != null) {
                removeCacheProgress(identifier);
                // Only list type -1 takes the result as the new local mail path and parses it;
                // other types keep their existing emlPath.
                if (mListType == -1) {
                    mailBody.emlPath = result;
                    mailBody.emlBody = ChatUtils.getInstance().parseEml(result);
                }
                // Full redraw so the parsed subject and body replace the progress view.
                showMail(mChatMessageBean);
            }
        }

        @Override
        public void onFail(final int identifier, final int errorCode, final String errorDesc) {
            if (mailBody != null) {
                // Dropping the entry lets a later tap start the download again instead of showing
                // the "downloading" toast.
                removeCacheProgress(identifier);
                showMailStatus(mChatMessageBean);
            }
        }
    };

    private void removeCacheProgress(int identifier) {
        if (PROGRESS_MAP != null && PROGRESS_MAP.containsKey(identifier)) {
            PROGRESS_MAP.remove(identifier);
        }
    }

    /**
     * Returns the stored percent for the key, otherwise the passed default, capped at 99 so the
     * view never shows completion before onFinish removes the entry.
     */
    private int getCacheProgress(int currentProgress, int identifier) {
        if (PROGRESS_MAP == null) {
            currentProgress = 0;
        } else {
            if (PROGRESS_MAP.get(identifier) != null) {
                currentProgress = PROGRESS_MAP.get(identifier);
            }
            if (currentProgress >= 100) {
                currentProgress = 99;
            }
        }
        return currentProgress;
    }

    private void putCacheProgress(int identifier, int progress) {
        if (PROGRESS_MAP == null) {
            // Recreates the map lazily if it is ever null, which keeps the null checks in the
            // readers consistent with the writers.
            PROGRESS_MAP = new HashMap<>();
        }
        PROGRESS_MAP.put(identifier, progress);
    }

    private boolean isDownloading(int identifier) {
        // True from onStart until finish or failure, whatever the recorded percent.
        return PROGRESS_MAP != null && PROGRESS_MAP.containsKey(identifier);
    }

    private boolean downloaded(MailBody mailBody) {
        if (mailBody == null) return false;
        String path = mailBody.emlPath;
        // Both checks are needed: an empty path means nothing has been saved yet, and a stale path
        // to a removed file must count as not downloaded.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
