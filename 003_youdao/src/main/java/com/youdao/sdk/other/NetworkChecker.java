package com.youdao.sdk.other;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.youdao.common.HeaderInfo;
import com.youdao.sdk.common.AndroidUtils;
import com.youdao.sdk.common.YouDaoAd;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Connection, permission and device checks the ad code asks before it acts.
 */
public class NetworkChecker {

    /**
     * True when a network is connected. Without ACCESS_NETWORK_STATE nothing can be read, and the
     * network is taken to be there.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (!AndroidUtils.isPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return true;
        }
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        if (!AndroidUtils.isPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            // Without the permission, Wi-Fi is reported absent: the opposite of the default in
            // isNetworkAvailable.
            return false;
        }
        NetworkInfo info = activeNetwork(context);
        // A Wi-Fi network that is still connecting counts as false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough.
        return AndroidUtils.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || AndroidUtils.isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE count as tablet; SMALL, NORMAL and
        // undefined (0) don't.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The kernel's id of the current boot, or null when it can't be read.
     */
    public static String getBootMark() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"));
            try {
                String bootId = reader.readLine();
                // Only the first line is read; an empty file gives null.
                return bootId == null ? null : bootId.trim();
            } finally {
                // Closed even when readLine throws; the exception then reaches the catch below.
                reader.close();
            }
        } catch (Exception e) {
            // Any failure, a missing file included, gives null rather than an exception.
            return null;
        }
    }

    /**
     * The build time of the installed system, which changes with each system update.
     */
    public static String getUpdateMark() {
        // Milliseconds since the epoch, sent as decimal digits.
        return String.valueOf(Build.TIME);
    }

    /**
     * Tells the user, with the download options' tip, when an ad screen opens while the device
     * reports no connection.
     */
    public static void checkNetwork(Context context, HeaderInfo headerInfo) {
        if (!headerInfo.isConnected()) {
            // headerInfo must not be null. Call this on a thread with a Looper, the main thread,
            // since a Toast needs one.
            Toast.makeText(context, YouDaoAd.getNativeDownloadOptions().getNetworkOutTip(), Toast.LENGTH_SHORT).show();
        }
    }
}
