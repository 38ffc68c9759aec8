/*
 * Runs the rewarded-video ad flow end to end against a local AdServer that answers the ad request.
 * Each test sets the ad JSON, calls loadAd and waits for two listener events. It then starts the
 * player activity and fires the VideoView callbacks by hand through Robolectric shadows. Both
 * listeners append short strings to one shared events list, so assertions compare that list in
 * firing order, and tracker pings are checked by counting the requests the server recorded for
 * each path.
 */
package com.youdao.sdk.video;

import static com.youdao.sdk.common.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.other.VideoCacheUtils;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouDaoVideoTest {

    AdServer server;
    Application app;
    YouDaoVideo video;
    /**
     * Every callback from both listeners appends here. load clears it first, so each assertion
     * sees only one load's events.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        YoudaoSDK.init(app);
        // Granted before any load, so no test here runs without storage access.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        server = AdServer.start();
        // With the http proxy properties pointing at the server, the SDK's requests reach it
        // whatever host they name. stop() in tearDown clears those properties again.
        server.routeHttpTraffic();
        // The user id given here comes back through onPlayEnd, which the first test expects as
        // "reward user-1".
        video = new YouDaoVideo("reward", "user-1", app, new YouDaoVideo.YouDaoVideoListener() {
            @Override
            public void onSuccess(VideoAd videoAd) {
                events.add("loaded");
            }

            @Override
            public void onFail(NativeErrorCode code) {
                events.add("failed " + code);
            }
        });
        // onPlayStop, onImpression, onClick and onClosed record nothing, so the list shows only
        // load results, readiness, errors, playback start and the reward.
        video.setmYouDaoVideoEventListener(new YouDaoVideo.YouDaoVideoEventListener() {
            public void onReady(VideoAd videoAd) {
                events.add("ready");
            }

            public void onError(VideoAd videoAd, NativeErrorCode code) {
                events.add("error " + code);
            }

            public void onPlayStart(VideoAd videoAd) {
                events.add("start");
            }

            public void onPlayStop(VideoAd videoAd) {
            }

            public void onPlayEnd(VideoAd videoAd, String userId) {
                events.add("reward " + userId);
            }

            public void onImpression(VideoAd videoAd) {
            }

            public void onClick(VideoAd videoAd) {
            }

            public void onClosed(VideoAd videoAd) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The answer must be set before loadAd, because the request goes out at once.
     */
    void load(String videoPath, String endCardHtml, String endCardUrl) throws InterruptedException {
        // u is the server base with an empty path. Each tracker URL is u plus a path that the
        // tests later count with requests(path).
        String u = server.url("");
        // A null videoPath drops the videourl key entirely rather than sending it empty. The end
        // card values are spliced in raw, so they must not contain quotes. [DATA] and [CODE] stay
        // in the tracker URLs, and the second test checks that the error ping ends with the code.
        server.answer("/gorgon/request.s", 200, Collections.emptyMap(), "{\"imptracker\":[\"" + u + "/imp\"],"
                + "\"clk\":\"" + u + "/land\",\"title\":\"Game\",\"ctaText\":\"Play\",\"adCat\":\"REWARD_VIDEO\","
                + (videoPath == null ? "" : "\"videourl\":\"" + u + videoPath + "\",")
                + "\"endcardhtml\":\"" + endCardHtml + "\",\"endcardurl\":\"" + endCardUrl + "\",\"creativeid\":\"r1\",\"playtrackers\":{\"playpercentage\":"
                + "[{\"checkpoint\":0.5,\"urls\":[\"" + u + "/half\"]},{\"checkpoint\":1,\"urls\":[\"" + u + "/full\"]}],"
                + "\"endcardview\":[\"" + u + "/endcard\"]},\"videoloaded\":[\"" + u + "/loaded\"],"
                + "\"callbacktrackers\":[\"" + u + "/callback?user=[DATA]\"],\"error\":[\"" + u + "/error?code=[CODE]\"]}");
        events.clear();
        video.loadAd(null);
        // Two events, not one: onSuccess comes first, and the test needs whatever follows it,
        // either ready or an error.
        await(() -> events.size() > 1);
    }

    /**
     * Checks that play asked for YouDaoVideoActivity and builds that activity from the same
     * intent. Draining the main looper lets posted work run before the test touches the player.
     */
    ActivityController<YouDaoVideoActivity> play() {
        video.play();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(YouDaoVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<YouDaoVideoActivity> controller = Robolectric.buildActivity(YouDaoVideoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aRewardedVideoIsPreloadedThenPlayedToItsEndCardAndReward() throws Exception {
        // A few bytes are enough as content, because VideoView is shadowed and the test fires its
        // callbacks itself.
        server.serve("/reward.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        load("/reward.mp4", "<p>end</p>", "");
        assertEquals("[loaded, ready]", events.toString());
        // The player must be handed this local cached file, not the remote URL.
        String cached = VideoCacheUtils.getCachedVideoPath(server.url("/reward.mp4"));
        assertTrue(video.isReady());
        // The /loaded ping goes out asynchronously after ready, so it is awaited rather than
        // asserted at once.
        await(() -> !server.requests("/loaded").isEmpty());

        YouDaoVideoActivity activity = play().get();
        ShadowVideoView player = shadowOf(activity.playerView);
        assertEquals(cached, player.getVideoPath());
        // A duration of 2000 ms with a seek to 1000 puts playback at 1000/2000 = 0.5, the first
        // playpercentage checkpoint, so /half must fire exactly once.
        player.setDuration(2000);
        MediaPlayer mediaPlayer = new MediaPlayer();
        // The shadow never prepares on its own, so onPrepared is invoked directly.
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        activity.playerView.seekTo(1000);
        // Advancing the looper 100 ms lets any posted progress check run and see the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> !server.requests("/half").isEmpty());
        assertEquals(1, server.requests("/half").size());

        // Completion must show the end card web view, report the reward with the user id, and ping
        // each of the four trackers below once.
        player.getOnCompletionListener().onCompletion(mediaPlayer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals("[loaded, ready, start, reward user-1]", events.toString());
        for (String tracker : new String[]{"/endcard", "/imp", "/full", "/callback"}) {
            // Each ping is awaited first because pings are sent asynchronously. The count of 1
            // then rules out duplicates.
            await(() -> !server.requests(tracker).isEmpty());
            assertEquals(tracker, 1, server.requests(tracker).size());
        }
    }

    @Test
    public void aMissingVideoUrlOrEndCardAFailedDownloadAndAFailedPlayReachTheListenerWithTheirCodes() throws Exception {
        load(null, "<p>end</p>", "");
        assertEquals("[loaded, error ERROR_VIDEO_URL_NULL]", events.toString());
        // At this point /reward.mp4 has no answer set, so the server would return an empty 200.
        // Empty end card html and url give ERROR_ENDCARD_NULL.
        load("/reward.mp4", "", "");
        assertEquals("[loaded, error ERROR_ENDCARD_NULL]", events.toString());
        server.serve("/reward.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // An end card url with empty html is enough to load and become ready.
        load("/reward.mp4", "", server.url("/end"));
        assertEquals("[loaded, ready]", events.toString());
        server.answer("/missing.mp4", 404, Collections.emptyMap(), "");
        load("/missing.mp4", "<p>end</p>", "");
        assertEquals("[loaded, error ERROR_VIDEO_DOWNLOAD_FAIL]", events.toString());
        // By now there are three error pings, one for each failed load above, so index 2 belongs
        // to the download failure. Its [CODE] placeholder must carry that code's number.
        await(() -> server.requests("/error").size() >= 3);
        assertTrue(server.requests("/error").get(2).uri.getQuery().endsWith("code=" + NativeErrorCode.ERROR_VIDEO_DOWNLOAD_FAIL.getCode()));

        // Three bytes download fine and reach ready. Only the player's error callback turns this
        // into ERROR_VIDEO_PLAY_FAIL.
        server.serve("/broken.mp4", "video/mp4", new byte[]{1, 2, 3});
        load("/broken.mp4", "<p>end</p>", "");
        ActivityController<YouDaoVideoActivity> controller = play();
        shadowOf(controller.get().playerView).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, ready, error ERROR_VIDEO_PLAY_FAIL]", events.toString());
        // Leaving the screen before the video was ever ready puts back a volume that was never stored.
        controller.pause();
    }
}
