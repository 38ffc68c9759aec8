package com.youdao.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.sdk.other.TrackerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class YoudaoSDKTest {

    @Test
    public void initStartsTheSdkAndRegistersItsTrackerReceiver() {
        Application application = RuntimeEnvironment.getApplication();

        YoudaoSDK.init(application);

        assertTrue(YoudaoSDK.hasInit());
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof TrackerReceiver
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(registered);
    }

    @Test
    public void anAdRequestedBeforeInitFailsWithNoInitialization() throws Exception {
        SdkTestSupport.clear(YoudaoSDK.class, "application");
        SdkTestSupport.clear(YoudaoSDK.class, "mContext");
        AtomicReference<NativeErrorCode> failed = new AtomicReference<>();

        new YouDaoNative(RuntimeEnvironment.getApplication(), "unit", new YouDaoNative.YouDaoNativeNetworkListener() {
            public void onNativeLoad(NativeResponse response) {
            }

            public void onNativeFail(NativeErrorCode errorCode) {
                failed.set(errorCode);
            }
        }).makeRequest();

        SdkTestSupport.await(() -> failed.get() != null);
        assertEquals(NativeErrorCode.SDK_NO_INITIALIZATION, failed.get());
    }
}
