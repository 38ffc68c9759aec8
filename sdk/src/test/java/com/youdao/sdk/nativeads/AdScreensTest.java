/*
 * Opens three of the SDK's ad screens from the intents the SDK starts, using answerAd, ad, await,
 * server and app from AdServerTest. The interstitial test loads, shows, clicks and closes an ad,
 * checking the exact order of listener events and a single click tracker. The browser test checks
 * the page URL, the title and the back button. The native browser test checks which page it loads,
 * what its "youdaosdk" JavaScript bridge answers, and the download dialog.
 */
package com.youdao.sdk.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.youdao.sdk.R;
import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.common.SdkTestSupport;
import com.youdao.sdk.common.YouDaoNativeBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest extends AdServerTest {

    @Test
    public void interstitialShowsTellsItsListenerAndCloses() throws Exception {
        // The server answers with an ad titled "Tea", as the native browser test shows for the
        // same helper.
        answerAd(ad("Tea", ""));
        Activity host = Robolectric.setupActivity(Activity.class);
        List<String> events = new ArrayList<>();
        YouDaoInterstitial interstitial = new YouDaoInterstitial(host, "unit");
        interstitial.setmInterstitialAdListener(new InterstitialAdListener() {
            public void onInterstitialLoaded(YouDaoInterstitial ad) { events.add("loaded"); }
            public void onInterstitialFailed(YouDaoInterstitial ad, NativeErrorCode code) { events.add("failed " + code); }
            public void onInterstitialShown(YouDaoInterstitial ad) { events.add("shown"); }
            public void onInterstitialDismissed(YouDaoInterstitial ad) { events.add("dismissed"); }
            public void onInterstitialClicked(YouDaoInterstitial ad) { events.add("clicked"); }
            public void onInterstitialBackPressed(YouDaoInterstitial ad) { events.add("back"); }
            public void onConfirmDialogClicked(YouDaoInterstitial ad) { events.add("confirm"); }
        });
        interstitial.setShowCloseButton(true);
        interstitial.load(RequestParameters.builder().build());
        // The first event is expected to be "loaded", as the final order check requires.
        await(() -> !events.isEmpty());

        interstitial.show();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The interstitial is started in a new task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<YouDaoInterstitialActivity> controller =
                Robolectric.buildActivity(YouDaoInterstitialActivity.class, intent).setup();
        await(() -> events.contains("shown"));
        CloseableLayout layout = controller.get().getmCloseableLayout();
        WebView page = (WebView) layout.getChildAt(0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "youdao://imageClick");
        await(() -> events.contains("clicked") && !server.requests("/clk").isEmpty());
        // With setShowCloseButton(true), the layout's last child is the close button, and clicking
        // it finishes the activity.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        assertTrue(controller.get().isFinishing());
        // Running the rest of the lifecycle is what produces "dismissed".
        controller.pause().stop().destroy();
        await(() -> events.contains("dismissed"));

        // The exact order of events: no failure, back or confirm event appears.
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "dismissed"), events);
        assertEquals(1, server.requests("/clk").size());
    }

    @Test
    public void browserShowsThePageWithItsTitleAndGoesBack() {
        YouDaoBrowser.open(app, server.url("/landing.html"));
        YouDaoBrowser browser = Robolectric.buildActivity(YouDaoBrowser.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = browser.mYouDaoBrowserView.webView;
        assertEquals(server.url("/landing.html"), shadowOf(page).getLastLoadedUrl());

        // The title from the WebChromeClient is shown in title_tv.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Landing page");
        assertEquals("Landing page", ((TextView) browser.findViewById(R.id.title_tv)).getText().toString());
        browser.findViewById(R.id.back_iv).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void nativeBrowserShowsTheDownloadLandingPage() throws Exception {
        // appUrl is given separately from the URL passed to open, and the browser loads appUrl, as
        // checked below.
        NativeResponse response = SdkTestSupport.ad(app, ad("Tea", ",\"native_command_iscached\":false,\"appUrl\":\"" + server.url("/app.html") + "\""));
        YouDaoNativeBrowser.open(app, server.url("/app.apk"), response);
        Intent intent = shadowOf(app).getNextStartedActivity();
        YouDaoNativeBrowser browser = Robolectric.buildActivity(YouDaoNativeBrowser.class, intent).setup().get();
        // The view path is content → screen → frame, where the frame's second child is the WebView
        // and its first holds the close control clicked at the end.
        ViewGroup screen = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup frame = (ViewGroup) screen.getChildAt(0);
        WebView page = (WebView) frame.getChildAt(1);

        assertEquals(server.url("/app.html"), shadowOf(page).getLastLoadedUrl());
        // The bridge registered under "youdaosdk" is called by reflection, the way the page's
        // script would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("youdaosdk");
        Method nativeValue = bridge.getClass().getMethod("getNativeValue", String.class);
        nativeValue.setAccessible(true);
        assertEquals("Tea", nativeValue.invoke(bridge, "title"));
        assertEquals("Tea", browser.getTitle().toString());

        Method isAppInstall = bridge.getClass().getMethod("isAppInstall", String.class);
        Method startDownload = bridge.getClass().getMethod("startDownload");
        isAppInstall.setAccessible(true);
        startDownload.setAccessible(true);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // After the page starts on the app page's URL, the bridge answers, and it reports this
        // app's own package as installed.
        client.onPageStarted(page, server.url("/app.html"), null);
        assertTrue((Boolean) isAppInstall.invoke(bridge, app.getPackageName()));
        // the page's script calls the bridge on a thread of its own; off Wi-Fi it asks first
        Thread script = new Thread(() -> {
            try {
                startDownload.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        script.start();
        script.join();
        // Idling the main looper shows the dialog that the script thread posted; "应用下载" is its
        // title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // a link led to another site: the bridge doesn't serve it
        client.onPageStarted(page, "http://elsewhere.example/", null);
        assertFalse((Boolean) isAppInstall.invoke(bridge, app.getPackageName()));

        ((ViewGroup) frame.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first child of the frame's first child finishes the browser.
        assertTrue(browser.isFinishing());
    }
}
