package com.youdao.sdk.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.sdk.nativeads.ViewBinder;

/**
 * The views of one ad layout, found once by the binder's ids.
 */
public class NativeViewHolder {
    public TextView titleView;
    public TextView textView;
    public TextView callToActionView;
    public ImageView mainImageView;
    public ImageView iconImageView;

    /**
     * Null when a bound view is not of the type the ad needs.
     */
    public static NativeViewHolder fromViewBinder(View view, ViewBinder viewBinder) {
        NativeViewHolder holder = new NativeViewHolder();
        try {
            // findViewById gives null for an id missing from the layout, so any field may be null.
            // Only a view of the wrong type makes the whole holder null.
            holder.titleView = (TextView) view.findViewById(viewBinder.titleId);
            holder.textView = (TextView) view.findViewById(viewBinder.textId);
            holder.callToActionView = (TextView) view.findViewById(viewBinder.callToActionId);
            holder.mainImageView = (ImageView) view.findViewById(viewBinder.mainImageId);
            holder.iconImageView = (ImageView) view.findViewById(viewBinder.iconImageId);
            return holder;
        } catch (ClassCastException e) {
            AppLog.warn("Could not cast from id in ViewBinder to expected View type", e);
            return null;
        }
    }
}
