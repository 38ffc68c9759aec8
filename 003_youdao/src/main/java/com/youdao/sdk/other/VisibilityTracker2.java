/*
 * Checks a map of ad views about once a second and tells a listener when a view passes the
 * half-visible mark. A Timer thread posts an empty message every 1000 ms to a Handler. The Handler
 * measures each view with isMostlyVisible and calls the listener only when the view's recorded
 * state changes. The recorded states sit in a static map that every tracker shares.
 */
package com.youdao.sdk.other;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.youdao.sdk.video.NativeVideoAd;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class VisibilityTracker2 {
    private Timer timer;
    private Handler handler = new Handler();

    private final WeakHashMap<View, NativeVideoAd> adViews;

    private final Rect visibleRect = new Rect();

    private VisibilityListener listener;
    /**
     * Holds the last reported state per view: 1 means visible and 0 means invisible, and a missing
     * entry means not yet reported; because the map is static, destroy leaves it as it is.
     */
    static WeakHashMap<View, Integer> visibilityStates = new WeakHashMap<View, Integer>();

    public interface VisibilityListener {
        void onViewVisible(View view, NativeVideoAd baseAd);
        void onViewInvisible(View view, NativeVideoAd baseAd);
    }

    public VisibilityTracker2(final WeakHashMap<View, NativeVideoAd> adViews, VisibilityListener listener) {
        this.adViews = adViews;
        this.listener = listener;
        // The Handler is built here, so messages run on the thread that builds the tracker, and
        // that thread needs a Looper.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                for(Map.Entry<View, NativeVideoAd> entry : adViews.entrySet()) {
                    View view = entry.getKey();
                    Integer lastVisibility = visibilityStates.get(view);
                    // An unknown state of -1 equals neither 0 nor 1, so each view's first check
                    // always fires one callback.
                    if (lastVisibility == null) {
                        lastVisibility = -1;
                    }
                    if (isMostlyVisible(view)) {
                        if (lastVisibility != 1) {
                            visibilityStates.put(view, 1);
                            VisibilityTracker2.this.listener.onViewVisible(view, entry.getValue());
                        }
                    } else if (lastVisibility != 0) {
                        visibilityStates.put(view, 0);
                        VisibilityTracker2.this.listener.onViewInvisible(view, entry.getValue());
                    }
                }
            }
        };
        timer = new Timer();
        // The task runs on the timer's own thread, and sending a message moves the check onto the
        // handler's thread; it starts at once and repeats every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage());
            }
        }, 0, 1000);
    }

    public void destroy() {
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isMostlyVisible(final View view) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        // Long arithmetic keeps the later multiply by 100 from overflowing int.
        long visibleViewArea = (long) visibleRect.height() * visibleRect.width();
        long totalViewArea = (long) view.getHeight() * view.getWidth();
        if (totalViewArea <= 0) {
            return false;
        }
        // True when at least half of the view's area is on screen; for example, a 100x200 view
        // with 100x100 showing gives 1,000,000 >= 1,000,000.
        return visibleViewArea * 100 >= totalViewArea * 50;
    }

}
