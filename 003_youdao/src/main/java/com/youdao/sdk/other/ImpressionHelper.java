/*
 * Keeps one impression tracker per context and remembers which native response backs each ad view.
 * Both maps are weak-keyed, so an entry can go once its context or view is collected. Registering
 * a view records its response and adds the view to the context's tracker unless the response
 * overrides impression tracking. It then prepares the response without binding clicks.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.view.View;

import com.youdao.sdk.nativeads.ImpressionTracker;
import com.youdao.sdk.nativeads.NativeResponse;

import java.util.WeakHashMap;

public class ImpressionHelper {
    public static final WeakHashMap<Context, ImpressionTracker> impressionTrackers = new WeakHashMap<Context, ImpressionTracker>();
    public static final WeakHashMap<View, NativeResponse> responsesByView = new WeakHashMap<View, NativeResponse>();

    public static void trackImpression(Context context, View adView) {
        final ImpressionTracker impressionTracker = getImpressionTracker(context);
        // Removes the view from this context's tracker, creating that tracker first if the context
        // has none.
        impressionTracker.removeView(adView);
    }

    public static void registerView(Context context, View adView, NativeResponse nativeResponse) {
        responsesByView.put(adView, nativeResponse);

        if (!(nativeResponse.isOverridingImpressionTracker())) {
            final ImpressionTracker impressionTracker = getImpressionTracker(context);
            impressionTracker.addView(adView, nativeResponse);
        }
        nativeResponse.prepare_withNoBindClick(adView);
    }

    public static ImpressionTracker getImpressionTracker(Context context) {
        ImpressionTracker impressionTracker = impressionTrackers.get(context);
        if (impressionTracker == null) {
            impressionTracker = new ImpressionTracker(context);
            impressionTracker.setEnabled(true);
            impressionTrackers.put(context, impressionTracker);
        }
        return impressionTracker;
    }
}
