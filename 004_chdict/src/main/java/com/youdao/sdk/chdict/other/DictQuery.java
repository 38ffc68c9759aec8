/*
 * Runs a dictionary lookup on a new background thread: each available offline dictionary is
 * queried by word, its stored value is decrypted and parsed as JSON, and the results are gathered
 * under the dictionary's name. The hh entry is then turned into a ChDictTranslate with pinyin,
 * headword and senses, given a pronunciation address, passed to the listener on that worker
 * thread, and reported to Stats. The check against the application context must pass first;
 * otherwise the call only logs and returns without ever calling the listener.
 */
package com.youdao.sdk.chdict.other;

import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.JsonHelper;
import com.youdao.sdk.app.Stats;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.chdict.ChDictTranslate;
import com.youdao.sdk.chdict.ChdictMeans;
import com.youdao.sdk.chdict.DictListener;
import com.youdao.sdk.chdict.ExamLine;
import com.youdao.sdk.ydtranslate.DictParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词典查询接口，查询本地离线词库
 *
 */

public class DictQuery {

    public static final String[] offlineDictKeys = new String[]{
           "ancientWord", "wordBasic", "wordNet", "hh", "baike"
    };
    public static final String[] onlineDictKeys = new String[]{"ancientWords", "wordsBasic",
            "wordsNet", "idiom", "hh", "baike", "classicalHint3_0"};

    public static void query(final String word, final DictListener listener) {

        if (!DictParser.check(YouDaoApplication.getApplicationContext())) {
            Log.e("ChDictor",
                    "This application may be not init,please use YouDaoApplication init");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                boolean isSuccess = false;
                // Only the first matching row of each dictionary is used; a dictionary with no row
                // for the word is skipped and adds no key to json.
                for (OfflineDict dict : OfflineDict.values()) {
                    if (dict.isAvailable) {
                        try {
                            List<DictRow> resultOf = DictDao.getInstance().queryByKey(dict.db, word);

                            if (resultOf.size() == 0) {
                                continue;
                            }
                            // The stored value goes through the dictionary's own handler, for hh
                            // subtracting one from every character, before JSON parsing; a failed
                            // decrypt or parse lands in the catch.
                            String dest = dict.decrypteHandler.decrypt(resultOf.get(0).getVal());
                            JSONObject ret = new JSONObject(dest);
                            json.put(dict.toString(), ret);
                            // isSuccess only feeds the statistics record; a later dictionary that
                            // throws resets it to false even after an earlier hit.
                            if (!TextUtils.isEmpty(dest)) {
                                isSuccess = true;
                            }
                        } catch (Exception e) {
                            Log.d("ch-dict", "searchOfflineDict Ex:" + e.getMessage());
                            e.printStackTrace();
                            isSuccess = false;
                        }
                    }
                }
                // parseTranslate itself returns error code 1 when no hh entry was gathered; a
                // JSONException from malformed hh data instead produces a fresh result with code
                // 1.
                ChDictTranslate result = null;
                try {
                    result = parseTranslate(json, word);
                    // When the query is null, as on the error path, encodeUrl catches the failure
                    // and the address ends with an empty audio value.
                    result.setSpeakUrl("http://dict.youdao.com/dictvoice?" +
                            "&rate=4&le=chn&channel=YOUR_CHANNEL_ID&audio=" + encodeUrl(result.getQuery()));
                } catch (JSONException e) {
                    result = new ChDictTranslate();
                    result.setErrorCode(1);
                }
                listener.onResult(Collections.singletonList(result));
                String resultState = isSuccess ? "successed" : "failed";
                Stats.doOtherStatistics("querysdk_chdictquery", word, resultState);
            }

            private String encodeUrl(String source) {
                try {
                    return URLEncoder.encode(source, "utf-8");
                } catch (Exception e) {
                    return "";
                }
            }

            // Reads hh as a string through JsonHelper and parses it again; only the first element
            // of the word array is used. The headword is read from key.l.i with the query passed
            // as the default, and each tr item becomes one ChdictMeans whose text is l.i with an
            // empty default.
            private ChDictTranslate parseTranslate(JSONObject result, String query) throws JSONException {
                ChDictTranslate retVal = new ChDictTranslate();
                String hh_str = JsonHelper.parseValue(result, "hh", null);
                if (TextUtils.isEmpty(hh_str)) {
                    retVal.setErrorCode(1);
                    return retVal;
                }
                JSONObject hh = new JSONObject(hh_str);
                JSONObject wordObj = hh.getJSONArray("word").getJSONObject(0);
                String phone = JsonHelper.parseValue(wordObj, "phone", "");
                JSONObject keyObj = JsonHelper.parseJSONObject(wordObj, "key");
                JSONObject ansObj = JsonHelper.parseJSONObject(keyObj, "l");
                String key = JsonHelper.parseValue(ansObj, "i", query);
                retVal.setErrorCode(0);
                retVal.setPhone(phone);
                retVal.setQuery(key);
                JSONObject tansObj = JsonHelper.parseJSONObject(wordObj, "trs");
                // translations is attached before it is filled, so a trs object without a tr array
                // leaves an empty list, while a missing trs leaves translations null.
                if (tansObj != null) {
                    List<ChdictMeans> translations = new ArrayList<ChdictMeans>();
                    retVal.setTranslations(translations);
                    JSONArray trans = JsonHelper.parseJSONArray(tansObj, "tr");
                    if (trans == null)
                        return retVal;
                    for (int i = 0; i < trans.length(); ++i) {
                        ChdictMeans t = new ChdictMeans();
                        translations.add(t);
                        JSONObject translation = trans.getJSONObject(i);
                        JSONObject translateObj = JsonHelper.parseJSONObject(translation, "l");
                        t.setTranslate(JsonHelper.parseValue(translateObj, "i", ""));
                        JSONObject examObj = JsonHelper.parseJSONObject(translation, "exam");
                        JSONArray examLineArr =
                                (examObj == null) ? null : JsonHelper.parseJSONArray(examObj, "i");
                        if (examLineArr != null) {
                            List<ExamLine> examLines = new ArrayList<ExamLine>();
                            t.setExamLines(examLines);
                            // Each example item adds the strings of its n.l.i array in order; a
                            // string containing #text is parsed as an object, its #text value is
                            // kept and the line is flagged as highlighted. For example, an array
                            // holding one plain string and one such object yields two lines, the
                            // second highlighted.
                            for (int j = 0; j < examLineArr.length(); ++j) {
                                // Example items without an "n" or "l" object are skipped.
                                JSONObject n = examLineArr.getJSONObject(j).optJSONObject("n");
                                JSONObject l = (n == null) ? null : n.optJSONObject("l");
                                if (l == null) {
                                    continue;
                                }
                                JSONArray e = l.optJSONArray("i");
                                for (int k = 0; k < e.length(); ++k) {
                                    ExamLine examLine = new ExamLine();
                                    String examItem = e.getString(k);
                                    if (!TextUtils.isEmpty(examItem) && examItem.contains("#text")) {
                                        JSONObject examJSONObject = new JSONObject(examItem);
                                        examItem = examJSONObject.optString("#text");
                                        examLine.setHighlight(true);
                                    }
                                    examLine.setText(examItem);
                                    examLines.add(examLine);
                                }
                            }
                        }
                    }
                }
                return retVal;
            }
        }).start();
    }
}
