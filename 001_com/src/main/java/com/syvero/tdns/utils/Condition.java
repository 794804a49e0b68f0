/*
 * Blank-only input counts as empty, e.g. "  " trims to length 0.
 */
package com.syvero.tdns.utils;

/**
 * 判空工具。
 */
public class Condition {
    /**
     * null、空串或只含空白时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
