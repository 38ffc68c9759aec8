/*
 * Checks under Robolectric what device data the ad SDK collects. The first test fakes a time zone,
 * a GPS fix, an OAID, a battery broadcast and an accelerometer, then reads them back from the
 * request URL and from DeviceInfo. The other two tests check the reason code that is sent when no
 * location goes out. The time provider and the position option are static, so tearDown restores
 * them for later tests.
 */
package com.youdao.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.youdao.sdk.common.OAIDHelper;
import com.youdao.sdk.common.SdkTestSupport;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.other.DeviceParamsRequest;
import com.youdao.sdk.other.SensorHelper;
import com.youdao.sdk.other.TimeProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

    /** What the mdid SDK hands OAIDHelper's listener. */
    public static class IdSupplier {
        /**
         * The OAID that the first test expects to find in the URL as oaid=oaid-1.
         */
        public String getOAID() {
            return "oaid-1";
        }

        public boolean isSupported() {
            return true;
        }
    }

    @After
    public void tearDown() {
        // Undoes the fake time zone and the disabled position option, which would otherwise
        // outlive a test as static state.
        TimeProvider.INSTANCE = new TimeProvider();
        YouDaoAd.getYouDaoOptions().setPositionEnabled(true);
    }

    @Test
    public void locationOaidAndTimeZoneGoIntoTheAdRequestAndBatteryAndSensorsIntoDeviceInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.startSdk(app);
        TimeProvider.INSTANCE = new TimeProvider() {
            @Override
            public TimeZone provideTimeZone() {
                // GMT+08:00 becomes +0800 in the request, which URL encoding turns into z=%2B0800.
                return TimeZone.getTimeZone("GMT+08:00");
            }
        };
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        // The fix's coordinates, accuracy and GPS provider are expected in the URL as ll, lla and
        // llp.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        OAIDHelper.getInstance().handleCallback(new IdSupplier());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Clearing the cached DeviceInfo and the sensor registration flag makes getInstance build
        // afresh and register against the sensor manager that now holds the accelerometer.
        DeviceInfo.instance = null;
        SensorHelper.isRegistered = false;

        final DeviceInfo info = DeviceInfo.getInstance(app);
        DeviceParamsRequest request = new DeviceParamsRequest(app);
        request.withRequest(RequestParameters.builder().build());
        String url = request.generateUrlString("ads.example");

        assertTrue(url, url.contains("&z=%2B0800&"));
        // The comma between latitude and longitude is encoded as %2C; llt=0 is what this fresh fix
        // is expected to give.
        assertTrue(url, url.endsWith("&ll=39.9%2C116.4&lla=12&llt=0&llp=g"));
        assertTrue(url, url.contains("&oaid=oaid-1&"));
        // The battery level and the sensor registration arrive asynchronously, so the test waits
        // for them instead of reading them at once.
        SdkTestSupport.await(() -> info.getBatteryHelper().getBatteryLevel() == 42);
        assertEquals(100, info.getBatteryHelper().getBatteryScale());
        final SensorHelper sensorHelper = info.getSensorHelper();
        SdkTestSupport.await(() -> shadowOf(sensors).hasListener(sensorHelper.listener));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
        SdkTestSupport.await(() -> sensorHelper.getSensorAcc() != null);
        // The readings 1, 2 and 3 come back as a JSON object keyed by axis index, written as whole
        // numbers.
        assertEquals("{\"0\":1,\"1\":2,\"2\":3}", sensorHelper.getSensorAcc());
    }

    @Test
    public void withoutTheLocationPermissionTheRequestSaysWhyItHasNoLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so the permission granted in the first
        // test is absent here.
        SdkTestSupport.startSdk(app);
        DeviceParamsRequest request = new DeviceParamsRequest(app);
        request.withRequest(RequestParameters.builder().build());

        String url = request.generateUrlString("ads.example");

        assertTrue(url, url.endsWith("&lle=" + NativeErrorCode.LOCATION_PERMISSION_NEEDED.getCode()));
    }

    @Test
    public void withThePositionOptionOffACallersLocationIsNotSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.startSdk(app);
        YouDaoAd.getYouDaoOptions().setPositionEnabled(false);
        DeviceParamsRequest request = new DeviceParamsRequest(app);
        // The caller's own location is dropped as well when the option is off; the reason sent is
        // then LOCATION_DISABLED.
        request.withRequest(RequestParameters.builder().location(new Location(LocationManager.GPS_PROVIDER)).build());

        String url = request.generateUrlString("ads.example");

        assertTrue(url, url.endsWith("&lle=" + NativeErrorCode.LOCATION_DISABLED.getCode()));
    }
}
