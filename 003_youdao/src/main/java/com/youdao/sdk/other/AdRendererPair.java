/*
 * Bundles a renderer with the native response it is paired with, in two final fields that are set
 * once in the constructor and read directly or through the getters.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoAdRenderer;

public class AdRendererPair {
    public final YouDaoAdRenderer renderer;
    public final NativeResponse nativeResponse;

    public AdRendererPair(String type, YouDaoAdRenderer renderer, NativeResponse nativeResponse) {
        this.renderer = renderer;
        this.nativeResponse = nativeResponse;
    }

    public YouDaoAdRenderer getRenderer() {
        return renderer;
    }

    public NativeResponse getNativeResponse() {
        return nativeResponse;
    }
}
