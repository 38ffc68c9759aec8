/*
 * Asks Android whether this app, or the process calling into it through IPC, holds the named
 * permission.
 */
package com.youdao.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
