/*
 * Listens for the view's first global layout, removes itself, computes a 16:9 size from whichever
 * dimension is known, and posts an AspectResizeRunnable 100 ms later to apply it.
 */
package com.youdao.sdk.listvideo;

import android.os.Handler;
import android.view.ViewTreeObserver;

public class AspectRatioLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ListMediaView mediaView;

    public AspectRatioLayoutListener(ListMediaView mediaView) {
        this.mediaView = mediaView;
    }

    @Override
    public void onGlobalLayout() {
        ListMediaView.removeOnGlobalLayoutListener(mediaView, this);
        int width = mediaView.getWidth();
        int height = mediaView.getHeight();
        if (width > 0) {
            // For example, width 640 gives height 360, and width 0 with height 360 gives width
            // 640. If both are 0, the size stays 0x0.
            height = width * 9 / 16;
        } else if (height > 0) {
            width = height * 16 / 9;
        }

        Handler handler = new Handler();
        AspectResizeRunnable resizer = new AspectResizeRunnable(this, width, height);
        handler.postDelayed(resizer, 100);
    }
}
