/*
 * Loads several native ads from one JSON array response body. loadNativeAd reads the cache flag
 * from local extras and hands the body to MultiAdLoader. The loader creates one AdObjectParser for
 * each array entry that has a click tracker and counts pendingCount down as entries finish; when
 * the count reaches zero it reports itself as loaded, holding the collected ads. Entries without a
 * click tracker count as done at once and only update CacheAdUtil. AdObjectParser maps known
 * ResponseField keys onto BaseNativeAd setters, keeps other keys as extras and, when the flag is
 * set, pre-caches images before reporting.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.AppLog;
import com.youdao.sdk.other.BaseNativeAd;
import com.youdao.sdk.other.NumberUtils;
import com.youdao.sdk.other.ExtraKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouDaoCustomEventMultiNative extends CustomEventNative {

	/**
	 * Key in localExtras whose Boolean value makes every parser pre-cache its images before
	 * reporting.
	 */
	static final String NATIVE_COMMAND_ISCACHED = "native_command_iscached";
	
    @Override
    public void loadNativeAd(final Context context,
                                final CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                final Map<String, String> serverExtras,
                                final String adUnitId) {
    	boolean nativeCommandiscached = false;
    	if (localExtras != null) {
        	// A missing key leaves the flag false.
        	nativeCommandiscached = Boolean.TRUE.equals(localExtras.get(NATIVE_COMMAND_ISCACHED));
		}
    	
        MultiAdLoader adLoader = null;
        try {
            // serverExtras must be non-null. A missing "response_body_key" gives a null body, and
            // an IllegalArgumentException thrown by any entry's parser also reaches the first
            // catch as UNSPECIFIED; a malformed array gives INVALID_JSON.
            adLoader = new MultiAdLoader(context.getApplicationContext(), serverExtras.get("response_body_key"), nativeCommandiscached, customEventNativeListener);
            adLoader.load(adUnitId);
        } catch (IllegalArgumentException e) {
        	customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        } catch (JSONException e) {
        	customEventNativeListener.onNativeAdFailed(NativeErrorCode.INVALID_JSON);
        }
    }

    
    static class MultiAdLoader extends BaseNativeAd {

        /**
         * Starts at Integer.MAX_VALUE so that no early onItemDone can reach zero before load sets
         * the real count; with 3 entries it becomes 3, and the loader is reported after the third
         * onItemDone.
         */
        private volatile int pendingCount = Integer.MAX_VALUE;
        private final Context context;
        private final CustomEventNativeListener listener;
        private final String responseBody;
        private final boolean cached;
        
        /**
         * Filled by the entry listeners in the order the entries finish, which may differ from
         * array order when images are pre-cached.
         */
        List<NativeAd> ads;

        MultiAdLoader(final Context context, final String responseBody, final boolean cached, final CustomEventNativeListener listener) {
            this.context = context;
            this.responseBody = responseBody;
            this.listener = listener;
            this.cached = cached;
            ads = new ArrayList<NativeAd>();
        }

        void load(String adUnitId) throws JSONException {
            // The body "[]" is rejected the same way as null and ends as UNSPECIFIED.
            if (responseBody == null || "[]".equals(responseBody)) {
                throw new IllegalArgumentException("Json String cannot be null");
            }
            
            
            JSONArray mAdObjects = new JSONArray(responseBody);
            pendingCount = mAdObjects.length();
            for (int i = 0; i < mAdObjects.length(); i++) {
            	// A successful entry adds its ad and counts down. A failure goes straight to the
            	// outer listener and does not count down, so the loader is then never reported as
            	// loaded.
            	CustomEventNativeListener customEventNativeListener = new CustomEventNativeListener() {
					
					@Override
					public void onNativeAdLoaded(NativeAd adData) {
						ads.add(adData);
						onItemDone();
					}
					
					@Override
					public void onNativeAdFailed(NativeErrorCode errorCode) {
						listener.onNativeAdFailed(errorCode);
					}
				};
				
				JSONObject adObjectJson = mAdObjects.getJSONObject(i);
				String adObjectClickTracker = null;
				// getString throws when the key is missing; the catch leaves the tracker null, and
				// the entry then takes the cache-only branch.
				try {
					adObjectClickTracker = adObjectJson.getString(NativeResponse.ResponseField.CLICK_TRACKER.name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Entries without a click tracker only update the cache record.
				if (TextUtils.isEmpty(adObjectClickTracker)) {
					try {
						// The count drops before the keys are read, so the entry is counted even
						// if magicNo or costType is missing and the exception is swallowed.
						onItemDone();
						String magicNo = adObjectJson.getString(ExtraKey.MAGIC_NO.getKey());
						String costType = adObjectJson.getString(ExtraKey.COST_TYPE.getKey());
						CacheAdUtil.updateCache(magicNo, context, adUnitId, costType);
					} catch (Exception e) {
					}
				} else {
					AdObjectParser adObjectParser = new AdObjectParser(context, adObjectJson, customEventNativeListener, cached);
					// Runs synchronously, so its exceptions leave load and abort the loop for the
					// remaining entries.
					adObjectParser.parse();
				}
			}
        }

        private void onItemDone() {
            // When the last entry finishes, the loader passes itself to the outer listener; its
            // ads are read through getAds.
            --pendingCount;
            if (pendingCount == 0) {
                listener.onNativeAdLoaded(this);
            }
        }

        public List<NativeAd> getAds() {
            return ads;
        }
    }

    
    
    /**
     * Builds one ad from a single array entry; it reports to the per-entry listener that
     * MultiAdLoader created.
     */
    static class AdObjectParser extends BaseNativeAd {
        private final Context context;
        private final CustomEventNativeListener listener;
        private final JSONObject jsonObject;
        private final boolean cached;

        AdObjectParser(final Context context, final JSONObject jsonObject, final CustomEventNativeListener listener, final boolean cached) {
            this.context = context;
            this.jsonObject = jsonObject;
            this.listener = listener;
            this.cached = cached;
        }

        void parse() {
            if (jsonObject == null) {
                throw new IllegalArgumentException("Json String cannot be null");
            }

            // Every key in ResponseField.requiredKeys must be present, otherwise the whole load
            // fails with UNSPECIFIED.
            if (!hasRequiredKeys(jsonObject)) {
                throw new IllegalArgumentException(
                        "JSONObject did not contain required keys.");
            }

            // Keys known to ResponseField.from are applied through applyField. Unknown keys become
            // extras, where collectImageUrls later finds keys ending in "image".
            final Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String key = (String) keys.next();
                final NativeResponse.ResponseField result = NativeResponse.ResponseField
                        .from(key);
                if (result != null) {
                    try {
                        applyField(result, jsonObject.opt(key));
                    } catch (ClassCastException e) {
                        // Only required fields let a ClassCastException out of applyField; it is
                        // turned into IllegalArgumentException here.
                        throw new IllegalArgumentException(
                                "JSONObject key (" + key
                                        + ") contained unexpected value.");
                    }
                } else {
                    addExtra(key, jsonObject.opt(key));
                }
            }

            // With caching on, the listener is called from the image callbacks; otherwise it is
            // called synchronously before parse returns.
            if (cached) {
                preCacheImages(context, getImageUrls(), new ImageListener() {
					
					@Override
					public void onImagesFailedToCache(NativeErrorCode errorCode) {
				        listener.onNativeAdFailed(errorCode);
					}
					
					@Override
					public void onImagesCached() {
				        listener.onNativeAdLoaded(AdObjectParser.this);
					}
				});
            }
            else {
			    listener.onNativeAdLoaded(this);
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
         * Casts assume String values for the URL and text fields. A value of another type throws
         * ClassCastException, handled below according to result.required.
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
                        // The single click tracker is kept as an extra under its field name, so
                        // later code can read it from the extras.
                        addExtra(result.name, fieldObject);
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
                    case RENDER_NAME:
                        setRenderName((String) fieldObject);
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
                    case STAR_RATING:
                        // The value is converted by NumberUtils.parseDouble, so a number or
                        // numeric text can be used.
                        setStarRating(NumberUtils.parseDouble(fieldObject));
                        break;
                    case CTATRACKER:
                    case INVOKE_TRACKERS:
                    case APP_DOWNLOAD_TRACKERS:
                    case IMPRESSION_MONITOR_URLS:
                    case CLICK_MONITOR_URLS:
                    case WX_MINI_PROGRAM:
                    case DOWNLOAD_APP_INFO:
                        // These fields are stored as-is through addInstanceVariable, with no type
                        // check here.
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
        
        
        
        /**
         * A non-array value throws ClassCastException; unreadable elements are logged and skipped
         * while the other elements are still added.
         */
        private void addImpressionTrackers(final Object fieldObject) {
            if (fieldObject instanceof JSONArray) {
                final JSONArray trackers = (JSONArray) fieldObject;
                for (int i = 0; i < trackers.length(); ++i) {
                    try {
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
                        AppLog.debug("Unable to parse  dptrackers.");
                    }
                }
            } else {
                throw new ClassCastException(
                        "Expected dptrackers of type JSONArray.");
            }
        }

	    private boolean isImageKey(final String key) {
	        // The match ignores case, so a key such as "bgImage" counts as an image key.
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
	     * Main image first, then icon, then extras whose keys end in "image"; null main or icon
	     * URLs are skipped, and the result is the list handed to preCacheImages.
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
