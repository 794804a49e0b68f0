/*
 * Turns a name into space-separated lowercase pinyin for sorting and search. getPinyin scans the
 * text char by char, looks up each char in the common Han range through pinyin4j with a shared
 * format, gathers runs of other chars into words and joins them with single spaces.
 */
package com.calsatec.chat.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 名字的拼音（用于按拼音排序与搜索）：每个汉字为一个不带声调的小写音节（多音字取第一个读音，ü 写作 v），
 * 连续的其他字符（字母、数字等，小写）为一个词，词与词之间以一个空格分开，如 "张三" 为 "zhang san"，
 * "Ann李" 为 "ann li"；这样取各词首字母即得首字母缩写（"zs"）。拼音由 pinyin4j 给出。
 */
public class PinyinUtils {

    /**
     * The only instance; the output format is set once in the constructor and then shared by every
     * lookup.
     */
    private static final PinyinUtils INSTANCE = new PinyinUtils();
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private PinyinUtils() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinUtils getIntance() {
        return INSTANCE;
    }

    /**
     * text 的拼音；null 或空时为空串，空白只作分隔
     */
    public String getPinyin(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // A trace for "Ann李": A, n and n build the word "Ann", 李 flushes it and appends its
            // syllable, and the result "Ann li" is lowercased to "ann li".
            char c = text.charAt(i);
            String syllable = syllableOf(c);
            if (syllable != null) {
                append(result, word.toString());
                word.setLength(0);
                append(result, syllable);
            } else if (Character.isWhitespace(c)) {
                append(result, word.toString());
                word.setLength(0);
            } else {
                word.append(c);
            }
        }
        append(result, word.toString());
        // Lowercasing here also covers the non-Han words; Locale.US keeps the case rules the same
        // whatever the device locale.
        return result.toString().toLowerCase(Locale.US);
    }

    private String syllableOf(char c) {
        // Only U+4E00–U+9FFF is looked up. Any other char, including Han outside this range, is
        // treated as part of a word.
        if (c < 0x4E00 || c > 0x9FFF) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            // A char with several readings takes the first one; no reading means the char is
            // treated as a word char.
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    private static void append(StringBuilder result, String word) {
        // Empty words are skipped, so runs of whitespace never produce double spaces.
        if (word.isEmpty()) {
            return;
        }
        if (result.length() > 0) {
            result.append(' ');
        }
        result.append(word);
    }
}
