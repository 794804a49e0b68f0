package com.calsatec.module.utils;

import com.calsatec.module.utils.icloud.ChatAttachmentManager;
import com.calsatec.module.utils.icloud.FileTransferCallback;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.services.NativeApiServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sending a message with a local attachment: the file goes to the cloud first and the message
 * carries its address and password; downloading it back relays progress under the item's key
 * (message id hash + task id) and a second download comes from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgSendModelTest {

    private static final String AMY = "amy@t.email";
    private static final String BEN = "ben@t.email";

    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        // Both links are logged in so the message can travel from AMY to BEN.
        CdtpTestSupport.loggedIn(AMY, BEN);
    }

    /** What one transfer told its callback. */
    static class Recorder extends FileTransferCallback {
        /**
         * These fields are volatile so values written by a transfer callback on another thread are
         * seen by the polling in await.
         */
        volatile String result;
        volatile int key;

        @Override
        public void onFinish(int referenceId, String result) {
            key = referenceId;
            this.result = result;
        }
    }

    /**
     * Reads the first session of the account and returns the last entry of the message list
     * fetched for it, or null when there is no session or no message.
     */
    private static CTNMessage lastMessageOf(String temail) {
        List<CTNSession> sessions = NativeApiServices.ChatServer.getSessionList(temail, false);
        if (sessions == null || sessions.isEmpty()) {
            return null;
        }
        List<CTNMessage> list = NativeApiServices.ChatServer.getMessageList(sessions.get(0).getSessionId(), null, 1, true);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void attachmentIsUploadedBeforeTheMessageGoesAndComesBackOnDownload() throws Exception {
        // The attachment is a small file of UTF-8 text in the app's files folder, compared byte
        // for byte after the download.
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.txt");
        byte[] text = "季度报告".getBytes("UTF-8");
        Files.write(doc.toPath(), text);
        CommonBody.FileBody body = new CommonBody.FileBody();
        body.setLocalPath(doc.getAbsolutePath());
        body.setDesc("report.txt");
        // The attachment has only a local path, so sending it must upload the file first.
        TNMessage message = new TNMessage.Builder(0, AMY, BEN, null).content(body).build();

        final CdtpTestSupport.ChatEvents events = new CdtpTestSupport.ChatEvents();
        // The chat listener is removed in finally, so it stays registered for this send only, even
        // when the wait fails.
        NativeApiServices.ChatServer.addListener(events);
        try {
            MsgSendModel.getInstance().sendMessage(message);
            assertTrue(CdtpTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !events.received.isEmpty();
                }
            }));
        } finally {
            NativeApiServices.ChatServer.removeListener(events);
        }
        CommonBody.FileBody received = (CommonBody.FileBody) lastMessageOf(BEN).getMsgBody();
        assertTrue(received.getUrl().startsWith("file://"));
        assertFalse(received.getPwd().isEmpty());

        // Ben downloads it: the listener under the item's key hears the end too
        final CTNMessage inbox = lastMessageOf(BEN);
        // item never starts a download itself. It only hears the transfer through the registration
        // made in own's onStart.
        final Recorder item = new Recorder();
        final Recorder own = new Recorder() {
            @Override
            public void onStart(int referenceId) {
                // an item that finds the running download registers under its key
                ChatAttachmentManager.peekInstance().registerListener(referenceId, item);
            }
        };
        ChatAttachmentManager.peekInstance().downloadFile(inbox, own);
        assertTrue(CdtpTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return own.result != null && item.result != null;
            }
        }));
        // Both callbacks must finish under the same key, and that key must differ from the message
        // id's hash alone.
        assertEquals(own.key, item.key);
        assertTrue(own.key != inbox.getMsgId().hashCode());
        // The downloaded file must hold the original bytes, and the inbox message's body must now
        // point at that local path.
        assertArrayEquals(text, Files.readAllBytes(new File(own.result).toPath()));
        assertEquals(own.result, ((CommonBody.FileBody) inbox.getMsgBody()).getLocalPath());

        // the second time the cached file answers at once
        Recorder again = new Recorder();
        // No wait here: the result must already be set when downloadFile returns, because the
        // cached file answers synchronously.
        ChatAttachmentManager.peekInstance().downloadFile(lastMessageOf(BEN), again);
        assertEquals(own.result, again.result);
    }
}
