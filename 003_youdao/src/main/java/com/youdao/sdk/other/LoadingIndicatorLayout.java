/*
 * A ViewGroup holding a single ProgressBar, created and added in the constructor, which onLayout
 * places as a square centered in the layout's own bounds.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

class LoadingIndicatorLayout extends ViewGroup {
    private ProgressBar progressBar;
    private int indicatorSize;

    LoadingIndicatorLayout(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        addView(progressBar);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bar is repositioned only when the bounds change; a relayout with unchanged bounds
        // keeps its last position.
        if (changed) {
            // 以布局中心为基准放置进度条
            int centerX = (r - l) / 2;
            int centerY = (b - t) / 2;
            // The square reaches indicatorSize on each side of the center, so its width and height
            // are twice that field.
            progressBar.layout(centerX - indicatorSize, centerY - indicatorSize, centerX + indicatorSize,
                    centerY + indicatorSize);
        }
    }
}
