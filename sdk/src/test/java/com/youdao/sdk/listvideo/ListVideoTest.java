/*
 * Plays a list-video ad end to end against a local AdServer. setUp starts the SDK, reports a
 * connected Wi-Fi network, builds a host activity and serves a cover PNG and an eight-byte MP4
 * header. load answers /gorgon/request.s with a NATIVE_VIDEO ad whose click and tracker URLs all
 * point back at the server. It requests that ad through YouDaoNative and returns only once the
 * video is in the cache. The tests render the ad in a YoudaoListMediaView or a MediaView, follow
 * clicks into YouDaoListVideoActivity screens, drive player events, and count the tracker requests
 * the server receives.
 */
package com.youdao.sdk.listvideo;

import static com.youdao.sdk.common.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.nativeads.ListVideoAdRenderer;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.ViewBinder;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.other.VideoCacheUtils;
import com.youdao.sdk.video.MediaView;
import com.youdao.sdk.video.VideoPlayView;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ListVideoTest {

    /** A decoder's answer for a 320x180 video, which Robolectric's player doesn't decode. */
    static class DecodedPlayer extends MediaPlayer {
        /**
         * Fixed sizes let the view lay out a 320x180 video when this player is handed to
         * onPrepared.
         */
        @Override
        public int getVideoWidth() {
            return 320;
        }

        @Override
        public int getVideoHeight() {
            return 180;
        }
    }

    AdServer server;
    Application app;
    Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        YoudaoSDK.init(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NETWORK_STATE");
        // The network is reported as connected Wi-Fi for the SDK's network checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        server = AdServer.start();
        server.routeHttpTraffic();
        // The PNG bytes are served as the cover image.
        server.serve("/cover.png", "image/png", android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGP4zwAE/wEHAAH/4iOeWQAAAABJRU5ErkJggg==", 0));
        // Eight bytes are enough to be fetched into the video cache; the player never decodes
        // them.
        server.serve("/clip.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    NativeResponse load(String clk) throws InterruptedException {
        // u is the server's base URL. Every tracker is built from it, and clk is appended so each
        // call chooses the click target, such as "/land" or "/app.apk".
        String u = server.url("");
        server.answer("/gorgon/request.s", 200, Collections.emptyMap(), "{\"imptracker\":[\"" + u + "/imp\"],"
                + "\"clk\":\"" + u + clk + "\",\"title\":\"Clip\",\"ctaText\":\"More\",\"adCat\":\"NATIVE_VIDEO\","
                + "\"videourl\":\"" + u + "/clip.mp4\",\"coverimage\":\"" + u + "/cover.png\",\"videoflags\":163,"
                + "\"endcardhtml\":\"<p>end</p>\",\"playtrackers\":{\"playpercent\":[\"" + u + "/percent?ad=1\"],"
                + "\"fullscreen\":[\"" + u + "/fullscreen\"],\"unfullscreen\":[\"" + u + "/unfullscreen\"],"
                + "\"endcardview\":[\"" + u + "/endcard\"],\"playpercentage\":[{\"checkpoint\":0.5,\"urls\":[\"" + u + "/half\"]}]}}");
        final NativeResponse[] loaded = new NativeResponse[1];
        new YouDaoNative(host, "feed", new YouDaoNative.YouDaoNativeNetworkListener() {
            public void onNativeLoad(NativeResponse response) {
                loaded[0] = response;
            }

            public void onNativeFail(NativeErrorCode code) {
                // Throwing from the listener fails the test at once instead of leaving await to
                // run out its ten seconds.
                throw new AssertionError(code);
            }
        }).makeRequest();
        // The method waits for both the response and the cached video, because playback uses the
        // cached path, as the first test asserts.
        await(() -> loaded[0] != null && VideoCacheUtils.isVideoCached(server.url("/clip.mp4")));
        assertTrue(loaded[0].getVideoAd() instanceof ListVideoAd);
        return loaded[0];
    }

    <T extends Activity> T open(Intent intent, Class<T> type) {
        // The intent's target is checked before the activity is built, so a wrong screen fails
        // here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the looper runs work posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aListVideoPlaysWhenVisibleAndATapOpensItsDetailFullScreenAndDownloadPages() throws Exception {
        NativeResponse response = load("/land");
        ViewBinder binder = new ViewBinder();
        // videoId 42 matches media.setId(42), so the renderer finds this view by its id.
        binder.videoId = 42;
        FrameLayout item = new FrameLayout(host);
        YoudaoListMediaView media = new YoudaoListMediaView(host);
        media.setId(42);
        item.addView(media, new FrameLayout.LayoutParams(320, 180));
        host.setContentView(item);
        new ListVideoAdRenderer(binder).renderAdView(item, response);
        // The renderer fills the media view with seven children; the player is the first.
        assertEquals(7, media.getChildCount());

        VideoPlayView player = (VideoPlayView) media.getChildAt(0);
        ShadowVideoView shadowPlayer = shadowOf(player);
        // Playback starts once the view is laid out in the activity's content, and it plays the
        // cached file.
        await(player::isPlaying);
        String cached = VideoCacheUtils.getCachedVideoPath(server.url("/clip.mp4"));
        assertEquals(cached, shadowPlayer.getVideoPath());

        media.performClick();
        YouDaoListVideoActivity detail = open(shadowOf(host).getNextStartedActivity(), YouDaoListVideoActivity.class);
        await(() -> !server.requests("/percent").isEmpty());
        // The click sends the playpercent tracker with stream=1&action=click appended to its
        // query.
        assertTrue(server.requests("/percent").get(0).uri.getQuery().endsWith("&stream=1&action=click"));
        assertTrue(detail.scrollView.isShown());
        // A failed host lookup on the landing page must show the "网络不给力" text exactly once.
        shadowOf(detail.webView).getWebViewClient().onReceivedError(detail.webView,
                WebViewClient.ERROR_HOST_LOOKUP, "offline", server.url("/land"));
        ArrayList<View> failure = new ArrayList<>();
        detail.getWindow().getDecorView().findViewsWithText(failure, "网络不给力", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, failure.size());

        // The full-screen button starts another YouDaoListVideoActivity with mediaview_fullscreen
        // set to true.
        detail.mediaView.findViewById(ListMediaView.FULLSCREEN_BTN_ID).performClick();
        Intent fullScreenIntent = shadowOf(detail).getNextStartedActivity();
        assertTrue(fullScreenIntent.getBooleanExtra("mediaview_fullscreen", false));
        YouDaoListVideoActivity fullScreen = open(fullScreenIntent, YouDaoListVideoActivity.class);
        // In full screen, the media view is the first child of the content view.
        assertEquals(fullScreen.mediaView, ((ViewGroup) fullScreen.findViewById(android.R.id.content)).getChildAt(0));
        // Finishing the full-screen activity must send exactly one fullscreen and one unfullscreen
        // tracker.
        fullScreen.finish();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !server.requests("/fullscreen").isEmpty());
        assertEquals(1, server.requests("/fullscreen").size());
        await(() -> !server.requests("/unfullscreen").isEmpty());
        assertEquals(1, server.requests("/unfullscreen").size());

        // With a click URL ending in .apk, the detail page offers a download, and its button reads
        // "立即下载".
        new ListVideoAdRenderer(binder).renderAdView(item, load("/app.apk"));
        media.performClick();
        YouDaoListVideoActivity download = open(shadowOf(host).getNextStartedActivity(), YouDaoListVideoActivity.class);
        assertEquals("立即下载", download.downloadButton.getText().toString());
    }

    @Test
    public void aMediaViewPlaysTheInFeedVideoTheHostGivesItToItsEndCard() throws Exception {
        ListVideoAd ad = (ListVideoAd) load("/land").getVideoAd();
        MediaView mediaView = new MediaView(host);
        host.setContentView(mediaView);
        mediaView.setVideoAd(ad);
        // the next view in the feed gets an ad of its own
        new MediaView(host).setVideoAd(load("/other").getVideoAd());
        mediaView.play();
        // In MediaView the player is the third child; the first child is shown at completion.
        VideoPlayView player = (VideoPlayView) mediaView.getChildAt(2);
        ShadowVideoView shadowPlayer = shadowOf(player);
        assertEquals(VideoCacheUtils.getCachedVideoPath(server.url("/clip.mp4")), shadowPlayer.getVideoPath());
        assertTrue(player.isPlaying());

        // With a 2000 ms duration, seeking to 1000 ms reaches the 0.5 checkpoint: /half is sent
        // once, and the ad records 1000 as its position.
        shadowPlayer.setDuration(2000);
        MediaPlayer mediaPlayer = new DecodedPlayer();
        // onPrepared receives DecodedPlayer so the view gets real video sizes.
        shadowPlayer.getOnPreparedListener().onPrepared(mediaPlayer);
        player.seekTo(1000);
        // 100 ms of looper time lets the progress check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> !server.requests("/half").isEmpty());
        assertEquals(1, server.requests("/half").size());
        assertEquals(1000, ad.getVideoPosition());
        // On completion the first child, the end card, becomes visible, and the endcardview
        // tracker is sent once.
        shadowPlayer.getOnCompletionListener().onCompletion(mediaPlayer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mediaView.getChildAt(0).getVisibility());
        await(() -> !server.requests("/endcard").isEmpty());
        assertEquals(1, server.requests("/endcard").size());
    }
}
