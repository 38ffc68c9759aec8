/*
 * Stamps tracker URLs with the current local time and passes tracker URLs to the SDK's reporting
 * helpers. The getImpTracker variants build strings of the form URL + "#@$" + a 14-digit
 * yyyyMMddHHmmss stamp. brandRecordImpression wraps a list in aG and passes aG's a() together with
 * a map holding b().
 */
package com.youdao.sdk.nativeads;

import android.content.Context;

import com.youdao.sdk.other.aG;
import com.youdao.sdk.other.at;
import com.youdao.sdk.other.o;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandTrackerUtil {
    public static final String AD_IMPRESSION = "impression";
    public static final String SEPARATOR = "#@$";

    public static void brandRecordImpression(List<String> trackers, Context context) {
        // A null or empty list does nothing.
        if (trackers != null && trackers.size() > 0) {
            aG impressionTracker = new aG(trackers);
            Map<String, Object> map = new HashMap();
            map.put("s", impressionTracker.b());
            o.a(impressionTracker.a(), context, (Map) map);
        }
    }

    public static void brandRecordClick(String clickTrackerUrl, Context context) {
        try {
            o.c(clickTrackerUrl, context);
        } catch (Exception e) {
            at.a("Failed to report ClickTracker to server", e);
        }
    }

    /**
     * The first exception ends the loop, so later URLs are skipped; the failure is logged and not
     * rethrown.
     */
    public static void brandRecordClick(List<String> ctu, Context context) {
        try {
            for (String url : ctu) {
                o.c(url, context);
            }
        } catch (Exception e) {
            at.a("Failed to report ClickTracker to server", e);
        }
    }

    static List<String> getImpTracker(NativeResponse nativeResponse) {
        List<String> results = new ArrayList();
        // Every tracker in one call is stamped separately, though stamps taken within the same
        // second are equal.
        for (String t : nativeResponse.getImpressionTrackers()) {
            results.add(t + SEPARATOR + getTimeStamp());
        }
        return results;
    }

    public static List<String> getImpTracker(List<String> trackers) {
        List<String> result = new ArrayList();
        for (String t : trackers) {
            result.add(t + SEPARATOR + getTimeStamp());
        }
        return result;
    }

    /**
     * A non-null list is changed in place and returned; null yields a new one-element list.
     */
    public static List<String> getImpTracker(String impTracker, List<String> originalList) {
        if (originalList == null) {
            originalList = new ArrayList();
        }
        originalList.add(impTracker + SEPARATOR + getTimeStamp());
        return originalList;
    }

    static String getTimeStamp() {
        // A new formatter is made per call and uses the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
