/*
 * Writes a mail to an .eml file and reads one back into a MailBody.MailEmlBody. write builds the
 * headers and text parts in a StringBuilder. It then streams each attachment into the file as its
 * own base64 part and ends with the closing delimiter. read loads the file as ISO-8859-1 and
 * parsePart turns it into a tree of Part objects, splitting nested multipart bodies. collect then
 * walks the leaves, decoding text into body/textBody and saving attachments under "<path>_files".
 * The header helpers encodeWord, decodeWords, param and parseAddresses serve the two directions.
 */
package com.calsatec.chat.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.calsatec.sdk.body.MailBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * eml 邮件文件（RFC 822 / MIME）的写与读，供 {@link ChatUtils#generateEML} 与 {@link ChatUtils#parseEml}：
 * 一封 multipart/mixed 邮件，正文每段为一对 text/plain 与 text/html，附件以 base64 附上；
 * 含中文的头部按 RFC 2047 编码。
 */
final class EmlCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";
    private static final String RFC822_DATE = "EEE, dd MMM yyyy HH:mm:ss Z";
    /**
     * Group 1 is the charset, group 2 the B or Q encoding and group 3 the payload; decodeWords
     * relies on this numbering.
     */
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");

    private EmlCodec() {
    }

    // ------------------------------------------------------------------ 写

    static boolean write(String path, MailBody.MailEmlBody eml) {
        // Returns false for an empty path, a null body or any IOException, and true only after the
        // closing delimiter is written. The result of mkdirs is not checked, so a directory that
        // cannot be made shows up as the FileOutputStream IOException.
        if (TextUtils.isEmpty(path) || eml == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Every part is base64, and base64 lines never contain "--", so encoded content cannot be
        // mistaken for a delimiter line.
        String boundary = "----=_Part_" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder();
        header(sb, "From", address(eml.from));
        header(sb, "To", addresses(eml.to));
        header(sb, "Cc", addresses(eml.cc));
        // The Bcc header comes from the scc field; read maps "bcc" back into scc.
        header(sb, "Bcc", addresses(eml.scc));
        // Only the first subject entry is written, and its type is not used.
        header(sb, "Subject", encodeWord(eml.subject != null && eml.subject.length > 0 && eml.subject[0] != null
                ? eml.subject[0].text : ""));
        // A set time is written verbatim. Otherwise the current time is used in RFC 822 form, with
        // Locale.US so that day and month names stay English.
        header(sb, "Date", TextUtils.isEmpty(eml.time)
                ? new SimpleDateFormat(RFC822_DATE, Locale.US).format(new Date()) : eml.time);
        header(sb, "MIME-Version", "1.0");
        header(sb, "Content-Type", "multipart/mixed; boundary=\"" + boundary + "\"");
        // This blank line ends the top-level headers, so the first part delimiter follows it at
        // once.
        sb.append(CRLF);
        // Index i pairs textBody[i] (plain) with body[i] (html), and textPart skips a side that is
        // absent. For example, with 2 html entries and 1 plain entry the parts are plain0, html0,
        // html1.
        int texts = Math.max(eml.body == null ? 0 : eml.body.length, eml.textBody == null ? 0 : eml.textBody.length);
        for (int i = 0; i < texts; i++) {
            textPart(sb, boundary, eml.textBody != null && i < eml.textBody.length ? eml.textBody[i] : null, "text/plain");
            textPart(sb, boundary, eml.body != null && i < eml.body.length ? eml.body[i] : null, "text/html");
        }
        // The headers and text go first. Each attachment is then built and written on its own, so
        // only one attachment's base64 is held in memory at a time.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(sb.toString().getBytes(UTF8));
            if (eml.attachment != null) {
                for (MailBody.AttachmentAttribute attachment : eml.attachment) {
                    if (attachment != null) {
                        out.write(attachmentPart(boundary, attachment).getBytes(UTF8));
                    }
                }
            }
            out.write(("--" + boundary + "--" + CRLF).getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null or empty value drops the header entirely. For example, addresses returns "" when no
     * entry has an addr, and then no To line is written.
     */
    private static void header(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(name).append(": ").append(value).append(CRLF);
        }
    }

    /**
     * The text is always written as base64 of its UTF-8 bytes. text.type replaces the default
     * type, but "; charset=UTF-8" is appended in either case.
     */
    private static void textPart(StringBuilder sb, String boundary, MailBody.TextAttribute text, String type) {
        if (text == null || text.text == null) {
            return;
        }
        sb.append("--").append(boundary).append(CRLF);
        sb.append("Content-Type: ").append(TextUtils.isEmpty(text.type) ? type : text.type)
                .append("; charset=UTF-8").append(CRLF);
        sb.append("Content-Transfer-Encoding: base64").append(CRLF).append(CRLF);
        sb.append(base64Lines(text.text.getBytes(UTF8))).append(CRLF);
    }

    /**
     * The name falls back from filename to the name of the localPath file and then to
     * "attachment". Without a type, the suffix after the last dot picks one ("a.tar.gz" gives
     * "gz"; no dot gives ""). If the local file is missing, the part has an empty body and read
     * lists it without a localPath.
     */
    private static String attachmentPart(String boundary, MailBody.AttachmentAttribute attachment) throws IOException {
        File file = TextUtils.isEmpty(attachment.localPath) ? null : new File(attachment.localPath);
        String name = !TextUtils.isEmpty(attachment.filename) ? attachment.filename
                : file != null ? file.getName() : "attachment";
        String type = !TextUtils.isEmpty(attachment.type) ? attachment.type
                : ChatUtils.getInstance().getMimeTypeBySuffix(name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append(CRLF);
        sb.append("Content-Type: ").append(type).append("; name=\"").append(encodeWord(name)).append('"').append(CRLF);
        sb.append("Content-Disposition: attachment; filename=\"").append(encodeWord(name)).append('"').append(CRLF);
        if (!TextUtils.isEmpty(attachment.url)) {
            // This header carries the attachment's url so that collect can restore it on read.
            sb.append("X-Attachment-Url: ").append(attachment.url).append(CRLF);
        }
        sb.append("Content-Transfer-Encoding: base64").append(CRLF).append(CRLF);
        if (file != null && file.isFile()) {
            sb.append(base64Lines(readAll(new FileInputStream(file))));
        }
        return sb.append(CRLF).toString();
    }

    /**
     * Splits the single-line base64 into 76-character lines, each ending in CRLF. For example, 200
     * characters give lines of 76, 76 and 48; empty data gives "".
     */
    private static String base64Lines(byte[] data) {
        String all = Base64.encodeToString(data, Base64.NO_WRAP);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < all.length(); i += 76) {
            sb.append(all, i, Math.min(all.length(), i + 76)).append(CRLF);
        }
        return sb.toString();
    }

    /**
     * Pure-ASCII text is returned unchanged. Once any char is at or above 0x80, the whole string
     * becomes one B-encoded UTF-8 word, with no splitting for length.
     */
    private static String encodeWord(String text) {
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) >= 0x80) {
                return "=?UTF-8?B?" + Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP) + "?=";
            }
        }
        return text;
    }

    /**
     * Returns null when there is no addr, which makes header skip the field. A name is quoted and
     * encoded if it is not ASCII.
     */
    private static String address(MailBody.MailAddress address) {
        if (address == null || TextUtils.isEmpty(address.addr)) {
            return null;
        }
        return TextUtils.isEmpty(address.name) ? address.addr
                : "\"" + encodeWord(address.name) + "\" <" + address.addr + ">";
    }

    /**
     * Joins the addresses with ", " and skips entries without an addr. A null list gives null.
     */
    private static String addresses(MailBody.MailAddress[] list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (MailBody.MailAddress address : list) {
            String one = address(address);
            if (one != null) {
                sb.append(sb.length() == 0 ? "" : ", ").append(one);
            }
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ 读

    static MailBody.MailEmlBody read(String path) {
        // Returns null when the path is empty, is not a file or cannot be read.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        byte[] data;
        try {
            data = readAll(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
        // ISO-8859-1 maps each byte 0–255 to the char of the same value, so decodeBody can recover
        // the exact original bytes of any part.
        Part root = parsePart(new String(data, Charset.forName("ISO-8859-1")));
        MailBody.MailEmlBody eml = new MailBody.MailEmlBody();
        MailBody.TextAttribute subject = new MailBody.TextAttribute();
        // A missing Subject yields "", because Part.header never returns null.
        subject.text = decodeWords(root.header("subject"));
        subject.type = "text/plain";
        eml.subject = new MailBody.TextAttribute[]{subject};
        MailBody.MailAddress[] from = parseAddresses(root.header("from"));
        // Only the first From address is kept; an empty list gives null.
        eml.from = from.length > 0 ? from[0] : null;
        eml.to = parseAddresses(root.header("to"));
        eml.cc = parseAddresses(root.header("cc"));
        eml.scc = parseAddresses(root.header("bcc"));
        // The time becomes "yyyy-MM-dd HH:mm" when it parses, the raw header when it does not, and
        // null when the header is absent.
        eml.time = displayTime(root.header("date"));

        List<MailBody.TextAttribute> html = new ArrayList<>();
        List<MailBody.TextAttribute> plain = new ArrayList<>();
        List<MailBody.AttachmentAttribute> attachments = new ArrayList<>();
        // The directory is only created once an attachment with data is saved.
        File attachmentDir = new File(path + "_files");
        collect(root, html, plain, attachments, attachmentDir);
        // Empty lists become null arrays, the same form write treats as "nothing".
        eml.body = html.isEmpty() ? null : html.toArray(new MailBody.TextAttribute[0]);
        eml.textBody = plain.isEmpty() ? null : plain.toArray(new MailBody.TextAttribute[0]);
        eml.attachment = attachments.isEmpty() ? null : attachments.toArray(new MailBody.AttachmentAttribute[0]);
        return eml;
    }

    /**
     * 一个 MIME 部分：头部（名字小写）与原始正文（ISO-8859-1 字符即原字节）
     */
    private static final class Part {
        /**
         * Keys are lowercase header names in insertion order; a repeated header is merged into one
         * value joined with ", ".
         */
        final Map<String, String> headers = new LinkedHashMap<>();
        /**
         * The raw text after the first blank line, still transfer-encoded.
         */
        String body = "";
        /**
         * Filled only for a multipart type that has a boundary parameter; collect treats a Part
         * with children as a container.
         */
        final List<Part> children = new ArrayList<>();

        /**
         * Returns "" for a missing header, so callers can use string methods without null checks.
         */
        String header(String name) {
            String value = headers.get(name);
            return value == null ? "" : value;
        }
    }

    private static Part parsePart(String raw) {
        Part part = new Part();
        // The header block ends at whichever blank line comes first, CRLFCRLF or LFLF. For
        // example, "A: 1\n\nbody" splits at the LF pair with skip 2. With no blank line,
        // everything is header and the body is "".
        int split = raw.indexOf("\r\n\r\n");
        int skip = 4;
        int lf = raw.indexOf("\n\n");
        if (split < 0 || (lf >= 0 && lf < split)) {
            split = lf;
            skip = 2;
        }
        String head = split < 0 ? raw : raw.substring(0, split);
        part.body = split < 0 ? "" : raw.substring(split + skip);
        String current = null;
        // A line that starts with a space or tab continues the previous header and is joined with
        // one space. Lines with no colon after the first char are ignored.
        for (String line : head.split("\r?\n")) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && current != null) {
                part.headers.put(current, part.headers.get(current) + " " + line.trim());
            } else if (line.indexOf(':') > 0) {
                current = line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.US);
                String value = line.substring(line.indexOf(':') + 1).trim();
                String old = part.headers.get(current);
                part.headers.put(current, old == null ? value : old + ", " + value);
            }
        }
        String type = part.header("content-type");
        String boundary = param(type, "boundary");
        if (type.toLowerCase(Locale.US).startsWith("multipart/") && !TextUtils.isEmpty(boundary)) {
            // Splits on "--boundary", optionally preceded by a line break. Piece 0 is the preamble
            // and is skipped, and a piece starting with "--" follows the closing "--boundary--",
            // so the loop stops there. The rest of each delimiter line is stripped before
            // recursing.
            String[] pieces = part.body.split("(\r?\n)?--" + Pattern.quote(boundary));
            for (int i = 1; i < pieces.length; i++) {
                String piece = pieces[i];
                if (piece.startsWith("--")) {
                    break;
                }
                part.children.add(parsePart(piece.replaceFirst("^[ \t]*\r?\n", "")));
            }
        }
        return part;
    }

    private static void collect(Part part, List<MailBody.TextAttribute> html, List<MailBody.TextAttribute> plain,
                                List<MailBody.AttachmentAttribute> attachments, File attachmentDir) {
        // Walks the tree depth first, so the leaves are taken in document order and containers add
        // nothing themselves.
        if (!part.children.isEmpty()) {
            for (Part child : part.children) {
                collect(child, html, plain, attachments, attachmentDir);
            }
            return;
        }
        String type = part.header("content-type");
        // The MIME type is the Content-Type before any ';', trimmed and lowercased; a missing type
        // counts as text/plain.
        String mime = (type.contains(";") ? type.substring(0, type.indexOf(';')) : type).trim().toLowerCase(Locale.US);
        if (mime.isEmpty()) {
            mime = "text/plain";
        }
        String disposition = part.header("content-disposition");
        // The disposition's filename is preferred over the Content-Type name, and either one is
        // RFC 2047 decoded.
        String filename = decodeWords(param(disposition, "filename"));
        if (TextUtils.isEmpty(filename)) {
            filename = decodeWords(param(type, "name"));
        }
        byte[] data = decodeBody(part.body, part.header("content-transfer-encoding"));
        boolean isAttachment = disposition.toLowerCase(Locale.US).startsWith("attachment") || !TextUtils.isEmpty(filename)
                || !mime.startsWith("text/");
        if (isAttachment) {
            MailBody.AttachmentAttribute attachment = new MailBody.AttachmentAttribute();
            // Unnamed parts get "attachment" plus the current count (attachment0, attachment1…).
            // getName drops any directory parts so the file lands inside attachmentDir.
            attachment.filename = TextUtils.isEmpty(filename) ? "attachment" + attachments.size() : new File(filename).getName();
            attachment.type = mime;
            String url = part.header("x-attachment-url");
            attachment.url = TextUtils.isEmpty(url) ? null : url;
            // A part that decodes to no bytes is still listed, but nothing is saved and localPath
            // stays unset.
            if (data.length > 0) {
                attachmentDir.mkdirs();
                File out = new File(attachmentDir, attachment.filename);
                // Avoids overwriting an attachment saved earlier in this read: two "a.pdf" parts
                // become a.pdf and 1_a.pdf, and a third becomes 2_a.pdf.
                for (int n = 1; taken(attachments, out); n++) {
                    out = new File(attachmentDir, n + "_" + attachment.filename);
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    os.write(data);
                    attachment.localPath = out.getAbsolutePath();
                } catch (IOException e) {
                    // The attachment is still added without a local file, so the caller can fall
                    // back to its url.
                    attachment.localPath = null;
                }
            }
            attachments.add(attachment);
            return;
        }
        // Text is decoded with the part's charset parameter, or UTF-8 when there is none. An
        // unknown or illegal charset name throws a RuntimeException and falls back to UTF-8.
        String charset = param(type, "charset");
        MailBody.TextAttribute text = new MailBody.TextAttribute();
        text.type = mime;
        try {
            text.text = new String(data, TextUtils.isEmpty(charset) ? UTF8 : Charset.forName(charset));
        } catch (RuntimeException e) {
            text.text = new String(data, UTF8);
        }
        if ("text/html".equals(mime)) {
            html.add(text);
        } else {
            plain.add(text);
        }
    }

    private static boolean taken(List<MailBody.AttachmentAttribute> attachments, File file) {
        for (MailBody.AttachmentAttribute a : attachments) {
            // Compares ignoring case, so a.pdf and A.PDF count as the same file.
            if (file.getAbsolutePath().equalsIgnoreCase(a.localPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Base64 has all whitespace removed before decoding, and an invalid payload yields an empty
     * array. Quoted-printable goes to decodeQuotedPrintable. Any other encoding returns the raw
     * bytes without trailing CR/LF; for example "hi\r\n\r\n" gives "hi".
     */
    private static byte[] decodeBody(String body, String encoding) {
        String enc = encoding == null ? "" : encoding.trim().toLowerCase(Locale.US);
        byte[] raw = body.getBytes(Charset.forName("ISO-8859-1"));
        if ("base64".equals(enc)) {
            try {
                return Base64.decode(body.replaceAll("\\s", ""), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return new byte[0];
            }
        } else if ("quoted-printable".equals(enc)) {
            return decodeQuotedPrintable(body, false);
        }
        // 7bit / 8bit：去掉结尾的换行
        int end = raw.length;
        while (end > 0 && (raw[end - 1] == '\n' || raw[end - 1] == '\r')) {
            end--;
        }
        byte[] out = new byte[end];
        System.arraycopy(raw, 0, out, 0, end);
        return out;
    }

    /**
     * "=XX" with two hex digits becomes one byte, and "=" before a line break is a soft break that
     * is removed. For example, "a=3Db" gives the bytes of "a=b". underscoreIsSpace is set only for
     * Q-encoded header words.
     */
    private static byte[] decodeQuotedPrintable(String text, boolean underscoreIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=') {
                // 软换行 "=\r\n" / "=\n"
                if (text.startsWith("\r\n", i + 1)) {
                    i += 2;
                    continue;
                } else if (text.startsWith("\n", i + 1)) {
                    i += 1;
                    continue;
                }
                // Needs two more chars. If they are not hex, as in "=G1", the '=' is written as is
                // and the following chars are handled normally.
                if (i + 2 < text.length()) {
                    try {
                        out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                        i += 2;
                        continue;
                    } catch (NumberFormatException e) {
                        // 不是转义，原样保留
                    }
                }
            }
            // Writes the low byte of each char; the input came from ISO-8859-1 text, so each char
            // already stands for one byte.
            out.write(underscoreIsSpace && c == '_' ? ' ' : c);
        }
        return out.toByteArray();
    }

    /**
     * 解出头部中的 RFC 2047 编码字（=?charset?B|Q?...?=）
     */
    static String decodeWords(String value) {
        // Null gives "", and text outside encoded words passes through. If a B payload fails to
        // decode, the raw encoded word is kept; an unknown charset falls back to UTF-8.
        if (TextUtils.isEmpty(value)) {
            return value == null ? "" : value;
        }
        Matcher m = ENCODED_WORD.matcher(value);
        StringBuffer sb = new StringBuffer();
        int last = -1;
        while (m.find()) {
            byte[] bytes;
            if ("b".equalsIgnoreCase(m.group(2))) {
                try {
                    bytes = Base64.decode(m.group(3), Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    bytes = m.group(0).getBytes(UTF8);
                }
            } else {
                bytes = decodeQuotedPrintable(m.group(3), true);
            }
            String decoded;
            try {
                decoded = new String(bytes, Charset.forName(m.group(1)));
            } catch (RuntimeException e) {
                decoded = new String(bytes, UTF8);
            }
            // quoteReplacement keeps any "$" or "\" in the decoded text from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(decoded));
            // If only whitespace separates this word from the previous one, that gap was just
            // appended before the decoded text and is deleted here. Two adjacent encoded words
            // therefore join with no space; last holds the end of the previous match.
            if (last >= 0 && value.substring(last, m.start()).trim().isEmpty()) {
                int gap = m.start() - last;
                sb.delete(sb.length() - decoded.length() - gap, sb.length() - decoded.length());
            }
            last = m.end();
        }
        m.appendTail(sb);
        // 相邻编码字之间的空白不算内容
        return sb.toString();
    }

    private static String param(String header, String name) {
        if (TextUtils.isEmpty(header)) {
            return "";
        }
        // Matches the name ignoring case, at the start or after ';'. A quoted value is returned
        // without its quotes (group 2); otherwise the token runs up to ';' or whitespace. For
        // example, `text/plain; charset="gbk"` gives gbk, and a missing parameter gives "".
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        if (m.find()) {
            return m.group(2) != null ? m.group(2) : m.group(1);
        }
        return "";
    }

    private static MailBody.MailAddress[] parseAddresses(String value) {
        List<MailBody.MailAddress> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            List<String> items = new ArrayList<>();
            StringBuilder current = new StringBuilder();
            boolean quoted = false;
            for (char c : value.toCharArray()) {
                if (c == '"') {
                    quoted = !quoted;
                }
                if (c == ',' && !quoted) {
                    items.add(current.toString());
                    current.setLength(0);
                } else {
                    current.append(c);
                }
            }
            items.add(current.toString());
            for (String item : items) {
                String one = item.trim();
                if (one.isEmpty()) {
                    continue;
                }
                MailBody.MailAddress address = new MailBody.MailAddress();
                // The addr lies between the last '<' and '>', and the text before '<' becomes the
                // name, unquoted and RFC 2047 decoded. An item without brackets is taken whole as
                // the addr with no name.
                int lt = one.lastIndexOf('<');
                int gt = one.lastIndexOf('>');
                if (lt >= 0 && gt > lt) {
                    address.addr = one.substring(lt + 1, gt).trim();
                    String name = one.substring(0, lt).trim();
                    if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                        name = name.substring(1, name.length() - 1);
                    }
                    address.name = TextUtils.isEmpty(name) ? null : decodeWords(name);
                } else {
                    address.addr = one;
                }
                list.add(address);
            }
        }
        // Never null: a missing or empty header gives an empty array.
        return list.toArray(new MailBody.MailAddress[0]);
    }

    private static String displayTime(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            // Parses the RFC 822 form with Locale.US to match what write produces, and returns the
            // raw header text when parsing fails.
            Date parsed = new SimpleDateFormat(RFC822_DATE, Locale.US).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // try-with-resources closes the passed stream even when reading fails; the loop ends once
        // read returns 0 or less.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
