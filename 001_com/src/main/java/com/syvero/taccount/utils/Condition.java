package com.syvero.taccount.utils;

import android.text.TextUtils;

/**
 * 账户模块的判空与比较：isEmpty 与 HTTP DNS 模块的 Condition 是同一个（本类继承它：null、空串或只含空白为空），
 * 另加按值比较两个字符串。
 */
public class Condition extends com.syvero.tdns.utils.Condition {

    /**
     * 两个都为 null，或内容相同时为 true。
     */
    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
