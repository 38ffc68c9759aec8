/*
 * Runs the app-download path end to end against a local HTTP server. It covers resuming a partial
 * file, handing the work to YouDaoAppService for an older target SDK, pausing and resuming,
 * retrying after a failure, and starting from the confirmation dialog. Each test starts
 * AppDownloadManager afresh, serves the same 320 KB payload, and waits on the server's request
 * log. The main signal is the /dl report, whose download_result is 1 on the successful runs and 0
 * on the failed ones. The pause and retry tests move the proxy port to a socket of their own, then
 * route HTTP back to the server.
 */
package com.youdao.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.sdk.R;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.Md5Utils;
import com.youdao.sdk.other.NotificationConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest extends SdkTestSupport {

    private static final int KB = 1024;
    /**
     * Filled in setUp from Random seeded with 1, so every run downloads the same bytes and a
     * byte-for-byte compare proves the content arrived whole.
     */
    private final byte[] apk = new byte[320 * KB];

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance stops a task left by an earlier test from being found for
        // the same URL.
        AppDownloadManager.instance = null;
        // The download folder is fixed at its first use in the run: this test's external files
        // are put there, as they stay in one place on a device.
        String folder = NotificationConfig.sdkStoragePath;
        // Everything before "/Android/data/" becomes the external root; a path without that
        // segment makes indexOf return -1 and substring throw.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(folder.substring(0, folder.indexOf("/Android/data/"))));
        // FileProvider keeps the roots it first read for the rest of the run: read afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        new Random(1).nextBytes(apk);
    }

    /**
     * more is spliced in before the closing brace, so it must be empty or start with a comma; the
     * package, version, creative id c1 and the slot unit1 used by SdkTestSupport.ad show up again
     * in the conversion reports.
     */
    private NativeResponse apkAd(Context context, String url, String more) {
        return SdkTestSupport.ad(context, "{\"imptracker\":[],\"title\":\"Game\",\"clk\":\"" + url + "\","
                + "\"apkDownloadTrackers\":[\"" + server.url("/dl") + "\"],\"packageName\":\"com.example.game\","
                + "\"packageVersion\":\"1.0\",\"creativeid\":\"c1\",\"native_command_iscached\":false" + more + "}");
    }

    /** The next connection whose request line names the file; others (the SDK's reports) are shut. */
    private static Socket accept(ServerSocket proxy, String file) throws Exception {
        // Blocks until a matching connection arrives, with no timeout.
        while (true) {
            Socket socket = proxy.accept();
            StringBuilder line = new StringBuilder();
            // Reads the request line one byte at a time, stopping at a newline, at end of stream
            // (-1) or at a zero byte.
            for (int b = socket.getInputStream().read(); b > 0 && b != '\n'; b = socket.getInputStream().read()) {
                line.append((char) b);
            }
            // The test is greater than zero because a request line starts with its method, so the
            // path never sits at index 0.
            if (line.indexOf(file) > 0) {
                return socket;
            }
            socket.close();
        }
    }

    @Test
    public void resumesTheApkThenReportsAndInstallsIt() throws Exception {
        server.serve("/app/game.apk", "application/vnd.android.package-archive", apk);
        String url = server.url("/app/game.apk");
        String path = NotificationConfig.sdkStoragePath + Md5Utils.md5(url);
        // A 300 KB .temp beside the MD5-named path is the partial download the manager resumes.
        Files.write(Paths.get(path + ".temp"), Arrays.copyOf(apk, 300 * KB));
        ComponentName installer = new ComponentName("com.example.installer", "com.example.installer.Install");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // An installer activity that handles VIEW of the package-archive type lets the install
        // intent resolve, so it is recorded as a started activity.
        packages.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        packages.addIntentFilterForActivity(installer, filter);

        AppDownloadManager.getInstance().startDownload(app, url, apkAd(app, url, ""));

        AppDownloadManager.DownloadTask task = AppDownloadManager.getInstance().findTaskByUrl(url);
        // The main looper stays still here, so the message that takes the notification down once
        // the download ends is still queued when the notification is read.
        for (int i = 0; i < 1000 && task.state != AppDownloadManager.DownloadTask.kFinished; i++) {
            // Polls for about ten seconds at most: 1000 rounds of 10 ms.
            Thread.sleep(10);
        }
        assertEquals(AppDownloadManager.DownloadTask.kFinished, task.state);
        // the partial file is resumed, less the 256 KB the code fetches again
        assertEquals("bytes=45056-", server.requests("/app/game.apk").get(0).headers.get("Range").get(0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read before any await, because await idles the main looper and would run the queued
        // removal first.
        assertEquals("Game", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        await(() -> !server.requests("/dl").isEmpty());
        List<AdServer.Request> reports = server.requests("/dl");
        assertTrue(reports.get(0).body.contains("download_result=1"));
        // By now the awaits have run the main looper, so the removal message has taken the
        // notification down.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // The finished download is the .apk beside the .temp, equal byte for byte to the payload.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(path + ".apk")));
        await(() -> server.requests("/api/push/conv").size() >= 2);
        List<AdServer.Request> conversions = server.requests("/api/push/conv");
        // The two conversion reports may arrive in either order, so their queries are joined and
        // each expected one, IDS=0 and IDS=1, is looked for in the pair.
        String both = conversions.get(0).uri.getQuery() + " " + conversions.get(1).uri.getQuery();
        assertTrue(both, both.contains("pkgName=com.example.game&appVersion=1.0&slotId=unit1&variantId=c1&IDS=0"));
        assertTrue(both, both.contains("pkgName=com.example.game&appVersion=1.0&slotId=unit1&variantId=c1&IDS=1"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a FileProvider content URI over the MD5-named file rather
        // than a file path.
        assertEquals("content://com.youdao.sdk.youdaosdk/yd_sdk_path/" + Md5Utils.md5(url) + ".apk", install.getData().toString());
    }

    @Test
    public void forAnAppTargetingAnOlderAndroidTheDownloadRunsInYouDaoAppService() throws Exception {
        server.serve("/app/old.apk", "application/vnd.android.package-archive", apk);
        String url = server.url("/app/old.apk");
        // Targeting API level 25 makes startDownload start YouDaoAppService instead of downloading
        // in place.
        app.getApplicationInfo().targetSdkVersion = 25;

        AppDownloadManager.getInstance().startDownload(app, url, apkAd(app, url, ""));

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(YouDaoAppService.class.getName(), start.getComponent().getClassName());
        // Robolectric doesn't run a started service on its own, so the test creates it and
        // delivers the recorded intent through startCommand.
        Robolectric.buildService(YouDaoAppService.class, start).create().startCommand(0, 1);
        await(() -> !server.requests("/dl").isEmpty());
        assertTrue(server.requests("/dl").get(0).body.contains("download_result=1"));
    }

    @Test
    public void stopDownloadPausesItAndTheNextStartResumes() throws Exception {
        String url = "http://apk.example/pause.apk";
        server.serve("/pause.apk", "application/vnd.android.package-archive", apk);
        AppDownloadManager manager = AppDownloadManager.getInstance();
        // Bound to a free loopback port; moving the proxy port to it sends the download's
        // connection here, where the test decides how many bytes go out.
        try (ServerSocket stalling = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("http.proxyPort", String.valueOf(stalling.getLocalPort()));
            manager.startDownload(app, url, apkAd(app, url, ""));
            try (Socket socket = accept(stalling, "pause.apk")) {
                OutputStream out = socket.getOutputStream();
                // The header promises the full 320 KB but only 300 KB follow, so the download
                // stays open waiting for the rest.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(apk, 0, 300 * KB);
                AppDownloadManager.DownloadTask task = manager.findTaskByUrl(url);
                // getClickCount is read here as the number of bytes received, which reaches 300 KB
                // once the sent part is in.
                await(() -> task.getClickCount() >= 300 * KB);

                // Stop first, then route HTTP back, so the failure report reaches the server
                // rather than this socket.
                YouDaoAd.stopDownload();
                server.routeHttpTraffic();
                // Four more KB let a read blocked on the socket return, after which the stopped
                // task reports download_result=0.
                out.write(apk, 300 * KB, 4 * KB);
                await(() -> !server.requests("/dl").isEmpty());
                assertTrue(server.requests("/dl").get(0).body.contains("download_result=0"));
            }
        }
        String path = NotificationConfig.sdkStoragePath + Md5Utils.md5(url);
        // The partial file is kept, holding at least the 300 KB received.
        assertTrue(new File(path + ".temp").length() >= 300 * KB);

        manager.startDownload(app, url, apkAd(app, url, ""));

        await(() -> server.requests("/dl").size() >= 2);
        assertTrue(server.requests("/dl").get(1).body.contains("download_result=1"));
        // The second fetch sends a Range other than bytes=0-, so it resumes rather than starting
        // over.
        assertNotEquals("bytes=0-", server.requests("/pause.apk").get(0).headers.get("Range").get(0));
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(path + ".apk")));
    }

    @Test
    public void aFailedDownloadIsTriedAgainTenSecondsLater() throws Exception {
        String url = "http://apk.example/retry.apk";
        server.serve("/retry.apk", "application/vnd.android.package-archive", apk);
        // Opening then closing a socket leaves a loopback port with nothing listening, so the
        // proxied download cannot connect.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));

        AppDownloadManager.getInstance().startDownload(app, url, apkAd(app, url, ""));

        await(() -> !server.requests("/dl").isEmpty());
        assertTrue(server.requests("/dl").get(0).body.contains("download_result=0"));
        server.routeHttpTraffic();
        // After 9 of the 10 seconds nothing has been asked of /retry.apk; one more second lets the
        // delayed retry run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, server.requests("/retry.apk").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> server.requests("/dl").size() >= 2);
        assertTrue(server.requests("/dl").get(1).body.contains("download_result=1"));
        // Exactly one retry was needed.
        assertEquals(1, AppDownloadManager.getInstance().findTaskByUrl(url).retryCount);
    }

    @Test
    public void theDialogShowsTheAppAndItsButtonStartsTheDownload() throws Exception {
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // A real 4x4 PNG, so the dialog's icon decodes to a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        server.serve("/img/icon.png", "image/png", icon.toByteArray());
        server.serve("/app/game.apk", "application/vnd.android.package-archive", apk);
        String url = server.url("/app/game.apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeResponse response = apkAd(activity, url, ",\"downloadAppInfo\":{\"appTitle\":\"Game Pro\","
                + "\"developerName\":\"Example Studio\",\"appVersion\":\"2.0\",\"appIconImage\":\""
                + server.url("/img/icon.png") + "\",\"appPermission\":\"http://ads.example/permissions\","
                + "\"privacyPolicy\":\"http://ads.example/privacy\"}");

        response.handleClick(new View(activity));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Game Pro", ((TextView) dialog.findViewById(R.id.app_name_tv)).getText().toString());
        assertEquals("开发者：Example Studio", ((TextView) dialog.findViewById(R.id.developer_tv)).getText().toString());
        assertEquals("版本：2.0", ((TextView) dialog.findViewById(R.id.download_app_version_tv)).getText().toString());
        await(() -> !server.requests("/img/icon.png").isEmpty());
        ImageView iconView = dialog.findViewById(R.id.icon_iv);
        await(() -> iconView.getDrawable() != null);
        // Showing the dialog fetches nothing of the apk by itself.
        assertEquals(0, server.requests("/app/game.apk").size());

        // Only the dialog's download button starts the fetch, and the /dl report confirms it
        // succeeded.
        dialog.findViewById(R.id.download_tv).performClick();

        await(() -> !server.requests("/dl").isEmpty());
        assertTrue(server.requests("/dl").get(0).body.contains("download_result=1"));
    }
}
