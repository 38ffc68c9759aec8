package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.common.YouDaoBrowserSniffer;
import com.youdao.sdk.nativeads.NativeResponse;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class BrowserSniffTracker {
    YouDaoBrowserSniffer sniffer;

    public void startTracking(NativeResponse response, Context context) {
        sendTrackRequest(context, response);
        String url = response.getClickDestinationUrl();
        String adTitle = response.getTitle();
        String crid = response.getCreativeId();
        String adUnitId = response.getAdUnitId();
        String bid = response.getYouDaoBid();
        sniffer = new YouDaoBrowserSniffer(url, adTitle, crid, adUnitId, bid, context);
        sniffer.setStartOpenTime(System.currentTimeMillis());
    }

    public YouDaoBrowserSniffer getSniffer() {
        return sniffer;
    }

    public void submitHover() {
        if (sniffer != null) {
            sniffer.submitHoverTime();
        }
    }

    void sendTrackRequest(Context context, NativeResponse response) {
        YouDaoBrowser.TrackCallback jsCallback = new SnifferJsCallback(context);
        HttpGet httpGet;
        try {
            httpGet = TrackingSender.createHttpGet(YouDaoBrowser.getTrackUrl(response, context), context);
        } catch (IllegalArgumentException e) {
            return;
        }
        try {
            AsyncTaskRunner.execute(new YouDaoBrowser.TrackTask(jsCallback), new HttpUriRequest[]{httpGet});
        } catch (Exception e) {
            jsCallback.onFailure();
        }
    }

    /**
     * Stores the sniffer script returned by the tracking request.
     */
    static class SnifferJsCallback implements YouDaoBrowser.TrackCallback {
        Context context = null;

        SnifferJsCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(String content) {
            YouDaoBrowser.putSnifferJs(context, content);
        }

        @Override
        public void onFailure() {
        }
    }
}
