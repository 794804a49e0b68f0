package com.syvero.standin;

import android.text.TextUtils;

import com.calsatec.sdk.services.CdtpStore;

/**
 * STAND-IN for the contact server's phone-number directory: a temail is bound to its owner's mobile
 * number, and someone who has that number in the phone's address book finds the temail through it,
 * unless the owner made the temail not find-able. Kept in the messaging server's store
 * (CdtpStore, kinds "mobile_bind" and "temail_findable").
 */
public final class MobileDirectory {

    private MobileDirectory() {
    }

    /**
     * Binds temail to mobile (digits only are kept); false for an empty number or temail.
     */
    public static boolean bind(String mobile, String temail) {
        String key = digits(mobile);
        if (key.isEmpty() || TextUtils.isEmpty(temail)) {
            return false;
        }
        CdtpStore.putDoc("mobile_bind", "", key, temail);
        return true;
    }

    public static void setFindable(String temail, boolean findable) {
        CdtpStore.putDoc("temail_findable", "", temail, findable);
    }

    /**
     * The temail bound to mobile, or null when none is bound or it is not find-able.
     */
    public static String find(String mobile) {
        String key = digits(mobile);
        if (key.isEmpty()) {
            return null;
        }
        String temail = CdtpStore.doc("mobile_bind", "", key, String.class);
        if (temail == null) {
            return null;
        }
        Boolean findable = CdtpStore.doc("temail_findable", "", temail, Boolean.class);
        return findable == null || findable ? temail : null;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}
