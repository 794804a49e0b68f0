package com.calsatec.sdk.chat;

import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.util.BeanTransformUtil;

/**
 * 消息体类与消息内容类型（contentType）的对应，按 BeanTransformUtil 的对照表。
 */
public final class MsgBodyHelper {

    private MsgBodyHelper() {
    }

    /**
     * 消息体类对应的内容类型（1 文本、3 图片、4 名片、10 视频、14 文件、22 邮件……）；未知的类为 0。
     */
    public static int getContentType(Class<? extends MessageBody> bodyClass) {
        return BeanTransformUtil.getContentType(bodyClass);
    }
}
