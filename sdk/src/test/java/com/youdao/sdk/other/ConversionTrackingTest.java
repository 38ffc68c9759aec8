/*
 * Checks the conversion reports sent to /api/push/conv. ConversionTracker sends a download and an
 * open once per package and version, and drops repeats. A sniffer script is fetched for an ad's
 * landing page and injected when the page finishes. Each submit through its "sniffer" JS interface
 * then posts conversions tagged with the page and the submitted URL.
 */
package com.youdao.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.youdao.sdk.common.SdkTestSupport;
import com.youdao.sdk.common.YouDaoBrowserSniffer;
import com.youdao.sdk.common.YouDaoWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ConversionTrackingTest extends SdkTestSupport {

    /**
     * Waits until at least count conversions arrived, then returns every request's raw query, not
     * just the first count.
     */
    private List<String> conversions(int count) throws InterruptedException {
        List<String> queries = new ArrayList<>();
        await(() -> server.requests("/api/push/conv").size() >= count);
        for (AdServer.Request request : server.requests("/api/push/conv")) {
            queries.add(request.uri.getRawQuery());
        }
        return queries;
    }

    @Test
    public void aDownloadAndAnOpenAreEachReportedOncePerAppVersion() throws Exception {
        ConversionTracker tracker = new ConversionTracker();
        // Each call runs twice here, so the second download and open of version 1.0 must be
        // dropped.
        for (int i = 0; i < 2; i++) {
            tracker.trackDownload(app, "com.example.game", "1.0", "Game", "unit1", "c1", "b1");
            tracker.trackOpen(app, "com.example.game", "1.0", "Game", "unit1", "c1", "b1");
        }
        // A new version counts afresh, giving the third report.
        tracker.trackDownload(app, "com.example.game", "2.0", "Game", "unit1", "c1", "b1");

        conversions(3);
        // After 200 ms the list is read again, so a late duplicate would push the size above 3.
        Thread.sleep(200);
        List<String> sent = conversions(3);
        assertEquals(3, sent.size());
        String all = sent.toString();
        assertTrue(all, all.contains("appName=Game&pkgName=com.example.game&appVersion=1.0&slotId=unit1&variantId=c1"
                + "&IDS=0&BID=b1&convertType=1&"));
        // The open of 1.0 is marked IDS=1; both downloads carry IDS=0.
        assertTrue(all, all.contains("appVersion=1.0&slotId=unit1&variantId=c1&IDS=1"));
        assertTrue(all, all.contains("appVersion=2.0&slotId=unit1&variantId=c1&IDS=0"));
    }

    @Test
    public void theSnifferScriptIsFetchedInjectedIntoThePageAndReportsThroughItsJsInterface() throws Exception {
        String js = "sniffer.submit('hovertime', location.href)";
        server.serve("/js/sdk/track.js", "application/javascript", js.getBytes(StandardCharsets.UTF_8));
        String page = "http://landing.example/page";
        // The ad's clk is the page and its creativeid is c1. These come back URL-encoded as
        // landpage and adId in the script fetch.
        SdkTestSupport.ad(app, "{\"imptracker\":[],\"clk\":\"" + page + "\",\"creativeid\":\"c1\","
                + "\"native_command_iscached\":false}");
        YouDaoWebView web = new YouDaoWebView(app);

        web.loadUrl(page);

        await(() -> !server.requests("/js/sdk/track.js").isEmpty());
        List<AdServer.Request> fetched = server.requests("/js/sdk/track.js");
        assertTrue(fetched.get(0).uri.getRawQuery().startsWith("adId=c1&landpage=http%3A%2F%2Flanding.example%2Fpage&"));
        // The page must not finish before the script is stored, or there would be nothing to
        // inject.
        await(() -> !SnifferManager.loadSnifferJs(app).isEmpty());
        // Robolectric loads no real page, so onPageFinished is called by hand. The injection shows
        // up as a javascript: URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals("javascript:" + js, shadowOf(web).getLastLoadedUrl());
        YouDaoBrowserSniffer sniffer = (YouDaoBrowserSniffer) shadowOf(web).getJavascriptInterface("sniffer");
        // Calls submit directly as the script would. Two requests, each with ty=hovertime, are
        // expected, with pu set to the submitted URL and lp to the landing page.
        sniffer.submit(YouDaoBrowserSniffer.SNIFFER_HOVER_TIME, "http://landing.example/form");
        List<String> sent = conversions(2);
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).contains("ty=hovertime") && sent.get(1).contains("ty=hovertime"));
        assertTrue(sent.toString().contains("pu=http%3A%2F%2Flanding.example%2Fform&lp=http%3A%2F%2Flanding.example%2Fpage"));
    }
}
