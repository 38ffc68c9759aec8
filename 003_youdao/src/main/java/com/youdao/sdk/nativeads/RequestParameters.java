/*
 * Holds the targeting options of a native ad request: keywords, a location, the wanted ad assets,
 * two boolean switches and a map of extra string parameters. Instances are normally made through
 * the nested builder, whose setters each return the builder for chaining. Its build() turns the
 * collected extra key and value lists into an unmodifiable map. The fields are final and have no
 * setters, and the getters return them as stored.
 */
package com.youdao.sdk.nativeads;

import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestParameters {

    /**
     * Each asset's toString gives the lowercase name that getDesiredAssets joins into the request
     * value.
     */
    public enum NativeAdAsset {
        TITLE("title"),
        TEXT("text"),
        ICON_IMAGE("iconimage"),
        MAIN_IMAGE("mainimage"),
        CALL_TO_ACTION_TEXT("ctatext"),
        STAR_RATING("starrating");

        private final String mAssetName;

        NativeAdAsset(String assetName) {
            mAssetName = assetName;
        }

        @Override
        public String toString() {
            return mAssetName;
        }
    }

    private final String keywords;
    private final Location location;
    private final EnumSet<com.youdao.sdk.nativeads.RequestParameters.NativeAdAsset> desiredAssets;
    private final Map<String, String> extraParams;
    private final boolean uploadLastCreativeIds;
    private final boolean notSupportTargetedAd;

    /**
     * Stores every argument as given, without copying; the builder passes an unmodifiable extra
     * map, but a direct caller's map is kept as is.
     */
    public RequestParameters(String keywords, Location location,
        EnumSet<com.youdao.sdk.nativeads.RequestParameters.NativeAdAsset> desiredAssets,
        boolean uploadLastCreativeIds, boolean notSupportTargetedAd, Map<String, String> extraParams) {
        this.keywords = keywords;
        this.location = location;
        this.desiredAssets = desiredAssets;
        this.uploadLastCreativeIds = uploadLastCreativeIds;
        this.notSupportTargetedAd = notSupportTargetedAd;
        this.extraParams = extraParams;
    }

    public static com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder builder() {
        return new com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder();
    }

    /**
     * EnumSet iterates in declaration order, so {MAIN_IMAGE, TITLE} gives "title,mainimage"; a
     * null set and an empty set both give an empty string.
     */
    public final String getDesiredAssets() {
        return desiredAssets == null ? "" : TextUtils.join(",", desiredAssets.toArray());
    }

    public String getKeywords() {
        return keywords;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isUploadLastCreativeIds()
    {
        return uploadLastCreativeIds;
    }

    public boolean isNotSupportTargetedAd()
    {
        return notSupportTargetedAd;
    }

    public Map<String, String> getExtraParams()
    {
        return extraParams;
    }
    public static class RequestParametersBuilder {
        private String keywords;
        private Location location;
        private EnumSet<com.youdao.sdk.nativeads.RequestParameters.NativeAdAsset> desiredAssets;
        private boolean uploadLastCreativeIds;
        private boolean notSupportTargetedAd;
        /**
         * extraParams$key and extraParams$value are parallel lists: the entry at index i in one
         * pairs with index i in the other, and both are created together on first use.
         */
        private ArrayList<String> extraParams$key;
        private ArrayList<String> extraParams$value;

        public com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder keywords
            (String keywords) {
            this.keywords = keywords;
            return this;
        }

        public com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder location
            (Location location) {
            this.location = location;
            return this;
        }

        public com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder desiredAssets
            (EnumSet<com.youdao.sdk.nativeads.RequestParameters.NativeAdAsset> desiredAssets) {
            this.desiredAssets = desiredAssets;
            return this;
        }

        public com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder uploadLastCreativeIds
            (boolean uploadLastCreativeIds) {
            this.uploadLastCreativeIds = uploadLastCreativeIds;
            return this;
        }

        public com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder notSupportTargetedAd
            (boolean notSupportTargetedAd) {
            this.notSupportTargetedAd = notSupportTargetedAd;
            return this;
        }

        /**
         * Duplicate keys are kept here as separate pairs; they collapse only in build().
         */
        public com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder extraParam
            (String key, String value) {
            if (extraParams$key == null) {
                extraParams$key = new ArrayList<String>();
                extraParams$value = new ArrayList<String>();
            }
            extraParams$key.add(key);
            extraParams$value.add(value);
            return this;
        }

        /**
         * A null map throws; otherwise every entry is appended in the map's iteration order, after
         * any pairs already added.
         */
        public com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder extraParams
            (Map<? extends String, ? extends String> map) {
            if (map == null) {
                throw new NullPointerException("extraParams cannot be null");
            }
            if (extraParams$key == null) {
                extraParams$key = new ArrayList<String>();
                extraParams$value = new ArrayList<String>();
            }
            for (Map.Entry<? extends String, ? extends String> $lombokEntry : map.entrySet()) {
                extraParams$key.add($lombokEntry.getKey());
                extraParams$value.add($lombokEntry.getValue());
            }
            return this;
        }

        /**
         * Empties the lists but keeps them allocated, so a following build() yields an empty map.
         */
        public com.youdao.sdk.nativeads.RequestParameters.RequestParametersBuilder
            clearExtraParams() {
            if (extraParams$key != null) {
                extraParams$key.clear();
                extraParams$value.clear();
            }
            return this;
        }

        public com.youdao.sdk.nativeads.RequestParameters build() {
            Map<String, String> extraParams;
            // The size counts pairs added, not distinct keys, so two pairs with the same key still
            // take the default branch.
            int extraParams$size = (extraParams$key == null) ? 0 : extraParams$key.size();
            // Zero pairs give Collections.emptyMap and one pair a singletonMap; both are
            // unmodifiable, like the map built in the default case.
            switch (extraParams$size) {
                case 0:
                    extraParams = Collections.emptyMap();
                    break;
                case 1:
                    extraParams =
                        Collections.singletonMap(extraParams$key.get(0), extraParams$value.get(0));
                    break;
                default:
                    final int extraParams$capacity;
                    // The capacity is about size * 4 / 3, so the LinkedHashMap, with its default
                    // load factor of 0.75, holds every pair without growing. For 6 pairs it is 1 +
                    // 6 + 1 = 8; for 2 pairs the integer division (2 - 3) / 3 truncates to 0,
                    // giving 3. Sizes from 1073741824 up use Integer.MAX_VALUE.
                    if (extraParams$key.size() < 1073741824) {
                        extraParams$capacity =
                            1 + extraParams$key.size() + (extraParams$key.size() - 3) / 3;
                    } else {
                        extraParams$capacity = Integer.MAX_VALUE;
                    }
                    LinkedHashMap<String, String> flm =
                        new LinkedHashMap<String, String>(extraParams$capacity);
                    // A repeated key overwrites the earlier value but keeps the position of its
                    // first insertion, since LinkedHashMap keeps insertion order when a key is put
                    // again.
                    for (int $i = 0; $i < extraParams$key.size(); $i++) {
                        flm.put(extraParams$key.get($i), extraParams$value.get($i));
                    }
                    extraParams = Collections.unmodifiableMap(flm);
            }

            // desiredAssets is passed by reference, so later changes to that EnumSet also show in
            // the built object.
            return new com.youdao.sdk.nativeads.RequestParameters(keywords, location, desiredAssets,
                uploadLastCreativeIds, notSupportTargetedAd, extraParams);
        }

        @Override
        public String toString() {
            return
                "RequestParameters.RequestParametersBuilder(keywords=" + keywords + ", location=" + location + ", desiredAssets=" + desiredAssets + ", uploadLastCreativeIds=" + uploadLastCreativeIds + ", notSupportTargetedAd=" + notSupportTargetedAd + ", extraParams$key=" + extraParams$key + ", extraParams$value=" + extraParams$value + ")";
        }
    }
}
