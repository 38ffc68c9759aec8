/*
 * VisibilityTracker reports which tracked views have passed their minimum visible percentage. The
 * listener starts a timer in pollingViews for each newly visible view and drops the timers of
 * views that went invisible. While any view is being timed, a Runnable on the creating thread's
 * Handler polls every 250 ms. Each poll records the impression of every view whose ad's minimum
 * time has passed and stops tracking that view. setEnabled(true) must be called first, because the
 * listener ignores reports while the tracker is disabled.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.youdao.sdk.other.TimedValue;
import com.youdao.sdk.other.VisibilityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records an ad's impression once its view has stayed visible enough for long enough: at least
 * the ad's minimum percentage on screen for its minimum time. One tracker serves the ad views of
 * one Activity.
 */
public class ImpressionTracker {

    private static final int POLLING_INTERVAL_MILLIS = 250;

    private final VisibilityTracker visibilityTracker;
    /**
     * Weak keys let a view the host has dropped be collected without a call to removeView; each
     * value is the ad that view shows.
     */
    private final Map<View, NativeResponse> trackedViews = new WeakHashMap<View, NativeResponse>();
    /**
     * Views now visible enough, with the time they became so.
     */
    private final Map<View, TimedValue<NativeResponse>> pollingViews = new WeakHashMap<View, TimedValue<NativeResponse>>();
    private final Handler handler = new Handler();
    /**
     * A single shared Runnable, so removeCallbacks can cancel a pending poll before another one is
     * posted.
     */
    private final Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };
    /**
     * Starts false, so nothing is timed until setEnabled(true) is called.
     */
    private boolean enabled;

    public ImpressionTracker(Context context) {
        visibilityTracker = new VisibilityTracker(context);
        visibilityTracker.setVisibilityListener(new VisibilityTracker.VisibilityListener() {
            @Override
            public void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews) {
                if (!enabled) {
                    return;
                }
                for (View view : visibleViews) {
                    NativeResponse response = trackedViews.get(view);
                    TimedValue<NativeResponse> polling = pollingViews.get(view);
                    // A view already timing the same ad keeps its start time. A view that now
                    // shows a different ad (compared by identity) restarts the clock, and a view
                    // that is not tracked is ignored.
                    if (response != null && (polling == null || polling.value != response)) {
                        pollingViews.put(view, new TimedValue<NativeResponse>(response));
                    }
                }
                // Going invisible throws away the elapsed time, so the minimum time must pass in
                // one continuous stretch.
                for (View view : invisibleViews) {
                    pollingViews.remove(view);
                }
                // Reschedules after every report, even one that changed nothing, which pushes the
                // next poll 250 ms further out.
                schedulePoll();
            }
        });
    }

    /**
     * A disabled tracker ignores visibility and stops timing views.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Disabling drops every timer but keeps the tracked views, so after re-enabling, each
            // view starts timing afresh from its next visibility report.
            pollingViews.clear();
            handler.removeCallbacks(pollingRunnable);
        }
    }

    public void addView(View view, NativeResponse response) {
        // The same view with the same ad needs nothing, and its running timer is kept.
        if (trackedViews.get(view) == response) {
            return;
        }
        // Binding a view to a different ad first forgets the old ad and its timer.
        removeView(view);
        // An ad that is already recorded or destroyed is not tracked at all.
        if (response.getRecordedImpression() || response.isDestroyed()) {
            return;
        }
        trackedViews.put(view, response);
        // Each view is watched against its own ad's visibility threshold.
        visibilityTracker.trackView(view, response.getImpressionMinPercentageViewed());
    }

    public void removeView(View view) {
        trackedViews.remove(view);
        // After this, visibility reports for the view start no timer, because the listener finds
        // no ad for it in trackedViews.
        pollingViews.remove(view);
    }

    private void schedulePoll() {
        // Cancelling first keeps at most one poll pending; when no view is being timed, polling
        // stops until the next visibility report.
        handler.removeCallbacks(pollingRunnable);
        if (!pollingViews.isEmpty()) {
            handler.postDelayed(pollingRunnable, POLLING_INTERVAL_MILLIS);
        }
    }

    private void poll() {
        long now = SystemClock.uptimeMillis();
        List<View> recorded = new ArrayList<View>();
        for (Map.Entry<View, TimedValue<NativeResponse>> entry : pollingViews.entrySet()) {
            NativeResponse response = entry.getValue().value;
            // For example, a view visible since uptime 1,000 whose ad needs 1,000 ms is recorded
            // at the first poll at or after 2,000.
            if (now - entry.getValue().timestampMillis >= response.getImpressionMinTimeViewed()) {
                response.realRecordImpression(entry.getKey());
                recorded.add(entry.getKey());
            }
        }
        // Views are removed after the loop, because removing from pollingViews while iterating its
        // entrySet would throw ConcurrentModificationException.
        for (View view : recorded) {
            removeView(view);
        }
        // Polls again only while some view is still being timed.
        schedulePoll();
    }
}
