package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the view for one ad style and fills it with an ad.
 */
public interface YouDaoAdRenderer {

    View createAdView(Context context, ViewGroup parent);

    /**
     * The ad arrives untyped; the renderer has to cast it to the kind it handles.
     */
    void renderAdView(View view, Object ad);
}
