/*
 * Groups business message bodies as static nested subclasses of MessageBody, with the outer class
 * serving only as a namespace. When BodyTypeAdapterFactory writes a body, each field name becomes
 * a JSON key, next to the "@type" key.
 */
package com.calsatec.sdk.body;

/**
 * 业务消息体：名片、推荐、收藏、提示、富文本、分享。各类的内容类型见 BeanTransformUtil。
 */
public final class BizBody {

    /**
     * Private, so the holder class itself is never instantiated.
     */
    private BizBody() {
    }

    /**
     * 名片消息（内容类型 4）：url 头像、nick 名字、desc 名片的 temail、feedId 名片的 vcf 文本。
     */
    public static class CardBody extends MessageBody {
        /**
         * These field names are the JSON keys, so renaming one changes the stored format of card
         * messages.
         */
        private String url;
        private String nick;
        private String desc;
        private String feedId;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getFeedId() {
            return feedId;
        }

        public void setFeedId(String feedId) {
            this.feedId = feedId;
        }
    }

    /**
     * 推荐名片消息（内容类型 6）：feedId 为卡片 id。
     */
    public static class RecommendBody extends MessageBody {
        /**
         * Uses the same key names as CardBody but with different meanings, so the body class, not
         * the keys, tells how feedId is read.
         */
        private String feedId;
        private String url;
        private String nick;

        public String getFeedId() {
            return feedId;
        }

        public void setFeedId(String feedId) {
            this.feedId = feedId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }
    }

    /**
     * 收藏消息（内容类型 8）。
     */
    public static class CollectBody extends MessageBody {
    }

    /**
     * 会话中的提示文字（内容类型 7），如"对方已读"、发送失败原因。
     */
    public static class IMNoticeBody extends MessageBody {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * 富文本消息（内容类型 9）。
     */
    public static class RichTextBody extends MessageBody {
    }

    /**
     * 分享消息（内容类型 11）：分享链接与标题。
     */
    public static class ShareBody extends MessageBody {
        /**
         * Has only a getter here. Gson fills it by field when it reads the body from JSON.
         */
        private String shareUrl;
        private String title;

        public String getShareUrl() {
            return shareUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
