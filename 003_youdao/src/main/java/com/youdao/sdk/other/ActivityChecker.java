/*
 * Checks at runtime that the SDK's in-app browser activity is declared in the host app's manifest,
 * and reports it if not. The static block fills both lists once, at class load, from the SDK
 * options. When the landing-page browser option is off, both lists stay empty and every check
 * finds nothing. checkActivities resolves an explicit intent for each listed class and logs a
 * warning naming those that fail; on debuggable builds it also shows a long toast.
 */
package com.youdao.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.common.logging.YouDaoLog;

import java.util.ArrayList;
import java.util.List;

public class ActivityChecker {
    /**
     * Filled only by the static block below; the one-argument checkActivities reads
     * fallbackActivities, not this list.
     */
    public static final List<Class<? extends Activity>> requiredActivities = new ArrayList<Class<? extends Activity>>(4);
    public static final List<Class<? extends Activity>> fallbackActivities = new ArrayList<Class<? extends Activity>>(1);

    static {
        if (YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()) {
            requiredActivities.add(YouDaoBrowser.class);
        }
        if (YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()) {
            fallbackActivities.add(YouDaoBrowser.class);
        }
    }

    /**
     * Checks only fallbackActivities, which holds at most the browser activity.
     */
    public static void checkActivities(final Context context) {
        // 只检查youdaoBrowser
        checkActivities(context, fallbackActivities);
    }

    public static void checkActivities(Context context, List<Class<? extends Activity>> activities) {
        if (context == null) {
            return;
        }

        // An empty result, whether from an empty list or because every activity resolves, returns
        // before any toast or log.
        final List<String> missingActivities = findMissingActivities(context, activities);
        if (missingActivities.isEmpty()) {
            return;
        }

        // The toast appears only when the app's debuggable flag is set and the browser option is
        // on; the warning below is logged either way.
        if (isDebuggable(context) && YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()) {
            final Toast errorToast = Toast.makeText(context,
                    "ERROR: YOUR YOUDAO INTEGRATION IS INCOMPLETE.\n" +
                            "Check logcat and update your AndroidManifest.xml "
                            + "with the correct activities.",
                    Toast.LENGTH_LONG);
            errorToast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
            errorToast.show();
        }

        logMissingActivities(missingActivities);
    }

    /**
     * Returns false for a null context or a missing ApplicationInfo; otherwise returns whether
     * FLAG_DEBUGGABLE is set in its flags.
     */
    public static boolean isDebuggable(final Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return false;
        }

        final int flags = context.getApplicationInfo().flags;
        return CommonUtils.hasFlag(flags, ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Returns the class names, in list order, of the activities whose explicit intent
     * DeepLinkUtils.canResolveIntent rejects.
     */
    public static List<String> findMissingActivities(final Context context,
                                                      final List<Class<? extends Activity>> activities) {
        final List<String> missingActivities = new ArrayList<String>();
        for (final Class<? extends Activity> activity : activities) {
            final Intent intent = new Intent(context, activity);
            if (!DeepLinkUtils.canResolveIntent(context, intent)) {
                missingActivities.add(activity.getName());
            }
        }
        return missingActivities;
    }

    public static void logMissingActivities(final List<String> missingActivities) {
        final StringBuilder message = new StringBuilder();
        message.append("AndroidManifest permissions for the following required Youdao activities are missing:\n");
        for (final String activity : missingActivities) {
            message.append("\n\t").append(activity);
        }
        message.append("\n\nPlease update your manifest to include them.");
        YouDaoLog.w(message.toString());
    }
}
