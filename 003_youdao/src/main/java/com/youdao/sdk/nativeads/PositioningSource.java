/*
 * Declares a callback contract for asking for ad positions by ad unit id; the answer arrives
 * through a listener, not a return value.
 */
package com.youdao.sdk.nativeads;

public interface PositioningSource {
    interface PositioningListener {
        void onLoad(final YouDaoNativeAdPositioning.YouDaoClientPositioning positioning);
        void onFailed();
    }

    /**
     * The outcome is reported by calling onLoad with the positioning or onFailed on the given
     * listener.
     */
    void requestPositions(final String adUnitId, final PositioningListener serverPositioningListener);
}
