/*
 * Checks the installed-app report posted to /report/app.s. One report goes out at start, and a
 * change inside the interval is held back. A changed list goes out once the interval passes, and
 * nothing goes out while submitting is turned off. After AppListService stops, only an explicit
 * report() call sends. aMinutePasses stands in for the wait by editing the stored time and idling
 * the main looper. tearDown turns submitting back on.
 */
package com.youdao.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.youdao.sdk.common.SdkTestSupport;
import com.youdao.sdk.common.YouDaoAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AppInfoReporterTest extends SdkTestSupport {

    private static final String PATH = "/report/app.s";

    @After
    public void tearDown() {
        // The options come from a static getter, so turning submitting back on keeps a later test
        // from starting with it off if this one stops early.
        YouDaoAd.getYouDaoOptions().setAllowSubmitInstalledPackageInfo(true);
    }

    /**
     * Registering a package with Robolectric's shadow package manager changes the installed-app
     * list the reporter reads.
     */
    public static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The options' app-track interval, a minute, passes (the time of the last report is moved back
     * by it) and AppListService reports meanwhile.
     */
    private void aMinutePasses() throws InterruptedException {
        SharedPreferences prefs = SharedPrefsUtils.getDefaultPreferences(app);
        // Moving the stored last time back by 60 * 1000 = 60000 ms makes a minute look elapsed. A
        // missing key reads as 0, giving -60000.
        prefs.edit().putLong("lastToServerTime", prefs.getLong("lastToServerTime", 0) - 60 * 1000).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle();
    }

    @Test
    public void theInstalledAppsAreSentAtMostOncePerIntervalOnlyWhenChangedAndAllowed() throws Exception {
        await(() -> !server.requests(PATH).isEmpty());
        List<AdServer.Request> posts = server.requests(PATH);
        assertTrue(posts.get(0).body.contains("ydet="));
        // a request sent in the clear names its whole http URL to the proxy; over TLS, its path only
        assertNull(posts.get(0).uri.getScheme());
        settle();
        install(app, "com.example.tool");
        AppInfoReporter.getInstance().report(app);
        settle();
        // The package list changed, but the interval has not passed, so no second post is made.
        assertEquals(1, server.requests(PATH).size());

        aMinutePasses();
        await(() -> server.requests(PATH).size() >= 2);
        posts = server.requests(PATH);
        // The second post carries the list with com.example.tool, so its body differs from the
        // first.
        assertNotEquals(posts.get(0).body, posts.get(1).body);
        aMinutePasses();
        YouDaoAd.getYouDaoOptions().setAllowSubmitInstalledPackageInfo(false);
        install(app, "com.example.other");
        aMinutePasses();
        // One interval passed with no change, then another with a new package while submitting was
        // off. Neither one posted.
        assertEquals(2, server.requests(PATH).size());

        YouDaoAd.getYouDaoOptions().setAllowSubmitInstalledPackageInfo(true);
        AppListService.stop(app);
        aMinutePasses();
        // With the service stopped, a passing interval no longer triggers a post, even with
        // submitting back on.
        assertEquals(2, server.requests(PATH).size());
        AppInfoReporter.getInstance().report(app);
        await(() -> server.requests(PATH).size() >= 3);
        assertEquals(3, server.requests(PATH).size());
    }
}
