/*
 * Runtime permission helper built on the support Fragment. requestPermissions(String...) splits
 * the names into already granted and missing, and asks the system only for the missing ones under
 * a fixed request code. onRequestPermissionsResult sorts the system's answer into granted and
 * denied lists and passes them to two empty hooks that subclasses override. When no prompt is
 * needed, every name is reported as granted at once.
 */
package com.calsatec.common.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 带运行时权限申请的 Fragment：{@link #hasPermission} 检查，{@link #requestPermissions(String...)}
 * 申请，结果分成已授予与被拒绝两组回调 {@link #onPermissionGranted}/{@link #onPermissionDenied}。
 */
public class PermissionFragment extends Fragment {

    /**
     * Private request code; results carrying any other code are handled only by the superclass.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x7e01;

    /**
     * 所有权限都已授予时返回 true。
     */
    public boolean hasPermission(String... permissions) {
        Context context = getContext();
        // A detached fragment (no context) or a null array gives false; an empty array gives true,
        // because the loop never rejects anything.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限（只申请尚未授予的）；都已授予时直接回调 onPermissionGranted。
     */
    public void requestPermissions(String... permissions) {
        // Null or empty input does nothing, and neither hook is called.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        List<String> missing = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        Context context = getContext();
        for (String permission : permissions) {
            // Without a context every permission counts as missing and goes to the system request.
            if (context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        // When some names are missing, only those go to the system, so the result covers only
        // them; the names already granted in this call are then never reported.
        if (missing.isEmpty()) {
            onPermissionGranted(granted);
        } else {
            // This calls the Fragment overload that takes an array and a request code, not this
            // varargs method.
            requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing entry in grantResults counts as denied; for example, three names with two
            // results put the third name in denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Both hooks can fire for one request, granted first; an empty list never triggers its
        // hook, so a cancelled request with no names calls neither.
        if (!granted.isEmpty()) {
            onPermissionGranted(granted);
        }
        if (!denied.isEmpty()) {
            onPermissionDenied(denied);
        }
    }

    /**
     * 权限已授予，子类覆写。
     */
    public void onPermissionGranted(List<String> permissions) {
    }

    /**
     * 权限被拒绝，子类覆写。
     */
    public void onPermissionDenied(List<String> permissions) {
    }
}
