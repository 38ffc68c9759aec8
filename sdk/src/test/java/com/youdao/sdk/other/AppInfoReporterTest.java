package com.youdao.sdk.other;

import static com.youdao.sdk.common.SdkTestSupport.await;
import static com.youdao.sdk.common.SdkTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AppInfoReporterTest {

    private static final String PATH = "/report/app.s";
    private Application app;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AdServer.start();
        server.routeHttpTraffic();
        SdkTestSupport.startSdk(app);
    }

    @After
    public void tearDown() {
        YouDaoAd.getYouDaoOptions().setAllowSubmitInstalledPackageInfo(true);
        server.stop();
    }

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
        prefs.edit().putLong("lastToServerTime", prefs.getLong("lastToServerTime", 0) - 60 * 1000).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle();
    }

    @Test
    public void theInstalledAppsAreSentAtMostOncePerIntervalOnlyWhenChangedAndAllowed() throws Exception {
        List<AdServer.Request> posts = await(server, PATH, 1);
        assertTrue(posts.get(0).body.contains("ydet="));
        settle();
        install(app, "com.example.tool");
        AppInfoReporter.getInstance().report(app);
        settle();
        assertEquals(1, server.requests(PATH).size());

        aMinutePasses();
        posts = await(server, PATH, 2);
        assertNotEquals(posts.get(0).body, posts.get(1).body);
        aMinutePasses();
        YouDaoAd.getYouDaoOptions().setAllowSubmitInstalledPackageInfo(false);
        install(app, "com.example.other");
        aMinutePasses();
        assertEquals(2, server.requests(PATH).size());

        YouDaoAd.getYouDaoOptions().setAllowSubmitInstalledPackageInfo(true);
        AppListService.stop(app);
        aMinutePasses();
        assertEquals(2, server.requests(PATH).size());
        AppInfoReporter.getInstance().report(app);
        assertEquals(3, await(server, PATH, 3).size());
    }
}
