/*
 * Callback for scroll position changes of an ObservableScrollView, given the new and old offsets.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.listvideo.ObservableScrollView;

public interface ObservableScrollListener {
   void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
