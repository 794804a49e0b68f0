/*
 * Wraps outgoing topic content (cards, files, images, videos and text) in
 * TopicBody.TopicContentBody objects. Each one is tagged with a numeric body type and a fresh id
 * from MsgUtils.generateId(). The shared MessageSender made in the constructor produces the card,
 * image and video bodies, while file and text bodies are filled in here. The single-file build
 * sends video MIME types on to buildChatVideo, and the two list methods loop over the single-item
 * builders, so every path ends in the same set-body, set-type, set-id sequence.
 */
package com.calsatec.chat.topic;

import android.text.TextUtils;

import com.calsatec.chat.utils.MessageSender;
import com.calsatec.module.utils.MsgUtils;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.entitys.CdtpCard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicBuilder {

    private MessageSender mMessageSender;

    public TopicBuilder() {
        mMessageSender = new MessageSender();
    }

    /**
     * Returns null for a null card, so callers must check the result; otherwise the card body from
     * MessageSender is tagged with type 4.
     */
    public TopicBody.TopicContentBody build(CdtpCard cdtpCard) {
        if (cdtpCard == null) {
            return null;
        }
        TopicBody.TopicContentBody chatContentBody = new TopicBody.TopicContentBody();

        BizBody.CardBody cardBody = mMessageSender.buildCard(cdtpCard);
        chatContentBody.setBody(cardBody);
        chatContentBody.setBodyType(4);
        chatContentBody.setBodyId(MsgUtils.generateId());
        return chatContentBody;
    }

    public TopicBody.TopicContentBody build(CommonBody.FileBody body) {
        if (body == null) {
            return null;
        }

        String mimeType = body.getFormat();
        // Only these three exact MIME strings count as video; a null or any other format, e.g.
        // "video/webm", falls through to the generic file branch with type 14.
        if (TextUtils.equals(mimeType, "video/mp4")
                || TextUtils.equals(mimeType, "video/quicktime")
                || TextUtils.equals(mimeType, "video/3gpp")) {
            // Duration and size are passed as 0; only the local path and the preview width and
            // height come from the file body.
            return buildChatVideo(body.getLocalPath(), 0, 0, body.getVideoPicWidth(), body.getVideoPicHeight());
        } else {
            TopicBody.TopicContentBody chatContentBody = new TopicBody.TopicContentBody();
            // The incoming FileBody itself is changed and wrapped, so the caller's object ends up
            // with status 2.
            body.setStatus(2);
            chatContentBody.setBody(body);
            chatContentBody.setBodyType(14);
            chatContentBody.setBodyId(MsgUtils.generateId());
            return chatContentBody;
        }

    }

    public TopicBody.TopicContentBody buildChatImage(String localPath, String cachePath, int width, int height, boolean isOriginal) {
        TopicBody.TopicContentBody builderBody = new TopicBody.TopicContentBody();
        MessageBody imgBody = mMessageSender.buildChatImg(localPath, cachePath, width, height, isOriginal);
        builderBody.setBody(imgBody);
        builderBody.setBodyType(3);
        builderBody.setBodyId(MsgUtils.generateId());
        return builderBody;
    }

    public TopicBody.TopicContentBody buildChatFile(String filePath, String mimeType) {
        TopicBody.TopicContentBody builderBody = new TopicBody.TopicContentBody();

        CommonBody.FileBody fileBody = new CommonBody.FileBody();
        // File.length() returns 0 for a path that does not exist, so a missing file gives size 0
        // rather than an error; the description is the last path segment, e.g. "a/b/doc.pdf" gives
        // "doc.pdf".
        File localFile = new File(filePath);
        fileBody.setLocalPath(filePath);
        fileBody.setDesc(localFile.getName());
        fileBody.setSize(localFile.length());
        fileBody.setFormat(mimeType);
        fileBody.setStatus(2);

        builderBody.setBody(fileBody);
        builderBody.setBodyType(14);
        builderBody.setBodyId(MsgUtils.generateId());
        return builderBody;
    }

    public TopicBody.TopicContentBody buildChatVideo(String ext, int duration, int size, int width, int height) {
        TopicBody.TopicContentBody builderBody = new TopicBody.TopicContentBody();

        CommonBody.VideoBody videoBody = mMessageSender.buildChatVideo(ext, duration, size, width, height);
        builderBody.setBody(videoBody);
        builderBody.setBodyType(10);
        builderBody.setBodyId(MsgUtils.generateId());
        return builderBody;
    }

    public TopicBody.TopicContentBody buildChatText(String value) {
        TopicBody.TopicContentBody builderBody = new TopicBody.TopicContentBody();
        CommonBody.TextBody textBody = new CommonBody.TextBody();
        textBody.setText(value);
        builderBody.setBody(textBody);
        builderBody.setBodyType(1);
        builderBody.setBodyId(MsgUtils.generateId());
        return builderBody;
    }

    /**
     * Null or empty input gives an empty list; a null element makes build return null and is
     * skipped, so the result can be shorter than the input.
     */
    public List<TopicBody.TopicContentBody> builds(List<CommonBody.FileBody> data) {
        List<TopicBody.TopicContentBody> builders = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (CommonBody.FileBody body : data) {
                TopicBody.TopicContentBody builder = build(body);
                if (builder != null) {
                    builders.add(builder);
                }
            }
        }
        return builders;
    }

    /**
     * Null or empty paths are skipped; each remaining path becomes an image with no cache path and
     * 0x0 size, in input order.
     */
    public List<TopicBody.TopicContentBody> buildsChatImage(List<String> data, boolean isOriginal) {
        List<TopicBody.TopicContentBody> builders = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (String body : data) {
                if (body == null || body.isEmpty()) {
                    continue;
                }
                TopicBody.TopicContentBody builder = buildChatImage(body, null, 0, 0, isOriginal);
                builders.add(builder);
            }
        }
        return builders;
    }
}
