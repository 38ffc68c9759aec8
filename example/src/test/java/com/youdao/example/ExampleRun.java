package com.youdao.example;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example Activity under Robolectric, the Android host, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        // The user grants the storage permission that the offline parts ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        String text = activity.getResultText();
        System.out.println(text);
        assertFalse(text.isEmpty());
    }
}
