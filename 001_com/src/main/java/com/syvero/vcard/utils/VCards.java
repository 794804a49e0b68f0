/*
 * Converts between a map of vCard fields and vCard text through the SDK's BusinessServer
 * serialiser and parser, with CdtpVCardInfo in between. build overwrites single-value properties
 * and appends to the EMAIL and TEL lists, skipping duplicate values, then serialises. get reads
 * one property back and takes the first entry of a list. Keys are matched case-insensitively on
 * the part before "#".
 */
package com.syvero.vcard.utils;

import android.text.TextUtils;

import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.entitys.CdtpVCardTag;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * vCard 与名片字段之间的转换（经 SDK 的 BusinessServer，与 ContactManager.buildVcard/parseVcard 相同）。字段键为 vCard 属性名：N、PHOTO、TITLE、ORG、NOTE、UID、X-MSGSEAL-SPELL
 * 为单值，EMAIL、TEL 为多值；键可带 "#类型"（如 "EMAIL#WORK"），类型不影响写入。
 */
public final class VCards {

    private VCards() {
    }

    /**
     * 由字段值（及另外的邮箱，值为地址）生成 vCard 文本；null 跳过（空串留作空属性），未知的键忽略。
     */
    public static String build(Map<String, ?> values, Map<String, String> emails) {
        CdtpVCardInfo info = new CdtpVCardInfo();
        if (values != null) {
            // Values become text through String.valueOf, so an Integer 5 is stored as "5".
            for (Map.Entry<String, ?> e : values.entrySet()) {
                set(info, e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        if (emails != null) {
            // Only the values of emails are used; its keys are ignored.
            for (String email : emails.values()) {
                set(info, "EMAIL", email);
            }
        }
        return NativeApiServices.BusinessServer.jVcardSerial(info);
    }

    public static CdtpVCardInfo parse(String vcf) {
        // Null or empty text returns null without calling the parser.
        return TextUtils.isEmpty(vcf) ? null : NativeApiServices.BusinessServer.jVcardParse(vcf);
    }

    /**
     * vCard 中一个字段的值（多值字段取第一个）；没有时为 ""。
     */
    public static String get(CdtpVCardInfo info, String key) {
        if (info == null || key == null) {
            return "";
        }
        // Example: "email#work" splits to "email", which uppercases to "EMAIL" and returns the
        // first email.
        switch (key.split("#", 2)[0].toUpperCase()) {
            case "N":
                return value(info.N);
            case "PHOTO":
                return value(info.PHOTO);
            case "TITLE":
                return value(info.TITLE);
            case "ORG":
                return value(info.ORG);
            case "NOTE":
                return value(info.NOTE);
            case "UID":
                return value(info.UID);
            case "X-MSGSEAL-SPELL":
                return value(info.X_MSGSEAL_SPELL);
            case "EMAIL":
                return info.EMAIL == null || info.EMAIL.isEmpty() ? "" : value(info.EMAIL.get(0));
            case "TEL":
                return info.TEL == null || info.TEL.isEmpty() ? "" : value(info.TEL.get(0));
            default:
                return "";
        }
    }

    private static void set(CdtpVCardInfo info, String key, String value) {
        if (key == null || value == null) {
            return;
        }
        CdtpVCardTag tag = new CdtpVCardTag(value);
        switch (key.split("#", 2)[0].toUpperCase()) {
            case "N":
                // Single-value properties are replaced, so a later "N#X" entry overwrites an
                // earlier "N".
                info.N = tag;
                break;
            case "PHOTO":
                info.PHOTO = tag;
                break;
            case "TITLE":
                info.TITLE = tag;
                break;
            case "ORG":
                info.ORG = tag;
                break;
            case "NOTE":
                info.NOTE = tag;
                break;
            case "UID":
                info.UID = tag;
                break;
            case "X-MSGSEAL-SPELL":
                info.X_MSGSEAL_SPELL = tag;
                break;
            case "EMAIL":
                // add creates the list when it is null, and the returned list is assigned back.
                info.EMAIL = add(info.EMAIL, tag);
                break;
            case "TEL":
                info.TEL = add(info.TEL, tag);
                break;
            default:
                break;
        }
    }

    private static List<CdtpVCardTag> add(List<CdtpVCardTag> list, CdtpVCardTag tag) {
        List<CdtpVCardTag> result = list == null ? new ArrayList<CdtpVCardTag>() : list;
        for (CdtpVCardTag t : result) {
            // The exact value is compared: the same address twice is stored once, but a copy that
            // differs only in case is kept as a second entry.
            if (TextUtils.equals(t.m_value, tag.m_value)) {
                return result;
            }
        }
        result.add(tag);
        return result;
    }

    private static String value(CdtpVCardTag tag) {
        // A null tag and a null value both read as "", the same as an empty value.
        return tag == null || tag.m_value == null ? "" : tag.m_value;
    }
}
