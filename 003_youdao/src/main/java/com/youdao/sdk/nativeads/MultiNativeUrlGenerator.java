/*
 * Builds the encrypted request URL for a multi-ad native request: the base parameters plus the
 * flag mulna=1 and the requested ad count ran, sent to the /gorgon/request.s path of the given
 * host.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.common.AdRequestBuilder;

public class MultiNativeUrlGenerator extends AdRequestBuilder {
    /**
     * Stays null until withRequestAdNumber is called, so call that before generateUrlString.
     */
    private String mRequestAdNum;

    public MultiNativeUrlGenerator(Context context) {
        super(context);
    }

    private void setMultiNative() {
        this.addParam("mulna", "1");
    }

    private void setRequesteNum() {
        this.addParam("ran", mRequestAdNum);
    }

    public void withRequestAdNumber(int adNumber) {
        mRequestAdNum = String.valueOf(adNumber);
    }

    @Override
    public String generateUrlString(String serverHostname) {
        // The base URL must be set before parameters are added, and encryption runs last on the
        // complete string.
        initUrlString(serverHostname, "/gorgon/request.s");
        setAllParams();
        return encrypt(getFinalUrlString());
    }

    @Override
    public void setAllParams() {
        super.setAllParams();
        setMultiNative();
        setRequesteNum();
    }

    @Override
    public void setLastBrandId(boolean isShouldAddLastBrandId) {
        if (isShouldAddLastBrandId) {
            String creativeIDs = CacheAdUtil.getAdCreativeIdsString(mAdUnitId);
            if (TextUtils.isEmpty(creativeIDs)) {
                // An empty cached list is sent as "0" rather than leaving the parameter out.
                creativeIDs = "0";
            }
            this.addParam("lastBrandIds", creativeIDs);
        }
    }
}
