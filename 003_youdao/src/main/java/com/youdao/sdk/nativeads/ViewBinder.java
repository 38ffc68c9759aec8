package com.youdao.sdk.nativeads;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's ad layout and the ids of its views, which a renderer fills; extras map an ad extra's
 * key to the id of the view that shows it.
 */
public class ViewBinder {
    public int layoutId;
    public int titleId;
    public int textId;
    public int callToActionId;
    public int mainImageId;
    public int iconImageId;
    /**
     * An id left unset stays 0, which is no resource id, so it names no view.
     */
    public int videoId;
    public Map<String, Integer> extras = new HashMap<String, Integer>();
}
