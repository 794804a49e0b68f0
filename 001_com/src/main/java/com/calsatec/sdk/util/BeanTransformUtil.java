/*
 * Two lookup tables, filled once in the static block, map each content type number to its
 * MessageBody class and back, and the helpers build on them. toJson serializes a body, parseBody
 * picks the class for a type and deserializes into it, and buildCTNMessage triggers a message's
 * own lazy parsing. The tables are plain HashMaps that are only read after class initialization,
 * which the JVM completes before any static method runs.
 */
package com.calsatec.sdk.util;

import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.InputBody;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.NoticeBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.body.VideoCallBody;
import com.calsatec.sdk.message.CTNMessage;
import com.syvero.tutils.JsonConversionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息体与消息内容之间的转换：消息内容类型（contentType）与消息体类的对照表，
 * 以及把消息的 JSON 内容（content）还原成消息体（msgBody）。
 * <p>
 * 内容类型：1 文本、2 语音、3 图片、4 名片、5 位置、7 提示、10 视频、12 GIF、14 文件、22 邮件
 * （取自 ChatFragment、MessageSender、MsgDispatcher 中的字面量）；999 为发给应用号的指令（InputBody，
 * ChatDBManager 不显示自己发的 999）。6 推荐、8 收藏、9 富文本、11 分享、13 关系通知、15 音视频通话、
 * 19 话题是此处定下的取值，代码中没有字面量。
 */
public final class BeanTransformUtil {

    /**
     * The two maps are kept inverse to each other by adding types only through register.
     */
    private static final Map<Integer, Class<? extends MessageBody>> TYPE_TO_CLASS = new HashMap<>();
    private static final Map<Class<? extends MessageBody>, Integer> CLASS_TO_TYPE = new HashMap<>();

    static {
        register(1, CommonBody.TextBody.class);
        register(2, CommonBody.VoiceBody.class);
        register(3, CommonBody.ImageBody.class);
        register(4, BizBody.CardBody.class);
        register(5, CommonBody.LocationBody.class);
        register(6, BizBody.RecommendBody.class);
        register(7, BizBody.IMNoticeBody.class);
        register(8, BizBody.CollectBody.class);
        register(9, BizBody.RichTextBody.class);
        register(10, CommonBody.VideoBody.class);
        register(11, BizBody.ShareBody.class);
        register(12, CommonBody.GifBody.class);
        register(13, NoticeBody.class);
        register(14, CommonBody.FileBody.class);
        register(15, VideoCallBody.class);
        register(19, TopicBody.class);
        register(22, MailBody.class);
        register(999, InputBody.class);
    }

    private BeanTransformUtil() {
    }

    /**
     * Registering a type or a class a second time overwrites the earlier entry in one map but can
     * leave the old entry in the other; for example, register(23, TextBody) would map TextBody to
     * 23 while type 1 still maps to TextBody.
     */
    private static void register(int type, Class<? extends MessageBody> cls) {
        TYPE_TO_CLASS.put(type, cls);
        CLASS_TO_TYPE.put(cls, type);
    }

    /**
     * 消息体类对应的内容类型；未知的类为 0。
     */
    public static int getContentType(Class<? extends MessageBody> bodyClass) {
        // Lookup is by exact class, so a subclass of a registered body gets 0, not its parent's
        // type.
        Integer type = bodyClass == null ? null : CLASS_TO_TYPE.get(bodyClass);
        return type == null ? 0 : type;
    }

    /**
     * 内容类型对应的消息体类；未知的类型为 null。
     */
    public static Class<? extends MessageBody> getBodyClass(int contentType) {
        return TYPE_TO_CLASS.get(contentType);
    }

    /**
     * 消息体的 JSON 文本（消息的 content）；null 得 null。
     */
    public static String toJson(MessageBody body) {
        return body == null ? null : JsonConversionUtil.toJson(body);
    }

    /**
     * 按内容类型把 JSON 文本解析成消息体。类型未知、文本为空或不是该消息体的 JSON 时为 null。
     */
    public static MessageBody parseBody(int contentType, String json) {
        Class<? extends MessageBody> cls = getBodyClass(contentType);
        // For example, type 1 with text JSON yields a TextBody, while an unregistered type such as
        // 16 yields null without reading the JSON.
        return cls == null ? null : JsonConversionUtil.fromJson(json, cls);
    }

    /**
     * 从消息的 JSON 内容与内容类型填好消息体。message 为 null 时什么也不做；已有消息体时保持不变。
     */
    public static void buildCTNMessage(CTNMessage message) {
        if (message == null) {
            return;
        }
        // getMsgBody 在消息体为空时按 content 与 contentType 解析并保存
        message.getMsgBody();
    }
}
