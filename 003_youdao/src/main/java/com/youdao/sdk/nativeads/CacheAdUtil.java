/*
 * Caches brand-ad HTTP responses and shown creative ids in SharedPreferences through PrefsHelper.
 * Each ad unit id keys a JSON object that maps a numeric position string (magicNo) to an object
 * holding the response header and body. updateCache drops the entry at a position and, for BRAND
 * responses, stores the new one; getAdCache and getAdFromCache read entries back by position range
 * as HttpResponse objects; removeInvalide prunes entries whose timeout has passed. Creative ids
 * are stored under adUnitId + "_CREATIVEID" as "{yyyyMMdd}_DAY_{id,id,...}" and are dropped once
 * the saved day stops matching today.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.CommonUtils;
import com.youdao.sdk.other.ExtraKey;
import com.youdao.sdk.other.HttpResponse;
import com.youdao.sdk.other.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheAdUtil {

    public static final String RESPONSE_HEADER = "ad_header";
    public static final String RESPONSE_BODY = "ad_body";
    public static final String PER_AD_POS="per_ad_magicno";

    private static final String CREATIVEID ="_CREATIVEID";
    private static final String DAY ="_DAY_";
    /**
     * Hash codes of responses whose creative id is already recorded; kept for the life of the
     * process, so one response adds its id only once.
     */
    private static HashSet<Integer> recordedCreativeIdResponse = new HashSet<Integer>();
    public static void updateCache(String type,String magicNo,String body,String header,Context context,String adUnitId){

        // Removal needs an all-digit magicNo and a non-empty adUnitId, which matches the integer
        // keys that getAdFromCache reads.
        if (!TextUtils.isEmpty(magicNo) && TextUtils.isDigitsOnly(magicNo)) {
            if(!TextUtils.isEmpty(adUnitId)){
                removeInvalideAd(context,adUnitId, magicNo);
            }
        }

        // Runs after removal, so a response that is not BRAND leaves that position empty; the
        // check ignores case, so "brand" matches too.
        if (!TextUtils.isEmpty(type) && type.toUpperCase().equals("BRAND")) {
            cacheAd(body,header, context, adUnitId, magicNo);
        }
    }

    /**
     * Only clears the entry at magicNo and caches nothing new.
     */
    public static void updateCache(String magicNo,Context context,String adUnitId,String costType){

        if (!TextUtils.isEmpty(magicNo) && TextUtils.isDigitsOnly(magicNo)) {
            if(!TextUtils.isEmpty(adUnitId)){
                removeInvalideAd(context,adUnitId, magicNo);
            }
        }
    }

    /**
     * cache ad creativeId to SharedPreferences
     * @param response nativeResponse
     * @param creativeId ad creativeId
     * @param context current context
     * @param adUnitId ad adUnitId
     */
    public static void cacheCreativeId(NativeResponse response, String creativeId, Context context, String adUnitId) {
        if (context == null || TextUtils.isEmpty(creativeId)) {
            YouDaoLog.d("Unable to create adCache");
            return;
        }
        // A null response skips the duplicate check and always records its id.
        if(response != null) {
            Integer hashcode = response.hashCode();
            if(recordedCreativeIdResponse.contains(hashcode)){
                return;
            }else{
                recordedCreativeIdResponse.add(hashcode);
            }
        }
        // Today's ids are extended: stored "{today}_DAY_11,12" plus 13 is saved as
        // "{today}_DAY_11,12,13"; once the saved day is over, getAdCreativeIdsString returns null
        // and the list starts again from 13.
        String creativeIds = getAdCreativeIdsString(adUnitId);
        if(!TextUtils.isEmpty(creativeIds)){
            creativeId = creativeIds + "," + creativeId;
        }

        //{date}_DAY_{currentCreativeId}
        if(!TextUtils.isEmpty(creativeId)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Today as an 8-digit yyyyMMdd integer, the prefix that getAdCreativeIdsString splits
            // off.
            Integer today = Integer.parseInt(format.format(calendar.getTime()));
            String saveString = today + CacheAdUtil.DAY + creativeId;
            PrefsHelper.putBrandAdValue(adUnitId + CacheAdUtil.CREATIVEID, saveString);
        }
    }

    /**
     * get cached current creativeIds exclude the expired creativeIds.
     * @param adUnitId current adUnitId
     * @return current cached creativeId
     */
    public static String getAdCreativeIdsString(String adUnitId){
        String adCreativeIds = PrefsHelper.getBrandAdValue(adUnitId + CREATIVEID);

        //check out date(y m d)
        if(!TextUtils.isEmpty(adCreativeIds) && adCreativeIds.contains(DAY)){
            // array[0] holds the saved day and array[1] the ids. If parsing fails, savedDate keeps
            // the current time. A value without "_DAY_" is returned as stored.
            String[] array = adCreativeIds.split(DAY);
            String day = array[0];
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Date savedDate =new Date();
            try{
                savedDate = sdf.parse(day);
            }catch(Exception e){
                YouDaoLog.d("exception encounted",e);
            }
            adCreativeIds = CommonUtils.isToday(savedDate)?array[1]:null;
        }
        return adCreativeIds;
    }

    public static void cacheAd(String body, String header,Context context, String adUnitId, String magicNo){

        if (context == null || magicNo == null) {
            YouDaoLog.d("Unable to create adCache");
            return;
        }

        // With nothing stored, a fresh object is used; unparseable stored text makes the method
        // return without writing, so it is not overwritten.
        String cachedAdJsonStr = PrefsHelper.getBrandAdValue(adUnitId);

        JSONObject adCache;
        if (cachedAdJsonStr != null) {
            try {
                adCache = new JSONObject(cachedAdJsonStr);
            } catch (JSONException e) {
                YouDaoLog.d("Unable to create adCache", e);
                return;
            }
        } else {
            adCache = new JSONObject();
        }

        try {
            // Replaces any entry already at magicNo.
            adCache.put(magicNo,createAdCache(body,header));
        } catch (JSONException e) {
            YouDaoLog.d("Unable to create adCache", e);
            return;
        }

        PrefsHelper.putBrandAdValue(adUnitId, adCache.toString());

    }

    public static HttpResponse getAdCache(Context context, String adUnitId, Integer pos){
        if (context == null) {
            return null;
        }

        String cachedAdJsonStr = PrefsHelper.getBrandAdValue(adUnitId);

        if (cachedAdJsonStr == null) {
            return null;
        }


        HttpResponse httpResponse =null;
        try {
            // With count 1, get(0) on an empty result throws; the catch leaves null, which is also
            // returned for a null context or no stored cache.
            List<HttpResponse> httpResponselist =  getAdFromCache(new JSONObject(cachedAdJsonStr), pos, 1);
            httpResponse = httpResponselist.get(0);

        } catch (Exception e) {
            YouDaoLog.d("Unable to get adCache", e);
        }

        return httpResponse;
    }

    public static List<HttpResponse> getAdCache(Context context, String adUnitId, Integer start ,Integer count) {
        if (context == null) {
            return null;
        }

        String cachedAdJsonStr = PrefsHelper.getBrandAdValue(adUnitId);

        if (cachedAdJsonStr == null) {
            return null;
        }


        List<HttpResponse> httpResponselist =null;
        try {
            // Null is returned for a null context, no stored cache or unparseable JSON; an empty
            // list means no entry falls in the range.
            httpResponselist =  getAdFromCache(new JSONObject(cachedAdJsonStr), start, count);
        } catch (Exception e) {
            YouDaoLog.d("Unable to get adCache", e);
        }

        return httpResponselist;
    }

    public static void removeInvalideAd(Context context, String adUnitId, String magicNo) {
        String cachedAdJsonStr = PrefsHelper.getBrandAdValue(adUnitId);

        if (TextUtils.isEmpty(cachedAdJsonStr)) {
            return;
        }

        // If parsing fails adCache stays null, the remove call in the next try throws and is
        // logged, and nothing is written.
        JSONObject adCache = null;
        try {
            adCache = new JSONObject(cachedAdJsonStr);
        } catch (JSONException e) {
            YouDaoLog.d("Unable to remove adCache", e);
        }

        try {
            adCache.remove(magicNo);
            PrefsHelper.putBrandAdValue(adUnitId, adCache.toString());
        } catch (Exception e) {
            YouDaoLog.d("Unable to remove adCache", e);
        }
    }

    /**
     * Returns null when the body is empty; the header is kept as the raw string it was given.
     */
    public static JSONObject createAdCache(String body, String header){

        JSONObject adCache = null;
        try {

            if(TextUtils.isEmpty(body)){
                return adCache;
            }

            adCache = new JSONObject();
            adCache.put(RESPONSE_HEADER, header);
            adCache.put(RESPONSE_BODY, body);
        } catch (JSONException e) {
            YouDaoLog.d("Unable to create adCache", e);
        }

        return adCache;
    }

    /**
     * Keeps keys in [pos, pos+count): pos 2 with count 3 takes keys 2, 3 and 4. A key that is not
     * an integer throws and is skipped. Entries come in the object's key order, not sorted by
     * number, and collection stops once count entries are found.
     */
    public static List<HttpResponse> getAdFromCache(JSONObject cache, Integer pos, Integer count) {
        JSONObject header;
        String body;
        List responseList = new ArrayList<HttpResponse>();
        Iterator keys = cache.keys();
       while(keys.hasNext()) {
              try {
                  String key =(String) keys.next();
                  Integer keyPos = Integer.valueOf(key);
                  if(keyPos<pos) {
                      continue;
                  }
                  if(keyPos>= (pos+count)){
                      continue;
                  }

                  JSONObject adCache = cache.getJSONObject(key);


                  try{
                    // A header that does not parse as JSON becomes null, and the body is still
                    // returned.
                    header  = new JSONObject(adCache.getString(RESPONSE_HEADER));
                  }catch(Exception e){
                    header=null;
                  }
                  try{
                      body  = adCache.getString(RESPONSE_BODY);
                  }catch(JSONException exception){
                      continue;
                  }
                  HttpResponse httpResponse=new HttpResponse(header,body);
                  responseList.add(httpResponse);
                  if(responseList.size() == count){
                      break;
                  }
              }catch(Exception e){
                     continue;
              }
       }


        return responseList;
    }

    public static void removeInvalide(Context context, String adUnitId) {
        String cachedAdJsonStr = PrefsHelper.getBrandAdValue(adUnitId);

        if (TextUtils.isEmpty(cachedAdJsonStr)) {
            return;
        }

        // Expired keys are collected first and removed after the loop, so the object is not
        // changed while its keys are iterated.
        HashSet<String> removeKeys = new HashSet<String>();
        try {
            JSONObject adCache = new JSONObject(cachedAdJsonStr);
            Iterator keys = adCache.keys();
            while(keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject value = adCache.getJSONObject(key);
                // The timeout is epoch milliseconds read from the body JSON. A body without the
                // key, or a body that is not JSON, throws to the outer catch, which ends the whole
                // pass with nothing written.
                long adTimeoutMillis = new JSONObject(value.getString(RESPONSE_BODY)).getLong(ExtraKey.AD_TIMEOUT.getKey());
                // a zero timeout in the body falls back to the header's timeout
                if(adTimeoutMillis ==0l){
                    adTimeoutMillis = new JSONObject(value.getString(RESPONSE_HEADER)).getLong(ExtraKey.AD_TIMEOUT.getKey());
                }
                Date expiredDate = new Date(adTimeoutMillis);

                if (expiredDate.before(new Date())) {
                    removeKeys.add(key);
                }
            }

            // Nothing is written when no entry has expired.
            if (removeKeys.size() == 0) {
                return;
            }

            for (String key : removeKeys) {
                adCache.remove(key);
            }

            PrefsHelper.putBrandAdValue(adUnitId, adCache.toString());

        } catch (Exception e) {
            YouDaoLog.d("Unable to remove invalide adCache", e);
        }
    }

    public static JSONArray putJSONArray(JSONArray jsonArray,int index,JSONObject jsonObject){
        try {
            // Sets the value at index and pads with nulls when index is past the end; on
            // JSONException the trace is printed and the same array is returned.
            jsonArray.put(index, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Keeps only the first value of each header, skips the FAIL_URL key, and returns "" for a null
     * map; a key that put rejects is skipped.
     */
    public static String header2Json(Map<String, List<String>> map) {

        if (map == null) {
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            if (ExtraKey.FAIL_URL.getKey().equals(entry.getKey())) {
                continue;
            }
            List<String> value = entry.getValue();
            try {
                jsonObject.put(entry.getKey(), value.get(0));
            } catch (JSONException e) {
                continue;
            }
        }
        return jsonObject.toString();
    }

}
