/*
 * Prepares landing page sniffing for a native ad. startSniffer requests a tracking script whose
 * URL carries the ad's creative, landing page, bid and slot plus device identifiers. The response
 * body is cached in shared preferences under sniffer_js. startSniffer then creates a
 * YouDaoBrowserSniffer for the ad and stamps its open time. loadSnifferJs returns the cached
 * script, or an empty string before the first successful download, and reportHoverTime forwards to
 * the sniffer once one exists.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.net.Uri;

import com.youdao.common.DeviceInfo;
import com.youdao.sdk.common.OAIDHelper;
import com.youdao.sdk.common.YouDaoBrowserSniffer;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeResponse;

import java.net.HttpURLConnection;
import java.net.URL;

public class SnifferManager {
   public YouDaoBrowserSniffer sniffer;

   public SnifferManager() {
   }

   public static void fetchSnifferJs(final Context context, final NativeResponse response) {
      TrackingRequest.ResponseCallback callback = new TrackingRequest.ResponseCallback() {
         @Override
         public void onResponse(String url, HttpResponse response) {
            // Only a 200 response with a readable body replaces the cached script, so failed
            // requests keep the previous copy.
            if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
               String content;
               if ((content = HttpBodies.readBodyAsString(response)) == null) {
                  return;
               }

               SnifferManager.saveSnifferJs(context, content);
            }

         }
      };
      TrackingRequest request = new TrackingRequest(callback);

      try {
         String url = buildTrackUrl(response, context);
         // A malformed URL or a scheduling error is logged and dropped, and startSniffer still
         // goes on to create the sniffer.
         TaskExecutor.executeOnMainThread(request, new URL(url));
      } catch (Exception e) {
         YouDaoLog.d("Failed to download json", e);
      }

   }

   public static void saveSnifferJs(Context context, String snifferJs) {
      PrefsHelper.getSharedPrefs().edit().putString("sniffer_js", snifferJs).commit();
   }

   public static String loadSnifferJs(Context context) {
      return PrefsHelper.getSharedPrefs().getString("sniffer_js", "");
   }

   public static String buildTrackUrl(NativeResponse response, Context context) {
      StringBuilder sb = new StringBuilder("https://conv.adserver.example/js/sdk/track.js");
      sb.append("?");
      // Each value is percent-encoded with Uri.encode and followed by an ampersand, so the URL
      // ends with a trailing ampersand.
      sb.append("adId").append("=").append(Uri.encode(response.getCreativeId())).append("&");
      sb.append("landpage").append("=").append(Uri.encode(response.getClickDestinationUrl())).append("&");
      sb.append("bidId").append("=").append(Uri.encode(response.getYouDaoBid())).append("&");
      sb.append("slotId").append("=").append(Uri.encode(response.getAdUnitId())).append("&");
      DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
      sb.append("imei").append("=").append(Uri.encode(deviceInfo.getImei())).append("&");
      sb.append("oaid").append("=").append(Uri.encode(OAIDHelper.getInstance().getOAID())).append("&");
      sb.append("udid").append("=").append(Uri.encode(deviceInfo.getUdid())).append("&");
      sb.append("auid").append("=").append(Uri.encode(deviceInfo.getAuid())).append("&");
      return sb.toString();
   }

   public void startSniffer(NativeResponse response, Context context) {
      // The script request is only handed off here, and creating the sniffer does not wait for it.
      fetchSnifferJs(context, response);
      String target = response.getClickDestinationUrl();
      String adTitle = response.getTitle();
      String crid = response.getCreativeId();
      String slotId = response.getAdUnitId();
      String bid = response.getYouDaoBid();
      this.sniffer = new YouDaoBrowserSniffer(target, adTitle, crid, slotId, bid, context);
      this.sniffer.setStartOpenTime(System.currentTimeMillis());
   }

   public YouDaoBrowserSniffer getSniffer() {
      return this.sniffer;
   }

   public void reportHoverTime() {
      // Before startSniffer there is no sniffer and this does nothing.
      if (this.sniffer != null) {
         this.sniffer.submitHoverTime();
      }

   }
}
