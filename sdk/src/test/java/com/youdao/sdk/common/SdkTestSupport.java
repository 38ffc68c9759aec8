package com.youdao.sdk.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.youdao.sdk.nativeads.CustomEventNative;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoCustomEventNative;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.other.AppInfoReporter;
import com.youdao.sdk.other.NativeAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad server stand-in and the SDK started for each test, ads parsed as the SDK parses them,
 * and waiting for a condition.
 */
public abstract class SdkTestSupport {

    protected Application app;
    protected AdServer server;

    @Before
    public void startServerAndSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AdServer.start();
        server.routeHttpTraffic();
        server.routeHttpsTraffic();
        startSdk(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * YoudaoSDK keeps the first application it is given for the process, and Robolectric makes a
     * new one for each test: the SDK is started afresh on this test's application.
     */
    public static void startSdk(Application app) throws Exception {
        clear(YoudaoSDK.class, "instance");
        // a report still in flight when an earlier test ended would hold back this test's
        clear(AppInfoReporter.class, "instance");
        YoudaoSDK.init(app);
    }

    public static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper a while, for replies still on their way. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** An ad from its JSON, through the SDK's own parser. */
    public static NativeResponse ad(Context context, String json) {
        final NativeAd[] loaded = new NativeAd[1];
        new YouDaoCustomEventNative().loadNativeAd(context, new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                loaded[0] = nativeAd;
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
            }
        }, new HashMap<String, Object>(), Collections.singletonMap("response_body_key", json), "unit1");
        return new NativeResponse(context, "unit1", loaded[0], new YouDaoNative.YouDaoNativeEventListener() {
            @Override
            public void onNativeImpression(View adapterView, NativeResponse nativeResponse) {
            }

            @Override
            public void onNativeClick(View adapterView, NativeResponse nativeResponse) {
            }
        }, null);
    }

    /** Runs the main looper, letting time pass, until done holds; fails after ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
