/*
 * Parsers feed each JSON field of an ad through addInstanceVariable. It stores known fields in
 * typed members, adds tracker arrays to ordered URL sets, and puts every other field into extras.
 * getAllImageUrls then collects the image addresses, and preCacheImages loads them through
 * ImageService so the ad can later be shown from the caches. An image failure reaches the listener
 * as IMAGE_DOWNLOAD_FAILURE.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.youdao.sdk.nativeads.CustomEventNative;
import com.youdao.sdk.nativeads.ImageService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fields of a parsed ad, filled by the parsers. An ad counts as seen at half its view on
 * screen for one second. The SDK's own ads leave impression and click tracking to NativeResponse,
 * so the view hooks here do nothing; an ad from another network overrides them.
 */
public abstract class BaseNativeAd implements NativeAd {

    /**
     * Both thresholds are the same for every ad of this type; a subclass can change them only by
     * overriding the two getters.
     */
    private static final int IMPRESSION_MIN_TIME_VIEWED = 1000;
    private static final int IMPRESSION_MIN_PERCENTAGE_VIEWED = 50;

    private String title;
    private String text;
    private String mainImageUrl;
    private String iconImageUrl;
    private String callToAction;
    private String clickDestinationUrl;
    private String renderName;
    /**
     * Boxed, so an ad without a rating keeps null instead of 0.0.
     */
    private Double starRating;
    /**
     * wxMiniProgram and downloadAppInfo have no setters; only addInstanceVariable fills them, as
     * text made by String.valueOf.
     */
    private String wxMiniProgram;
    private String downloadAppInfo;
    /**
     * Linked sets keep the URLs in the order the JSON lists them, and a URL listed twice is stored
     * once.
     */
    private final Set<String> impressionTrackers = new LinkedHashSet<String>();
    private final Set<String> clickTrackers = new LinkedHashSet<String>();
    private final Set<String> ctaTrackers = new LinkedHashSet<String>();
    private final Set<String> deepTrackers = new LinkedHashSet<String>();
    private final Set<String> invokeTrackers = new LinkedHashSet<String>();
    private final Set<String> apkDownloadTrackers = new LinkedHashSet<String>();
    private final Set<String> monitorImpressionUrls = new LinkedHashSet<String>();
    private final Set<String> monitorClickUrls = new LinkedHashSet<String>();
    /**
     * Holds the fields addInstanceVariable does not map to a member, keyed by the field's name;
     * getAllImageUrls also looks here for extra image addresses.
     */
    private final Map<String, Object> extras = new HashMap<String, Object>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getClickDestinationUrl() {
        return clickDestinationUrl;
    }

    public void setClickDestinationUrl(String clickDestinationUrl) {
        this.clickDestinationUrl = clickDestinationUrl;
    }

    public String getRenderName() {
        return renderName;
    }

    public void setRenderName(String renderName) {
        this.renderName = renderName;
    }

    public Double getStarRating() {
        return starRating;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public String getWxMiniProgram() {
        return wxMiniProgram;
    }

    public String getDownloadAppInfo() {
        return downloadAppInfo;
    }

    /**
     * The getters return the live sets rather than copies, so a caller can add to or clear them.
     */
    public Set<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    public void addImpressionTracker(String url) {
        impressionTrackers.add(url);
    }

    public Set<String> getClickTrackers() {
        return clickTrackers;
    }

    public void addClickTracker(String url) {
        clickTrackers.add(url);
    }

    public Set<String> getDeepTrackers() {
        return deepTrackers;
    }

    public void addDpTracker(String url) {
        deepTrackers.add(url);
    }

    public Set<String> getCtaTrackers() {
        return ctaTrackers;
    }

    public Set<String> getInvokeTrackers() {
        return invokeTrackers;
    }

    public Set<String> getApkDownloadTrackers() {
        return apkDownloadTrackers;
    }

    public Set<String> getMonitorImpressionUrls() {
        return monitorImpressionUrls;
    }

    public Set<String> getMonitorClickUrls() {
        return monitorClickUrls;
    }

    public int getImpressionMinTimeViewed() {
        return IMPRESSION_MIN_TIME_VIEWED;
    }

    public int getImpressionMinPercentageViewed() {
        return IMPRESSION_MIN_PERCENTAGE_VIEWED;
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object getExtra(String key) {
        return extras.get(key);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    public boolean isOverridingImpressionTracker() {
        return false;
    }

    public boolean isOverridingClickTracker() {
        return false;
    }

    public void prepare(View view) {
    }

    public void recordImpression() {
    }

    public void handleClick(View view) {
    }

    public void clear(View view) {
    }

    public void destroy() {
    }

    /**
     * Copies the JSON object's keys into a set and checks that each required key is there. Extra
     * keys are allowed, and a missing required key makes the result false.
     */
    public boolean containsRequiredKeys(JSONObject jsonObject) {
        Set<String> keys = new HashSet<String>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        return keys.containsAll(NativeResponse.ResponseField.requiredKeys);
    }

    /**
     * Stores a known field of the ad JSON under its type; a value of the wrong type throws
     * ClassCastException.
     */
    public void addInstanceVariable(NativeResponse.ResponseField field, Object value) {
        // A string field given JSONObject.NULL also throws, because that sentinel is not a String;
        // a Java null passes the cast and is stored as null.
        switch (field) {
            case TITLE:
                setTitle((String) value);
                break;
            case TEXT:
                setText((String) value);
                break;
            case MAIN_IMAGE:
                setMainImageUrl((String) value);
                break;
            case ICON_IMAGE:
                setIconImageUrl((String) value);
                break;
            case CALL_TO_ACTION:
                setCallToAction((String) value);
                break;
            case CLICK_DESTINATION:
                setClickDestinationUrl((String) value);
                break;
            case RENDER_NAME:
                setRenderName((String) value);
                break;
            case STAR_RATING:
                // Unlike the string fields, the rating is converted by NumberUtils.parseDouble
                // rather than cast.
                setStarRating(NumberUtils.parseDouble(value));
                break;
            case IMPRESSION_TRACKER:
                // Each tracker field adds to its set, so calling again for the same field merges
                // the two arrays instead of replacing the first.
                addAll(impressionTrackers, value);
                break;
            case CLICK_TRACKERS:
                addAll(clickTrackers, value);
                break;
            case DEEPTRACKER:
                addAll(deepTrackers, value);
                break;
            case CTATRACKER:
                addAll(ctaTrackers, value);
                break;
            case INVOKE_TRACKERS:
                addAll(invokeTrackers, value);
                break;
            case APP_DOWNLOAD_TRACKERS:
                addAll(apkDownloadTrackers, value);
                break;
            case IMPRESSION_MONITOR_URLS:
                addAll(monitorImpressionUrls, value);
                break;
            case CLICK_MONITOR_URLS:
                addAll(monitorClickUrls, value);
                break;
            case WX_MINI_PROGRAM:
                // String.valueOf never throws: a JSONObject or JSONArray becomes its JSON text,
                // and a null becomes the text "null".
                wxMiniProgram = String.valueOf(value);
                break;
            case DOWNLOAD_APP_INFO:
                downloadAppInfo = String.valueOf(value);
                break;
            default:
                // Any other ResponseField that has no member here is kept in extras under
                // field.name.
                addExtra(field.name, value);
                break;
        }
    }

    private static void addAll(Set<String> urls, Object value) {
        if (!(value instanceof JSONArray)) {
            // A value that is not an array throws the same ClassCastException that the string
            // fields' casts throw.
            throw new ClassCastException("Expected a JSONArray of URLs.");
        }
        JSONArray array = (JSONArray) value;
        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry that getString rejects is logged and skipped; the entries after it are
                // still added.
                urls.add(array.getString(i));
            } catch (JSONException e) {
                AppLog.debug("Unable to parse tracker " + i);
            }
        }
    }

    /**
     * Main image, icon, then every extra whose key ends in "image".
     */
    public List<String> getAllImageUrls() {
        // A URL can appear more than once, for example when the icon and main image match; the map
        // ImageService returns keeps it only once.
        List<String> urls = new ArrayList<String>();
        if (mainImageUrl != null) {
            urls.add(mainImageUrl);
        }
        if (iconImageUrl != null) {
            urls.add(iconImageUrl);
        }
        // Extras come after the main image and icon in HashMap order, which is not defined.
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            // The key check ignores case, so "adImage" and "BGIMAGE" both match, and only String
            // values are taken.
            if (entry.getKey().toLowerCase().endsWith("image") && entry.getValue() instanceof String) {
                urls.add((String) entry.getValue());
            }
        }
        return urls;
    }

    /**
     * Fetches the images into ImageService's caches before the ad is reported.
     */
    public void preCacheImages(Context context, List<String> imageUrls, final CustomEventNative.ImageListener listener) {
        // The bitmaps are not used here; what matters is that the caches are filled, so a later
        // ImageService or ImageViewService call finds them in memory or on disk. An empty list
        // still reports onImagesCached.
        ImageService.get(context, imageUrls, new ImageService.ImageServiceListener() {
            @Override
            public void onSuccess(Map<String, Bitmap> bitmaps) {
                listener.onImagesCached();
            }

            @Override
            public void onFail() {
                // A single image that fails fails the whole ad, even when the others were cached.
                listener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
            }
        });
    }
}
