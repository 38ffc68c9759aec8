/*
 * Wraps the ads of one multi-ad load as a list of NativeResponse objects for one ad unit, and
 * sends impression reports for them. The first constructor unpacks a NativeAd that must be a
 * YouDaoCustomEventMultiNative.MultiAdLoader. Each inner ad becomes a NativeResponse built with
 * the listeners and download options held at that moment. The second constructor adopts an
 * already-built list. destroy tears down every response and resets both listeners, while
 * recordImpression batches one tracker per newly recorded response into a single ImpressionReport
 * posted through TrackingPinger.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.TrackingPinger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAds {
  /**
   * Public and replaceable through setNativeResponses or the second constructor; it starts empty
   * with room for four responses, and stays empty when initialAds returns early.
   */
  public List<NativeResponse> nativeResponses = new ArrayList<NativeResponse>(4);
  private final Context mContext;

  private final String mAdUnitId;

  private NativeIndividualDownloadOptions mNativeIndividualDownloadOptions;
  private YouDaoNative.YouDaoNativeEventListener mYouDaoNativeEventListener = YouDaoNative.EMPTY_EVENT_LISTENER;
  private YouDaoNative.YouDaoConfirmDialogClickListener mYouDaoConfirmDialogClickListener = YouDaoNative.EMPTY_CONFIRMCLICK_LISTENER;

  /**
   * The listener and option fields are assigned before initialAds runs because each NativeResponse
   * is built from their current values; each NativeResponse receives the caller's context, not the
   * application context kept in mContext.
   */
  public NativeAds(Context context, String adUnitId, NativeAd nativeAd, YouDaoNative.YouDaoNativeEventListener youdaoNativeEventListener,NativeIndividualDownloadOptions nativeIndividualDownloadOptions,YouDaoNative.YouDaoConfirmDialogClickListener youdaoConfirmDialogClickListener) {
    mContext = context.getApplicationContext();
    mAdUnitId = adUnitId;
    this.mYouDaoNativeEventListener = youdaoNativeEventListener;
    this.mNativeIndividualDownloadOptions = nativeIndividualDownloadOptions;
    this.mYouDaoConfirmDialogClickListener = youdaoConfirmDialogClickListener;
    initialAds(nativeAd, context);
  }

  /**
   * The list is stored as given, not copied, so later changes by the caller show through; the
   * listeners and download options keep their field defaults.
   */
  public NativeAds(Context context, List<NativeResponse> nativeResponses, String adUnitId) {
    mContext = context.getApplicationContext();
    mAdUnitId = adUnitId;
    this.nativeResponses = nativeResponses;
  }

  private void initialAds(NativeAd nativeAd, Context context) {
    YouDaoCustomEventMultiNative.MultiAdLoader container;
    try {
      // A NativeAd of any other type makes this cast throw; the error is logged and the list stays
      // empty.
      container = (YouDaoCustomEventMultiNative.MultiAdLoader)nativeAd;
    }
    catch (Exception e) {
      YouDaoLog.e("errorOccured",e);
      return;
    }


    List<NativeAd> ads = container.getAds();
    if (ads == null) {
      return;
    }

    for (NativeAd ad : ads) {
      NativeResponse response = new NativeResponse(context, mAdUnitId, ad, mYouDaoNativeEventListener,mYouDaoConfirmDialogClickListener);
      if (mNativeIndividualDownloadOptions != null) {
        response.setNativeIndividualDownloadOptions(mNativeIndividualDownloadOptions);
      }
      nativeResponses.add(response);
    }
  }

  /**
   * Only the fields change; responses already in nativeResponses keep the listeners they were
   * built with.
   */
  public void setmYouDaoNativeEventListener(YouDaoNative.YouDaoNativeEventListener mYouDaoNativeEventListener,
      YouDaoNative.YouDaoConfirmDialogClickListener mYouDaoConfirmDialogClickListener) {
    this.mYouDaoNativeEventListener = mYouDaoNativeEventListener;
    this.mYouDaoConfirmDialogClickListener = mYouDaoConfirmDialogClickListener;
  }

  public void destroy() {
    if (nativeResponses != null) {
      for (NativeResponse response : nativeResponses) {
        response.destroy();
      }
    }
    // Resetting to the same defaults the fields start with drops the references to the caller's
    // listeners.
    mYouDaoNativeEventListener = YouDaoNative.EMPTY_EVENT_LISTENER;
    mYouDaoConfirmDialogClickListener = YouDaoNative.EMPTY_CONFIRMCLICK_LISTENER;
  }

  public void recordClick(View anchor, NativeResponse nr) {
    nr.recordClick(anchor);
  }

  private void recordImpression(final View view,List<NativeResponse> nativeResponses) {
    if (nativeResponses == null || nativeResponses.size() <= 0) {
      return;
    }

    // Only the first impression tracker of each response whose tryRecordImpression returns true is
    // collected; responses that return false are left out of the batch.
    List<String> impressionTrackers = new ArrayList<String>();
    for (NativeResponse nr:nativeResponses) {
      if (nr.tryRecordImpression(view)) {
        impressionTrackers.add(nr.getImpressionTrackers().iterator().next());
      }
    }

    // Nothing is posted when no response recorded an impression; otherwise one POST carries the
    // whole batch as JSON under the key s.
    if (impressionTrackers.size() > 0) {
      ImpressionReport report = new ImpressionReport(impressionTrackers);
      String url = ImpressionReport.endpointOf(report);
      Map<String, String> content = new HashMap<String, String>();
      content.put("s", report.toJson());

      TrackingPinger.postTrackingEndpoint(url, content);
    }

  }

  public List<NativeResponse> getNativeResponses() {
    return nativeResponses;
  }

  public void setNativeResponses(List<NativeResponse> nativeResponses) {
    this.nativeResponses = nativeResponses;
  }

  public Context getmContext() {
    return mContext;
  }

  public String getmAdUnitId() {
    return mAdUnitId;
  }

  public void setmNativeIndividualDownloadOptions(
      NativeIndividualDownloadOptions mNativeIndividualDownloadOptions) {
    this.mNativeIndividualDownloadOptions = mNativeIndividualDownloadOptions;
  }



  public static class ImpressionReport {

    public List<String> trackers = new ArrayList<String>();
    public String type = "imp";

    public ImpressionReport(List<String> trackers) {
      this.trackers = trackers;
    }

    public final String getEndpoint() {
      return "https://ads.example/gorgon/mimpr.s";
    }

    /**
     * The body is built by hand: for example, trackers t?a=1 and x give
     * {"type":"imp","imptracker":["a=1","x"]}.
     */
    public String toJson() {
      StringBuilder sb = new StringBuilder();
      sb.append("{");
      sb.append("\"type\":");
      sb.append("\"").append(type).append("\",");
      sb.append("\"imptracker\":[");

      boolean first = true;
      for(String tracker: trackers) {
        String reportedTracker = tracker;
        // only the query part of the tracker URL is reported
        int index = reportedTracker.indexOf("?") + 1;
        // A tracker with no question mark gives index 0, and one ending in a question mark gives
        // an index equal to its length; both are sent whole.
        if (index > 0 && index < reportedTracker.length()) {
          reportedTracker = reportedTracker.substring(index);
        }
        // The first flag puts commas only between entries, so an empty tracker list yields an
        // empty array.
        if (!first) {
          sb.append(",\"").append(reportedTracker).append("\"");
        } else {
          sb.append("\"").append(reportedTracker).append("\"");
          first = false;
        }
      }
      sb.append("]}");
      return sb.toString();
    }

    public static String endpointOf(ImpressionReport report) {
      return report.getEndpoint();
    }
  }



}
