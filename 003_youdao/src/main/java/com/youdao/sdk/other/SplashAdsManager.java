/*
 * Holds preloaded splash ads and picks one by weighted rotation. The single instance keeps the raw
 * cache JSON (a totalWeight and a cacheAds array of weighted entries) and the ads built from it.
 * weightIndex is loaded from and saved through PrefsHelper, so the rotation carries over between
 * runs. Callers set preloadAdJson and add ads; getValidAd then maps the current index to an entry
 * by cumulative weight, and advanceWeightIndex moves on to the next slot.
 */
package com.youdao.sdk.other;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.YoudaoSplashAd;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Getter
@EqualsAndHashCode
@ToString
public class SplashAdsManager {
    public String placementId;
    @Setter
    public String preloadAdJson;

    public List<YoudaoSplashAd> preloadAdList = new ArrayList<>();
    public int weightIndex;

    /**
     * The holder class creates INSTANCE on the first getInstance call, with the JVM's thread-safe
     * class initialisation.
     */
    public static class SingletonHolder {
        public static final SplashAdsManager INSTANCE = new SplashAdsManager();
    }

    public static SplashAdsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SplashAdsManager() {
        //读取已保存的广告权重索引
        weightIndex = PrefsHelper.getWeightIndex();
        YouDaoLog.d("weightIndex = " + weightIndex);
    }

    public void addAd(@NonNull YoudaoSplashAd ad) {
        preloadAdList.add(ad);
    }

    /**
     * Increments and persists in one step; selectAd later reduces the value modulo totalWeight.
     */
    public void advanceWeightIndex() {
        PrefsHelper.setWeightIndex(++weightIndex);
    }

    @NonNull
    public Pair<Integer, YoudaoSplashAd> selectAd() {
        int adindex = 0;
        int totalWeight;
        int currentWeight = 0; //记录当前位置
        int adSize = 0;
        YoudaoSplashAd ad = null;
        try {
            JSONObject jsonObject = new JSONObject(preloadAdJson);
            totalWeight = jsonObject.getInt("totalWeight");
            JSONArray jsonArray = jsonObject.getJSONArray("cacheAds");
            // 根据输入的索引值选择广告
            if (totalWeight == 0) {
                // A zero total weight returns index 0 with no ad.
                return new Pair<>(0, ad);
            }

            // Keeps the index within 0..totalWeight-1 and also shrinks the field in memory, so the
            // next advance continues from the reduced value.
            weightIndex %= totalWeight;
            adSize = jsonArray.length();
            YouDaoLog.d("adSize = " + adSize);
            // adindex is set to i only after each increment, so a break leaves it at the chosen
            // entry and a full pass leaves it at adSize. For example, with weights 3 and 7
            // (totalWeight 10), index 15 becomes 5. After entry 0 the sum is 3; after entry 1 it
            // is 10, and 5 < 10 selects index 1.
            for (int i = 0; i < adSize; i++, adindex = i) {
                JSONObject ad_obj = jsonArray.getJSONObject(i);
                ad = new YoudaoSplashAd(ad_obj);
                YouDaoLog.v(ad.toString()); // 在选择前打印
                currentWeight += ad.getWeight();
                YouDaoLog.d("weightIndex = " + weightIndex + " totalWeight = " + totalWeight);
                // 如果输入的索引在当前位置之前，选择该ad
                if (weightIndex < currentWeight) {
                    break;  // 找到符合的广告，跳出循环
                }
            }
        } catch (JSONException e) {
            // 解析出错时以广告数量作为索引
            adindex = adSize;
        }
        YouDaoLog.d("adindex = " + adindex);
        return new Pair<>(adindex, ad);
    }




    public YoudaoSplashAd getValidAd() {
        if (preloadAdList == null || preloadAdList.isEmpty()) {
            return null;
        }

        Pair<Integer, YoudaoSplashAd> integerYoudaoSplashAdPair = selectAd();
        // Selection reads the JSON, and the ad returned is the preloaded one built from the entry
        // at that position (the list holds the ads in the order their media got cached, without
        // those that failed); a parse failure or a position past the entries gives none.
        YoudaoSplashAd ad = null;
        try {
            JSONObject selected = new JSONObject(preloadAdJson).getJSONArray("cacheAds").optJSONObject(integerYoudaoSplashAdPair.first);
            for (YoudaoSplashAd preloaded : preloadAdList) {
                // When several preloaded ads carry the same JSON, the last one in the list wins.
                if (selected != null && selected.toString().equals(preloaded.getJson())) {
                    ad = preloaded;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        if (ad != null && ad.isAdValid()) {
            return ad;
        } else {
            return null;
        }
    }
}
