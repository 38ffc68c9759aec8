/*
 * Bundles the inputs for a splash ad request; instances come from the Lombok builder or the
 * all-arguments constructor.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor
@Builder
public class YoudaoSplashAdParameters {
    @Getter
    private Context context;

    @Getter
    private String placementId;

    @Getter
    private int logoHeight;

    @Getter
    private RequestParameters requestParameters;

    /**
     * Drops the context and request references; placementId and logoHeight stay set.
     */
    public void destroy(){
        context = null;
        requestParameters = null;
    }
}
