/*
 * Reads this app's versionCode from PackageManager and returns it as a string, falling back to "0"
 * when the package lookup fails.
 */
package com.syvero.phoenix.business.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {

    public static String getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        String versionCode = "0";
        if (pi != null){
            versionCode = pi.versionCode +"";
        }
        return versionCode;
    }

    /**
     * Returns null instead of throwing when the package is not found or a null Context causes a
     * NullPointerException.
     */
    public static synchronized PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

}
