/*
 * Polls a set of ad views once a second and tells a listener when each view changes between
 * visible and invisible. A Timer thread posts a message to a Handler, so the checks and callbacks
 * run on the thread that built the tracker, which therefore needs a Looper. A view counts as
 * visible when at least half its area is on screen. A static cache of last states, shared by every
 * tracker, makes each transition be reported once.
 */
package com.youdao.sdk.other;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.youdao.sdk.listvideo.ListVideoAd;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class ViewVisibilityTracker {

    /**
     * Weak keys let views be garbage-collected without being removed here; a collected view drops
     * out of later iterations.
     */
    public final WeakHashMap<View, ListVideoAd> adViews;
    public final Rect visibleRect = new Rect();
    public VisibilityListener listener;
    public Timer timer;
    public Handler handler = new Handler();
    /**
     * Last reported state per view: 1 visible, 0 invisible, and absent if never reported. Because
     * the map is static, two trackers watching the same view share one state.
     */
    public static WeakHashMap<View, Integer> visibilityCache = new WeakHashMap<>();

    public ViewVisibilityTracker(WeakHashMap<View, ListVideoAd> adViews,
        VisibilityListener listener) {

        this.adViews = adViews;
        this.listener = listener;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                for (Map.Entry<View, ListVideoAd> e : (Set<Map.Entry<View, ListVideoAd>>) getAdViews(ViewVisibilityTracker.this).entrySet()) {
                    View view = e.getKey();
                    Integer visibility = visibilityCache.get(view);
                    // An unseen view starts at -1, so its first check always fires either
                    // onViewVisible or onViewInvisible.
                    if (visibility == null) {
                        visibility = -1;
                    }
                    if (isViewVisible(view)) {
                        if (visibility != 1) {
                            visibilityCache.put(view, 1);
                            getListener(ViewVisibilityTracker.this).onViewVisible(view, e.getValue());
                        }
                    } else {
                        if (visibility != 0) {
                            visibilityCache.put(view, 0);
                            getListener(ViewVisibilityTracker.this).onViewInvisible(view, e.getValue());
                        }
                    }
                }
            }
        };

        // The first tick runs immediately and then every 1000 ms on the Timer's own thread, which
        // only posts a message; the view checks run in handleMessage.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getHandler(ViewVisibilityTracker.this).sendMessage(getHandler(ViewVisibilityTracker.this).obtainMessage());
            }
        }, 0, 1000);
    }

    public static WeakHashMap getAdViews(ViewVisibilityTracker tracker) {
        return tracker.adViews;
    }

    public static Handler getHandler(ViewVisibilityTracker tracker) {
        return tracker.handler;
    }

    public static VisibilityListener getListener(ViewVisibilityTracker tracker) {
        return tracker.listener;
    }

    public boolean isViewVisible(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }

        // Returns false when no part of the view is on screen, and otherwise fills visibleRect
        // with the on-screen part.
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }

        // Areas are computed as long so that large views cannot overflow int.
        long visibleArea = (long) visibleRect.height() * visibleRect.width();
        final long totalViewArea = (long) view.getHeight() * view.getWidth();
        // A view that has not been laid out has zero size and counts as invisible.
        if (totalViewArea <= 0) {
            return false;
        }

        int minVisiblePercent = 50;

        // Compares without dividing. Example: a 200x100 view showing 200x50 gives 100*10000 =
        // 1000000 >= 20000*50 = 1000000, so exactly half counts as visible.
        return (100 * visibleArea >= totalViewArea * minVisiblePercent);
    }

    public interface VisibilityListener {

        void onViewVisible(View view, ListVideoAd ad);

        void onViewInvisible(View view, ListVideoAd ad);
    }
}
