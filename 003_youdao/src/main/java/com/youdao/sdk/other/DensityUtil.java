package com.youdao.sdk.other;

import android.content.Context;

public class DensityUtil {

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds: 3 dip at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
