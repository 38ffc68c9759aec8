package com.youdao.example;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the example Activity under Robolectric, the Android host, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        // The user grants the storage permission that the offline parts ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        // The ad arrives from the ad server's stand-in on the main looper.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s: each turn idles the main looper 100 ms of simulated time, then
        // sleeps 10 ms so background threads can post.
        while (!activity.getResultText().contains("ad: ") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        String text = activity.getResultText();
        System.out.println(text);
        // Only checks that something was shown; a part that fails still shows its line.
        assertFalse(text.isEmpty());
    }
}
