/*
 * Single entry point for sending chat messages. It first asks ChatAttachmentManager to upload any
 * local attachment and sends only after that upload finishes. When there is nothing to upload it
 * sends at once.
 */
package com.calsatec.module.utils;

import com.calsatec.module.utils.icloud.ChatAttachmentManager;
import com.calsatec.module.utils.icloud.FileTransferCallback;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.push.TNCallback;
import com.calsatec.sdk.push.TNPushProxy;
import com.syvero.tdispatcher.TaskDispatcher;

/**
 * 聊天界面发出消息的出口：带本地附件（图片、视频、文件、邮件）的消息先把附件传到云端、写回地址再发送，
 * 其余直接交给 TNPushProxy。附件上传失败或取消时按发送失败报告（TNCallback.onMsgSendResp）。
 */
public class MsgSendModel {

    private static final MsgSendModel INSTANCE = new MsgSendModel();

    private MsgSendModel() {
    }

    public static MsgSendModel getInstance() {
        return INSTANCE;
    }

    public void sendMessage(final TNMessage message) {
        if (message == null) {
            return;
        }
        // The upload writes the cloud address into the message body before onFinish runs, so the
        // message sent there carries it.
        boolean uploading = ChatAttachmentManager.peekInstance().uploadFile(message, new FileTransferCallback() {
            @Override
            public void onFinish(int referenceId, String result) {
                // The send is handed to TaskDispatcher instead of running on the callback's
                // thread.
                TaskDispatcher.exec(new Runnable() {
                    @Override
                    public void run() {
                        TNPushProxy.getProxy().sendMessage(message);
                    }
                });
            }

            @Override
            public void onFail(int referenceId, int errorCode, String errorMsg) {
                // A zero error code is replaced by -1, the same failure code that onCancel
                // reports.
                TNCallback.onMsgSendResp(message.getSessionId(), message.getMsgId(), message.getSeqId(), errorCode == 0 ? -1 : errorCode);
            }

            @Override
            public void onCancel(int referenceId) {
                TNCallback.onMsgSendResp(message.getSessionId(), message.getMsgId(), message.getSeqId(), -1);
            }
        });
        // false means no upload was started and no callback will come, so the message must be sent
        // here.
        if (!uploading) {
            TNPushProxy.getProxy().sendMessage(message);
        }
    }

    /**
     * 撤回消息；结果由服务端的撤回事件通知，失败时也报告。
     */
    public boolean revokeMessage(CTNMessage message) {
        return TNPushProxy.getProxy().revokeMessage(message);
    }
}
