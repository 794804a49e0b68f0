package com.calsatec.chat.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.chat.utils.dialog.ChatDialogListener;
import com.calsatec.chat.view.ChatGroupSettingFragment;
import com.calsatec.chat.view.ChatSingleOperateFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.search.localsearch.TmailSearchFragment;
import com.calsatec.notification.utils.OpenFileUtils;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNMessage;
import com.solbeto.router.Resolve;

import java.util.List;

/**
 * 聊天页的操作：打开聊天设置、聊天记录、文件预览，转发消息前的确认框与转发本身。
 * chatType 0 为单聊、1 为群聊。
 */
public class ChatModel {

    /**
     * 打开聊天设置：单聊为 ChatSingleOperateFragment，群聊为 ChatGroupSettingFragment；
     * requestAction 为返回结果的标记
     */
    public void openChatSettingActivity(Context context, int chatType, String myTmail, String talkerTmail,
                                        String sessionId, String requestAction) {
        Bundle bundle = new Bundle();
        bundle.putString("myTmail", myTmail);
        bundle.putString("talkerTmail", talkerTmail);
        bundle.putString("session_id", sessionId);
        MessageModel.getInstance().openSingleFragment(context, "", requestAction, bundle,
                chatType == 1 ? ChatGroupSettingFragment.class : ChatSingleOperateFragment.class);
    }

    /**
     * 打开与对方的聊天记录（按关键字查找本会话的消息与文件）
     */
    public void openChatFilesActivity(Context context, String talkerTmail, String myTmail, int chatType) {
        Bundle bundle = new Bundle();
        bundle.putString("a_my_temail", myTmail);
        bundle.putString("a_talker_temail", talkerTmail);
        bundle.putString("a_session_id", ChatUtils.getSession(chatType, myTmail, talkerTmail));
        bundle.putInt("a_search_type", chatType == 1 ? 1002 : 1001);
        MessageModel.getInstance().openSingleFragment(context, "", bundle, TmailSearchFragment.class);
    }

    /**
     * 预览文件消息
     */
    public void openFilePreviewActivity(Activity activity, CTNMessage message) {
        OpenFileUtils.openFilePreview(activity, message);
    }

    /**
     * 转发确认框：标题为 title，内容为对方名字与消息摘要；点"发送"回调 onConfirmListener，
     * 点"取消"回调 onCancelListener（直接关掉时都不回调）
     */
    public void showSendMessageDialog(Activity activity, String title, int chatType, String myTmail,
                                      String talkerTmail, CTNMessage message, final ChatDialogListener listener) {
        String name = talkerTmail;
        if (chatType == 0 && !TextUtils.isEmpty(myTmail) && !TextUtils.isEmpty(talkerTmail)) {
            String[] rnt = ChatUtils.getTmailRNT(myTmail, talkerTmail);
            if (rnt != null && rnt.length > 0 && !TextUtils.isEmpty(rnt[0])) {
                name = rnt[0];
            }
        }
        String summary = message == null ? null : ChatDBManager.getAbstractText(message);
        String content = (name == null ? "" : name) + (TextUtils.isEmpty(summary) ? "" : "\n" + summary);
        MessageModel.getInstance().showDialogWithTitle(activity, title, content, "取消", "发送",
                new Resolve<Integer>() {
                    @Override
                    public void call(Integer which) {
                        if (listener == null || which == null) {
                            return;
                        }
                        if (which == 1) {
                            listener.onConfirmListener();
                        } else if (which == 2) {
                            listener.onCancelListener();
                        }
                    }
                });
    }

    /**
     * 把一条已有的消息（内容不变）发给 talkerTmail，返回新生成的消息
     */
    public List<CTNMessage> sendMessage(int chatType, String myTmail, String talkerTmail, CTNMessage message) {
        MessageSender sender = new MessageSender();
        sender.setSendInfo(chatType, myTmail, talkerTmail);
        return sender.sendMessage(message);
    }
}
