/*
 * Keeps one renderer per render name and gives each name a view type number in the order names are
 * first registered, so a list adapter can pick and recycle layouts per response. Example:
 * put("a"), put("b"), then put("a") again gives a=0 and b=1; the second put replaces a's renderer
 * but keeps its number.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class NativeAdRenderMgr {
    public YouDaoNativeMultiAdRenderer multiAdRenders = new YouDaoNativeMultiAdRenderer();
    public Map<String, Integer> viewTypeMap = new HashMap<>();

    private int index = 0;

    public void put(String adName, YouDaoAdRenderer render) {
        if(multiAdRenders.getRender(adName) == null) {
            viewTypeMap.put(adName, index++);
        }
        multiAdRenders.putRender(adName, render);
    }

    public int getStyleType(NativeResponse nativeResponse) {
        String adName = nativeResponse.getRenderName();
        // A render name that was never registered yields -1.
        return viewTypeMap.get(adName) == null ? -1 : viewTypeMap.get(adName);
    }

    public int getStyleCount() {
        return multiAdRenders.getRenderCount();
    }

    public View createView(NativeResponse nativeResponse, Context context, ViewGroup parent) {
        String adName = nativeResponse.getRenderName();
        // Requires a renderer registered under the response's render name, since the lookup result
        // is used directly.
        return multiAdRenders.getRender(adName).createAdView(context, parent);
    }

    public void populate(NativeResponse nativeResponse, View convertView) {
        // prepare runs on the view even when no renderer matches, in which case nothing is
        // rendered.
        nativeResponse.prepare(convertView);
        String adName = nativeResponse.getRenderName();
        YouDaoAdRenderer render = multiAdRenders.getRender(adName);
        if (render != null) {
            render.renderAdView(convertView, nativeResponse);
        }
    }
}
