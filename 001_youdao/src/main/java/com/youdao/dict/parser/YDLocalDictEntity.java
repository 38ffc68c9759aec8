/*
 * Turns dictionary lookup data into YDLocalDictEntity objects that hold a word, its phonetics, a
 * pronunciation type code, translation lines, word forms and a study type. parseFromJSON is the
 * JSON entry point. It reads phonetics and speech URLs from the first element of the "word" array
 * and gets the translations from getTransArray. When "word" is an object instead of an array, it
 * falls back to a "head"/"sense" layout. parseSubTask reads a separate delimiter-based text record
 * into an existing entity. getTrans and getTranslations flatten the translations back into single
 * strings.
 */
package com.youdao.dict.parser;

import com.youdao.sdk.ydofflinetranslate.other.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, but json is transient, so a deserialized entity keeps every field except the
 * parsed JSON tree.
 */
public class YDLocalDictEntity implements Serializable {
    static final String beginReg = "{\"tr\":[{\"l\":{\"i\":[\"";
    static final String endReg = "\"]}}]}";

    /**
     * Codes that parseFromJSON stores in phoneticType, chosen from the "&type=" markers found in
     * the speech URLs.
     */
    public static final String PTYPE_TTS = "0";
    public static final String PTYPE_UK = "1";
    public static final String PTYPE_US = "2";
    public static final String PTYPE_UK_US = "3";
    public static final String PTYPE_US_A = "2A";
    public static final String PTYPE_US_B = "2B";
    public static final String PTYPE_UK_US_A = "3A";
    public static final String PTYPE_UK_US_B = "3B";

    public static final String[] WORD_FORM = new String[]{
        "比较级",
        "名词",
        "第三人称单数",
        "现在分词",
        "复数",
        "过去式",
        "最高级",
        "过去分词"
    };

    public String word = null;
    public String phonetic = null;
    public String phoneticUK = null;
    public String phoneticUS = null;
    public String phoneticType = null;
    public ArrayList<String> translations;
    public Boolean pronoucer = true;
    /**
     * Set by parseSubTask from a trailing "[n]" in the raw record; it defaults to 0.
     */
    public int studyType;

    /**
     * parseFromJSON sets this only when the array-shaped "word" layout parses fully. Being
     * transient, it is null again after deserialization.
     */
    public transient JSONObject json = null;

    public static class WordForm {
        public String text;
        public int type;

        public WordForm(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    public ArrayList<String> synonyms = new ArrayList<String>(1);
    public ArrayList<WordForm> wordForms = new ArrayList<WordForm>();

    public YDLocalDictEntity() {
        translations = new ArrayList<String>();
    }

    /**
     * Picks the lookup direction from the first character alone. A code below 256 gives "ec" (so
     * "apple" gives "ec"), and anything higher, such as a CJK character, gives "ce". An empty word
     * throws StringIndexOutOfBoundsException.
     */
    public static String getType(String word) {
        if (word.charAt(0) < 256) {
            return "ec";
        } else {
            return "ce";
        }
    }

    public static YDLocalDictEntity getEmptyEntity(String query) {
        YDLocalDictEntity result = new YDLocalDictEntity();
        result.word = query;

        return result;
    }

    /**
     * Builds a link object whose href and text are both the word, spliced into the JSON text as
     * is. If the result does not parse, the method returns an empty string instead of a
     * JSONObject.
     */
    private static Object getLinkedWord(String word) {
        String jsonStr = String.format("{\"@action\":\"link\",\"@href\":\"app:ds:%s\",\"#text\":\"%s\"}", word, word);
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The word is set before any parsing, so any failure, including unparseable text, still
     * returns an entity carrying just the word and an empty translation list. The outer catch
     * swallows all exceptions.
     */
    public static YDLocalDictEntity parseFromJSON(String jsonText, String word) {
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.word = word;
        try {
            JSONObject json = new JSONObject(jsonText);
            try {
                // optJSONArray returns null when "word" is missing or is an object. This line then
                // throws, and control moves to the object-layout fallback below.
                JSONObject wordJsonArray = json.optJSONArray("word").getJSONObject(0);
                entity.phonetic = wordJsonArray.optString("phone");
                entity.phoneticUK = wordJsonArray.optString("ukphone");
                entity.phoneticUS = wordJsonArray.optString("usphone");

                entity.translations = getTransArray(json);
                // Cleared so that it stays null when none of the three speech fields is non-empty.
                entity.phoneticType = null;
                String us = wordJsonArray.optString("usspeech");
                String uk = wordJsonArray.optString("ukspeech");
                String tts = wordJsonArray.optString("speech");
                // A UK URL containing "&type=1" together with a US URL containing "&type=2" gives
                // "3A", with "&type=3" gives "3B", and with neither gives "1". Without that UK
                // marker, a US URL maps to "2A", "2B" or "0", and a bare "speech" URL maps to "0".
                // For example, uk "...&type=1" with an empty us gives "1".
                if (!StringUtils.isEmpty(uk) && uk.contains("&type=1")) {
                    if (!StringUtils.isEmpty(us)) {
                        if (us.contains("&type=2")) {
                            entity.phoneticType = PTYPE_UK_US_A;
                        } else if (us.contains("&type=3")) {
                            entity.phoneticType = PTYPE_UK_US_B;
                        } else {
                            entity.phoneticType = PTYPE_UK;
                        }
                    } else {
                        entity.phoneticType = PTYPE_UK;
                    }

                } else if (!StringUtils.isEmpty(us)) {
                    if (us.contains("&type=2")) {
                        entity.phoneticType = PTYPE_US_A;
                    } else if (us.contains("&type=3")) {
                        entity.phoneticType = PTYPE_US_B;
                    } else {
                        entity.phoneticType = PTYPE_TTS;
                    }
                } else if (!StringUtils.isEmpty(tts)) {
                    entity.phoneticType = PTYPE_TTS;
                }
                entity.json = json;
            } catch (Exception e) {
                // If "word" is neither an array nor an object, wordJsonArray is null and the next
                // call throws into the outer catch, leaving translations empty.
                JSONObject wordJsonArray = json.optJSONObject("word");
                // "word" is an object here: only the translations are taken
                JSONObject jsonHead = wordJsonArray.optJSONObject("head");
                ArrayList<String> transArray = new ArrayList<String>();

                try {
                    // A missing "simple" array makes simpleArray null, so the length() call in the
                    // loop throws into the catch below.
                    JSONArray simpleArray = jsonHead.optJSONArray("simple");
                    for (int i = 0; i < simpleArray.length(); i++) {
                        transArray.add(simpleArray.getString(i));
                    }
                } catch (Exception e1) {
                    // No "simple" list: use the first phrase's "jmsy"
                    JSONObject senseJson = wordJsonArray.optJSONArray("sense").optJSONObject(0);
                    JSONArray srr = senseJson.optJSONArray("phrList");
                    JSONObject jobj = srr.optJSONObject(0);
                    String jmsy = jobj.optString("jmsy");
                    transArray.add(jmsy);
                }
                entity.translations = transArray;
            }
        } catch (Exception e) {
        }
        return entity;
    }

    public static String getTrans(String jsonStr) {
        StringBuffer senseStr = new StringBuffer();
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
            ArrayList<String> transArray = getTransArray(json);
            for (String trans : transArray) {
                senseStr.append(trans).append("\n");
            }
        } catch (JSONException e) {
        }
        return senseStr.toString();
    }

    /**
     * Walks word[] → trs[] → tr[] → l.i[] and builds one line per "tr" element by concatenating
     * its "i" items. Strings are appended as they are, and objects contribute their "#text". For
     * example, i = ["n. ", {"#text":"fruit"}] gives "n. fruit". Any missing key or wrong type
     * stops the walk, and the lines collected so far are returned.
     */
    public static ArrayList<String> getTransArray(JSONObject json) {
        ArrayList<String> transArray = new ArrayList<String>();
        try {

            JSONArray wordArray = json.getJSONArray("word");
            for (int i = 0; i < wordArray.length(); i++) {
                JSONObject wordInfo = wordArray.getJSONObject(i);
                JSONArray transInfoArray = wordInfo.getJSONArray("trs");
                for (int j = 0; j < transInfoArray.length(); j++) {
                    JSONObject transInfo = transInfoArray.getJSONObject(j);
                    JSONArray tranArray = transInfo.getJSONArray("tr");
                    for (int k = 0; k < tranArray.length(); k++) {
                        JSONObject tranObj = tranArray.getJSONObject(k);
                        JSONArray iarray = tranObj.getJSONObject("l").getJSONArray("i");
                        StringBuffer transBuffer = new StringBuffer();
                        for (int cout = 0; cout < iarray.length(); cout++) {
                            Object iobj = iarray.get(cout);
                            if (iobj instanceof String) {
                                String itext = (String) iobj;
                                if (!StringUtils.isEmpty(itext)) {
                                    transBuffer.append(itext);
                                }
                            } else if (iobj instanceof JSONObject) {
                                JSONObject iarrayobj = (JSONObject) iobj;
                                transBuffer.append(iarrayobj.getString("#text"));
                            }
                        }
                        transArray.add(transBuffer.toString());
                    }
                }
            }
            return transArray;
        } catch (Exception e) {
            return transArray;
        }
    }

    private static void parseSubTask(YDLocalDictEntity result, String rawTrans) {
        // A trailing "[n]" holds the study type
        int b = rawTrans.charAt(rawTrans.length() - 1);
        if (b == ']') {
            int s = rawTrans.lastIndexOf('[');
            // An empty "[]" gives an empty st, which leaves studyType unchanged; the bracket part
            // is stripped either way.
            String st = rawTrans.substring(s + 1, rawTrans.length() - 1); // Study type
            rawTrans = rawTrans.substring(0, s);
            if (st.length() > 0) {
                result.studyType = Integer.parseInt(st);
            }
        }

        String segments[] = rawTrans.split("\\$#@");

        // WordForm
        String word_form = null;
        if (segments.length > 1) {
            word_form = segments[1];
        }
        if (!StringUtils.isEmpty(word_form)) {
            String forms[] = word_form.split("\\\\n");
            for (String t : forms) {
                String seg[] = t.split(":");
                // Entries without exactly one colon, such as "5" or "5:a:b", are skipped.
                if (seg.length == 2) {
                    WordForm form = new WordForm(Integer.parseInt(seg[0]), seg[1]);
                    result.wordForms.add(form);
                }
            }
        }

        // Sense
        if (segments.length > 0) {
            String trans = segments[0];
            String sense[] = trans.split("\\\\n");
            ArrayList<String> transArray = new ArrayList<String>();
            // split returns at least one element here, so subList(1, …) is valid. The text before
            // the first \n is always dropped, and a sense with no \n gives an empty list.
            transArray.addAll(Arrays.asList(sense).subList(1, sense.length));
            result.translations = transArray;
        }
    }

    /**
     * Joins the translations with single spaces and no trailing space, so ["a", "b"] gives "a b".
     * A null list gives "".
     */
    public String getTranslations() {
        StringBuilder b = new StringBuilder();
        if (translations != null) {
            for (int i = 0; i < translations.size(); i++) {
                String t = translations.get(i);
                if (i == translations.size() - 1) {
                    b.append(t);
                } else {
                    b.append(t).append(" ");
                }
            }
            return b.toString();
        } else {
            return "";
        }
    }

    /**
     * Requires translations to be non-null. After a successful array-layout parse, optString has
     * stored "" rather than null in phonetic, so such an entity is never reported empty.
     */
    public boolean isEmpty() {
        return phonetic == null && translations.size() == 0 && synonyms.size() == 0;
    }

}
