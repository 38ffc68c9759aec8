/*
 * Gives listeners a fixed client-side ad positioning: the constructor stores a clone of the given
 * one, and each request answers asynchronously with that same copy.
 */
package com.youdao.sdk.other;

import android.os.Handler;

import com.youdao.sdk.nativeads.PositioningSource;
import com.youdao.sdk.nativeads.YouDaoNativeAdPositioning;

public class ClonedPositioningSource implements PositioningSource{
    private final YouDaoNativeAdPositioning.YouDaoClientPositioning positioning;

    public ClonedPositioningSource(YouDaoNativeAdPositioning.YouDaoClientPositioning positioning) {
        this.handler = new Handler();
        this.positioning = YouDaoNativeAdPositioning.clone(positioning);
    }

    private Handler handler;

    @Override
    public void requestPositions(String adUnitId,
            final PositioningSource.PositioningListener listener) {
        // Posting defers onLoad to the looper thread the Handler was built on, so the listener
        // never runs inside this call; adUnitId is not read.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoad(ClonedPositioningSource.this.positioning);
            }
        });
    }

}
