/*
 * Caches the account UI colours per thread, building a table from the theme config the first time
 * a thread calls getColor or setThemeDrawable. The public keys are numbered 1 to 7 in declaration
 * order by incrementing init, and each maps to one colour in the table. remove() drops the current
 * thread's table, so its next call reads the theme config again.
 */
package com.syvero.taccount.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.syvero.tutils.ThemeConfigUtil;

public class AccountTheme {

    private static ThreadLocal<AccountTheme> accountTheme = new ThreadLocal<>();

    /**
     * Must stay declared before the colour keys, since their static initialisers run in order and
     * increment it.
     */
    private static int init = 0;

    public static final int COLOR_ACTIONBAR_PRIMARY = ++init;
    public static final int COLOR_ACTIONBAR_ACCENT = ++init;
    public static final int COLOR_TEXT_ACCENT = ++init;
    public static final int COLOR_TEXT_PRIMARY = ++init;
    public static final int COLOR_DIALOG_TEXT_PRIMARY = ++init;
    public static final int COLOR_UNABLECOLOR = ++init;
    public static final int COLOR_EMPTYCOLOR = ++init;

    private SparseIntArray themeColor = new SparseIntArray();

    private AccountTheme() {
        themeColor.put(COLOR_ACTIONBAR_PRIMARY, ThemeConfigUtil.getColor("navBar_backgroundColor"));
        themeColor.put(COLOR_ACTIONBAR_ACCENT, ThemeConfigUtil.getColor("navBar_backButtonTintColor"));
        themeColor.put(COLOR_TEXT_PRIMARY, ThemeConfigUtil.getColor("mainColor"));
        themeColor.put(COLOR_TEXT_ACCENT, ThemeConfigUtil.getColor("com_cursorColor"));
        // A fixed ARGB value rather than one read from the theme config.
        themeColor.put(COLOR_DIALOG_TEXT_PRIMARY, 0xFFFF3B2F);
        themeColor.put(COLOR_UNABLECOLOR, ThemeConfigUtil.getColor("navBar_titleDisableColor"));
        themeColor.put(COLOR_EMPTYCOLOR, ThemeConfigUtil.getColor("emptyColor"));
    }

    public static int getColor(int key) {
        checkAccountTheme();
        AccountTheme at = accountTheme.get();
        // -1 is returned for an unknown key; as an ARGB int it is opaque white.
        return at != null ? at.themeColor.get(key, -1) : -1;
    }

    public static void setThemeDrawable(int key, Drawable d) {
        checkAccountTheme();
        AccountTheme at = accountTheme.get();
        if (at != null) {
            int color = at.themeColor.get(key, -1);
            // SRC_IN keeps the drawable's alpha and replaces its colour, so an unknown key tints
            // it white.
            d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public static void remove() {
        accountTheme.remove();
    }

    private static void checkAccountTheme() {
        AccountTheme at = accountTheme.get();
        if (at == null) {
            accountTheme.set(new AccountTheme());
        }
    }

}
