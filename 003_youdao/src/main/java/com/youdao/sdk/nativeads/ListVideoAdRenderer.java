/*
 * Renders a native ad into an inflated layout whose view ids come from a ViewBinder. Title, text
 * and call-to-action text, main and icon images, a list video view and any extra keyed views are
 * filled from a NativeResponse. renderAdView is the entry point: it caches a NativeViewHolder per
 * convert view, records which views carry a ListVideoAd in videoMap, then fills the subviews, and
 * update stores the bound YoudaoListMediaView in mediaViewMap. A ViewVisibilityTracker watches
 * videoMap and calls visible() or invisible() on the media view it looks up in mediaViewMap. All
 * three maps are weak-keyed by view, so entries for views that are garbage collected disappear on
 * their own.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.listvideo.ListVideoAd;
import com.youdao.sdk.listvideo.YoudaoListMediaView;
import com.youdao.sdk.other.NativeViewHolder;
import com.youdao.sdk.other.ViewVisibilityTracker;

import java.util.WeakHashMap;

public class ListVideoAdRenderer implements YouDaoAdRenderer {
    /**
     * Supplies the layout id and every subview id used when inflating and filling.
     */
    private final ViewBinder mViewBinder;
    /**
     * Caches one NativeViewHolder per convert view so a recycled view reuses its holder.
     */
    private final WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    /**
     * Views currently showing a video ad, handed to the visibility tracker; each render of the
     * same view replaces or removes its entry.
     */
    private WeakHashMap<View, ListVideoAd> videoMap = new WeakHashMap<>();
    private ViewVisibilityTracker videoVisibleTracker;

    public ListVideoAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, NativeViewHolder>();
        // The tracker receives this same videoMap object, so later puts and removes in
        // renderAdView change what it watches.
        videoVisibleTracker = new ViewVisibilityTracker(videoMap, new ViewVisibilityTracker.VisibilityListener() {
            @Override
            public void onViewVisible(View view, ListVideoAd ad) {
                    // The media view is looked up by convert view rather than taken from the ad,
                    // so only views whose layout held a YoudaoListMediaView react.
                    YoudaoListMediaView videoView = mediaViewMap.get(view);
                    if (videoView != null) {
                        videoView.visible();
                    }
            }

            @Override
            public void onViewInvisible(View view, ListVideoAd ad) {
                YoudaoListMediaView videoView = mediaViewMap.get(view);
                if (videoView != null) {
                    videoView.invisible();
                }
            }
        });
    }

    /**
     * Static, so it is shared by every renderer instance; a media view registered by one renderer
     * is also seen by the trackers of the others.
     */
    public static WeakHashMap<View, YoudaoListMediaView> mediaViewMap = new WeakHashMap<View, YoudaoListMediaView>();

    private void populateConvertViewSubViews(View convertView,
                                             NativeViewHolder nativeViewHolder, NativeResponse nativeResponse, ViewBinder viewBinder) {
        update(convertView, viewBinder, nativeResponse);

        updateExtras(convertView, nativeResponse, viewBinder);
    }

    /**
     * Clears the text before checking the new value, so a recycled view whose response has no text
     * shows nothing instead of the previous ad's text.
     */
    private void addTextView(final TextView textView, final String text) {
        if (textView == null) {
            YouDaoLog.d("Attempted to add text (" + text + ") to null TextView.");
            return;
        } else {
            textView.setText(null);
        }

        if (text == null) {
            YouDaoLog.d("Attempted to set TextView contents to null.");
            return;
        }
        textView.setText(text);
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        // Passing false for attachToRoot lets the parent's layout params apply while leaving
        // attachment to the caller, as list adapters need.
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    /**
     * Order matters: the holder must exist, the video maps are updated for this response, and only
     * then are the subviews filled and the view made visible.
     */
    public void renderAdView(View convertView, NativeResponse nativeResponse) {
        final NativeViewHolder nativeViewHolder = getOrCreateNativeViewHolder(convertView, mViewBinder);
        if (nativeViewHolder == null) {
            YouDaoLog.d("Could not create NativeViewHolder.");
            return;
        }
        if (nativeResponse.getVideoAd() != null) {
            // Only views whose response carries a video ad are registered for visibility tracking;
            // a recycled view drops its earlier entries otherwise.
            videoMap.put(convertView, (ListVideoAd) nativeResponse.getVideoAd());
        } else {
            // Dropping both entries stops the tracker from calling visible() or invisible() on a
            // media view that still holds an earlier ad.
            videoMap.remove(convertView);
            mediaViewMap.remove(convertView);
        }
        populateConvertViewSubViews(convertView, nativeViewHolder, nativeResponse, mViewBinder);
        convertView.setVisibility(View.VISIBLE);
    }

    /**
     * This method returns a NativeViewHolder for a given view. It will
     * generate a new NativeViewHolder or return a cached one depending on
     * whether or not the convertView has been seen or not.
     */
    public NativeViewHolder getOrCreateNativeViewHolder(View convertView,
                                          ViewBinder viewBinder) {
        // Example: the first call for a view builds the holder from the binder and stores it;
        // later calls for the same recycled view return that stored holder.
        NativeViewHolder nativeViewHolder = mViewHolderMap
                .get(convertView);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromViewBinder(convertView,
                    viewBinder);
            mViewHolderMap.put(convertView, nativeViewHolder);
        }
        return nativeViewHolder;
    }

    /**
     * A subview id missing from the layout comes back null from findViewById; text views then only
     * log, and the main image is skipped by the instanceof check.
     */
    public void update(View convertView,
                       ViewBinder viewBinder, NativeResponse nativeResponse) {
        // must update textview and image view
        TextView title = (TextView) convertView
                .findViewById(viewBinder.titleId);
        TextView text = (TextView) convertView
                .findViewById(viewBinder.textId);
        TextView cta = (TextView) convertView
                .findViewById(viewBinder.callToActionId);
        View main = convertView
                .findViewById(viewBinder.mainImageId);
        ImageView iconImage = (ImageView) convertView
                .findViewById(viewBinder.iconImageId);

        addTextView(title, nativeResponse.getTitle());
        addTextView(text, nativeResponse.getText());
        addTextView(cta, nativeResponse.getCallToAction());

        if (main instanceof ImageView) {
            nativeResponse.loadMainImage((ImageView) main);
        }

        View video = convertView
                .findViewById(viewBinder.videoId);
        // instanceof is false for null, so layouts without a video view, or with another view type
        // at that id, skip video binding.
        if (video instanceof YoudaoListMediaView) {
            ListVideoAd listVideoAd = (ListVideoAd) nativeResponse.getVideoAd();
            if (listVideoAd != null) {
                YoudaoListMediaView listVideoView = (YoudaoListMediaView) video;
                listVideoView.setVideoAd(listVideoAd);
                // This put lets the visibility tracker find the media view for this convert view.
                mediaViewMap.put(convertView, listVideoView);
            }
        }

        nativeResponse.loadIconImage(iconImage);
    }

    /**
     * Each extras entry maps a response key to a view id; image views are cleared then loaded by
     * key, text views are cleared and set only when the extra is a String, and any other view type
     * is only logged.
     */
    public void updateExtras(View convertView,
                             NativeResponse nativeResponse, ViewBinder viewBinder) {
        for (final String key : viewBinder.extras.keySet()) {
            final int resourceId = viewBinder.extras.get(key);
            final View view = convertView.findViewById(resourceId);
            final Object extra = nativeResponse.getExtra(key);

            if (view instanceof ImageView) {
                final ImageView imageView = (ImageView) view;
                // Clearing first keeps a recycled image view from showing the previous ad's
                // picture while the new image loads.
                imageView.setImageDrawable(null);
                nativeResponse.loadExtrasImage(key, imageView);
            } else if (view instanceof TextView) {
                final TextView textView = (TextView) view;
                textView.setText(null);
                if (extra instanceof String) {
                    addTextView(textView, (String) extra);
                }
            } else {
                YouDaoLog.d("View bound to " + key + " should be an instance of TextView or ImageView.");
            }
        }
    }

    /**
     * Entry point used through the YouDaoAdRenderer interface; the argument must be a
     * NativeResponse or the cast throws ClassCastException.
     */
    @Override
    public void renderAdView(View convertView, Object nativeResponse) {
        renderAdView(convertView, (NativeResponse) nativeResponse);
    }
}
