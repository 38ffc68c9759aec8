package com.youdao.sdk.other;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Keeps an ad's place in the host's layout while the ad's click is handled.
 */
public class PlaceholderViewGroup extends FrameLayout {
    /**
     * Only the context constructor exists, so this view cannot be inflated from XML.
     */
    public PlaceholderViewGroup(Context context) {
        super(context);
    }
}
