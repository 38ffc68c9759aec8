package com.youdao.sdk.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youdao.sdk.common.AppDownloadManager;
import com.youdao.sdk.common.YouDaoBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends AdServerTest {

    @Test
    public void nativeAdLoadsWithTitleTextImagesAndExtras() throws Exception {
        answerAd(ad("Tea", ",\"ydBid\":\"b7\""));

        NativeResponse response = (NativeResponse) requestAd();

        assertEquals("Tea", response.getTitle());
        assertEquals("Text of Tea", response.getText());
        assertEquals(server.url("/main.png"), response.getMainImageUrl());
        assertEquals(server.url("/icon.png"), response.getIconImageUrl());
        assertEquals("b7", response.getExtra("ydBid"));
        assertEquals(1, server.requests("/gorgon/request.s").size());
    }

    @Test
    public void badAnswersFailWithTheirCodes() throws Exception {
        answerAd("");
        assertEquals(NativeErrorCode.EMPTY_AD_RESPONSE, requestAd());
        server.answer("/gorgon/request.s", 500, Collections.emptyMap(), "oops");
        assertEquals(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE, requestAd());
        // broken JSON moves on to the answer's FAIL_URL, and without one fails as an invalid URL
        answerAd("{\"imptracker\":[");
        assertEquals(NativeErrorCode.INVALID_REQUEST_URL, requestAd());
        server.answer("/gorgon/request.s", 200, Collections.singletonMap("FAIL_URL", server.url("/fail?r=1")), "{");
        assertEquals(NativeErrorCode.EMPTY_AD_RESPONSE, requestAd());
        assertEquals(1, server.requests("/fail").size());
    }

    @Test
    public void offlineTheBrandCacheAnswers() throws Exception {
        answerAd(ad("Brand", ",\"COST_TYPE\":\"BRAND\",\"MAGIC_NO\":\"0\",\"AD_TIMEOUT\":4102444800000"));
        assertEquals("Brand", ((NativeResponse) requestAd()).getTitle());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals("Brand", ((NativeResponse) requestAd()).getTitle());
        assertEquals(1, server.requests("/gorgon/request.s").size());
    }
}
