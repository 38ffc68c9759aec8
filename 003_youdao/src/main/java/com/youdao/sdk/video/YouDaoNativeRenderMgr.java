/*
 * Keeps one process-wide table from render names to ad renderers. Callers register a renderer
 * under a name, then look it up by that name or through a NativeResponse's render name.
 */
package com.youdao.sdk.video;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoAdRenderer;

import java.util.HashMap;
import java.util.Map;

public class YouDaoNativeRenderMgr {
    private static YouDaoNativeRenderMgr videoRenderMgr;


    /**
     * Synchronized so that two threads making the first call together still create only one
     * instance.
     */
    public static synchronized YouDaoNativeRenderMgr getRenderMgr() {
        if(videoRenderMgr == null) {
            videoRenderMgr = new YouDaoNativeRenderMgr();
        }
        return videoRenderMgr;
    }

    public boolean isRegister(String renderName) {
        YouDaoAdRenderer renderer = renders.get(renderName);
        return renderer != null;
    }

    public  boolean isRegister(NativeResponse nativeResponse) {
        // Same check as the string overload, using the render name carried by the response.
        YouDaoAdRenderer renderer = renders.get(nativeResponse.getRenderName());
        return  renderer != null;
    }

    public void registerRender(String renderName,YouDaoAdRenderer renderer ) {
        // Registering a name that is already present replaces the earlier renderer.
        renders.put(renderName,renderer);
    }

    public YouDaoAdRenderer getRender(String renderName) {
        // Returns null for a name that was never registered, which is also how isRegister decides
        // false.
        return renders.get(renderName);
    }

    private Map<String, YouDaoAdRenderer> renders = new HashMap<String, YouDaoAdRenderer>();
}
