/*
 * Runs the native-ad features against the server's answers. It covers single ads and their error
 * codes, the brand cache offline, images and impressions, and clicks leading to the browser or a
 * download. It also covers several ads from one request, the preloading cache, and ads placed in a
 * stream by position. Each test sets the answer before requesting. It then checks what the SDK
 * hands back and which tracker URLs it called, counting requests to prove a ping went out only
 * once.
 */
package com.youdao.sdk.nativeads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.sdk.common.AppDownloadManager;
import com.youdao.sdk.common.SdkTestSupport;
import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.other.AdRendererPair;
import com.youdao.sdk.other.ClonedPositioningSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends AdServerTest {

    @Test
    public void nativeAdLoadsWithTitleTextImagesAndExtras() throws Exception {
        // ydBid is not one of the named fields, so it comes back through getExtra.
        answerAd(ad("Tea", ",\"ydBid\":\"b7\""));

        NativeResponse response = (NativeResponse) requestAd();

        assertEquals("Tea", response.getTitle());
        assertEquals("Text of Tea", response.getText());
        assertEquals(server.url("/main.png"), response.getMainImageUrl());
        assertEquals(server.url("/icon.png"), response.getIconImageUrl());
        assertEquals("b7", response.getExtra("ydBid"));
        // One load makes one ad request.
        assertEquals(1, server.requests("/gorgon/request.s").size());
    }

    @Test
    public void badAnswersFailWithTheirCodes() throws Exception {
        // Each requestAd below sees the answer set just before it.
        answerAd("");
        assertEquals(NativeErrorCode.EMPTY_AD_RESPONSE, requestAd());
        server.answer("/gorgon/request.s", 500, Collections.emptyMap(), "oops");
        assertEquals(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE, requestAd());
        // broken JSON moves on to the answer's FAIL_URL, and without one fails as an invalid URL
        answerAd("{\"imptracker\":[");
        assertEquals(NativeErrorCode.INVALID_REQUEST_URL, requestAd());
        // The FAIL_URL header points at /fail; the broken body makes the SDK request it once, and
        // that path ends as EMPTY_AD_RESPONSE.
        server.answer("/gorgon/request.s", 200, Collections.singletonMap("FAIL_URL", server.url("/fail?r=1")), "{");
        assertEquals(NativeErrorCode.EMPTY_AD_RESPONSE, requestAd());
        assertEquals(1, server.requests("/fail").size());
    }

    @Test
    public void anAdRequestedBeforeInitFailsWithNoInitialization() throws Exception {
        // With both static fields cleared the SDK looks uninitialised to the request.
        SdkTestSupport.clear(YoudaoSDK.class, "instance");
        SdkTestSupport.clear(YoudaoSDK.class, "mContext");
        assertEquals(NativeErrorCode.SDK_NO_INITIALIZATION, requestAd());
    }

    @Test
    public void offlineTheBrandCacheAnswers() throws Exception {
        // The first, online request loads a brand ad with AD_TIMEOUT set, and the offline request
        // below is answered with it.
        answerAd(ad("Brand", ",\"COST_TYPE\":\"BRAND\",\"MAGIC_NO\":\"0\",\"AD_TIMEOUT\":4102444800000"));
        assertEquals("Brand", ((NativeResponse) requestAd()).getTitle());

        goOffline();

        assertEquals("Brand", ((NativeResponse) requestAd()).getTitle());
        // Still one ad request, so the offline answer never reached the server.
        assertEquals(1, server.requests("/gorgon/request.s").size());
    }

    @Test
    public void shownResponseFillsItsImagesAndPingsItsImpressionOnce() throws Exception {
        answerAd(ad("Tea", ""));
        Activity activity = Robolectric.setupActivity(Activity.class);
        NativeResponse response = (NativeResponse) requestAd(activity);
        LinearLayout view = new LinearLayout(activity);
        ImageView main = new ImageView(activity);
        ImageView icon = new ImageView(activity);
        // Given real sizes and put on screen through setContentView before the images and
        // impression are asked for.
        view.addView(main, 200, 100);
        view.addView(icon, 50, 50);
        activity.setContentView(view);

        response.loadMainImage(main);
        response.loadIconImage(icon);
        response.recordImpression(view);
        // Waits for both drawables and the first impression ping.
        await(() -> main.getDrawable() != null && icon.getDrawable() != null && !server.requests("/imp").isEmpty());
        // A second impression on the same view, then a second of looper time and settle, leave
        // room for a duplicate ping, which must not come.
        response.recordImpression(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        assertNotNull(main.getDrawable());
        assertNotNull(icon.getDrawable());
        assertEquals(1, server.requests("/imp").size());
    }

    @Test
    public void brandImpressionsGoOutInOneBatch() throws Exception {
        // Both ads are brand ads with a monitor URL; their impressions go out as one request to
        // /impr instead of each ad's /imp URL, while each monitor URL is called once.
        String brand = ",\"COST_TYPE\":\"BRAND\",\"monitorImprUrls\":[\"" + server.url("/monitor") + "\"]";
        answerAd(ad("One", brand));
        NativeResponse one = (NativeResponse) requestAd();
        answerAd(ad("Two", brand));
        NativeResponse two = (NativeResponse) requestAd();

        one.recordImpression(new LinearLayout(app));
        two.recordImpression(new LinearLayout(app));
        await(() -> !server.requests("/impr").isEmpty() && server.requests("/monitor").size() == 2);

        // The body is URL-encoded, so it is decoded before looking for each ad's t= title.
        String batch = Uri.decode(server.requests("/impr").get(0).body);
        assertTrue(batch, batch.contains("t=One") && batch.contains("t=Two"));
        assertEquals(1, server.requests("/impr").size());
        assertEquals(2, server.requests("/monitor").size());
        assertTrue(server.requests("/imp").isEmpty());
    }

    @Test
    public void clickPingsTheClickTrackersAndOpensTheLandingPageOrTheDownload() throws Exception {
        answerAd(ad("Tea", ""));
        ((NativeResponse) requestAd()).handleClick(new LinearLayout(app));
        // The plain ad's click pings /clk once and opens YouDaoBrowser at the landing page.
        await(() -> server.requests("/clk").size() == 1);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(YouDaoBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals(server.url("/landing.html"), browser.getStringExtra(YouDaoBrowser.DESTINATION_URL_KEY));

        // The same ad with its click URL changed to an .apk and showConfirmDialog "00"; the click
        // then leads to a download task keyed by that URL.
        answerAd(ad("App", ",\"showConfirmDialog\":\"00\"").replace("/landing.html", "/app.apk"));
        ((NativeResponse) requestAd()).handleClick(new LinearLayout(app));
        await(() -> AppDownloadManager.getInstance().findTaskByKey(server.url("/app.apk")) != null);
        assertNotNull(AppDownloadManager.getInstance().findTaskByKey(server.url("/app.apk")));
        // Two clicks in total, one per ad.
        assertEquals(2, server.requests("/clk").size());
    }

    @Test
    public void multiNativeLoadsTheAskedNumberOfAds() throws Exception {
        String clk = ",\"clktracker\":\"" + server.url("/clk") + "\",\"ctatrackers\":[\"" + server.url("/cta") + "\"]";
        // The CUSTOM_EVENT_NAME header names YouDaoCustomEventMultiNative, and the body is a JSON
        // array of two ads.
        server.answer("/gorgon/request.s", 200, Collections.singletonMap("CUSTOM_EVENT_NAME",
                YouDaoCustomEventMultiNative.class.getName()), "[" + ad("One", clk) + "," + ad("Two", clk) + "]");
        AtomicReference<Object> result = new AtomicReference<>();
        new YouDaoMultiNative(app, "unit", new YouDaoMultiNative.YouDaoMultiNativeNetworkListener() {
            public void onNativeLoad(NativeAds nativeAds) { result.set(nativeAds); }
            public void onNativeFail(NativeErrorCode errorCode) { result.set(errorCode); }
        }).makeRequest(RequestParameters.builder().build(), 2);

        await(() -> result.get() != null);
        List<NativeResponse> responses = ((NativeAds) result.get()).getNativeResponses();
        assertEquals(2, responses.size());
        // Compared as sets, since the test does not fix the order of the two responses.
        assertEquals(new HashSet<>(Arrays.asList("One", "Two")),
                new HashSet<>(Arrays.asList(responses.get(0).getTitle(), responses.get(1).getTitle())));
        // recordCtaClk pings the ad's ctatracker, here /cta, once.
        responses.get(0).recordCtaClk();
        await(() -> !server.requests("/cta").isEmpty());
        assertEquals(1, server.requests("/cta").size());
    }

    @Test
    public void multiNativeOfflineWithOnlyExpiredCachedAdsFails() throws Exception {
        // Caches one ad under slot unit with AD_TIMEOUT 1, the only ad there when the request runs
        // offline.
        CacheAdUtil.cacheAd(ad("Old", ",\"AD_TIMEOUT\":1"), null, app, "unit", "0");
        goOffline();
        AtomicReference<Object> result = new AtomicReference<>();
        new YouDaoMultiNative(app, "unit", new YouDaoMultiNative.YouDaoMultiNativeNetworkListener() {
            public void onNativeLoad(NativeAds nativeAds) { result.set(nativeAds); }
            public void onNativeFail(NativeErrorCode errorCode) { result.set(errorCode); }
        }).makeRequest(RequestParameters.builder().build(), 2);

        await(() -> result.get() != null);
        // With nothing usable cached and no network, the request fails with CONNECTION_ERROR.
        assertEquals(NativeErrorCode.CONNECTION_ERROR, result.get());
    }

    @Test
    public void cacheNativePreloadsAndHandsOutAds() throws Exception {
        answerAd(ad("Tea", ""));
        YouDaoCacheNative cache = new YouDaoCacheNative("unit", app);
        List<String> clicks = new ArrayList<>();
        cache.setYoudaoNativeEventListener(new YouDaoNative.YouDaoNativeEventListener() {
            public void onNativeImpression(View view, NativeResponse response) { }
            public void onNativeClick(View view, NativeResponse response) { clicks.add(response.getTitle()); }
        });
        cache.preLoadAds(RequestParameters.builder().build());
        // Preloading makes two ad requests, both answered with Tea.
        await(() -> server.requests("/gorgon/request.s").size() == 2);

        NativeListener listener = new NativeListener();
        cache.loadAds(RequestParameters.builder().build(), listener, app);
        await(() -> listener.result.get() != null);
        NativeResponse first = (NativeResponse) listener.result.get();
        // recordClick reaches the cache's event listener before returning, so clicks is checked
        // without waiting.
        first.recordClick(new LinearLayout(app));
        assertEquals(Arrays.asList("Tea"), clicks);
        NativeResponse[] next = new NativeResponse[1];
        // Polls until a preloaded ad can be taken off the cache's queue.
        await(() -> (next[0] = cache.dequeueAd()) != null);
        assertEquals("Tea", next[0].getTitle());
    }

    @Test
    public void cacheNativeTellsEveryWaitingListenerOfAFailure() throws Exception {
        answerAd("");
        YouDaoCacheNative cache = new YouDaoCacheNative("unit", app);
        NativeListener first = new NativeListener();
        NativeListener second = new NativeListener();
        // Both loads wait on one failing answer, and each listener must get the error, not only
        // the first.
        cache.loadAds(RequestParameters.builder().build(), first, app);
        cache.loadAds(RequestParameters.builder().build(), second, app);
        await(() -> first.result.get() != null && second.result.get() != null);
        assertEquals(NativeErrorCode.EMPTY_AD_RESPONSE, first.result.get());
        assertEquals(NativeErrorCode.EMPTY_AD_RESPONSE, second.result.get());
    }

    @Test
    public void streamAdsTakeTheFixedAndRepeatingPositionsAndAreRendered() throws Exception {
        answerAd(ad("Tea", ""));
        Activity activity = Robolectric.setupActivity(Activity.class);
        YouDaoAdRenderer renderer = new YouDaoAdRenderer() {
            public View createAdView(Context context, ViewGroup parent) { return new TextView(context); }
            public void renderAdView(View view, Object ad) { ((TextView) view).setText(((NativeResponse) ad).getTitle()); }
        };
        NativeAdRenderMgr renderers = new NativeAdRenderMgr();
        // Keyed by "card", the styleName in the ad JSON, so responses of that style are drawn by
        // this renderer.
        renderers.put("card", renderer);
        NativeAdSource source = new NativeAdSource();
        // Two ads are cached, one for each slot filled below.
        source.setCacheSize(2);
        source.setMultiAdRenderer(renderers.multiAdRenders);
        source.loadAd(activity, "unit", RequestParameters.builder().build());
        AdPositions[] positions = new AdPositions[1];
        // A fixed slot at 1 and a repeat interval of 3, delivered to onLoad as AdPositions.
        new ClonedPositioningSource(new YouDaoNativeAdPositioning.YouDaoClientPositioning()
                .addFixedPosition(1).enableRepeatingPositions(3)).requestPositions("unit", new PositioningSource.PositioningListener() {
            public void onLoad(YouDaoNativeAdPositioning.YouDaoClientPositioning positioning) {
                positions[0] = AdPositions.fromPositioning(positioning);
            }
            public void onFailed() {
            }
        });
        // Waits until the positions have arrived and the source holds both ads.
        await(() -> positions[0] != null && source.responses.size() == 2);

        AdPositions ads = positions[0];
        // The first two open slots, filled in order, sit at 1 and 4.
        ads.insertAd(ads.findPosition(0), new AdRendererPair("card", renderer, source.takeNextResponse()));
        ads.insertAd(ads.findPosition(1), new AdRendererPair("card", renderer, source.takeNextResponse()));
        assertArrayEquals(new int[]{1, 4}, ads.getAdPositions());
        assertEquals(3, ads.getPositionOffset(5));
        NativeResponse response = ads.getAd(4).getNativeResponse();
        View view = renderers.createView(response, activity, new LinearLayout(activity));
        // populate draws the title through renderAdView and leaves a click listener on the view,
        // as both checks below show.
        renderers.populate(response, view);
        assertEquals("Tea", ((TextView) view).getText().toString());
        assertTrue(view.hasOnClickListeners());
    }
}
