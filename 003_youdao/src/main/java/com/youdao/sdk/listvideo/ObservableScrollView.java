/*
 * A ScrollView that passes every scroll change to one optional listener after its normal scrolling
 * runs. The listener can be set directly through the public field or through
 * setScrollViewListener.
 */
package com.youdao.sdk.listvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.youdao.sdk.other.ObservableScrollListener;

public class ObservableScrollView extends ScrollView {

    public ObservableScrollListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setScrollViewListener(ObservableScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent runs first, so the listener sees the view already moved. With no listener
        // set, scrolling works as normal.
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrollChanged(this,l,t,oldl,oldt);
        }
    }
}
