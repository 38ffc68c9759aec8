package com.youdao.sdk.nativeads;

/**
 * Ads placed into the host's list.
 */
public class YouDaoAdAdapter {

    /**
     * Lets the host turn down ads: a non-zero result rejects the ad and asks for another.
     */
    public interface YouDaoAdSelectListener {

        int onLoadAdSelect(NativeResponse nativeResponse, int adPosition, int selectCount);

        /**
         * Asked again when the ad is about to be shown, so an ad accepted at load can still be
         * turned down.
         */
        int onShowAdSelect(NativeResponse nativeResponse, int adPosition, int selectCount);

        /**
         * True stops asking for more ads after selectCount rejections.
         */
        boolean retrySelectStop(int selectCount);
    }
}
