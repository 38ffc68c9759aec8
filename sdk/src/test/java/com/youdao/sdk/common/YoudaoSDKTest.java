/*
 * Checks that YoudaoSDK.init marks the SDK as started and registers a TrackerReceiver for
 * connectivity changes on the application.
 */
package com.youdao.sdk.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.youdao.sdk.other.TrackerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class YoudaoSDKTest {

    @Test
    public void initStartsTheSdkAndRegistersItsTrackerReceiver() {
        Application application = RuntimeEnvironment.getApplication();

        YoudaoSDK.init(application);

        assertTrue(YoudaoSDK.hasInit());
        boolean registered = false;
        // Scans every registered receiver; a single TrackerReceiver whose filter has
        // CONNECTIVITY_ACTION is enough.
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof TrackerReceiver
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(registered);
    }
}
