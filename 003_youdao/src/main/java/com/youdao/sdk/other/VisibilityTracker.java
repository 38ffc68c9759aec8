/*
 * Reports, shortly after the window redraws, which tracked views show at least their required
 * percentage of area. A pre-draw listener on the Activity's decor view calls scheduleCheck, which
 * posts one CheckRunnable 100 ms later and ignores further requests until it runs. The runnable
 * splits the tracked views into visible and hidden lists and passes both to the listener.
 * trackView registers a view with its threshold and, every 50 calls, prunes views that were not
 * re-tracked recently. destroy clears this state and detaches both listeners.
 */
package com.youdao.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VisibilityTracker {

    private final ArrayList<View> pendingRemovals;
    /**
     * Incremented once per trackView call and used as a logical clock for staleness, not as wall
     * time.
     */
    private long eventCounter = 0L;
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    final WeakReference<View> rootViewRef;

    /**
     * Tracked views are WeakHashMap keys, so a view that is no longer referenced elsewhere drops
     * out without removeView.
     */
    public VisibilityTracker(Context context) {
        this(context, new WeakHashMap<View, TrackedView>(10),
                new VisibilityChecker(), new Handler());
    }

    private final Map<View, TrackedView> trackedViews;
    private final VisibilityChecker visibilityChecker;

    private VisibilityListener visibilityListener;

    private final Handler handler;
    private final CheckRunnable checkRunnable;

    private boolean checkScheduled;

    VisibilityTracker(final Context context,
        final Map<View, TrackedView> trackedViews,
        final VisibilityChecker visibilityChecker,
        final Handler handler) {
        this.trackedViews = trackedViews;
        this.visibilityChecker = visibilityChecker;
        this.handler = handler;
        checkRunnable = new CheckRunnable();
        pendingRemovals = new ArrayList<View>(50);
        // The context must be an Activity, or this cast throws ClassCastException. Only a weak
        // reference to the decor view is kept, so the tracker alone does not keep that view
        // reachable.
        final View rootView = ((Activity) context).getWindow().getDecorView();
        rootViewRef = new WeakReference<>(rootView);
        final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        // A dead observer gives no pre-draw callbacks, so checks then run only when trackView adds
        // a new view.
        if (!viewTreeObserver.isAlive()) {
            AppLog.warn(
                    "Visibility Tracker was unable to track views because the root view tree observer was not alive");
        } else {
            preDrawListener =  new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    scheduleCheck();
                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            };
            viewTreeObserver.addOnPreDrawListener(preDrawListener);
        }
    }


    public void setVisibilityListener(final VisibilityListener listener) {
        this.visibilityListener = listener;
    }


    public void trackView(
            final View view,
            final int minPercentageViewed) {
        // A new view triggers a check at once; re-tracking a known view only updates its threshold
        // and timestamp.
        TrackedView currentTrackedView = trackedViews.get(view);
        // 没有维护该view
        if (currentTrackedView == null) {
            currentTrackedView = new TrackedView();
            trackedViews.put(view, currentTrackedView);
            scheduleCheck();
        }
        // 更新最小曝光比例
        currentTrackedView.minPercent = minPercentageViewed;

        currentTrackedView.timestamp = eventCounter;
        // 每50次请求 检查所有view来移除已经不被观察的
        eventCounter++;
        // Example: on the 100th call the view gets timestamp 99 and the counter becomes 100, so
        // views with timestamps below 50, those not tracked in the last 50 calls, are removed.
        if (eventCounter % 50 == 0) {
            removeStaleViews(eventCounter - 50);
        }
    }


    /**
     * Keys are collected first and removed afterwards, because removing from the map while
     * iterating its entry set throws ConcurrentModificationException.
     */
    private void removeStaleViews(long staleTimestamp) {
        for (final Map.Entry<View, TrackedView> entry : trackedViews.entrySet()) {
            if (entry.getValue().timestamp < staleTimestamp) {
                pendingRemovals.add(entry.getKey());
            }
        }

        for (final View view : pendingRemovals) {
            removeView(view);
        }

        pendingRemovals.clear();
    }

    void removeView(final View view) {
        trackedViews.remove(view);
    }

    void clearAll() {
        trackedViews.clear();
        // Removes pending messages with what 0, and resetting the flag lets the next scheduleCheck
        // post again.
        handler.removeMessages(0);
        checkScheduled = false;
    }


    public void destroy() {
        clearAll();
        // 清空root窗口的预绘制监听
        final View rootView = rootViewRef.get();
        // A listener can be removed only from an observer that is still alive, so a dead observer
        // is skipped.
        if (rootView != null && preDrawListener != null) {
            final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = null;
        }

        visibilityListener = null;
    }

    /**
     * Coalesces requests: while a check is pending, further calls, such as one per frame from
     * onPreDraw, do nothing.
     */
    void scheduleCheck() {
        if (checkScheduled) {
            return;
        }
        checkScheduled = true;
        handler.postDelayed(checkRunnable, 100);
    }

    class CheckRunnable implements Runnable {
        private final ArrayList<View> visibleViews;
        private final ArrayList<View> hiddenViews = new ArrayList<>();

        CheckRunnable() {
            visibleViews = new ArrayList<>();
        }

        @Override
        public void run() {
            // Cleared first, so a redraw during this run can schedule the next check.
            checkScheduled = false;

            for (final Map.Entry<View, TrackedView> entry : trackedViews.entrySet()) {
                final View view = entry.getKey();
                final int minPercent = entry.getValue().minPercent;
                // 判断view是否被曝光来添加到不同的集合中去
                if (visibilityChecker.isVisible(view, minPercent)) {
                    visibleViews.add(view);
                } else {
                    hiddenViews.add(view);
                }
            }

            // Both lists are reused and cleared right after the callback, so a listener that needs
            // them later must copy them.
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visibleViews, hiddenViews);
            }

            visibleViews.clear();
            hiddenViews.clear();
        }
    }

    /**
     * Per-view state: the required visible percentage, and the counter value from the view's
     * latest trackView call.
     */
    static class TrackedView {
        int minPercent;
        long timestamp;
    }

    static class VisibilityChecker {
        private final Rect visibleRect = new Rect();

        boolean hasElapsed(final long viewTimestamp, final int visibilityCheckIntervalMillis) {
            final long currentTime = SystemClock.uptimeMillis();
            return currentTime - viewTimestamp >= visibilityCheckIntervalMillis;
        }
        // 判断view是否可见
        boolean isVisible(final View view, final int minPercent) {
            // A null, non-VISIBLE or detached view never counts as visible.
            if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
                return false;
            }

            // Fills the shared visibleRect with the view's clipped on-screen bounds; false means
            // no part of it is on screen.
            if (!view.getGlobalVisibleRect(visibleRect)) {
                return false;
            }
            // 曝光比例计算
            final long visibleViewArea = (long) visibleRect.height() * visibleRect.width();
            // Areas use long, so the product of two large int sides cannot overflow.
            final long totalViewArea = (long) view.getHeight() * view.getWidth();

            // A view with zero area is treated as not visible.
            if (totalViewArea <= 0) {
                return false;
            }

            // Compares cross-multiplied values instead of dividing: a 200×100 view with 200×50 on
            // screen and minPercent 50 gives 100 × 10,000 = 1,000,000 ≥ 50 × 20,000 = 1,000,000,
            // so it counts as visible.
            return 100 * visibleViewArea >= minPercent * totalViewArea;
        }
    }

    public interface VisibilityListener {
        /**
         * 回调本次检查中所有可见与不可见的视图
         *
         * @param visibleViews   所有可见的视图
         * @param invisibleViews 所有不可见的视图
         */
        void onVisibilityChanged(List<View> visibleViews,
                                 List<View> invisibleViews);
    }
}
