/*
 * Polls once a second whether a view is at least half on screen and reports visibleView or
 * invisibleView to a listener on every tick, not only on a change. A Timer thread only sends
 * messages; the check runs in the handler on the thread that created the tracker, so view geometry
 * is not read from the timer thread. destory stops the timer and detaches the listener.
 */
package com.youdao.sdk.nativeads;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.youdao.sdk.common.logging.YouDaoLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 对广告位的可见性进行监控
 */
public class NativeAdVisibleTracker {
    private final View convertView;
    private final Rect mClipRect = new Rect();
    private VisibleListener mVisibleListener;
    private Timer visibleTimer;
    private Handler handler = new Handler();

    public NativeAdVisibleTracker(VisibleListener listener, View convertView) {
        this.convertView = convertView;
        this.mVisibleListener = listener;
        // new Handler() binds to the constructing thread's Looper, so the tracker must be created
        // on a thread with one, normally the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                VisibleListener listener = mVisibleListener;
                if (listener == null) {
                    return;
                }
                if (isVisible(convertView)) {
                    listener.visibleView(convertView);
                } else {
                    listener.invisibleView(convertView);
                }
            }
        };
        visibleTimer = new Timer();
        // Starts at once and repeats every 1000 ms until the timer is cancelled.
        visibleTimer.schedule(new TimerTask() {
            public void run() {
                handler.sendMessage(handler.obtainMessage());
            }
        }, 0L, 1000L);
    }

    public void destory() {
        try {
            visibleTimer.cancel();
            // After this, a message already queued sees the null listener and is ignored.
            mVisibleListener = null;
        } catch (Exception exception) {
            YouDaoLog.w("video visible tracker destroy fails!");
        }
    }

    public boolean isVisible(View view) {
        // A view counts only when it is VISIBLE, attached to a parent and has some rectangle on
        // screen.
        if (view != null && view.getVisibility() == View.VISIBLE && view.getParent() != null) {
            if (view.getGlobalVisibleRect(mClipRect)) {
                long visibleViewArea = (long) mClipRect.height() * mClipRect.width();
                long totalViewArea = (long) view.getHeight() * view.getWidth();
                // Without this guard a zero-size view would pass the comparison below, since 100
                // times 0 is not less than 50 times 0.
                if (totalViewArea <= 0)
                    return false;
                // Integer form of visible area over total area at least 0.5; longs keep the
                // products from overflowing. Example: a 200 by 100 view with 100 by 100 shown
                // gives 1,000,000 against 1,000,000, which counts as visible.
                if (100 * visibleViewArea >= 50 * totalViewArea) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface VisibleListener {
        public void visibleView(View view);

        public void invisibleView(View view);
    }
}
