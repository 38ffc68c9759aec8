/*
 * Creates a custom native ad adapter named by the ad response's headers and starts its load. The
 * adapter class comes from one header and its JSON settings from another. Failure to create the
 * class reports NATIVE_ADAPTER_NOT_FOUND to the listener, while bad JSON only leaves the settings
 * empty.
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.nativeads.CustomEventNative;
import com.youdao.sdk.nativeads.NativeErrorCode;

import java.util.HashMap;
import java.util.Map;

public final class CustomEventLoader {

    static int loadCount = 0;
    public static void loadNativeAd(Context context, Map<String, Object> localExtras, HttpResponse adResponse, CustomEventNative.CustomEventNativeListener customEventNativeListener, String adUnitId) {
        String customEventContent = adResponse.getHeader(ExtraKey.CUSTOM_EVENT_DATA);
        String className = adResponse.getHeader(ExtraKey.CUSTOM_EVENT_NAME);
        CustomEventNative customEventNative = null;
        try {
            customEventNative = CustomEventNativeFactory.createCustomEvent(className);
        } catch (Exception exception) {
            AppLog.warn("Failed to load Custom Event Native class: " + className);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND);
            return;
        }
        Map<String, String> eventDataAsServerExtras =  new HashMap<String, String>();
        try {
            // On a parse failure the empty map above stays in use, so loading still goes ahead.
            eventDataAsServerExtras = JsonUtils.toMap(customEventContent);
        } catch (Exception exception) {
            AppLog.warn("Failed to create Map from JSON: " + customEventContent, exception);
        }
        // The raw response body reaches the adapter under this fixed key, alongside the server
        // settings.
        eventDataAsServerExtras.put("response_body_key", HttpBodies.readBodyAsString(adResponse));
        customEventNative.loadNativeAd(context, customEventNativeListener, localExtras, eventDataAsServerExtras,adUnitId);
    }
}
