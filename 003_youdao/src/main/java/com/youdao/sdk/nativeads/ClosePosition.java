package com.youdao.sdk.nativeads;

import android.view.Gravity;

/**
 * The ClosePostion is used to determine where the close button is displayed
 * on a Interstitial Ad
 */
public enum ClosePosition {
    /*
     * Close button is anchored and placed in the top left of the Interstitial
     * <br><br>    prevents close button from overlapping with crop bleeds or action buttons 
     * <br>    which are often located in the lower corners of the creatives
     */
	TOP_LEFT(Gravity.LEFT | Gravity.TOP),

    /*
     * Close button is anchored and placed in the top right of the Interstitial
     * <br><br>Caution - thins option is discouraged as it may overlap with crop bleeds or 
     * <br>      action buttons that are often located in the lower corners of the creatives
     * <br><br>Caution - there may also be accessibility reasons as to why a publisher
     * <br>       may not want the close button placed on the right
     */
	TOP_RIGHT(Gravity.RIGHT | Gravity.TOP),

    /*
     * Close button is anchored and placed in the bottom left of the Interstitial
     * <br><br>Caution - thins option is discouraged as it may overlap with crop bleeds or 
     * <br>      action buttons that are often located in the bottom corners of the creatives
     * <br><br>Caution - there may also be accessibility reasons as to why a publisher
     * <br>       may not want the close button placed in the bottom left or right
     */
	BOTTOM_LEFT(Gravity.LEFT | Gravity.BOTTOM),

    /*
     * Close button is anchored and placed in the bottom right of the Interstitial
     * <br><br>Caution - thins option is discouraged as it may overlap with crop bleeds or 
     * <br>      action buttons that are often located in the bottom corners of the creatives
     * <br><br>Caution - there may also be accessibility reasons as to why a publisher
     * <br>       may not want the close button placed in the bottom left or right
     */
    BOTTOM_RIGHT(Gravity.RIGHT | Gravity.BOTTOM);

    /**
     * A Gravity bit mask combining a horizontal and a vertical edge, for example LEFT | TOP.
     */
    private final int mGravity;

    private ClosePosition(int gravity) {
        this.mGravity = gravity;
    }

    /**
     * Returns the combined gravity flags, suitable for layout gravity on the close button's
     * container.
     */
    public int getGravity() {
        return this.mGravity;
    }
}
