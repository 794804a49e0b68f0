/*
 * Shared helpers for the chat screens; the only mutable state is the suffix-to-MIME table, which
 * the static block fills once. Session ids are plain string joins. Display names, avatars,
 * own-address checks and org-domain checks are looked up on each call through the native contact
 * services, the contact manager and the local group store, so results follow whatever those hold
 * at that moment. The file helpers catch I/O errors and answer false or fall back, and image sizes
 * that cannot be read come back as zeros.
 */
package com.calsatec.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.entitys.CdtpVCardTag;
import com.calsatec.sdk.services.NativeApiServices;
import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonImageLoaderListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 聊天模块的工具：会话 id（我的地址 + "#" + 对方地址，话题的对方为话题消息 id，与消息服务一致）、
 * 地址的显示名与头像、地址类型（普通邮箱、组织域）、文件大小与类型图标、图片尺寸与显示、eml 邮件文件的
 * 生成与解析、vCard 的构造。
 */
public class ChatUtils {

    private static final ChatUtils INSTANCE = new ChatUtils();
    private static final Pattern ADDRESS = Pattern.compile(
            "^[A-Za-z0-9]+([-_.+][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,}$");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Keys are lower-case suffixes without the dot, and getMimeTypeBySuffix normalises its input
     * to that form before the lookup.
     */
    private static final Map<String, String> MIME_OF_SUFFIX = new HashMap<>();

    static {
        String[][] table = {
                {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"pdf", "application/pdf"},
                {"txt", "text/plain"}, {"html", "text/html"}, {"htm", "text/html"},
                {"pages", "application/x-iwork-pages-sffpages"},
                {"numbers", "application/x-iwork-numbers-sffnumbers"},
                {"key", "application/x-iwork-keynote-sffkey"},
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mov", "video/quicktime"}, {"avi", "video/x-msvideo"},
                {"mp3", "audio/mpeg"}, {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"aac", "audio/aac"},
                {"m4a", "audio/mp4"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
                {"apk", "application/vnd.android.package-archive"}, {"vcf", "text/x-vcard"},
                {"eml", "message/rfc822"}
        };
        for (String[] row : table) {
            MIME_OF_SUFFIX.put(row[0], row[1]);
        }
    }

    public static ChatUtils getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- 会话

    /**
     * 会话 id：owner + "#" + talker（话题的 talker 为话题消息 id）；任一为空时为 null
     */
    public static String makeSession(String owner, String talker) {
        if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(talker)) {
            return null;
        }
        return owner + "#" + talker;
    }

    /**
     * 按聊天类型（0 单聊、1 群聊、2 话题）取会话 id；各类型都以我的地址与对方（群地址、话题 id）组成
     */
    public static String getSession(int chatType, String myTmail, String talkerTmail) {
        // chatType is not consulted; a group or topic session differs from a single chat only
        // through the talker value the caller passes.
        return makeSession(myTmail, talkerTmail);
    }

    // ---------------------------------------------------------------- 地址与名字

    /**
     * 地址 @ 之前的部分（没有 @ 时原样返回，空时为空串）
     */
    public static String getTmailSuffix(String tmail) {
        if (TextUtils.isEmpty(tmail)) {
            return "";
        }
        int at = tmail.indexOf('@');
        return at > 0 ? tmail.substring(0, at) : tmail;
    }

    /**
     * 在我（myTmail）这里对方（otherTmail）显示的名字与头像：{名字, 头像}。依次看我自己的名片、
     * 我存的联系人（名字或其名片的 N）、本地的群信息，都没有时名字为地址 @ 之前的部分，头像为空串。
     */
    public static String[] getTmailRNT(String myTmail, String otherTmail) {
        String name = null;
        String avatar = null;
        if (!TextUtils.isEmpty(otherTmail)) {
            // The own card is tried only when the other address is one of my own addresses,
            // matched case-insensitively against the native list.
            if (isMyTmail(otherTmail)) {
                CdtpCard card = NativeApiServices.ContactServer.jGetDefultCard(otherTmail);
                if (card != null) {
                    name = card.getName();
                    avatar = card.getAvatar();
                }
            }
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(myTmail)) {
                CdtpContact contact = ContactManager.getInstance().getContact(otherTmail, myTmail);
                if (contact != null) {
                    name = contact.getName();
                    avatar = contact.getAvartar();
                    // The stored vCard is parsed only when the contact lacks a name or an avatar,
                    // and it fills just the missing field, so a stored name is never replaced by
                    // the card's N.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(avatar)) {
                        CdtpVCardInfo info = TextUtils.isEmpty(contact.getCardContent()) ? null
                                : ContactManager.getInstance().parseVcard(contact.getCardContent());
                        if (info != null && TextUtils.isEmpty(name) && info.N != null) {
                            name = info.N.m_value;
                        }
                        if (info != null && TextUtils.isEmpty(avatar) && info.PHOTO != null) {
                            avatar = info.PHOTO.m_value;
                        }
                    }
                }
            }
            // Reached only while no name was found; a group found here replaces both values,
            // including an avatar taken earlier from a contact whose name was empty.
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(myTmail)) {
                TNPGroupChat group = GroupChatManager.getInstance().getGroupInfoFromLocal(myTmail, otherTmail);
                if (group != null) {
                    name = group.getGroupChatName();
                    avatar = group.getGroupChatHeadImage();
                }
            }
        }
        // The fallback name keeps any avatar found above; with a null or empty otherTmail every
        // lookup is skipped and the result is {"", ""}.
        if (TextUtils.isEmpty(name)) {
            name = getTmailSuffix(otherTmail);
        }
        return new String[]{name, avatar == null ? "" : avatar};
    }

    /**
     * 对方在我这里显示的名字（见 {@link #getTmailRNT}）
     */
    public static String getTmailRemark(String myTmail, String otherTmail) {
        return getTmailRNT(myTmail, otherTmail)[0];
    }

    /**
     * Needs a non-null tmail, and both callers check for empty first; the native list is fetched
     * again on every call.
     */
    private static boolean isMyTmail(String tmail) {
        List<CdtpTemail> mine = NativeApiServices.ContactServer.jGetMyTmailList();
        if (mine != null) {
            for (CdtpTemail temail : mine) {
                if (temail != null && tmail.equalsIgnoreCase(temail.getTemail())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 地址的域名（小写），不是地址时为 null
     */
    private static String domainOf(String address) {
        if (TextUtils.isEmpty(address) || address.indexOf('@') <= 0) {
            return null;
        }
        // Locale.US keeps lower-casing independent of the device language, where Turkish rules
        // would map 'I' differently.
        return address.substring(address.lastIndexOf('@') + 1).toLowerCase(Locale.US);
    }

    /**
     * 是否普通邮箱地址：格式是地址，但域名不是本服务的 T-Mail 域（发往它的消息走邮件）
     */
    public boolean isEmailAddress(String address) {
        if (TextUtils.isEmpty(address) || !ADDRESS.matcher(address).matches()) {
            return false;
        }
        // Passes null and the full address; a matching address counts as ordinary email only when
        // the contact manager does not report it as a friendly domain.
        return !ContactManager.getInstance().isFriendlyDomin(null, address);
    }

    /**
     * 地址的域名是否组织域
     */
    public boolean isOrgDomain(String temail) {
        String domain = domainOf(temail);
        if (domain == null) {
            return false;
        }
        List<CdtpDomain> orgs = NativeApiServices.ContactServer.jGetLocalOrgDomainList();
        if (orgs != null) {
            for (CdtpDomain org : orgs) {
                if (org != null && domain.equalsIgnoreCase(org.getDomain())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 地址的 vCard：我自己的地址用我的默认名片，存有联系人时用其名片，否则只有名字（@ 之前）与该地址
     */
    public String buildVcf(String tmail) {
        if (TextUtils.isEmpty(tmail)) {
            return "";
        }
        // The own default card content is returned verbatim; an own address with a missing or
        // empty card falls through to the generated card, as does every other address, since no
        // contact lookup is made here.
        if (isMyTmail(tmail)) {
            CdtpCard card = NativeApiServices.ContactServer.jGetDefultCard(tmail);
            if (card != null && !TextUtils.isEmpty(card.getContent())) {
                return card.getContent();
            }
        }
        CdtpVCardInfo info = new CdtpVCardInfo();
        CdtpVCardTag name = new CdtpVCardTag();
        name.m_value = getTmailSuffix(tmail);
        info.N = name;
        CdtpVCardTag email = new CdtpVCardTag();
        email.m_value = tmail;
        info.EMAIL = new ArrayList<>();
        info.EMAIL.add(email);
        return ContactManager.getInstance().buildVcard(info);
    }

    /**
     * 文字长度：中文等非 ASCII 字符算 2，其他算 1（群名等的长度上限按此计）
     */
    public static int obtainStringLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 chars, so "ab中" is 1 + 1 + 2 = 4, and a character outside the BMP,
            // stored as two surrogate chars, counts 4.
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /**
     * view 所在的 Activity；不在 Activity 中时为 null
     */
    public static Activity getActivity(View view) {
        Context context = view == null ? null : view.getContext();
        // Walks base contexts until an Activity appears, so a view inflated with a theme wrapper
        // around an Activity still resolves; a chain that ends in a non-wrapper context, as under
        // an application, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---------------------------------------------------------------- 文件

    /**
     * 文件大小的文字：1023 为 "1023B"，1536 为 "1.5KB"，依次 MB、GB；负数按 0
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            // Negative sizes also land here and print as "0B".
            return Math.max(size, 0) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is under 1024 or the unit is TB; it runs at least once,
        // so unit is never -1 below. For example, 1536 gives 1.5 with unit 0 (KB), 1048576 divides
        // twice to 1.0 with unit 1 (MB), and sizes past TB stay in TB with values above 1024.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // One decimal with Locale.US, so the separator is always '.'; a value of 1023.96 KB rounds
        // to "1024.0KB" instead of moving on to MB.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * 后缀（不带点，大小写不论）对应的 MIME 类型；不认识的为 application/octet-stream
     */
    public String getMimeTypeBySuffix(String suffix) {
        // Turns " .PDF " into "pdf" by trimming, lower-casing and dropping one leading dot; null
        // or empty input gives the octet-stream default.
        String key = suffix == null ? "" : suffix.trim().toLowerCase(Locale.US);
        if (key.startsWith(".")) {
            key = key.substring(1);
        }
        String mime = MIME_OF_SUFFIX.get(key);
        return mime == null ? "application/octet-stream" : mime;
    }

    /**
     * MIME 类型对应的文件图标
     */
    public int getIconResFromMime(String mime) {
        String m = mime == null ? "" : mime.toLowerCase(Locale.US);
        // Checks run in this order and the first hit wins: the Office and iWork subtypes match by
        // substring before the generic text/, image/, video/ and audio/ prefixes. So
        // "application/x-iwork-numbers-sffnumbers" gets the spreadsheet icon, and "message/rfc822"
        // falls through to the generic icon.
        if (m.contains("msword") || m.contains("wordprocessing") || m.contains("pages")) {
            return R.drawable.chat1_file_doc;
        } else if (m.contains("excel") || m.contains("spreadsheet") || m.contains("numbers")) {
            return R.drawable.chat1_file_xls;
        } else if (m.contains("powerpoint") || m.contains("presentation") || m.contains("keynote")) {
            return R.drawable.chat1_file_ppt;
        } else if (m.contains("pdf")) {
            return R.drawable.chat1_file_pdf;
        } else if (m.startsWith("text/")) {
            return R.drawable.chat1_file_txt;
        } else if (m.startsWith("image/")) {
            return R.drawable.chat1_file_img;
        } else if (m.startsWith("video/")) {
            return R.drawable.chat1_file_video;
        } else if (m.startsWith("audio/")) {
            return R.drawable.chat1_file_audio;
        } else if (m.contains("zip") || m.contains("rar") || m.contains("7z")) {
            return R.drawable.chat1_file_zip;
        }
        return R.drawable.file_icon;
    }

    /**
     * 把文字写成 dir 下名为 name 的文件（需要时建出目录），成功返回 true
     */
    public boolean writeContentToFile(String content, String dir, String name) {
        if (content == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return false;
        }
        File folder = new File(dir);
        // A path that exists as a plain file, or a folder that cannot be created, gives false.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        // An existing file of that name is truncated and overwritten; the text goes out as UTF-8,
        // and the stream is closed by try-with-resources even on failure.
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(content.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- 图片

    /**
     * 是否 GIF：看文件头（"GIF8"），文件读不了时看后缀
     */
    public boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isFile()) {
            byte[] head = new byte[4];
            try (InputStream in = new FileInputStream(file)) {
                // When fewer than 4 bytes come back (a short file), the magic check is skipped for
                // the suffix test; a readable file with another header is not a GIF even if it is
                // named .gif.
                if (in.read(head) == 4) {
                    return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
                }
            } catch (IOException e) {
                // 按后缀判断
            }
        }
        return path.toLowerCase(Locale.US).endsWith(".gif");
    }

    /**
     * 图片的宽高 {w, h}；读不出时为 {0, 0}
     */
    public int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated; outWidth and outHeight get
        // the size, or -1 when decoding fails.
        options.inJustDecodeBounds = true;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.decodeFile(path, options);
        }
        // Clamps the -1 failure value to 0, so callers test for 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * 气泡中图片的显示大小 {w, h}：按原图比例缩到长边为 max，短边不小于 min；原图大小不知道时为 max 见方
     */
    public int[] buildViewSize(int width, int height, double max, double min) {
        // An unknown or invalid size gives a max-by-max square.
        if (width <= 0 || height <= 0) {
            return new int[]{(int) max, (int) max};
        }
        double w;
        double h;
        if (width >= height) {
            w = max;
            h = max * height / width;
        } else {
            h = max;
            w = max * width / height;
        }
        // The long side becomes max, and the short side keeps the ratio but is raised to min. With
        // max 300 and min 100, 400x200 gives {300, 150}, while 1000x100 gives {300, 30}, raised to
        // {300, 100}, which loses the ratio.
        return new int[]{(int) Math.round(Math.max(w, min)), (int) Math.round(Math.max(h, min))};
    }

    /**
     * 以 builder 的设置把 url 的图片显示到 imageView，加载过程回调 listener（可为 null）
     */
    public void showPic(String url, ImageView imageView, ToonDisplayImageConfig.Builder builder,
                        ToonImageLoaderListener listener) {
        // A null builder is passed on as a null display config, and the listener is handed through
        // unchanged.
        ToonImageLoader.getInstance().displayImage(url, imageView, builder == null ? null : builder.build(), listener);
    }

    // ---------------------------------------------------------------- 邮件

    /**
     * 把邮件内容写成 path 处的 eml 文件（MIME），成功返回 true
     */
    public boolean generateEML(String path, MailBody.MailEmlBody eml) {
        // Writing and reading are done by EmlCodec; this class only forwards the path and body.
        return EmlCodec.write(path, eml);
    }

    /**
     * 解析 path 处的 eml 文件；附件存到 eml 旁边的 "&lt;文件名&gt;_files" 目录。读不了时为 null
     */
    public MailBody.MailEmlBody parseEml(String path) {
        return EmlCodec.read(path);
    }
}
