package com.youdao.sdk.other;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts the SDK's background tasks on the shared thread pool, so they run side by side.
 */
public class TaskExecutor {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // The shared pool runs tasks side by side; plain execute() would queue them one at a time
        // on newer Android releases.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Starts the task from the main thread, as older Android releases require of an AsyncTask: at
     * once when called there, otherwise posted to it.
     */
    @SafeVarargs
    public static <P> void executeOnMainThread(final AsyncTask<P, ?, ?> task, final P... params) {
        // Comparing loopers tells whether this is the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            execute(task, params);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute(task, params);
            }
        });
    }
}
