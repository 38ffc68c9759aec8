package com.youdao.sdk.nativeads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.youdao.sdk.common.YoudaoSDK;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The ad jobs' tests run against the ad server stand-in after YoudaoSDK.init.
 */
public abstract class AdServerTest {

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    AdServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = AdServer.start();
        server.routeHttpTraffic();
        server.serve("/main.png", "image/png", PNG);
        server.serve("/icon.png", "image/png", PNG);
        app = RuntimeEnvironment.getApplication();
        YoudaoSDK.init(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** One ad's JSON; extra is more "key":value pairs (may be empty). */
    String ad(String title, String extra) {
        return "{\"imptracker\":[\"" + server.url("/imp?t=" + title) + "\"],\"clktrackers\":[\"" + server.url("/clk")
                + "\"],\"title\":\"" + title + "\",\"text\":\"Text of " + title + "\",\"mainimage\":\""
                + server.url("/main.png") + "\",\"iconimage\":\"" + server.url("/icon.png") + "\",\"clk\":\""
                + server.url("/landing.html") + "\",\"styleName\":\"card\",\"creativeid\":\"c-" + title + "\"" + extra + "}";
    }

    void answerAd(String body) {
        server.answer("/gorgon/request.s", 200, Collections.emptyMap(), body);
    }

    /** Runs the main looper, letting time pass, until the condition holds or the time (10 s) is up. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition, 10000);
    }

    static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        idleUntil(() -> ref.get() != null);
        return ref.get();
    }

    static class NativeListener implements YouDaoNative.YouDaoNativeNetworkListener {
        final AtomicReference<Object> result = new AtomicReference<>();

        public void onNativeLoad(NativeResponse response) {
            result.set(response);
        }

        public void onNativeFail(NativeErrorCode errorCode) {
            result.set(errorCode);
        }
    }

    /** What one request of a single native ad ends in: a NativeResponse or a NativeErrorCode. */
    Object requestAd() throws InterruptedException {
        return requestAd(app);
    }

    Object requestAd(Context context) throws InterruptedException {
        NativeListener listener = new NativeListener();
        new YouDaoNative(context, "unit", listener).makeRequest(RequestParameters.builder().build());
        return await(listener.result);
    }

    void goOffline() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
