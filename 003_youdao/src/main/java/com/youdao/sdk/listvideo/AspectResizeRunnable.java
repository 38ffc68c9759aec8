/*
 * Applies a precomputed width and height to the listener's media view. It rewrites the view's
 * current layout params and sets them back, which requests a new layout.
 */
package com.youdao.sdk.listvideo;

import android.view.ViewGroup;

public class AspectResizeRunnable implements Runnable {
    public final int width;
    public final int height;
    public final AspectRatioLayoutListener listener;

    public AspectResizeRunnable(AspectRatioLayoutListener listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams params = listener.mediaView.getLayoutParams();
        params.width = width;
        params.height = height;
        listener.mediaView.setLayoutParams(params);
    }
}
