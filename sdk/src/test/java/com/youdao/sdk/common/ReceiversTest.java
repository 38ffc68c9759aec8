/*
 * Drives two of the SDK's broadcast receivers, with the AdServer and SDK that SdkTestSupport
 * starts before each test. The first test goes offline, records a brand impression, installs an
 * app and ages the last report time. It then sends a connectivity change, which
 * YouDaoTrackerReceiver answers by posting the impression to /impr and a second app list to
 * /report/app.s. The second test registers PackageInstallReceiver for one package and checks that
 * only that package's ACTION_PACKAGE_ADDED launches its main activity.
 */
package com.youdao.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.youdao.sdk.nativeads.BrandTrackerMgr;
import com.youdao.sdk.other.AppInfoReporterTest;
import com.youdao.sdk.other.PackageInstallReceiver;
import com.youdao.sdk.other.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends SdkTestSupport {

    @Test
    public void whenTheNetworkReturnsTheCachedBrandImpressionsAndTheAppListAreSent() throws Exception {
        // The SDK's start already sends one app report. Waiting for it and settling the looper
        // lets the count at the end see exactly one more.
        await(() -> !server.requests("/report/app.s").isEmpty());
        SdkTestSupport.settle();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored later, turning the null below into a
        // return to online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // No active network while the impression is recorded, so it is held until the broadcast
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BrandTrackerMgr.getInstance().brandRecordImpression(SdkTestSupport.ad(app, "{\"imptracker\":[\""
                + server.url("/imp?ad=b1") + "\"],\"native_command_iscached\":false}"), app);
        AppInfoReporterTest.install(app, "com.example.tool");
        SharedPreferences prefs = SharedPrefsUtils.getDefaultPreferences(app);
        // lastToServerTime is moved back one minute (60 × 1000 ms), so the next app report is not
        // held back as too recent.
        prefs.edit().putLong("lastToServerTime", prefs.getLong("lastToServerTime", 0) - 60 * 1000).commit();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The first receiver that resolves for CONNECTIVITY_ACTION must be YouDaoTrackerReceiver,
        // so the broadcast below reaches it.
        assertEquals(YouDaoTrackerReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(change, 0).get(0).activityInfo.name);

        app.sendBroadcast(change);

        await(() -> !server.requests("/impr").isEmpty());
        String impressions = URLDecoder.decode(server.requests("/impr").get(0).body, StandardCharsets.UTF_8.name());
        // The body is URL-decoded first; the cached entry is typed brandImpr and carries the
        // tracker's query ad=b1.
        assertTrue(impressions.contains("{\"type\":\"brandImpr\",\"imptracker\":[\"ad=b1#@$"));
        // the app list only YouDaoTrackerReceiver's hand-on sends
        await(() -> server.requests("/report/app.s").size() >= 2);
        // Two in all: the report sent at start-up and the one sent on the network's return.
        assertEquals(2, server.requests("/report/app.s").size());
    }

    @Test
    public void anAddedPackageIsOpened() {
        // The package gets a MAIN/LAUNCHER activity, so there is something to open once it is
        // installed.
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        PackageInstallReceiver.register(app, "com.example.game", "http://ads.example/game.apk");
        // another app installed meanwhile is left alone, and the wait goes on
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the registered package's install starts an activity, and it is the launcher
        // component added above.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
