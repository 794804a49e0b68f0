/*
 * Persists a set of temails as one comma-joined SP string. read splits the string into an
 * insertion-ordered set and write joins it back. The three public methods are synchronized on the
 * class, so each read-modify-write finishes before another starts.
 */
package com.calsatec.notification.utils;

import android.text.TextUtils;

import com.calsatec.module.TmailInitManager;
import com.syvero.tutils.SPUtils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 证书备份提醒的记录：在本机注册或激活的 temail 记为“证书未备份”（registerOrActivation），
 * 备份或导入证书成功、或账号退出后去掉（makeCertSuccess）。还有本机账号的证书未备份时，
 * 会话页弹出提醒、设置页显示提示（showCertTip）。记录保存在 SP（cert_not_backup_temails，逗号分隔）。
 */
public class NoticeCommonUtil {

    static final String SP_KEY = "cert_not_backup_temails";

    private NoticeCommonUtil() {
    }

    private static Set<String> read() {
        Set<String> set = new LinkedHashSet<>();
        String value = SPUtils.getInstance().getString(SP_KEY, "");
        if (!TextUtils.isEmpty(value)) {
            // Empty pieces, such as those from a trailing comma, are skipped, and repeated
            // addresses collapse into one entry.
            for (String temail : value.split(",")) {
                if (!TextUtils.isEmpty(temail)) {
                    set.add(temail);
                }
            }
        }
        return set;
    }

    private static void write(Collection<String> temails) {
        SPUtils.getInstance().put(SP_KEY, TextUtils.join(",", temails));
    }

    /**
     * temail 刚在本机注册或激活：它的证书还没有备份。
     */
    public static synchronized void registerOrActivation(String temail) {
        if (TextUtils.isEmpty(temail)) {
            return;
        }
        Set<String> set = read();
        // Writes only when the address is new, so repeated calls leave SP unchanged.
        if (set.add(temail)) {
            write(set);
        }
    }

    /**
     * 这些 temail 的证书已备份（或账号已从本机退出），不再提醒。
     */
    public static synchronized void makeCertSuccess(List<String> temails) {
        if (temails == null || temails.isEmpty()) {
            return;
        }
        Set<String> set = read();
        // removeAll returns false when none of the given addresses was stored, which skips the
        // write.
        if (set.removeAll(temails)) {
            write(set);
        }
    }

    /**
     * 本机现有账号中是否还有证书未备份的。
     */
    public static synchronized boolean showCertTip() {
        Set<String> set = read();
        if (set.isEmpty()) {
            return false;
        }
        // Only addresses of accounts still on the device count. A recorded temail whose account is
        // gone does not trigger the tip.
        for (String temail : new TmailInitManager().getTemails()) {
            if (set.contains(temail)) {
                return true;
            }
        }
        return false;
    }
}
