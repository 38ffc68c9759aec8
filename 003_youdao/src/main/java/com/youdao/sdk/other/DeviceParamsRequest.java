package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.common.AdRequestBuilder;

/**
 * The ad request with the full device parameter set, for the native, interstitial and splash ad
 * paths. Values given through with* and setLogoHeight are sent when the URL is built.
 */
public class DeviceParamsRequest extends AdRequestBuilder {

    private int logoHeight;

    public DeviceParamsRequest(Context context) {
        super(context);
    }

    @Override
    public String generateUrlString(String serverHostname) {
        return buildUrl(serverHostname, "/gorgon/request.s");
    }

    public String buildUrl(String serverHostname, String path) {
        // The URL is rebuilt from scratch on each call, so a repeated build never carries
        // parameters from the one before.
        initUrlString(serverHostname, path);
        setAllParams();
        return getFinalUrlString();
    }

    /**
     * The height in pixels the host keeps for its logo below a splash ad; 0 sends nothing.
     */
    public void setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
    }

    @Override
    public void setAllParams() {
        super.setAllParams();
        // Added after the base set, so "lh" comes last in the query. Zero and negative heights
        // send nothing.
        if (logoHeight > 0) {
            addParam("lh", String.valueOf(logoHeight));
        }
    }
}
