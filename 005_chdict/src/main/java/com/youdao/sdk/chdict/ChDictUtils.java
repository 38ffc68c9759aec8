/*
 * Turns a query into a list of ChDictTranslate by reading every available offline dictionary,
 * decoding its stored value and walking the resulting JSON. lookup calls lookWordJsonFromLocalDb,
 * which gathers each dictionary's first matching row under the dictionary's enum name. It then
 * calls initTranslate, which reads the "hh" entry and builds one ChDictTranslate per element of
 * its "word" array through initWord and initWordMean. Failures at any stage give an empty or
 * shorter list instead of an exception, so callers always get a list, never null.
 */
package com.youdao.sdk.chdict;

import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChDictUtils {

    /**
     * @param q
     *            功能简介：接收翻译内容，本地进行翻译，返回翻译结果
     */
    static List<ChDictTranslate> lookup(String q) {
        List<ChDictTranslate> chTs = new ArrayList<ChDictTranslate>();
        try {
            JSONObject jsonResult = lookWordJsonFromLocalDb(q);
            // A null here means no dictionary produced a non-empty value or one of them threw;
            // either way the caller sees an empty list.
            if (jsonResult == null) return chTs;
            chTs.addAll(initTranslate(jsonResult, q));
        } catch (Exception e) {
            Log.d("ch-dict","look word json exception:"+e.getMessage());
        }
        return chTs;
    }
    
    /**
     * 功能简介：本地数据库进行翻译
     */
    private static JSONObject lookWordJsonFromLocalDb(String q) {
        JSONObject json = new JSONObject();
        boolean found = false;
        try {
            // isAvailable is set only by ChDictor.init after a database opened, so before init
            // every dictionary is skipped and the lookup returns nothing.
            for (OfflineDictDB offlineDict : OfflineDictDB.values()) {
                // 判断字典文件是否存在，存在则查找，否则跳过
                if (offlineDict.isAvailable) {
                    List<KeyVal> keyVals = DbOperate.getDbInstance().listKeyVals(offlineDict.db, q);
                    if (keyVals.size() == 0) continue;
                    // Only the first row with a matching key is used; further rows for the same
                    // key are ignored.
                    String val = offlineDict.decrypteHandler.decrypt(keyVals.get(0).getVal());
                    // 查询本地数据库并解析到json
                    JSONObject data = new JSONObject(val);
                    // The key is the enum constant's name, which is what initTranslate later reads
                    // as "hh".
                    json.put(offlineDict.toString(), data);
                    // Any exception in any dictionary discards results gathered so far, because
                    // found is reset to false.
                    if (!TextUtils.isEmpty(val)) found = true;
                }
            }
        } catch (Exception e) {
            Log.d("ch-dict","searchOfflineDict Ex:"+e.getMessage());
            e.printStackTrace();
            found = false;
        }
        if (!found) return null;
        return json;
    }
    
    /**
     * Any exception while parsing, including one thrown from initWord, is swallowed, so the list
     * keeps the entries added up to that point.
     */
    private static List<ChDictTranslate> initTranslate(JSONObject json, String input) {
        List<ChDictTranslate> chDictTranslates = new ArrayList<ChDictTranslate>();
        try {
            String hh = JsonHelper.parseValue(json,"hh","");
            if(TextUtils.isEmpty(hh)){
                return chDictTranslates;
            }
            JSONObject root = new JSONObject(hh);
            if (!root.isNull("word")) {

                JSONArray words = root.getJSONArray("word");
                for (int i = 0; i < words.length(); i++) {
                    JSONObject jso = words.getJSONObject(i);
                    ChDictTranslate chDictTranslate = new ChDictTranslate();
                    // The object is added before it is filled, so an entry whose initWord threw
                    // stays in the list partly filled.
                    chDictTranslates.add(chDictTranslate);
                    initWord(jso, input, chDictTranslate);
                }
            }
        } catch (Exception e) {
        }
        return chDictTranslates;
    }

    private static void initWord(JSONObject jso, String input, ChDictTranslate chDictTranslate)
            throws JSONException {
        String phone = JsonHelper.parseValue(jso, "phone", "");
        JSONObject keyJson = JsonHelper.parseJSONObject(jso, "key");
        JSONObject keys = JsonHelper.parseJSONObject(keyJson, "l");
        // The query comes from the entry's key.l.i path, with the user's input passed as the
        // default value.
        String key = JsonHelper.parseValue(keys, "i", input);
        chDictTranslate.setErrorCode(0);
        chDictTranslate.setPhone(phone);
        chDictTranslate.setQuery(key);
        JSONObject tras = JsonHelper.parseJSONObject(jso, "trs");
        // When no "trs" object is found the translations stay null; with "trs" but no "tr" array
        // they become an empty list.
        if(tras!=null){
            List<ChdictMeans> chdictMeansList = new ArrayList<ChdictMeans>();
            chDictTranslate.setTranslations(chdictMeansList);
            JSONArray jsa = JsonHelper.parseJSONArray(tras, "tr");
            if(jsa==null){
                return;
            }
            for (int i = 0; i < jsa.length(); i++) {
                ChdictMeans chM = new ChdictMeans();
                chdictMeansList.add(chM);
                JSONObject js =  jsa.getJSONObject(i);
                initWordMean(js, input,chM);
            }
        }
    }

    /**
     * Reads the meaning text from l.i and example lines from exam.i[*].n.l.i, flattening every
     * example's strings into one list of ExamLine.
     */
    private static void initWordMean(JSONObject js, String input,ChdictMeans chM) throws JSONException{
        JSONObject tr = JsonHelper.parseJSONObject(js, "l");
        String str =JsonHelper.parseValue(tr, "i", "");
        chM.setTranslate(str);
        JSONArray jsar = null;
        JSONObject exam = JsonHelper.parseJSONObject(js, "exam");
        if(exam!=null){
            jsar = JsonHelper.parseJSONArray(exam, "i");
        }
        
        if(jsar!=null){
            List<ExamLine> lineList = new ArrayList<ExamLine>();
            chM.setExamLines(lineList);
            for(int j = 0;j<jsar.length();j++){
                JSONObject job = jsar.getJSONObject(j);
                // Examples without an "n" or "l" object are skipped.
                JSONObject n = job.optJSONObject("n");
                JSONObject l = (n == null) ? null : n.optJSONObject("l");
                if (l == null) {
                    continue;
                }
                JSONArray tmpJar = l.optJSONArray("i");
                for(int k = 0;k<tmpJar.length();k++){
                    ExamLine el = new ExamLine();
                    String val = tmpJar.getString(k);
                    if(!TextUtils.isEmpty(val)){
                        // A string containing "#text" is parsed as a JSON object and replaced by
                        // its "#text" field, and the line is marked highlighted; for example
                        // {"#text":"好"} becomes the text 好 with highlight true, while a plain
                        // string is kept as is with highlight unchanged.
                        if(val.contains("#text")){
                            JSONObject tmpObj = new JSONObject(val);
                            val = tmpObj.optString("#text");
                            el.setHighlight(true);
                        }
                    }
                    el.setText(val);
                    lineList.add(el);
                }
            }
        }
    }
}
