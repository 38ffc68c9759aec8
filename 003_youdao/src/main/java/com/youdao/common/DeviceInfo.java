/*
 * Collects device, app, carrier, display and network facts into one process-wide instance and
 * hands them to ad requests as getters, a query string and a header map. getInstance builds the
 * instance lazily under a class lock. On later calls it starts a background battery and sensor
 * re-registration once at least 10 seconds have passed since the last one. The constructor checks
 * option flags to decide which groups of device, time-zone and marker fields get filled, and
 * fields in a disabled group stay null. Network type, subtype and orientation are read live on
 * each call, while the IMEI is read lazily and then cached.
 */
package com.youdao.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.AdvertisingIdHelper;
import com.youdao.sdk.other.BatteryHelper;
import com.youdao.sdk.other.CommonUtils;
import com.youdao.sdk.other.NetworkChecker;
import com.youdao.sdk.other.PrefsHelper;
import com.youdao.sdk.other.SensorHelper;
import com.youdao.sdk.other.TimeProvider;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    /**
     * Returned by getApiVersion as the parameter-set version.
     */
    public static final String API_VERSION = "1";
    /**
     * Map key for the network type in getHeader; the same name is used for the network type in
     * getBaseQuery.
     */
    public static final String HEADER_NETWORK_TYPE = "ct";
    /**
     * Map key for the carrier name in getHeader.
     */
    public static final String HEADER_CARRIER = "cn";
    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * reference to a half-built object.
     */
    public static volatile DeviceInfo instance;
    /**
     * ClientMetadata contains a number of fields which are read-once or read-rarely, but accessed often.  This information
     * includes things such as device information, carrier information, and the application version.
     */
    public String  networkOperator;
    /**
     * Network country ISO code from the telephony service, read once in the constructor.
     */
    public String  isoCountryCode;
    public String  networkOperatorName;
    /**
     * Either "ifa:" plus the advertising ID or "sha:" plus a SHA-1 hex of ANDROID_ID, as built by
     * fetchDeviceId.
     */
    public String  udid;
    /**
     * The raw ANDROID_ID secure setting, stored without the hashing that udid applies.
     */
    public String  auid;
    /**
     * Filled by helper calls inside the constructor's try block, so they stay null if that block
     * throws before reaching them.
     */
    public String[]  ram;
    public String[]  rom;
    public String[]  sdCard;
    /**
     * Created in the same try block as the storage arrays; refreshAsync registers both helpers on
     * a background thread.
     */
    public BatteryHelper mBatteryHelper;
    public SensorHelper mSensorHelper;
    /**
     * Epoch milliseconds of the last refreshAsync call, taken when the thread is started rather
     * than when registration finishes.
     */
    public Long lastRegisterTime;

    /**
     * Set by updateDisplayMetrics; boxed so it can be null-checked in equals and hashCode.
     */
    public Float   density;
    public int     densityDpi;
    /**
     * Pixel sizes: the real display size when an Activity was given on API 17 or later, otherwise
     * DisplayMetrics width and height, which can be smaller.
     */
    public int     screenWidth;
    public int     screenHeight;
    /**
     * Seeded from prefs in the constructor and filled in lazily by getImei.
     */
    public String  imei;
    /**
     * The five device fields are set only when the device-params option is on; mDeviceType is "1"
     * for a tablet and "0" otherwise.
     */
    public String mDeviceManufacturer;
    public String mDeviceModel;
    public String mDeviceProduct;
    public String mOSVersionRelease;
    public String mDeviceType;
    public final String mSdkVersion;

    public final String mAppVersion;
    public final String mOSVersionSdk;
    /**
     * Holds the application context, so the singleton keeps no Activity alive.
     */
    public final Context mContext;
    public final ConnectivityManager mConnectivityManager;
    public final String packageName;
    /**
     * Set only when the time-zone option is on; the two markers below are set only when the
     * anti-cheating option is on.
     */
    public String mTimeZone;
    public String mBootMark;
    public String mUpdateMark;

    /**
     * Returns the shared instance, creating it on the first call; the context is used only then,
     * and later calls ignore it.
     */
    public static DeviceInfo getInstance(Context context){
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }else if (instance.isRefreshDue()){
            // Only an existing instance is refreshed here, because a new one already started a
            // refresh in its constructor. For example, with the last refresh at t=0, a call at
            // 9,999 ms does nothing and a call at 10,000 ms starts a refresh and moves the
            // timestamp. This check is not locked, so two threads can each start a refresh.
            instance.refreshAsync();
        }
        return instance;
    }

    /**
     * Fills fields in a fixed order: option-gated groups, versions, telephony, IDs, storage and
     * helpers, display, and lastly the first refresh, which needs the helpers created just before
     * it.
     */
    public DeviceInfo(Context context) {
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Each option flag is read once here, so changing an option later has no effect on this
        // instance.
        if(YouDaoAd.getYouDaoOptions().isDeviceParamsEnabled()) {
            mDeviceManufacturer = android.os.Build.MANUFACTURER;
            mDeviceModel = android.os.Build.MODEL;
            mDeviceProduct = android.os.Build.PRODUCT;
            mOSVersionRelease = Build.VERSION.RELEASE;
            mDeviceType = String.valueOf(NetworkChecker.isTablet(context) ? 1 : 0);
        }

        if(YouDaoAd.getYouDaoOptions().isTimeZoneParamsEnabled()) {
            mTimeZone = TimeProvider.getTimeZoneOffset();
        }

        if(YouDaoAd.getYouDaoOptions().isAntiCheatingParamsEnabled()) {
            mBootMark = NetworkChecker.getBootMark();
            mUpdateMark = NetworkChecker.getUpdateMark();
        }

        // Always set, whatever the options say, as the numeric API level in text form.
        mOSVersionSdk = String.valueOf(Build.VERSION.SDK_INT);
        mSdkVersion = "4.2.16";
        mAppVersion = fetchAppVersionName(mContext);
        packageName = fetchPackageName(mContext);
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // The network operator string from telephony; it can be empty when no network is
        // registered.
        networkOperator = tm.getNetworkOperator();

        // On a CDMA phone with a ready SIM, use the SIM operator instead.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && tm.getSimState() ==
                TelephonyManager.SIM_STATE_READY) {
            networkOperator = tm.getSimOperator();
        }

        isoCountryCode = tm.getNetworkCountryIso();

        // A SecurityException leaves the carrier name null, and getHeader then puts null under the
        // carrier key.
        try{
            networkOperatorName = tm.getNetworkOperatorName();
        }catch(SecurityException e){
            networkOperatorName = null;
        }

        udid = fetchDeviceId(mContext);
        auid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // A value saved earlier lets getImei return at once without touching telephony.
        imei = PrefsHelper.getImei();

        // One exception here skips every later assignment in the block: if the RAM read throws,
        // rom, sdCard and both helpers all stay null.
        try {
            ram = com.youdao.sdk.other.DeviceInfo.getMemoryInfo2(mContext);
            rom = com.youdao.sdk.other.DeviceInfo.getDataStorageInfo(mContext);
            sdCard = com.youdao.sdk.other.DeviceInfo.getExternalStorageInfo(mContext);

            mBatteryHelper = new BatteryHelper();

            mSensorHelper = new SensorHelper(mContext);

        }catch (Exception e){
            YouDaoLog.d("Failed to fetch memory / battery or sensor info.", e);
        }

        // Given the caller's context rather than the application context, so the real-size path is
        // taken only when an Activity was passed in.
        updateDisplayMetrics(context);
        // Runs last so that lastRegisterTime is set before getInstance can call isRefreshDue on
        // this instance.
        refreshAsync();
    }

    /**
     * @return the package name or null if it can't be found.
     */
    public static String fetchPackageName(Context context) {
        // Any exception, not just a missing package, is logged and turned into null.
        try {
            return context.getPackageName();
        } catch (Exception e) {
            YouDaoLog.d("Failed to retrieve PackageInfo#versionName.");
            return null;
        }
    }

    /**
     * @return PackageInfo#versionName or null if it can't be found.
     */
    public static String fetchAppVersionName(Context context) {
        // Looks up this app's own PackageInfo with no flags; the result may still be null if the
        // package declares no versionName.
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            YouDaoLog.d("Failed to retrieve PackageInfo#versionName.");
            return null;
        }
    }

    /**
     * Prefers the advertising ID. If none is available, it falls back to a SHA-1 hex of
     * ANDROID_ID, and if that ID is null too, the result is just "sha:" with nothing after it.
     */
    public static String fetchDeviceId(Context context) {
        // Try and get advertising ID first (ifa)
        final String adId = AdvertisingIdHelper.getAdvertisingId(context);

        if (adId != null) {
            return "ifa:" + adId;
        }

        // Otherwise, get HID that is backwards compatible (sha)
        String androidIdSha1 = "";
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings
                .Secure.ANDROID_ID);

        if (androidId != null) {
            androidIdSha1 = CommonUtils.sha1Hex(androidId);
        }

        return "sha:" + androidIdSha1;
    }

    /**
     * Refreshes density, densityDpi and screen size from the given context; it is called from the
     * constructor and can be called again later, for example after a configuration change.
     */
    public final void updateDisplayMetrics(final Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        densityDpi = metrics.densityDpi;

        // Placeholder point to get updated width and height.
        // If an Activity context was provided, we can also try to get the true resolution using
        // the capabilities of the system if we're on API >= 17.
        Point realSize = new Point();
        // getRealSize needs API 17 and an Activity's window manager; any other context falls
        // through to the DisplayMetrics values.
        if (context instanceof Activity && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
            screenWidth = realSize.x;
            screenHeight = realSize.y;
        } else {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    /**
     * Stamps the time first and then registers the helpers on a new thread, so each call starts
     * its own thread. Any exception, including one from a helper left null, is dropped, and the
     * 10-second timer restarts anyway.
     */
    public final void refreshAsync(){
        lastRegisterTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    mBatteryHelper.register(mContext);
                    mSensorHelper.registerSensors();
                }catch(Exception ignore){}
            }
        }).start();
    }


    /**
     * Unboxes lastRegisterTime and is true once 10,000 ms or more have passed; for example,
     * last=5,000 and now=15,000 gives true.
     */
    public final boolean isRefreshDue(){
        Long timeNow = System.currentTimeMillis();
        return (timeNow - lastRegisterTime) >= 10000L;
    }

    /**
     * Reads the current configuration each time, so the answer follows rotation; values other than
     * the three listed ones, such as undefined, map to "u".
     */
    public String getOrientationCode()
    {
        String orientationCode;
        int orientation = mContext.getResources().getConfiguration().orientation;
        switch (orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                orientationCode = "p";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationCode = "l";
                break;
            case Configuration.ORIENTATION_SQUARE:
                orientationCode = "s";
                break;
            default:
                orientationCode = "u";
                break;
        }
        return orientationCode;
    }

    public NetworkType getNetworkType() {
        // Stays -1 when the network-state permission is missing or no network is active, and
        // fromAndroidNetworkType turns -1 into UNKNOWN.
        int networkTypeCode = -1;
        if (PackageManager.PERMISSION_GRANTED ==
                mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                networkTypeCode = activeNetworkInfo.getType();
            }
        }
        return NetworkType.fromAndroidNetworkType(networkTypeCode);
    }

    /**
     * @return The subtype as defined by TelephonyManager. If the current active network is not
     * of type NetworkType.MOBILE, -1 will be returned.
     */
    public int getNetworkSubtype() {
        // A mobile type can only come from a non-null activeNetworkInfo, so the getSubtype call
        // below always has an object to work on.
        NetworkInfo activeNetworkInfo = null;
        int networkTypeCode = -1;

        // Try and get the connection subtype
        if (PackageManager.PERMISSION_GRANTED == mContext.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_NETWORK_STATE)) {
            activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                networkTypeCode = activeNetworkInfo.getType();
            }
        }

        // WIFI, ETHERNET and UNKNOWN all return -1, and so do the cases where the permission is
        // missing or no network is active.
        if (NetworkType.fromAndroidNetworkType(networkTypeCode) == NetworkType.MOBILE) {
            return activeNetworkInfo.getSubtype();
        }
        return -1;
    }

    /**
     * A non-empty cached value is returned without touching telephony. Otherwise the IMEI is read
     * when READ_PHONE_STATE is granted.
     */
    public String getImei(){
        // An empty string counts as missing, just like null, so telephony is asked again.
        if (!TextUtils.isEmpty(this.imei)) {
            return this.imei;
        }
        // Without READ_PHONE_STATE the method returns the current field, null or empty, and does
        // not touch telephony.
        int permission = mContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        if(permission == PackageManager.PERMISSION_GRANTED){
            try {
                TelephonyManager telephonyManager =
                        (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null){
                    // From API 26 the IMEI-specific call is used; older levels use getDeviceId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = telephonyManager.getImei();
                    } else {
                        imei = telephonyManager.getDeviceId();
                    }
                    // Whatever value came back, possibly null, is handed to prefs, so a later
                    // constructor can seed imei from it.
                    PrefsHelper.setImei(imei);
                }
            } catch (SecurityException ignore) {
                //ignore
            }
        }
        return this.imei;
    }

    /**
     * Enumeration of different network types supported by this library.
     */
    public enum NetworkType {
        /**
         * Each constant carries a numeric ID, and toString returns that ID rather than the
         * constant name.
         */
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        private final int mId;

        NetworkType(int id) {
            mId = id;
        }

        @Override
        public String toString() {
            // MOBILE prints as "3" and WIFI as "2"; the header map and the base query send these
            // digits.
            return Integer.toString(mId);
        }

        /**
         * Converts type of network as enumerated in android.net.ConnectivityManager to
         * DeviceInfo.NetworkType.
         *
         * @param networkType The networkType as enumerated in android.net.ConnectivityManager
         * @return The NetworkType corresponding to the parameter.
         */
        private static NetworkType fromAndroidNetworkType(int networkType) {
            // The five mobile variants all collapse into MOBILE; any other code, including the -1
            // used when nothing is known, becomes UNKNOWN. The method is private, but the outer
            // class can still call it because the enum is nested.
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case ConnectivityManager.TYPE_ETHERNET:
                    return ETHERNET;

                default: return UNKNOWN;
            }
        }
    }

    /**
     * Asked again on every call and never cached, unlike udid.
     */
    public boolean isAdTrackingLimited() {
        return AdvertisingIdHelper.isLimitAdTrackingEnabled(mContext);
    }

    /**
     * Holds the SIM operator instead of the network operator on a CDMA phone with a ready SIM.
     */
    public String getNetworkOperator2() {
        return networkOperator;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public String getUdid() {
        return udid;
    }

    public String getAuid() {
        return auid;
    }

    public String[] getRam() {
        return ram;
    }

    public String[] getRom() {
        return rom;
    }

    public String[] getSdCard() {
        return sdCard;
    }

    public BatteryHelper getBatteryHelper() {
        return mBatteryHelper;
    }

    public SensorHelper getSensorHelper() {
        return mSensorHelper;
    }

    /**
     * Never null after construction, since the constructor always calls refreshAsync.
     */
    public Long getLastRegisterTime() {
        return lastRegisterTime;
    }

    public Float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }


    public String getDeviceManufacturer() {
        return mDeviceManufacturer;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceProduct() {
        return mDeviceProduct;
    }

    public String getOsVersionRelease() {
        return mOSVersionRelease;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getOsVersionSdk() {
        return mOSVersionSdk;
    }

    public Context getContext() {
        return mContext;
    }

    public ConnectivityManager getConnectivityManager() {
        return mConnectivityManager;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public String getBootMark() {
        return mBootMark;
    }

    public String getUpdateMark() {
        return mUpdateMark;
    }

    /**
     * The version of the request parameter set that this SDK sends.
     */
    public String getApiVersion() {
        // The same constant for every instance.
        return API_VERSION;
    }

    /**
     * The device part that every report starts with, as a query string.
     */
    public String getBaseQuery() {
        // Each value is percent-encoded, and a null becomes empty. For example, a null app version
        // with OS release "13" on Wi-Fi gives "...&av=&...&osv=13&ct=2". The network type is read
        // live, so two calls can differ.
        return "nsv=" + encode(mSdkVersion) + "&av=" + encode(mAppVersion) + "&pkn=" + encode(packageName)
                + "&osv=" + encode(mOSVersionRelease) + "&ct=" + getNetworkType();
    }

    private static String encode(String value) {
        // Uri.encode escapes reserved characters and spaces, so "1.0 beta" becomes "1.0%20beta".
        return value == null ? "" : Uri.encode(value);
    }

    /**
     * The connection as it stands: network type and carrier, under the names ad requests use.
     */
    public Map<String, String> getHeader() {
        // A new map on each call, so callers may change it; the network type is read live, while
        // the carrier is the name cached at construction and may be null.
        Map<String, String> header = new HashMap<String, String>();
        header.put(HEADER_NETWORK_TYPE, getNetworkType().toString());
        header.put(HEADER_CARRIER, networkOperatorName);
        return header;
    }


    @Override
    public boolean equals(Object o) {
        // Compares every field, including context, connectivity manager, helpers and
        // lastRegisterTime. Two instances built on the same device can therefore still differ
        // after refreshes at different times.
        if (o == this) return true;
        if (!(o instanceof DeviceInfo)) return false;
        final DeviceInfo other = (DeviceInfo) o;
        // Asks the other object too, so that a subclass overriding canEqual can refuse to equal a
        // plain instance and keep equals symmetric.
        if (!other.canEqual(this)) return false;
        if (this.getDensityDpi() != other.getDensityDpi()) return false;
        if (this.getScreenWidth() != other.getScreenWidth()) return false;
        if (this.getScreenHeight() != other.getScreenHeight()) return false;
        final Object this$lastRegisterTime = this.getLastRegisterTime();
        final Object other$lastRegisterTime = other.getLastRegisterTime();
        if (this$lastRegisterTime == null ? other$lastRegisterTime != null : !this$lastRegisterTime.equals(other$lastRegisterTime)) return false;
        final Object this$density = this.getDensity();
        final Object other$density = other.getDensity();
        if (this$density == null ? other$density != null : !this$density.equals(other$density)) return false;
        final Object this$networkOperator = this.getNetworkOperator2();
        final Object other$networkOperator = other.getNetworkOperator2();
        if (this$networkOperator == null ? other$networkOperator != null : !this$networkOperator.equals(other$networkOperator)) return false;
        final Object this$isoCountryCode = this.getIsoCountryCode();
        final Object other$isoCountryCode = other.getIsoCountryCode();
        if (this$isoCountryCode == null ? other$isoCountryCode != null : !this$isoCountryCode.equals(other$isoCountryCode)) return false;
        final Object this$networkOperatorName = this.getNetworkOperatorName();
        final Object other$networkOperatorName = other.getNetworkOperatorName();
        if (this$networkOperatorName == null ? other$networkOperatorName != null : !this$networkOperatorName.equals(other$networkOperatorName)) return false;
        final Object this$udid = this.getUdid();
        final Object other$udid = other.getUdid();
        if (this$udid == null ? other$udid != null : !this$udid.equals(other$udid)) return false;
        final Object this$auid = this.getAuid();
        final Object other$auid = other.getAuid();
        if (this$auid == null ? other$auid != null : !this$auid.equals(other$auid)) return false;
        if (!java.util.Arrays.deepEquals(this.getRam(), other.getRam())) return false;
        if (!java.util.Arrays.deepEquals(this.getRom(), other.getRom())) return false;
        if (!java.util.Arrays.deepEquals(this.getSdCard(), other.getSdCard())) return false;
        final Object this$mBatteryHelper = this.getBatteryHelper();
        final Object other$mBatteryHelper = other.getBatteryHelper();
        if (this$mBatteryHelper == null ? other$mBatteryHelper != null : !this$mBatteryHelper.equals(other$mBatteryHelper)) return false;
        final Object this$mSensorHelper = this.getSensorHelper();
        final Object other$mSensorHelper = other.getSensorHelper();
        if (this$mSensorHelper == null ? other$mSensorHelper != null : !this$mSensorHelper.equals(other$mSensorHelper)) return false;
        // getImei may read telephony and write prefs for either object, so comparing can have side
        // effects.
        final Object this$imei = this.getImei();
        final Object other$imei = other.getImei();
        if (this$imei == null ? other$imei != null : !this$imei.equals(other$imei)) return false;
        final Object this$mDeviceManufacturer = this.getDeviceManufacturer();
        final Object other$mDeviceManufacturer = other.getDeviceManufacturer();
        if (this$mDeviceManufacturer == null ? other$mDeviceManufacturer != null : !this$mDeviceManufacturer.equals(other$mDeviceManufacturer)) return false;
        final Object this$mDeviceModel = this.getDeviceModel();
        final Object other$mDeviceModel = other.getDeviceModel();
        if (this$mDeviceModel == null ? other$mDeviceModel != null : !this$mDeviceModel.equals(other$mDeviceModel)) return false;
        final Object this$mDeviceProduct = this.getDeviceProduct();
        final Object other$mDeviceProduct = other.getDeviceProduct();
        if (this$mDeviceProduct == null ? other$mDeviceProduct != null : !this$mDeviceProduct.equals(other$mDeviceProduct)) return false;
        final Object this$mOSVersionRelease = this.getOsVersionRelease();
        final Object other$mOSVersionRelease = other.getOsVersionRelease();
        if (this$mOSVersionRelease == null ? other$mOSVersionRelease != null : !this$mOSVersionRelease.equals(other$mOSVersionRelease)) return false;
        final Object this$mDeviceType = this.getDeviceType();
        final Object other$mDeviceType = other.getDeviceType();
        if (this$mDeviceType == null ? other$mDeviceType != null : !this$mDeviceType.equals(other$mDeviceType)) return false;
        final Object this$mSdkVersion = this.getSdkVersion();
        final Object other$mSdkVersion = other.getSdkVersion();
        if (this$mSdkVersion == null ? other$mSdkVersion != null : !this$mSdkVersion.equals(other$mSdkVersion)) return false;
        final Object this$mAppVersion = this.getAppVersion();
        final Object other$mAppVersion = other.getAppVersion();
        if (this$mAppVersion == null ? other$mAppVersion != null : !this$mAppVersion.equals(other$mAppVersion)) return false;
        final Object this$mOSVersionSdk = this.getOsVersionSdk();
        final Object other$mOSVersionSdk = other.getOsVersionSdk();
        if (this$mOSVersionSdk == null ? other$mOSVersionSdk != null : !this$mOSVersionSdk.equals(other$mOSVersionSdk)) return false;
        final Object this$mContext = this.getContext();
        final Object other$mContext = other.getContext();
        if (this$mContext == null ? other$mContext != null : !this$mContext.equals(other$mContext)) return false;
        final Object this$mConnectivityManager = this.getConnectivityManager();
        final Object other$mConnectivityManager = other.getConnectivityManager();
        if (this$mConnectivityManager == null ? other$mConnectivityManager != null : !this$mConnectivityManager.equals(other$mConnectivityManager)) return false;
        final Object this$packageName = this.getPackageName();
        final Object other$packageName = other.getPackageName();
        if (this$packageName == null ? other$packageName != null : !this$packageName.equals(other$packageName)) return false;
        final Object this$mTimeZone = this.getTimeZone();
        final Object other$mTimeZone = other.getTimeZone();
        if (this$mTimeZone == null ? other$mTimeZone != null : !this$mTimeZone.equals(other$mTimeZone)) return false;
        final Object this$mBootMark = this.getBootMark();
        final Object other$mBootMark = other.getBootMark();
        if (this$mBootMark == null ? other$mBootMark != null : !this$mBootMark.equals(other$mBootMark)) return false;
        final Object this$mUpdateMark = this.getUpdateMark();
        final Object other$mUpdateMark = other.getUpdateMark();
        if (this$mUpdateMark == null ? other$mUpdateMark != null : !this$mUpdateMark.equals(other$mUpdateMark)) return false;
        return true;
    }

    /**
     * Subclasses that add state should override this to accept only their own type.
     */
    public boolean canEqual(final Object other) {
        return other instanceof DeviceInfo;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals in the same order, starting from 1 and multiplying by 59
        // each step, with 43 standing in for a null field, so equal objects get equal hashes.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getDensityDpi();
        result = result * PRIME + this.getScreenWidth();
        result = result * PRIME + this.getScreenHeight();
        final Object $lastRegisterTime = this.getLastRegisterTime();
        result = result * PRIME + ($lastRegisterTime == null ? 43 : $lastRegisterTime.hashCode());
        final Object $density = this.getDensity();
        result = result * PRIME + ($density == null ? 43 : $density.hashCode());
        final Object $networkOperator = this.getNetworkOperator2();
        result = result * PRIME + ($networkOperator == null ? 43 : $networkOperator.hashCode());
        final Object $isoCountryCode = this.getIsoCountryCode();
        result = result * PRIME + ($isoCountryCode == null ? 43 : $isoCountryCode.hashCode());
        final Object $networkOperatorName = this.getNetworkOperatorName();
        result = result * PRIME + ($networkOperatorName == null ? 43 : $networkOperatorName.hashCode());
        final Object $udid = this.getUdid();
        result = result * PRIME + ($udid == null ? 43 : $udid.hashCode());
        final Object $auid = this.getAuid();
        result = result * PRIME + ($auid == null ? 43 : $auid.hashCode());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getRam());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getRom());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getSdCard());
        final Object $mBatteryHelper = this.getBatteryHelper();
        result = result * PRIME + ($mBatteryHelper == null ? 43 : $mBatteryHelper.hashCode());
        final Object $mSensorHelper = this.getSensorHelper();
        result = result * PRIME + ($mSensorHelper == null ? 43 : $mSensorHelper.hashCode());
        // Calls getImei, just as equals does, so hashing can also reach telephony and prefs.
        final Object $imei = this.getImei();
        result = result * PRIME + ($imei == null ? 43 : $imei.hashCode());
        final Object $mDeviceManufacturer = this.getDeviceManufacturer();
        result = result * PRIME + ($mDeviceManufacturer == null ? 43 : $mDeviceManufacturer.hashCode());
        final Object $mDeviceModel = this.getDeviceModel();
        result = result * PRIME + ($mDeviceModel == null ? 43 : $mDeviceModel.hashCode());
        final Object $mDeviceProduct = this.getDeviceProduct();
        result = result * PRIME + ($mDeviceProduct == null ? 43 : $mDeviceProduct.hashCode());
        final Object $mOSVersionRelease = this.getOsVersionRelease();
        result = result * PRIME + ($mOSVersionRelease == null ? 43 : $mOSVersionRelease.hashCode());
        final Object $mDeviceType = this.getDeviceType();
        result = result * PRIME + ($mDeviceType == null ? 43 : $mDeviceType.hashCode());
        final Object $mSdkVersion = this.getSdkVersion();
        result = result * PRIME + ($mSdkVersion == null ? 43 : $mSdkVersion.hashCode());
        final Object $mAppVersion = this.getAppVersion();
        result = result * PRIME + ($mAppVersion == null ? 43 : $mAppVersion.hashCode());
        final Object $mOSVersionSdk = this.getOsVersionSdk();
        result = result * PRIME + ($mOSVersionSdk == null ? 43 : $mOSVersionSdk.hashCode());
        final Object $mContext = this.getContext();
        result = result * PRIME + ($mContext == null ? 43 : $mContext.hashCode());
        final Object $mConnectivityManager = this.getConnectivityManager();
        result = result * PRIME + ($mConnectivityManager == null ? 43 : $mConnectivityManager.hashCode());
        final Object $packageName = this.getPackageName();
        result = result * PRIME + ($packageName == null ? 43 : $packageName.hashCode());
        final Object $mTimeZone = this.getTimeZone();
        result = result * PRIME + ($mTimeZone == null ? 43 : $mTimeZone.hashCode());
        final Object $mBootMark = this.getBootMark();
        result = result * PRIME + ($mBootMark == null ? 43 : $mBootMark.hashCode());
        final Object $mUpdateMark = this.getUpdateMark();
        result = result * PRIME + ($mUpdateMark == null ? 43 : $mUpdateMark.hashCode());
        return result;
    }

    /**
     * Lists every field under the label "ClientMetadata", device identifiers included. Like equals
     * and hashCode, it calls getImei, which may fill the IMEI as a side effect.
     */
    public String toString() {
        return "ClientMetadata(networkOperator=" + this.getNetworkOperator2() + ", isoCountryCode=" + this.getIsoCountryCode() + ", networkOperatorName=" + this.getNetworkOperatorName() + ", udid=" + this.getUdid() + ", auid=" + this.getAuid() + ", ram=" + java.util.Arrays.deepToString(this.getRam()) + ", rom=" + java.util.Arrays.deepToString(this.getRom()) + ", sdCard=" + java.util.Arrays.deepToString(this.getSdCard()) + ", batteryHelper=" + this.getBatteryHelper() + ", sensorHelper=" + this.getSensorHelper() + ", lastRegistertime=" + this.getLastRegisterTime() + ", density=" + this.getDensity() + ", densityDpi=" + this.getDensityDpi() + ", screenWidth=" + this.getScreenWidth() + ", screenHeight=" + this.getScreenHeight() + ", imei=" + this.getImei() + ", mDeviceManufacturer=" + this.getDeviceManufacturer() + ", mDeviceModel=" + this.getDeviceModel() + ", mDeviceProduct=" + this.getDeviceProduct() + ", mOSVersionRelease=" + this.getOsVersionRelease() + ", mDeviceType=" + this.getDeviceType() + ", mSdkVersion=" + this.getSdkVersion() + ", mAppVersion=" + this.getAppVersion() + ", mOSVersionSdk=" + this.getOsVersionSdk() + ", mContext=" + this.getContext() + ", mConnectivityManager=" + this.getConnectivityManager() + ", packageName=" + this.getPackageName() + ", mTimeZone=" + this.getTimeZone() + ", mBootMark=" + this.getBootMark() + ", mUpdateMark=" + this.getUpdateMark() + ")";
    }
}
