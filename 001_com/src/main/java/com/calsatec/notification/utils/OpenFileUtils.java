/*
 * Opens the screens that show a chat file, a mail attachment or a full mail for a given message.
 * The two file methods launch ChatFilePreviewActivity with the message and extras in an Intent.
 * openMail instead puts ids in a Bundle and asks MessageModel to open ChatMailPreviewFragment.
 */
package com.calsatec.notification.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.chat.view.ChatFilePreviewActivity;
import com.calsatec.chat.view.ChatMailPreviewFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.message.CTNMessage;

/**
 * 跳转相关类
 */
public class OpenFileUtils {


    /**
     * 打开文件预览
     */
    public static void openFilePreview(Context context, CTNMessage bean) {
        Intent it = new Intent(context, ChatFilePreviewActivity.class);
        it.putExtra("message_bean", bean);
        //自己发送且未发送成功的消息，标记来源
        if (1 == bean.isMyMsg()) {
            int sendStatus = bean.getSendStatus();
            if (1 != sendStatus) {
                it.putExtra("from", 101);
            }
        }
        context.startActivity(it);
    }

    /**
     * 打开邮件附件
     */
    public static void openMailAttachment(Context context, CTNMessage bean, MailBody.AttachmentAttribute body) {
        // Proceeds when either argument is present. With a null bean, the preview gets only the
        // attachment and no chat type or session id.
        if (bean != null || body != null) {
            Intent intent = new Intent(context, ChatFilePreviewActivity.class);
            intent.putExtra("message_bean", bean);
            intent.putExtra("mail_attachment", body);
            if (bean != null) {
                intent.putExtra("chat_type", bean.getType());
                intent.putExtra("session_id", bean.getSessionId());
            }
            context.startActivity(intent);
        }
    }

    /**
     * 打开邮件详情
     *
     * @param bean    消息实体Bean
     */
    public static void openMail(Context context, CTNMessage bean, String emlPath) {
        // A null bean opens nothing.
        if (bean != null) {
            Bundle singleBundle = new Bundle();
            singleBundle.putString("msg_id", bean.getMsgId());
            singleBundle.putString("session_id", bean.getSessionId());
            singleBundle.putInt("chat_type", bean.getType());
            // eml_path is added only when non-empty, so the fragment gets no key at all rather
            // than an empty path.
            if (!TextUtils.isEmpty(emlPath)) {
                singleBundle.putString("eml_path", emlPath);
            }
            MessageModel.getInstance().openSingleFragment(context, "", singleBundle, ChatMailPreviewFragment.class);
        }
    }
}
