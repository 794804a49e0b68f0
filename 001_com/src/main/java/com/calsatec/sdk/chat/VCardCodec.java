/*
 * Converts between vCard text and the card object in two independent static passes. serial writes
 * properties in a fixed order, escaping each value and folding it through appendLine. parse first
 * joins continuation lines, then takes each property name from before the first unquoted colon and
 * applies only lines between a BEGIN:VCARD and the first END. After the loop, FN may replace the
 * name that N produced.
 */
package com.calsatec.sdk.chat;

import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.entitys.CdtpVCardTag;

import java.util.ArrayList;
import java.util.List;

/**
 * vCard 3.0 文本与 {@link CdtpVCardInfo} 之间的转换（BusinessServer.jVcardSerial / jVcardParse 所用）。
 * 支持 N、FN、EMAIL、TEL、PHOTO、TITLE、ORG、NOTE、UID、X-MSGSEAL-SPELL；值按 RFC 2426 转义
 * （\\ \, \; \n），长行按 75 字符折行。解析时忽略属性分组前缀与参数（如 EMAIL;TYPE=WORK），
 * 结构化的 N（姓;名;...）优先取 FN，否则把非空部分拼接起来。
 */
public final class VCardCodec {

    private static final String CRLF = "\r\n";

    private VCardCodec() {
    }

    public static String serial(CdtpVCardInfo info) {
        if (info == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append(CRLF).append("VERSION:3.0").append(CRLF);
        // The single name tag is written as both N and FN, so N is never structured. For example,
        // the name "A;B" is written as A\;B and parses back as the one value "A;B".
        String name = value(info.N);
        appendLine(sb, "N", name);
        appendLine(sb, "FN", name);
        if (info.EMAIL != null) {
            for (CdtpVCardTag tag : info.EMAIL) {
                appendLine(sb, "EMAIL", value(tag));
            }
        }
        if (info.TEL != null) {
            for (CdtpVCardTag tag : info.TEL) {
                appendLine(sb, "TEL", value(tag));
            }
        }
        // appendLine skips null tags and values, so an empty card still yields the BEGIN, VERSION
        // and END lines.
        appendLine(sb, "PHOTO", value(info.PHOTO));
        appendLine(sb, "TITLE", value(info.TITLE));
        appendLine(sb, "ORG", value(info.ORG));
        appendLine(sb, "NOTE", value(info.NOTE));
        appendLine(sb, "UID", value(info.UID));
        appendLine(sb, "X-MSGSEAL-SPELL", value(info.X_MSGSEAL_SPELL));
        sb.append("END:VCARD").append(CRLF);
        return sb.toString();
    }

    /**
     * 没有 BEGIN:VCARD 的文本返回 null。
     */
    public static CdtpVCardInfo parse(String vcf) {
        // The marker check is case-insensitive and matches anywhere in the text. A later BEGIN
        // line decides whether properties are actually read.
        if (vcf == null || !vcf.toUpperCase().contains("BEGIN:VCARD")) {
            return null;
        }
        CdtpVCardInfo info = new CdtpVCardInfo();
        String fn = null;
        // Accepts CRLF, LF or a lone CR. Because \r\n is tried first, CRLF counts as one break,
        // not two.
        String[] rawLines = vcf.split("\r\n|\n|\r");
        List<String> lines = new ArrayList<>();
        for (String raw : rawLines) {
            // 以空格或制表符开头的行是上一行的续行
            if (!lines.isEmpty() && raw.length() > 0 && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + raw.substring(1));
            } else {
                lines.add(raw);
            }
        }
        boolean inCard = false;
        for (String line : lines) {
            // Quoted parameter values may contain ':', so only a colon outside double quotes ends
            // the head. Lines with no such colon, or that start with one, are skipped.
            int colon = indexOfUnquoted(line, ':');
            if (colon <= 0) {
                continue;
            }
            String head = line.substring(0, colon);
            String rawValue = line.substring(colon + 1);
            // For example, "item1.EMAIL;TYPE=WORK:x" gives name "ITEM1.EMAIL", and dropping the
            // group prefix leaves "EMAIL".
            String name = head.split(";", 2)[0].trim().toUpperCase();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                name = name.substring(dot + 1);
            }
            if ("BEGIN".equals(name)) {
                // A BEGIN of any other type stops reading properties, and that block's END then
                // ends the whole parse.
                inCard = "VCARD".equalsIgnoreCase(rawValue.trim());
                continue;
            }
            if ("END".equals(name)) {
                // The first END of any kind stops the loop, so only the first card in the text is
                // read.
                break;
            }
            if (!inCard) {
                continue;
            }
            switch (name) {
                case "N":
                    // The last N line wins, and the same holds for FN, PHOTO, TITLE, ORG, NOTE,
                    // UID and the spell tag. EMAIL and TEL lines accumulate instead.
                    info.N = tag(structuredName(rawValue));
                    break;
                case "FN":
                    fn = unescape(rawValue);
                    break;
                case "EMAIL":
                    info.EMAIL = add(info.EMAIL, unescape(rawValue));
                    break;
                case "TEL":
                    info.TEL = add(info.TEL, unescape(rawValue));
                    break;
                case "PHOTO":
                    info.PHOTO = tag(unescape(rawValue));
                    break;
                case "TITLE":
                    info.TITLE = tag(unescape(rawValue));
                    break;
                case "ORG":
                    // Unescaped ';' separators between units become spaces before unescaping. For
                    // example, "Org;Unit\;A" becomes "Org Unit;A".
                    info.ORG = tag(unescape(rawValue.replaceAll("(?<!\\\\);", " ").trim()));
                    break;
                case "NOTE":
                    info.NOTE = tag(unescape(rawValue));
                    break;
                case "UID":
                    info.UID = tag(unescape(rawValue));
                    break;
                case "X-MSGSEAL-SPELL":
                    info.X_MSGSEAL_SPELL = tag(unescape(rawValue));
                    break;
                default:
                    break;
            }
        }
        // For example, "N:Zhang;San;;;" alone gives "Zhang San", and with "FN:San Zhang" present
        // the result is "San Zhang".
        if (fn != null && (info.N == null || isStructured(lines))) {
            info.N = tag(fn);
        }
        return info;
    }

    /**
     * Checks only the first line starting with N: or N; in any case, and ignores group-prefixed N
     * lines. Escaped \; is removed before looking for a separator.
     */
    private static boolean isStructured(List<String> lines) {
        for (String line : lines) {
            String upper = line.toUpperCase();
            if (upper.startsWith("N:") || upper.startsWith("N;")) {
                String value = line.substring(indexOfUnquoted(line, ':') + 1);
                return value.replace("\\;", "").contains(";");
            }
        }
        return false;
    }

    private static String structuredName(String rawValue) {
        String[] parts = rawValue.split("(?<!\\\\);");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            String p = unescape(part).trim();
            if (p.length() > 0) {
                // A space goes between parts only when both the text so far and the new part are
                // all ASCII. So "Zhang" and "San" give "Zhang San", while 张 and 三 give 张三.
                if (sb.length() > 0 && isAscii(p) && isAscii(sb.toString())) {
                    sb.append(' ');
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each '"' toggles quoting and cannot itself be escaped. With an odd number of quotes, every
     * later colon is hidden and the line is skipped.
     */
    private static int indexOfUnquoted(String line, char c) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == c && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates the list lazily, so a card with no EMAIL or TEL lines keeps null rather than an
     * empty list.
     */
    private static List<CdtpVCardTag> add(List<CdtpVCardTag> list, String value) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(tag(value));
        return list;
    }

    private static CdtpVCardTag tag(String value) {
        return new CdtpVCardTag(value);
    }

    private static String value(CdtpVCardTag tag) {
        return tag == null ? null : tag.m_value;
    }

    private static void appendLine(StringBuilder sb, String name, String value) {
        if (value == null) {
            return;
        }
        String line = name + ":" + escape(value);
        // 按 75 个字符折行，续行以一个空格开头；不拆开代理对
        int start = 0;
        // The first physical line holds 75 chars and each later one holds a space plus 74, so
        // every output line is 75 UTF-16 chars before CRLF. A 160-char line splits as 75, 74 and
        // 11.
        int limit = 75;
        while (line.length() - start > limit) {
            int end = start + limit;
            // When this step backs off one char, that physical line carries one char fewer than
            // usual.
            if (Character.isHighSurrogate(line.charAt(end - 1))) {
                end--;
            }
            sb.append(line, start, end).append(CRLF).append(' ');
            start = end;
            limit = 74;
        }
        sb.append(line.substring(start)).append(CRLF);
    }

    static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case ',':
                    sb.append("\\,");
                    break;
                case ';':
                    sb.append("\\;");
                    break;
                // CR is dropped and LF becomes \n, so a CRLF inside a value round-trips as a
                // single newline.
                case '\r':
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Any escaped character is kept literally except n or N, which become a newline. A
            // trailing lone backslash is kept as is.
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
