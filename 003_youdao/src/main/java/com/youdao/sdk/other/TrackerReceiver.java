/*
 * Uploads cached brand ad information when a connectivity change broadcast arrives. register and
 * unregister both use the single holder instance, so unregister removes the same receiver that
 * register added. Errors from either call are logged rather than thrown.
 */
package com.youdao.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.BrandTrackerMgr;

public class TrackerReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      // The intent is not inspected, so every broadcast delivered here triggers an upload.
      BrandTrackerMgr.getInstance().uploadCachedBrandAdInfo();
   }

   public static void register(Context context) {
      try {
         IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
         context.registerReceiver(TrackerReceiver.InstanceHolder.getInstance(), filter);
      } catch (Exception e) {
         YouDaoLog.e("YouDaoTrackerReceiver registerReceiver error ", e);
      }

   }

   public static void unregister(Context context) {
      try {
         context.unregisterReceiver(TrackerReceiver.InstanceHolder.getInstance());
      } catch (Exception e) {
         YouDaoLog.e("YouDaoTrackerReceiver unregisterReceiver error ", e);
      }

   }

   public static class InstanceHolder {
      public static final TrackerReceiver INSTANCE = new TrackerReceiver();

      public static TrackerReceiver getInstance() {
         return INSTANCE;
      }
   }
}
