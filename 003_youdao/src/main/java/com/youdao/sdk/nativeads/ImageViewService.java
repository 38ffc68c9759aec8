package com.youdao.sdk.nativeads;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;

/**
 * Shows an ad image in an ImageView once ImageService has it; a null URL or view shows nothing.
 */
public class ImageViewService {

    public static void loadImageView(final String url, final ImageView imageView) {
        if (url == null || imageView == null) {
            return;
        }
        // A recycled view shows only the image it was last asked for.
        imageView.setTag(url);
        ImageService.get(imageView.getContext(), Collections.singletonList(url), new ImageService.ImageServiceListener() {
            @Override
            public void onSuccess(Map<String, Bitmap> bitmaps) {
                if (url.equals(imageView.getTag())) {
                    // Success means every requested URL is in the map, so this lookup never
                    // misses.
                    imageView.setImageBitmap(bitmaps.get(url));
                }
            }

            // A failure leaves the view as it is, still showing any earlier image.
            @Override
            public void onFail() {
            }
        });
    }
}
