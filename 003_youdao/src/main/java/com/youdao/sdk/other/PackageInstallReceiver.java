/*
 * Waits for a package-added broadcast for one target app and then opens that app. register stores
 * the expected package name and an ad click URL in static fields shared by all callers, so a later
 * register overwrites an earlier target. onReceive first tries the deep link of the cached ad
 * response for that URL. If that does not open, it falls back to the installed app's launch intent
 * and unregisters itself.
 */
package com.youdao.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeResponse;

public class PackageInstallReceiver extends BroadcastReceiver {

    public static String targetPackage;
    public static String adId;
    public static IntentFilter intentFilter;
    public static PackageInstallReceiver receiver = new PackageInstallReceiver();

    public static void register(Context context, String packageName, String clickUrl) {
        try {
            intentFilter = new IntentFilter();
            intentFilter.addDataScheme("package");
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // The receiver is registered before the target fields are set, so if registerReceiver
            // throws, the fields keep their previous values.
            context.registerReceiver(receiver, intentFilter);

            targetPackage = packageName;
            adId = clickUrl;
        } catch (Exception e) {
        }
    }

    public static void unregister(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        // Package broadcasts carry a package:<name> data URI, so the scheme-specific part is the
        // installed package name.
        String packageName = uri.getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The click URL stored by register is the key for finding the cached ad response.
            NativeResponse nativeResponse = NativeResponseCache.getInstance().getResponseByUrl(adId);
            if (nativeResponse != null && packageName.equals(targetPackage)) {
                if (DeepLinkUtils.openDeepLink(context, nativeResponse.getDeeplink(),
                    targetPackage)) {
                    // After a successful deep link both fields are cleared, so any later broadcast
                    // fails the package-name check below and returns early.
                    nativeResponse.recordDeepLinkClk(true);
                    targetPackage = null;
                    adId = null;

                    return;
                }
            }
            if (!packageName.equals(targetPackage)) {
                return;
            }

            PackageManager packageManager = context.getPackageManager();
            try {
                // For a package without a launcher activity this returns null, and the resulting
                // NullPointerException is handled by the catch below.
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } catch (Exception e) {
                YouDaoLog.d("Unable to open the app" + packageName, e);
                unregister(context);

                return;
            }

            // The receiver is unregistered after the launch, but targetPackage and adId keep their
            // values.
            unregister(context);
        }
    }
}
