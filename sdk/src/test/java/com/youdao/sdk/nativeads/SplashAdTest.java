/*
 * Preloads two weighted splash ads from a local AdServer and shows them. setUp empties
 * SplashAdsManager's preloadAdList and resets its weightIndex, since that singleton outlives each
 * test. answerSplashAds replies to /gorgon/prebrand.s with two cacheAds of weight 1 each and a
 * totalWeight of 2. preload asks the loader to fetch and cache them, load asks it for the next ad,
 * and render shows an ad in a YoudaoSplashMediaView that records listener events. The tests cover
 * the weighted order with an image ad and a cached video ad, a preload failure, and reading back
 * saved preload info.
 */
package com.youdao.sdk.nativeads;

import static com.youdao.sdk.common.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.other.SplashAdsManager;
import com.youdao.sdk.other.VideoCacheUtils;
import com.youdao.sdk.player.YoudaoCenterCropVideoPlayer;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * The PNG bytes are served as the ads' images.
     */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGP4zwAE/wEHAAH/4iOeWQAAAABJRU5ErkJggg==", 0);

    AdServer server;
    Application app;
    Activity activity;
    /**
     * The load and render listeners share events; the second test clears it between loads.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        YoudaoSDK.init(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = AdServer.start();
        server.routeHttpTraffic();
        // The singleton keeps its list and index from earlier tests, so both are reset here.
        SplashAdsManager.getInstance().preloadAdList.clear();
        SplashAdsManager.getInstance().weightIndex = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one cacheAd entry with weight 1, startTime 0 and the given endTime, the server's imp,
     * clk and landing URLs, and the creative id. media adds the image or video fields as a JSON
     * fragment.
     */
    String cacheAd(String creativeId, String media) {
        return "{\"weight\":1,\"startTime\":0,\"endTime\":4102444800000,\"ad\":{\"imptracker\":[\""
                + server.url("/imp") + "\"],\"clktrackers\":[\"" + server.url("/clk") + "\"],\"clk\":\""
                + server.url("/land") + "\",\"creativeid\":\"" + creativeId + "\"," + media + "}}";
    }

    /**
     * totalWeight 2 is the sum of the two entries' weights of 1.
     */
    void answerSplashAds(String first, String second) {
        server.answer("/gorgon/prebrand.s", 200, Collections.emptyMap(),
                "{\"totalWeight\":2,\"cacheAds\":[" + first + "," + second + "]}");
    }

    SplashAdLoader preload() throws InterruptedException {
        SplashAdLoader loader = new SplashAdLoader(YoudaoSplashAdParameters.builder()
                .context(activity).placementId("splash").build());
        loader.preloadAds();
        return loader;
    }

    /**
     * Returns null when the load fails or times out, in which case events holds "failed <code>" or
     * "timeout".
     */
    YoudaoSplashAd load(SplashAdLoader loader) throws InterruptedException {
        final YoudaoSplashAd[] loaded = new YoudaoSplashAd[1];
        loader.loadAd(new YoudaoSplashAdLoadListener() {
            @Override
            public void onAdLoaded(YoudaoSplashAd ad) {
                loaded[0] = ad;
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                events.add("failed " + code);
            }

            @Override
            public void onAdLoadTimeout() {
                events.add("timeout");
            }
        });
        // The wait ends on whichever comes first, a loaded ad or a recorded failure.
        await(() -> loaded[0] != null || !events.isEmpty());
        return loaded[0];
    }

    YoudaoSplashMediaView render(YoudaoSplashAd ad) {
        YoudaoSplashMediaView view = new YoudaoSplashMediaView(activity);
        activity.setContentView(view);
        ad.setEventListener(new YoudaoSplashAdEventListener() {
            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onDownloadDialogConfirmed() {
            }

            @Override
            public void onDownloadDialogCanceled() {
            }
        });
        view.setVideoPlayListener(new YoudaoSplashMediaView.SplashVideoPlayListener() {
            @Override
            public void onVideoStart() {
                events.add("video start");
            }

            @Override
            public void onVideoPlayComplete() {
                events.add("video complete");
            }

            @Override
            public void onVideoError() {
                events.add("video error");
            }
        });
        view.renderAd(ad);
        return view;
    }

    @Test
    public void preloadedAdsAreShownByWeightAsImageOrCachedVideoAndTapsReachTheListener() throws Exception {
        server.serve("/a.png", "image/png", PNG);
        server.serve("/cover.png", "image/png", PNG);
        server.serve("/splash.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String videoUrl = server.url("/splash.mp4");
        answerSplashAds(cacheAd("image-ad", "\"mainimage\":\"" + server.url("/a.png") + "\""),
                cacheAd("video-ad", "\"adCat\":\"NATIVE_VIDEO\",\"videourl\":\"" + videoUrl
                        + "\",\"coverimage\":\"" + server.url("/cover.png") + "\""));
        SplashAdLoader loader = preload();
        // Both ads must be preloaded and the video cached before the first load, or the second
        // pick would find no video.
        await(() -> SplashAdsManager.getInstance().preloadAdList.size() == 2
                && VideoCacheUtils.isVideoCached(videoUrl));

        YoudaoSplashAd imageAd = load(loader);
        assertEquals("image-ad", imageAd.getCreativeId());
        YoudaoSplashMediaView imageView = render(imageAd);
        ImageView mainImage = (ImageView) imageView.getChildAt(0);
        await(() -> mainImage.getDrawable() != null);
        // A tap sends the click tracker exactly once and reaches onAdClicked.
        imageView.performClick();
        await(() -> server.requests("/clk").size() == 1 && events.contains("clicked"));

        // The weight index moved on, so the next load picks the second ad: its cached video plays.
        YoudaoSplashAd videoAd = load(loader);
        assertEquals("video-ad", videoAd.getCreativeId());
        String path = VideoCacheUtils.getCachedVideoPath(videoUrl);
        // Robolectric's player needs media info for this path: a 1000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        YoudaoSplashMediaView videoView = render(videoAd);
        // The video player is the view's second child, and its surface is the player's first
        // child.
        YoudaoCenterCropVideoPlayer player = (YoudaoCenterCropVideoPlayer) videoView.getChildAt(1);
        SurfaceView surface = (SurfaceView) player.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Calling surfaceCreated on every callback plays the part of a real surface appearing,
        // which starts playback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        await(() -> events.contains("video start"));
        // One second of looper time passes the 1000 ms duration, so completion fires without an
        // error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.contains("video complete"));
        assertFalse(events.contains("video error"));
    }

    @Test
    public void theWeightedPickIsTheAdAtItsPlaceEvenWhenAnotherFailedToPreload() throws Exception {
        server.serve("/b.png", "image/png", PNG);
        server.answer("/a.png", 404, Collections.emptyMap(), "");
        answerSplashAds(cacheAd("a", "\"mainimage\":\"" + server.url("/a.png") + "\""),
                cacheAd("b", "\"mainimage\":\"" + server.url("/b.png") + "\""));
        SplashAdLoader loader = preload();
        // Only b is preloaded, because a.png answers 404.
        await(() -> SplashAdsManager.getInstance().preloadAdList.size() == 1);

        // Index 0 falls on the first ad, whose image can't be had, so no ad is shown.
        assertEquals(null, load(loader));
        // The first load picks index 0, fails with code 1006, and gives no timeout.
        assertEquals(Collections.singletonList("failed 1006"), events);
        events.clear();
        // The index has moved to 1, so this load gets b.
        YoudaoSplashAd second = load(loader);
        assertNotNull(second);
        assertEquals("b", second.getCreativeId());
    }

    @Test
    public void theSavedAdListReadsBackWhole() {
        SplashAdLoader loader = new SplashAdLoader(YoudaoSplashAdParameters.builder()
                .context(activity).placementId("splash").build());
        // The text is 600 non-ASCII chars (six chars × 100), and it must come back whole.
        String ads = "{\"text\":\"" + "每天十个新词".repeat(100) + "\"}";
        loader.savePreloadInfo(ads);
        assertEquals(ads, loader.readPreloadInfo());
    }
}
