package com.youdao.sdk.other;

import android.content.Context;
import android.os.Looper;

import com.youdao.sdk.common.logging.YouDaoLog;

/**
 * Reads the advertising id through Google Play services when the app includes them; without them,
 * or on the main thread where they may not be asked, there is no id and tracking is not limited.
 */
public class AdvertisingIdHelper {

    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    public static String getAdvertisingId(Context context) {
        // Each call asks again; the info is not kept between calls.
        Object info = getInfo(context);
        return info == null ? null : (String) invoke(info, "getId");
    }

    public static boolean isLimitAdTrackingEnabled(Context context) {
        Object info = getInfo(context);
        return info != null && Boolean.TRUE.equals(invoke(info, "isLimitAdTrackingEnabled"));
    }

    private static Object getInfo(Context context) {
        // Play services must not be asked for the id on the main thread, so there the id is always
        // null and tracking never limited.
        if (Looper.myLooper() == Looper.getMainLooper() || !ReflectUtils.classExists(CLIENT_CLASS)) {
            return null;
        }
        try {
            // Reached by reflection, so the SDK builds and runs without Play services.
            return Class.forName(CLIENT_CLASS).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        } catch (Exception e) {
            YouDaoLog.d("Unable to read the advertising id", e);
            return null;
        }
    }

    private static Object invoke(Object target, String method) {
        try {
            // Any reflection failure gives null, read as no id and as tracking not limited.
            return target.getClass().getMethod(method).invoke(target);
        } catch (Exception e) {
            return null;
        }
    }
}
