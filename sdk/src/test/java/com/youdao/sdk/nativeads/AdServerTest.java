/*
 * Base for the native-ad tests, built on SdkTestSupport's server and started SDK. It serves two
 * pictures and builds ad JSON whose URLs all point at the server. It also sets the answer to ad
 * requests and runs one request to its end. Tests set an answer with answerAd, then call
 * requestAd, which waits for the listener's result.
 */
package com.youdao.sdk.nativeads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;

import com.youdao.sdk.common.SdkTestSupport;

import org.junit.Before;

import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ad jobs' tests run against the ad server stand-in after YoudaoSDK.init, with an ad's pictures served.
 */
public abstract class AdServerTest extends SdkTestSupport {

    /**
     * PNG bytes served for both the main image and the icon.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    @Before
    public void servePictures() {
        server.serve("/main.png", "image/png", PNG);
        server.serve("/icon.png", "image/png", PNG);
    }

    /** One ad's JSON; extra is more "key":value pairs (may be empty). */
    String ad(String title, String extra) {
        // The impression URL carries t=<title>, which lets the batch test tell ads apart;
        // styleName card is the key the stream test's renderer is put under; extra goes before the
        // closing brace, so it must be empty or start with a comma.
        return "{\"imptracker\":[\"" + server.url("/imp?t=" + title) + "\"],\"clktrackers\":[\"" + server.url("/clk")
                + "\"],\"title\":\"" + title + "\",\"text\":\"Text of " + title + "\",\"mainimage\":\""
                + server.url("/main.png") + "\",\"iconimage\":\"" + server.url("/icon.png") + "\",\"clk\":\""
                + server.url("/landing.html") + "\",\"styleName\":\"card\",\"creativeid\":\"c-" + title + "\"" + extra + "}";
    }

    void answerAd(String body) {
        // A 200 answer with no headers on the ad request path.
        server.answer("/gorgon/request.s", 200, Collections.emptyMap(), body);
    }

    static class NativeListener implements YouDaoNative.YouDaoNativeNetworkListener {
        /**
         * Holds whichever callback fired, a NativeResponse or a NativeErrorCode; it stays null
         * until then, which is what requestAd polls for.
         */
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
        // Slot "unit" with default parameters; the answer set by answerAd decides the outcome.
        new YouDaoNative(context, "unit", listener).makeRequest(RequestParameters.builder().build());
        await(() -> listener.result.get() != null);
        return listener.result.get();
    }

    void goOffline() {
        // Granting ACCESS_NETWORK_STATE and clearing the active network makes the device look
        // offline.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
