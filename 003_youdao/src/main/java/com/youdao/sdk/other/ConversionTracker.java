/*
 * Reports app open and download conversions to the /api/push/conv endpoint, at most once per
 * package, version and event. Both track methods fill a ConversionUrlBuilder with app, slot and
 * bid data and hand it to sendOnce. They differ only in the IDS value and the dedupe key. sendOnce
 * stores the context and preferences in shared fields and checks the key in shared preferences.
 * Only then does it build the URL, whose device identifiers are read through the stored context.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.youdao.common.DeviceInfo;

public class ConversionTracker {
  public Context context;
  public SharedPreferences prefs;
  
   /**
    * An inner class, so generateUrlString can reach the tracker's stored context.
    */
   public class ConversionUrlBuilder extends BaseUrlBuilder {
      public ConversionUrlBuilder(String host) {
         this.initUrlString(host, "/api/push/conv");
      }

      public void setAppName(String appName) {
         this.addParam("appName", appName);
      }

      public void setAuid(String auid) {
         this.addParam("auid", auid);
      }

      public void setImei(String imei) {
         this.addParam("imei", imei);
      }

      public void setAppVersion(String appVersion) {
         this.addParam("appVersion", appVersion);
      }

      public void setOs() {
         this.addParam("os", "ANDROID");
      }

      public void setSlotId(String slotId) {
         this.addParam("slotId", slotId);
      }

      public void setVariantId(String variantId) {
         this.addParam("variantId", variantId);
      }

      public void setIds(String ids) {
         this.addParam("IDS", ids);
      }

      public void setBid(String bid) {
         this.addParam("BID", bid);
      }

      public void setConvertType(int convertType) {
         this.addParam("convertType", String.valueOf(convertType));
      }

      public final void setPkgName(String pkgName) {
         this.addParam("pkgName", pkgName);
      }

      @Override
      public String generateUrlString(String serverHostname) {
         DeviceInfo deviceInfo = DeviceInfo.getInstance(ConversionTracker.this.context);
         this.setImei(deviceInfo.getImei());
         this.setOaid();
         this.setUdid(deviceInfo.getUdid());
         this.setAuid(deviceInfo.getAuid());
         this.setOs();
         return this.getFinalUrlString();
      }
   }

  public void trackOpen(Context context, String pkgName, String versionName, String appName, String slotId, String variantId, String bid) {
    ConversionUrlBuilder builder = new ConversionUrlBuilder("conv.adserver.example");
    builder.setAppName(appName);
    builder.setPkgName(pkgName);
    builder.setAppVersion(versionName);
    builder.setSlotId(slotId);
    builder.setVariantId(variantId);
    // IDS 1 marks an open and 0 marks a download; convertType is 1 in both.
    builder.setIds("1");
    builder.setBid(bid);
    builder.setConvertType(1);
    // Example: package com.a at version 2.0 gives the key com.a-2.0 open tracked, so a new version
    // is reported again.
    this.sendOnce(context, builder, pkgName + "-" + versionName + " open tracked");
  }

  public void trackDownload(Context context, String pkgName, String versionName, String appName, String slotId, String variantId, String bid) {
    ConversionUrlBuilder builder = new ConversionUrlBuilder("conv.adserver.example");
    builder.setAppName(appName);
    builder.setPkgName(pkgName);
    builder.setAppVersion(versionName);
    builder.setSlotId(slotId);
    builder.setVariantId(variantId);
    builder.setIds("0");
    builder.setBid(bid);
    builder.setConvertType(1);
    this.sendOnce(context, builder, pkgName + "-" + versionName + " download tracked");
  }

   // Each key is reported only once; the sent state is kept in the shared preferences.
   public void sendOnce(Context context, ConversionTracker.ConversionUrlBuilder builder, String key) {
      if (context != null) {
         this.context = context;
         this.prefs = PrefsHelper.getSharedPrefs();
         // A missing key reads as an empty string, which is not true, so the first call for a key
         // sends the ping.
         if (!"true".equalsIgnoreCase(this.prefs.getString(key, ""))) {
            TrackingPinger.hitTrackingEndpoint(builder.generateUrlString("conv.adserver.example"));
            // commit writes synchronously, so the flag is stored before this method returns and a
            // repeat call with the same key sends nothing.
            this.prefs.edit().putString(key, "true").commit();
         }

      }
   }

}
