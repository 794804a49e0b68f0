/*
 * Builds messages with TNMessage.Builder and restores their bodies from only contentType and
 * content, as the receiving side does. One test restores a text message through
 * BeanTransformUtil.buildCTNMessage. Another passes a topic message through a Gson round trip and
 * through its content string. The third rebuilds a stored message with a notice body.
 */
package com.calsatec.sdk.message;

import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.util.BeanTransformUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 消息体与消息 JSON 内容之间的转换：发送方构建的消息，经服务端只传 contentType 与 content 后在接收方还原。
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBodyJsonTest {

    @Test
    public void sentTextIsRestoredFromContentOnReceiverSide() {
        CommonBody.TextBody text = new CommonBody.TextBody();
        text.setText("你好");
        // The builder's first argument is 0, yet contentType 1 is expected, so the type here comes
        // from the TextBody.
        TNMessage sent = new TNMessage.Builder(0, "a@msgseal.com", "b@msgseal.com", null).content(text).build();
        assertEquals(1, sent.getContentType());
        assertFalse(sent.getMsgId().isEmpty());
        assertEquals(1, sent.isMyMsg());

        CTNMessage received = new CTNMessage();
        received.setFrom(sent.getFrom());
        // The receiver's myTmail differs from from, so after buildCTNMessage isMyMsg is expected
        // to be 0.
        received.setMyTmail("b@msgseal.com");
        received.setContentType(sent.getContentType());
        received.setContent(sent.getContent());
        // Decodes content into a body chosen by contentType.
        BeanTransformUtil.buildCTNMessage(received);

        assertTrue(received.getMsgBody() instanceof CommonBody.TextBody);
        assertEquals("你好", ((CommonBody.TextBody) received.getMsgBody()).getText());
        assertEquals(0, received.isMyMsg());
    }

    @Test
    public void topicKeepsEachPartsBodyClassThroughGson() {
        CommonBody.GifBody gif = new CommonBody.GifBody();
        gif.setLocalPath("/sdcard/a.gif");
        TopicBody.TopicContentBody imagePart = new TopicBody.TopicContentBody();
        // Each part stores its own body type (3 here, 14 for the file). The restore must give back
        // each part's own class, GifBody and FileBody.
        imagePart.setBodyType(3);
        imagePart.setBody(gif);
        CommonBody.FileBody file = new CommonBody.FileBody();
        file.setSize(12L);
        TopicBody.TopicContentBody filePart = new TopicBody.TopicContentBody();
        filePart.setBodyType(14);
        filePart.setBody(file);
        List<TopicBody.TopicContentBody> parts = new ArrayList<>();
        parts.add(imagePart);
        parts.add(filePart);
        TopicBody topic = new TopicBody();
        topic.setTitle("周会");
        topic.setContent(parts);
        TNMessage sent = new TNMessage.Builder(2, "a@msgseal.com", "b@msgseal.com", null).content(topic).build();
        // 上传完成后写回消息体，内容随之更新
        file.setUrl("cloud://1");

        Gson gson = new Gson();
        // The Gson copy keeps only serialized fields, so its body must be restored from them.
        CTNMessage copy = gson.fromJson(gson.toJson(sent), CTNMessage.class);
        CTNMessage fromContent = new CTNMessage();
        fromContent.setContentType(copy.getContentType());
        // Only type and content are set, so getMsgBody must decode the body from the content
        // string.
        fromContent.setContent(sent.getContent());

        for (CTNMessage m : new CTNMessage[]{copy, fromContent}) {
            TopicBody restored = (TopicBody) m.getMsgBody();
            assertEquals("周会", restored.getTitle());
            assertTrue(restored.getContent().get(0).getBody() instanceof CommonBody.GifBody);
            assertEquals("/sdcard/a.gif", ((CommonBody.GifBody) restored.getContent().get(0).getBody()).getLocalPath());
            assertEquals("cloud://1", ((CommonBody.FileBody) restored.getContent().get(1).getBody()).getUrl());
        }
    }

    @Test
    public void rebuiltBurnNoticeGetsNewIdAndNoticeType() {
        CTNMessage stored = new TNMessage.Builder(0, "a@msgseal.com", "b@msgseal.com", null)
                .content(new CommonBody.ImageBody()).build();
        // The stored message has no id, so rebuilding from it must create a new one.
        stored.setMsgId(null);
        BizBody.IMNoticeBody notice = new BizBody.IMNoticeBody();
        notice.setText("对方已读");
        TNMessage rebuilt = new TNMessage.Builder(stored).content(notice).build();

        assertNotNull(rebuilt.getMsgId());
        // The content type follows the new notice body, not the stored ImageBody, while myTmail is
        // kept from the stored message.
        assertEquals(7, rebuilt.getContentType());
        assertEquals("a@msgseal.com", rebuilt.getMyTmail());
    }
}
