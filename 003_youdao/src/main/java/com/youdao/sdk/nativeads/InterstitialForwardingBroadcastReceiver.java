/*
 * Relays interstitial events, sent as app-local broadcasts, to the listener of one
 * YouDaoInterstitial. A component calls broadcastAction with one of the action constants. Once
 * registered with the shared filter, the receiver maps each action to a listener callback, and for
 * show and click it also calls the interstitial's own impression and click handling. register must
 * come before any delivery, and unregister releases the context. The filter is a static field,
 * built on first use and shared by all instances.
 */
package com.youdao.sdk.nativeads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class InterstitialForwardingBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_INTERSTITIAL_SHOW = "com.youdao.action.interstitial.show";
    public static final String ACTION_INTERSTITIAL_RECORD_SHOW = "com.youdao.action.interstitial.recordShow";
    public static final String ACTION_INTERSTITIAL_DISMISS = "com.youdao.action.interstitial.dismiss";
    public static final String ACTION_INTERSTITIAL_CLICK = "com.youdao.action.interstitial.click";
    public static final String ACTION_INTERSTITIAL_BACK = "com.youdao.action.interstitial.back";
    public static final String ACTION_LANDPAGE_CLOSED = "com.youdao.action.landpage.closed";
    public static final String ACTION_CONFIRM_DIALOG_CLICKED = "com.youdao.action.confirmDialog.clicked";

    /**
     * Shared across instances; the constructor fills it so that register never passes a null
     * filter.
     */
    private static IntentFilter sIntentFilter;

    private Context mContext;
    public YouDaoInterstitial youDaoInterstitial;

    public InterstitialForwardingBroadcastReceiver(@NonNull final YouDaoInterstitial youDaoInterstitial) {
        this.youDaoInterstitial = youDaoInterstitial;
        sIntentFilter = getHtmlInterstitialIntentFilter();
    }

    public static void broadcastAction(@NonNull Context context, @NonNull String action) {
        final Intent intent = new Intent(action);
        // Limiting the intent to this app's package keeps the event inside the app, matching the
        // not-exported registration.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @NonNull
    public static IntentFilter getHtmlInterstitialIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(ACTION_INTERSTITIAL_SHOW);
            sIntentFilter.addAction(ACTION_INTERSTITIAL_RECORD_SHOW);
            sIntentFilter.addAction(ACTION_INTERSTITIAL_DISMISS);
            sIntentFilter.addAction(ACTION_INTERSTITIAL_CLICK);
            sIntentFilter.addAction(ACTION_INTERSTITIAL_BACK);
            sIntentFilter.addAction(ACTION_LANDPAGE_CLOSED);
            sIntentFilter.addAction(ACTION_CONFIRM_DIALOG_CLICKED);
        }

        return sIntentFilter;
    }

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {
        // The listener is read at each event, so one set after construction is heard; with none
        // set every event is ignored, including impression recording and click handling.
        final InterstitialAdListener interstitialListener = youDaoInterstitial.getmInterstitialAdListener();
        if (interstitialListener == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_INTERSTITIAL_SHOW.equals(action)) {
            interstitialListener.onInterstitialShown(youDaoInterstitial);
            // The listener hears of the show before the impression is recorded.
            youDaoInterstitial.recordImpression();
        } else if (ACTION_INTERSTITIAL_DISMISS.equals(action)) {
            interstitialListener.onInterstitialDismissed(youDaoInterstitial);
        } else if (ACTION_INTERSTITIAL_CLICK.equals(action)) {
            // The interstitial handles the click before the listener is told.
            youDaoInterstitial.handleClick();
            interstitialListener.onInterstitialClicked(youDaoInterstitial);
        } else if (ACTION_INTERSTITIAL_BACK.equals(action)) {
            interstitialListener.onInterstitialBackPressed(youDaoInterstitial);
        }else if (ACTION_LANDPAGE_CLOSED.equals(action)) {
            // Only splash interstitials end their hosting activity when the landing page closes;
            // for other interstitials this action has no effect.
            if(youDaoInterstitial.isSplash()){
                YouDaoInterstitialActivity.getActivity().finish();
            }
        } else if (ACTION_CONFIRM_DIALOG_CLICKED.equals(action)) {
            interstitialListener.onConfirmDialogClicked(youDaoInterstitial);
        }
    }

    public void register(@NonNull Context context) {
        mContext = context;
        // Registered as not exported, so only broadcasts from inside this app are delivered.
        ContextCompat.registerReceiver(mContext, this, sIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister() {
        // A second call, or one made without register, does nothing, because the context is
        // cleared after unregistering.
        if (mContext != null) {
            mContext.unregisterReceiver(this);
            mContext = null;
        }
    }
}
