package com.youdao.sdk.other;

import android.content.Context;
import android.os.Handler;

/**
 * Runs ad load requests on the main thread, one after another in the order they were dispatched.
 */
public class RequestDispatcher {

    public interface Request {
        void run();
    }

    private static Handler handler;

    /**
     * Synchronized so two first calls on different threads create only one Handler; the first
     * context's main looper is kept.
     */
    public static synchronized void init(Context context) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
    }

    public static void dispatch(Context context, final Request request) {
        init(context);
        // Posts run in posting order on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.run();
            }
        });
    }
}
