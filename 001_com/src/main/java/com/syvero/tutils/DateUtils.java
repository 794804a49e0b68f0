/*
 * Both public formatters parse the string into a Calendar, count calendar days back from today
 * with daysBefore, and then pick a pattern. Formatting uses the default locale.
 */
package com.syvero.tutils;

import com.syvero.tutils.Multilingual.MultilingualUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示格式。参数均为毫秒时间戳的字符串，不是数字时返回 ""。
 */
public class DateUtils {

    /**
     * 会话列表用：今天 "HH:mm"，昨天 "昨天"，今年 "MM-dd"，更早 "yyyy-MM-dd"。
     */
    public static String getCommonTime(String millis) {
        Calendar time = parse(millis);
        if (time == null) {
            return "";
        }
        int days = daysBefore(time);
        if (days == 0) {
            return format("HH:mm", time);
        }
        if (days == 1) {
            return yesterday();
        }
        return format(isThisYear(time) ? "MM-dd" : "yyyy-MM-dd", time);
    }

    /**
     * 聊天与搜索结果用：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"。
     */
    public static String getChatTime(String millis) {
        Calendar time = parse(millis);
        if (time == null) {
            return "";
        }
        int days = daysBefore(time);
        if (days == 0) {
            return format("HH:mm", time);
        }
        if (days == 1) {
            return yesterday() + " " + format("HH:mm", time);
        }
        return format(isThisYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", time);
    }

    private static Calendar parse(String millis) {
        if (millis == null) {
            return null;
        }
        try {
            Calendar c = Calendar.getInstance();
            // Surrounding spaces are trimmed; text such as "abc", or an empty string, throws and
            // yields null.
            c.setTimeInMillis(Long.parseLong(millis.trim()));
            return c;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 距今天的自然日数（今天为 0，昨天为 1，将来为负）。 */
    private static int daysBefore(Calendar time) {
        Calendar today = startOfDay(Calendar.getInstance());
        // Cloned so the caller's Calendar is not moved to midnight.
        Calendar day = startOfDay((Calendar) time.clone());
        // Rounding absorbs 23- or 25-hour days around daylight-saving changes: a 25-hour gap gives
        // 1.04, still 1. An entry at 23:50 yesterday, read at 00:10, counts as 1 day though only
        // 20 minutes passed.
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000d);
    }

    private static Calendar startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static boolean isThisYear(Calendar time) {
        // Compared with the current year, so future times within this year also get the short
        // pattern.
        return time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    private static String yesterday() {
        // Any language other than "en", including null, gets the Chinese word.
        return "en".equals(MultilingualUtil.currentLanguage()) ? "Yesterday" : "昨天";
    }

    private static String format(String pattern, Calendar time) {
        // A new SimpleDateFormat per call means no formatter state is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time.getTimeInMillis()));
    }
}
