/*
 * Maps ad template ids to renderers and gives each renderer an integer view type, keeping three
 * maps in step: id to renderer, renderer to view type, and view type back to renderer. putRender
 * numbers from 1 and also registers the renderer with the shared render manager, while setRenders
 * replaces the id map and renumbers from 0.
 */
package com.youdao.sdk.nativeads;

import android.text.TextUtils;

import com.youdao.sdk.video.YouDaoNativeRenderMgr;

import java.util.HashMap;
import java.util.Map;

public class YouDaoNativeMultiAdRenderer {

    public Map<String, YouDaoAdRenderer> renders = new HashMap<>();
    public Map<YouDaoAdRenderer, Integer> viewTypeMap = new HashMap<>();
    public Map<Integer, YouDaoAdRenderer> renderMap = new HashMap<>();
    private int index = 1;

    /**
     * A template id already present keeps its renderer's existing view type; a new id takes the
     * next counter value, so the first two new ids get 1 and 2.
     */
    public void putRender(String templateId, YouDaoAdRenderer youDaoAdRenderer) {
        if (!renders.containsKey(templateId)) {
            viewTypeMap.put(youDaoAdRenderer, index++);
        }
        renderMap.put(viewTypeMap.get(youDaoAdRenderer), youDaoAdRenderer);
        renders.put(templateId, youDaoAdRenderer);
        YouDaoNativeRenderMgr.getRenderMgr().registerRender(templateId, youDaoAdRenderer);
    }

    public YouDaoAdRenderer getRender(String templateId) {
        return  TextUtils.isEmpty(templateId) ? null : renders.get(templateId) ;
    }

    /**
     * Here position is a view type from getRenderPosition, not a list index.
     */
    public YouDaoAdRenderer getRender(int position) {
        return renderMap.get(position);
    }

    /**
     * Returns -1 for a renderer that was never numbered.
     */
    public int getRenderPosition(YouDaoAdRenderer nativeAdRenderer) {
        return viewTypeMap.get(nativeAdRenderer) == null ? -1 : viewTypeMap.get(nativeAdRenderer);
    }

    public int getRenderCount() {
        return renders.size();
    }

    /**
     * Numbers entries 0, 1, 2 in the given map's iteration order, overwriting but not clearing
     * older entries; the map is kept by reference, so later putRender calls write into it.
     */
    public void setRenders(Map<String, YouDaoAdRenderer> renders) {
        this.renders = renders;
        index = 0;
        for (Map.Entry<String, YouDaoAdRenderer> entry : renders.entrySet()) {
            viewTypeMap.put(entry.getValue(), index);
            renderMap.put(index++, entry.getValue());
        }
    }

    @Override
    public String toString() {
        int count = 0;
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, YouDaoAdRenderer> entry : renders.entrySet()) {
            if (count != 0) {
                result.append(",");
            }
            count++;
            result.append(entry.getKey());
        }
        return result.toString();
    }
}
