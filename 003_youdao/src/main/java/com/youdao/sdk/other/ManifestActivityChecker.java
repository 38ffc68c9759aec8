/*
 * Checks that the host app's manifest declares the activities the SDK needs. Both lists are filled
 * once at class load, with YouDaoBrowser only when the SDK-browser landing-page option is on.
 * YouDaoAd options must therefore be set before this class is first used. checkActivities resolves
 * each required activity and logs a warning naming the missing ones. Debuggable apps with that
 * option on also get a long toast.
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

import java.util.ArrayList;
import java.util.List;

public class ManifestActivityChecker {
    private static final List<Class<? extends Activity>> browserActivities =
            new ArrayList<Class<? extends Activity>>(4);

    static {
        // Evaluated once when the class loads; later changes to the option do not alter either
        // list.
        if (YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()){
            browserActivities.add(YouDaoBrowser.class);
        }
    }
    private static final List<Class<? extends Activity>> requiredActivities = new ArrayList<Class<? extends Activity>>(1);
    static {
        if (YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()){
            requiredActivities.add(YouDaoBrowser.class);
        }
    }

    // this method will check to make sure we have the required activity entries
    public static void checkActivities(final Context context) {
        verifyActivities(context, requiredActivities);
    }

    /**
     * A null context, or no missing activities, returns without output.
     */
    static void verifyActivities(final Context context, final List<Class<? extends Activity>> activities) {
        if (context == null) {
            return;
        }
        final List<String> missingActivities = findMissingActivities(context, activities);
        if (missingActivities.isEmpty()) {
            return;
        }
        // The toast appears only in debuggable apps with the option on; the warning log below is
        // written whenever something is missing.
        if (isDebuggable(context) && YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()) {
            final String errorMessage = "ERROR: YOUR YOUDAO INTEGRATION IS INCOMPLETE.\nCheck logcat and update your AndroidManifest.xml with the correct activities.";
            final Toast errorToast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
            errorToast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
            errorToast.show();
        }
        showMissingActivitiesWarning(missingActivities);
    }

    /**
     * FLAG_DEBUGGABLE reflects the manifest's android:debuggable setting.
     */
    static boolean isDebuggable(final Context context) {
        if (context != null && context.getApplicationInfo() != null) {
            return CommonUtils.hasFlag(context.getApplicationInfo().flags, ApplicationInfo.FLAG_DEBUGGABLE);
        }
        return false;
    }

    private static List<String> findMissingActivities(final Context context, final List<Class<? extends Activity>> activities) {
        final List<String> missingActivities = new ArrayList<String>();
        for (Class<? extends Activity> activity : activities) {
            // An activity counts as missing when an explicit intent for its class cannot be
            // resolved.
            if (!DeepLinkUtils.canResolveIntent(context, new Intent(context, activity))) {
                missingActivities.add(activity.getName());
            }
        }
        return missingActivities;
    }

    /**
     * Lists each missing class name on its own tab-indented line between a fixed header and
     * footer.
     */
    private static void showMissingActivitiesWarning(final List<String> missingActivities) {
        StringBuilder missingActivitiesNotification = new StringBuilder();
        missingActivitiesNotification.append("AndroidManifest permissions for the following required Youdao activities are missing:\n");
        for (String activity : missingActivities) {
            missingActivitiesNotification.append("\n\t").append(activity);
        }
        missingActivitiesNotification.append("\n\nPlease update your manifest to include them.");

		AppLog.warn(missingActivitiesNotification.toString());
    }
}
