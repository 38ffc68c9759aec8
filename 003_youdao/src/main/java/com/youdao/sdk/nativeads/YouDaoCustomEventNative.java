package com.youdao.sdk.nativeads;

import android.content.Context;

import com.youdao.sdk.other.AppLog;
import com.youdao.sdk.other.BaseNativeAd;
import com.youdao.sdk.other.NumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Loads one native ad from a single JSON object in the server extras.
 */
public class YouDaoCustomEventNative extends CustomEventNative {

    @Override
    public void loadNativeAd(final Context context,
                                final CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                final Map<String, String> serverExtras,
                                final String adUnitId) {
        AdResponseParser adResponseParser = null;
        try {
            // A missing body or required key ends as UNSPECIFIED; malformed JSON as INVALID_JSON.
            adResponseParser = new AdResponseParser(context.getApplicationContext(), serverExtras.get("response_body_key"), customEventNativeListener);
            adResponseParser.parse();
        } catch (IllegalArgumentException e) {
        	customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        } catch (JSONException e) {
        	customEventNativeListener.onNativeAdFailed(NativeErrorCode.INVALID_JSON);
        }
    }

    
    static class AdResponseParser extends BaseNativeAd {
        private final Context context;
        private final CustomEventNativeListener listener;
        private final String responseBody;

        AdResponseParser(final Context context, final String responseBody, final CustomEventNativeListener listener) {
            this.context = context;
            this.responseBody = responseBody;
            this.listener = listener;
        }

        void parse() throws JSONException {
            if (responseBody == null) {
                throw new IllegalArgumentException("Json String cannot be null");
            }
            
            // Parsing stops after the first JSON value, so trailing text is not rejected.
            JSONTokener jsonTokener = new JSONTokener(responseBody);
			final JSONObject jsonObject = new JSONObject(jsonTokener);
            if (!hasRequiredKeys(jsonObject)) {
                throw new IllegalArgumentException(
                        "JSONObject did not contain required keys.");
            }

            final Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String key = (String) keys.next();
                final NativeResponse.ResponseField result = NativeResponse.ResponseField
                        .from(key);
                if (result != null) {
                    try {
                        applyField(result, jsonObject.opt(key));
                    } catch (ClassCastException e) {
                        throw new IllegalArgumentException(
                                "JSONObject key (" + key
                                        + ") contained unexpected value.");
                    }
                } else {
                    addExtra(key, jsonObject.opt(key));
                }
            }

            // Images are pre-cached unless the response sets native_command_iscached to false; a
            // missing or non-boolean value counts as true.
            boolean iscached = true;
            try {
            	iscached = jsonObject.getBoolean("native_command_iscached");
			} catch (Exception e) {
			}
            
            if (!iscached) {
			    listener.onNativeAdLoaded(this);
			}
			else {
	            // The ad is reported only after its images are cached, or failed if caching fails.
	            preCacheImages(context, getImageUrls(), new ImageListener() {
					
					@Override
					public void onImagesFailedToCache(NativeErrorCode errorCode) {
				        listener.onNativeAdFailed(errorCode);
					}
					
					@Override
					public void onImagesCached() {
				        listener.onNativeAdLoaded(AdResponseParser.this);
					}
				});
			}
		}
        
        
        
        private boolean hasRequiredKeys(final JSONObject jsonObject) {
            final Set<String> receivedKeys = new HashSet<String>();
            final Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                receivedKeys.add((String) keys.next());
            }

            return receivedKeys
                    .containsAll(NativeResponse.ResponseField.requiredKeys);
        }
        
        /**
         * Required fields with the wrong type fail the whole ad; optional ones are logged and
         * skipped.
         */
        private void applyField(NativeResponse.ResponseField result, Object fieldObject) {
            try {
                switch (result) {
                    case MAIN_IMAGE:
                        setMainImageUrl((String) fieldObject);
                        break;
                    case ICON_IMAGE:
                        setIconImageUrl((String) fieldObject);
                        break;
                    case IMPRESSION_TRACKER:
                        addImpressionTrackers(fieldObject);
                        break;
                    case CLICK_TRACKER:
                        // 单点击监测在此不处理
                    	break;
                    case CLICK_TRACKERS:
                        addClickTrackers(fieldObject);
                        break;
                    case DEEPTRACKER:
                    	addDpTrackers(fieldObject);
                    	break;
                    case CLICK_DESTINATION:
                        setClickDestinationUrl((String) fieldObject);
                        break;
                    case CALL_TO_ACTION:
                        setCallToAction((String) fieldObject);
                        break;
                    case TITLE:
                        setTitle((String) fieldObject);
                        break;
                    case TEXT:
                        setText((String) fieldObject);
                        break;
                    case RENDER_NAME:
                        setRenderName((String) fieldObject);
                        break;
                    case STAR_RATING:
                        setStarRating(NumberUtils.parseDouble(fieldObject));
                        break;
                    case APP_DOWNLOAD_TRACKERS:
                    case DOWNLOAD_APP_INFO:
                        addInstanceVariable(result, fieldObject);
                        break;
                    default:
                        AppLog.debug(
                                "Unable to add JSON key to internal mapping: "
                                        + result.name);
                        break;
                }
            } catch (ClassCastException e) {
                // A ClassCastException should only be thrown when we expect
                // a field to exist but the field exists in an unexpected form.
                // If the field is required, then the ClassCastException
                // should be thrown so that the adjacent try-catch can
                // fail over. Otherwise, we are too deep to fail over, so log
                // a message and keep going.
                if (result.required) {
                    throw e;
                } else {
                    AppLog.debug(
                            "Ignoring class cast exception for optional key: "
                                    + result.name);
                }
            }
        }
        
        
        
        private void addImpressionTrackers(final Object fieldObject) {
            if (fieldObject instanceof JSONArray) {
                final JSONArray trackers = (JSONArray) fieldObject;
                for (int i = 0; i < trackers.length(); ++i) {
                    try {
                        // Non-string elements that getString cannot read are logged and skipped
                        // without failing the ad.
                        addImpressionTracker(trackers.getString(i));
                    } catch (JSONException e) {
                        AppLog.debug("Unable to parse impression trackers.");
                    }
                }
            } else {
                throw new ClassCastException(
                        "Expected impression trackers of type JSONArray.");
            }
        }
        
        private void addClickTrackers(final Object fieldObject) {
            if (fieldObject instanceof JSONArray) {
                final JSONArray trackers = (JSONArray) fieldObject;
                for (int i = 0; i < trackers.length(); ++i) {
                    try {
                        addClickTracker(trackers.getString(i));
                    } catch (JSONException e) {
                        AppLog.debug("Unable to parse click trackers.");
                    }
                }
            } else {
                throw new ClassCastException(
                        "Expected click trackers of type JSONArray.");
            }
        }

        
        private void addDpTrackers(final Object fieldObject) {
            if (fieldObject instanceof JSONArray) {
                final JSONArray trackers = (JSONArray) fieldObject;
                for (int i = 0; i < trackers.length(); ++i) {
                    try {
                        addDpTracker(trackers.getString(i));
                    } catch (JSONException e) {
                        AppLog.debug("Unable to parse dptrackers.");
                    }
                }
            } else {
                throw new ClassCastException(
                        "Expected dptrackers of type JSONArray.");
            }
        }
	    
	    private boolean isImageKey(final String key) {
	        return key != null && key.toLowerCase().endsWith("image");
	    }
	    
	    List<String> collectImageUrls() {
	        List<String> imageUrls = new ArrayList<String>(getExtras().size());
	        
	        for (Map.Entry<String, Object> entry : getExtras().entrySet()) {
	            if (isImageKey(entry.getKey()) && entry.getValue() instanceof String) {
	                imageUrls.add((String) entry.getValue());
	            }
	        }
	        
	        return imageUrls;
	    }
	    
	    /**
	     * The order is main image, icon, then extras whose key ends in "image".
	     */
	    List<String> getImageUrls() {
	        final List<String> imageUrls = new ArrayList<String>();
	        
	        if (getMainImageUrl() != null) {
	            imageUrls.add(getMainImageUrl());
	        }
	        if (getIconImageUrl() != null) {
	            imageUrls.add(getIconImageUrl());
	        }
	        
	        imageUrls.addAll(collectImageUrls());
	        
	        return imageUrls;
	    }
	    
    }
}
