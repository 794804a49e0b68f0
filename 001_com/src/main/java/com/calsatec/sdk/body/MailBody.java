package com.calsatec.sdk.body;

import java.io.Serializable;

/**
 * 邮件消息（内容类型 22）：一封 .eml 邮件。emlPath 为本地 eml 文件，size 为其字节数，url 为云端地址，
 * emlBody 为解析出的主题、正文、附件与收发件人。
 */
public class MailBody extends MessageBody {

    public MailEmlBody emlBody;
    public String emlPath;
    public long size;
    public String url;

    /**
     * 邮件内容：主题、正文（body 为 HTML，textBody 为纯文本）、附件、发件人、收件人、抄送、密送与时间（文本）。
     */
    public static class MailEmlBody implements Serializable {
        public TextAttribute[] subject;
        public TextAttribute[] body;
        public TextAttribute[] textBody;
        public AttachmentAttribute[] attachment;
        public MailAddress from;
        public MailAddress[] to;
        public MailAddress[] cc;
        public MailAddress[] scc;
        public String time;
    }

    /**
     * 一段文字：text 内容，type 为 MIME 类型（"text/plain"、"text/html"），bold 大于 0 时加粗。
     */
    public static class TextAttribute implements Serializable {
        public String text;
        public String type;
        public int bold;
    }

    /**
     * 一个附件：本地路径、云端地址、文件名与 MIME 类型。可放入 Intent（Serializable）。
     */
    public static class AttachmentAttribute implements Serializable {
        public String localPath;
        public String url;
        public String filename;
        public String type;
    }

    /**
     * 一个邮件地址：addr 地址，name 显示名。
     */
    public static class MailAddress implements Serializable {
        public String addr;
        public String name;
    }
}
