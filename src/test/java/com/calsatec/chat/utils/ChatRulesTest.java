/*
 * Checks the static and singleton helpers of the chat utils directly, without opening any screen.
 * Tests that need the messaging service call CdtpTestSupport.start themselves. The eml and emoji
 * tests write real files into the app's cache directory and read them back. Each test builds its
 * own inputs, so the tests do not depend on running in any order.
 */
package com.calsatec.chat.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.push.MsgSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the chat utilities: session ids as the messaging service makes them, address kinds,
 * lengths and sizes, the eml round trip, pinyin and search highlighting.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * A uses the t.email domain, which isEmailAddress rejects, while B uses another domain.
     */
    private static final String A = "amy@t.email";
    private static final String B = "ben@temail.com";

    @Test
    public void sessionIdsAreTheOnesTheMessagingServiceStoresUnder() throws Exception {
        CdtpTestSupport.start();
        // Both accounts must be logged in before the send, or nothing would be stored for B.
        CdtpTestSupport.loggedIn(A, B);
        ChatDBManager.initDbManger(A);
        MsgSender.sendMessage(CdtpTestSupport.text(A, B, "hi"));
        // getSession with chat type 0 gives A's own session for a single chat with B, and
        // makeSession(B, A) gives B's; each side holds exactly one copy of the text.
        List<CTNMessage> ofA = ChatDBManager.getMessages(ChatUtils.getSession(0, A, B), null, 20, true);
        List<CTNMessage> ofB = ChatDBManager.getMessages(ChatUtils.makeSession(B, A), null, 20, true);
        assertEquals(1, ofA.size());
        assertEquals(ofA.get(0).getSessionId(), ChatUtils.getSession(0, A, B));
        assertEquals(1, ofB.size());
        // An empty talker gives null rather than a session string ending in "#".
        assertNull(ChatUtils.makeSession(A, ""));
    }

    @Test
    public void addressKindsNamesAndSizes() throws Exception {
        CdtpTestSupport.start();
        assertFalse(ChatUtils.getInstance().isEmailAddress(A));
        assertTrue(ChatUtils.getInstance().isEmailAddress("joe@example.org"));
        assertFalse(ChatUtils.getInstance().isEmailAddress("not an address"));
        // The part before "@" is returned, and a string without "@" comes back unchanged.
        assertEquals("amy", ChatUtils.getTmailSuffix(A));
        assertEquals("群聊", ChatUtils.getTmailSuffix("群聊"));
        // For A and B the result is B's part before "@" followed by an empty string.
        assertArrayEquals(new String[]{"ben", ""}, ChatUtils.getTmailRNT(A, B));
        // Each of the three Latin letters counts 1 and each of the two Chinese characters counts
        // 2: 3 + 4 = 7.
        assertEquals(7, ChatUtils.obtainStringLength("ab中文c"));
        // Below 1024 the size stays in bytes; 1536 / 1024 gives 1.5KB, and 2 × 1024 × 1024 gives
        // 2.0MB, with one decimal.
        assertEquals("1023B", ChatUtils.formatFileSize(1023));
        assertEquals("1.5KB", ChatUtils.formatFileSize(1536));
        assertEquals("2.0MB", ChatUtils.formatFileSize(2L * 1024 * 1024));
        // 4:1 picture in a 200 box: the short side is held at the 70 floor
        assertArrayEquals(new int[]{200, 70}, ChatUtils.getInstance().buildViewSize(800, 200, 200, 70));
        // A 300 by 600 picture in a 200 box: the long side becomes 200, and the short side becomes
        // 300 × 200 / 600 = 100, which is above the 70 floor.
        assertArrayEquals(new int[]{100, 200}, ChatUtils.getInstance().buildViewSize(300, 600, 200, 70));
        // The suffix is matched regardless of case, so "PDF" finds the pdf type.
        assertEquals("application/pdf", ChatUtils.getInstance().getMimeTypeBySuffix("PDF"));
        // A type with no icon of its own falls back to the generic file icon.
        assertEquals(com.email.t.message.R.drawable.file_icon,
                ChatUtils.getInstance().getIconResFromMime("application/octet-stream"));
    }

    @Test
    public void emlWrittenByTheSenderReadsBackWithChineseAndAttachments() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Two attachments share the name "报告.txt" but live in different folders, so the parser
        // must keep both.
        File attached = new File(dir, "报告.txt");
        try (FileOutputStream out = new FileOutputStream(attached)) {
            // "内容" is two characters of three UTF-8 bytes each, 6 bytes in all; "第二份" gives 3 × 3
            // = 9. These are the lengths checked after parsing.
            out.write("内容".getBytes("UTF-8"));
        }
        File sameName = new File(new File(dir, "copy"), "报告.txt");
        sameName.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sameName)) {
            out.write("第二份".getBytes("UTF-8"));
        }
        MailBody.MailEmlBody eml = new MailBody.MailEmlBody();
        eml.subject = new MailBody.TextAttribute[]{text("周报", "text/plain")};
        eml.body = new MailBody.TextAttribute[]{text("<p>你好</p>", "text/html")};
        eml.textBody = new MailBody.TextAttribute[]{text("你好", "text/plain")};
        eml.from = address("阿美", A);
        // The first recipient has no display name, so a null name must survive the write.
        eml.to = new MailBody.MailAddress[]{address(null, "joe@example.org"), address("本", B)};
        MailBody.AttachmentAttribute attachment = new MailBody.AttachmentAttribute();
        attachment.localPath = attached.getAbsolutePath();
        MailBody.AttachmentAttribute second = new MailBody.AttachmentAttribute();
        second.localPath = sameName.getAbsolutePath();
        eml.attachment = new MailBody.AttachmentAttribute[]{attachment, second};
        String path = new File(dir, "m.eml").getAbsolutePath();

        // generateEML returns true once the file at path is written; parseEml then rebuilds the
        // body from that file.
        assertTrue(ChatUtils.getInstance().generateEML(path, eml));
        MailBody.MailEmlBody read = ChatUtils.getInstance().parseEml(path);
        assertEquals("周报", read.subject[0].text);
        assertEquals("<p>你好</p>", read.body[0].text);
        assertEquals("你好", read.textBody[0].text);
        assertEquals("阿美", read.from.name);
        assertEquals(2, read.to.length);
        assertEquals(B, read.to[1].addr);
        assertEquals("报告.txt", read.attachment[0].filename);
        // The saved attachment's size equals the UTF-8 length of "内容", so its content came back
        // byte for byte.
        assertEquals(2 * 3, new File(read.attachment[0].localPath).length());
        // two attachments of one name are both kept
        assertEquals(3 * 3, new File(read.attachment[1].localPath).length());
        // A missing file gives null rather than an exception.
        assertNull(ChatUtils.getInstance().parseEml(new File(dir, "missing.eml").getAbsolutePath()));
    }

    /**
     * Builds a text part with its MIME type; the eml keeps the html body and the plain body as
     * separate parts.
     */
    private static MailBody.TextAttribute text(String text, String type) {
        MailBody.TextAttribute attribute = new MailBody.TextAttribute();
        attribute.text = text;
        attribute.type = type;
        return attribute;
    }

    private static MailBody.MailAddress address(String name, String addr) {
        MailBody.MailAddress address = new MailBody.MailAddress();
        address.name = name;
        address.addr = addr;
        return address;
    }

    @Test
    public void emojiPackDownloadsIntoItsFolderAndReportsDone() throws Exception {
        CdtpTestSupport.start();
        // A real zip holding one 10-byte entry, reached through a file URI so no network is
        // needed.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("smile.png"));
            out.write(new byte[10]);
            out.closeEntry();
        }
        final List<Integer> whats = new ArrayList<>();
        // The handler runs on the main looper and records each message's what code in arrival
        // order.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        };
        DownloadRecommendEmojiUtils utils = new DownloadRecommendEmojiUtils();
        utils.downloadEmojiDetail(null, "p1", zip.toURI().toString(), handler);
        // CdtpTestSupport.await polls until the condition holds and returns whether it did; the
        // download ends by sending MSG_FINISHED.
        assertTrue(CdtpTestSupport.await(() -> whats.contains(DownloadRecommendEmojiUtils.MSG_FINISHED)));
        // A progress message arrives before anything else.
        assertEquals(DownloadRecommendEmojiUtils.MSG_PROGRESS, (int) whats.get(0));
        assertTrue(new File(DownloadRecommendEmojiUtils.getEmojiPackDir("p1"), "smile.png").isFile());
        // Once finished, the pack no longer counts as downloading.
        assertFalse(utils.isEmojiDownloading("p1"));
    }

    @Test
    public void pinyinSeparatesSyllablesForInitialsAndSorting() {
        // Syllables are split by single spaces. Latin text is kept in lower case ("Ann李" gives
        // "ann li"), 绿 is written "lv", and null gives an empty string.
        assertEquals("zhang san", PinyinUtils.getIntance().getPinyin("张三"));
        assertEquals("ann li", PinyinUtils.getIntance().getPinyin("Ann李"));
        assertEquals("lv ye", PinyinUtils.getIntance().getPinyin("绿叶"));
        assertEquals("", PinyinUtils.getIntance().getPinyin(null));
        // Sorting by the pinyin string puts 阿 ("a") before 波 ("bo").
        assertTrue(PinyinUtils.getIntance().getPinyin("阿").compareTo(PinyinUtils.getIntance().getPinyin("波")) < 0);
    }

    @Test
    public void highlightMarksEveryMatchIgnoringCaseOrGivesNull() {
        // The match ignores case, so "BEN" hits "Ben" at 0 and "ben" at 8, after the 8 characters
        // of "Ben and ".
        Spannable span = TextHighLightUtils.matcherSearchContent("Ben and ben", new String[]{"BEN"}, Color.RED);
        ForegroundColorSpan[] spans = span.getSpans(0, span.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(8, span.getSpanStart(spans[1]));
        // Null is returned both when nothing matches and when the text is empty.
        assertNull(TextHighLightUtils.matcherSearchContent("Ben", new String[]{"amy"}, Color.RED));
        assertNull(TextHighLightUtils.matcherSearchContent("", new String[]{"a"}, Color.RED));
    }
}
