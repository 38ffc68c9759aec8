package com.youdao.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.sdk.common.AppDownloadManager;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeResponse;

/**
 * Opening deep links and other apps' links from ads, and telling download links from web pages.
 */
public class DeepLinkUtils {

    /**
     * The ydAdType of an ad whose click downloads an app.
     */
    public static final String APP_DOWNLOAD_TYPE = "1";

    public static boolean canResolveIntent(Context context, Intent intent) {
        // With no matching activity, startActivity would throw, so callers check this first and
        // return false instead.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Opens the ad's deep link in the app that handles it; false when there is no link or no app
     * for it. With a package name given, only that app may take the link.
     */
    public static boolean openDeepLink(Context context, String deeplink, String packageName) {
        if (TextUtils.isEmpty(deeplink)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        if (!TextUtils.isEmpty(packageName)) {
            // With a package set, only that app is matched, so if it isn't installed the result is
            // false rather than another app opening the link.
            intent.setPackage(packageName);
        }
        return startIfResolvable(context, intent);
    }

    /**
     * Opens the link in whichever app handles it, the market for a market link.
     */
    public static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            startIfResolvable(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private static boolean startIfResolvable(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!canResolveIntent(context, intent)) {
            return false;
        }
        // Resolving can succeed while starting still fails, for example with a SecurityException.
        // Such a failure is logged and returned as false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            YouDaoLog.d("Unable to open " + intent.getData(), e);
            return false;
        }
    }

    /**
     * A link clicked in an ad's web page: an APK link starts the ad's download, a link of another
     * scheme goes to the app that handles it, and a web page is left to the web view (false).
     */
    public static boolean handleAdClick(Context context, String url, NativeResponse response) {
        if (isHttpUrl(url)) {
            // An APK link with no response to attribute the download to returns false, so the web
            // view loads it.
            if (response != null && isApkLink(url)) {
                AppDownloadManager.getInstance().startDownload(context, url, response);
                return true;
            }
            return false;
        }
        openUrl(context, url);
        return true;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isMarketUrl(String url) {
        return url != null && url.startsWith("market://");
    }

    /**
     * A link whose path ends in ".apk", whatever its query.
     */
    public static boolean isApkLink(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".apk");
    }

    public static boolean isAppDownloadType(String adType) {
        return APP_DOWNLOAD_TYPE.equals(adType);
    }

    /**
     * A click that downloads: an app-download ad, or a link to an APK.
     */
    public static boolean isApkUrl(String url, String adType) {
        return isAppDownloadType(adType) || isApkLink(url);
    }
}
