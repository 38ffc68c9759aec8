/*
 * Turns dictionary lookup results into a flat entity with the word, phonetic strings, a
 * pronunciation type code, translations, synonyms and word forms. `parseFromJSON` is the main
 * entry: depending on the language and on how the `word` node is shaped, it takes one of three
 * JSON paths. Only the full path fills the phonetics, the raw `json` and `phoneticType`, and it
 * collects translations through `getTransArray`. `parseSubTask` reads a delimited text form
 * instead, holding translations, word forms and a bracketed study type. `getTranslations` and
 * `isEmpty` then read the filled fields back.
 */
package com.youdao.dict.parser;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YDLocalDictEntity implements Serializable {
    public String word = null;
    public String phonetic = null;
    public String phoneticUK = null;
    public String phoneticUS = null;
    public String phoneticType = null;
    /**
     * Defaults to `true` and is not changed anywhere in this class.
     */
    public Boolean pronoucer = true;

    public int studyType;
    /**
     * Transient, so it is dropped when the entity is serialized; it is set only when
     * `parseFromJSON` completes its full path.
     */
    public transient JSONObject json = null;

    public ArrayList<String> translations = new ArrayList<String>();
    public ArrayList<String> synonyms = new ArrayList<String>(1);

    /**
     * Values for `phoneticType`; `parseFromJSON` assigns every one of these except `PTYPE_US` and
     * `PTYPE_UK_US`.
     */
    public final static String PTYPE_TTS = "0";
    public final static String PTYPE_UK = "1";
    public final static String PTYPE_US = "2";
    public final static String PTYPE_US_A = "2A";
    public final static String PTYPE_US_B = "2B";

    public final static String PTYPE_UK_US = "3";
    public final static String PTYPE_UK_US_A = "3A";
    public final static String PTYPE_UK_US_B = "3B";

    public ArrayList<WordForm> wordForms = new ArrayList<WordForm>();
    public final static String[] WORD_FORM = {"比较级", "名词", "第三人称单数", "现在分词", "复数", "过去式", "最高级", "过去分词"};

    /**
     * One inflected form; `type` is the integer before the colon in a `type:form` entry parsed by
     * `parseSubTask`.
     */
    public static class WordForm {
        public int type;
        public String wordForm;

        public WordForm(int t, String w) {
            type = t;
            wordForm = w;
        }
    }

    public static YDLocalDictEntity getEmptyEntity(String word) {
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.word = word;
        return entity;
    }

    /**
     * Decides direction from the first character alone: a code below 256 gives "ec", anything else
     * gives "ce". An empty string throws `StringIndexOutOfBoundsException`.
     */
    public static String getType(String sent) {
        if (sent.charAt(0) < 256) {
            return "ec";
        }
        return "ce";
    }

    private static Object getLinkedWord(String word) {
        String tmp = String.format("{\"@action\":\"link\",\"@href\":\"app:ds:%s\",\"#text\":\"%s\"}", word, word);
        JSONObject result = null;

        try {
            result = new JSONObject(tmp);
        } catch (JSONException e) {
            e.printStackTrace();
            return  "";
        }
        return result;
    }

    /**
     * Failures never escape: any exception at the outer level returns the entity with `word` and
     * whatever fields were set before the failure.
     */
    public static YDLocalDictEntity parseFromJSON(String jstr, String word, String lang) {
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.word = word;
        try {
            JSONObject json = new JSONObject(jstr);
            JSONObject details = null;
            try {
                // For these languages, each element of the top-level `trs` array gives its `i`
                // string as one translation, and nothing else is read. An exception here also
                // falls through to the fallback below.
                if (lang.contains("vi") || lang.contains("hi")) {
                    ArrayList<String> trs = new ArrayList<String>();
                    JSONArray simple = json.optJSONArray("trs");
                    for (int k = 0; k < simple.length(); k++) {
                        trs.add(simple.optJSONObject(k).getString("i"));
                    }
                    entity.translations = trs;
                    return entity;
                } else {
                    // When `word` is an object rather than an array, `optJSONArray` returns null
                    // and the call throws, which sends control into the fallback catch.
                    details = json.optJSONArray("word").getJSONObject(0);
                }
            } catch (Exception ee) {
                // Fallback path: it first tries `word.head.simple` as a list of strings, then
                // `sense[0].phrList[0].jmsy` as a single translation. Phonetics and `json` stay
                // unset here.
                JSONObject jWord = json.optJSONObject("word");
                JSONObject jso = jWord.optJSONObject("head");
                ArrayList<String> trs = new ArrayList<String>();
                JSONArray simple =null;
                try{
                    simple = jso.optJSONArray("simple");
                    for (int k = 0; k < simple.length(); k++) {
                        trs.add(simple.getString(k));
                    }
                }catch (Exception e){
                    JSONArray sense = jWord.optJSONArray("sense");
                    JSONObject jsos = sense.optJSONObject(0);
                    JSONArray phrList = jsos.optJSONArray("phrList");
                    JSONObject jsos2 = phrList.optJSONObject(0);
                    String trss = jsos2.optString("jmsy");
                    trs.add(trss);
                }
                entity.translations = trs;
                return entity;
            }

            // `optString` returns "" for a missing key, so after this point `phonetic` is non-null
            // and `isEmpty` is false even if no phone was present.
            entity.phonetic = details.optString("phone");
            entity.phoneticUK = details.optString("ukphone");
            entity.phoneticUS = details.optString("usphone");


            entity.translations = getTransArray(json);
            entity.phoneticType = null;
            String usspeech = details.optString("usspeech");
            String ukspeech = details.optString("ukspeech");
            String speech = details.optString("speech");

            // Chooses the code from query markers in the speech URLs. For example, ukspeech
            // "...&type=1" with usspeech "...&type=2" gives "3A". usspeech alone with "&type=3"
            // gives "2B". Only a plain `speech` gives "0". If none of these is present, the type
            // stays null.
            if (!TextUtils.isEmpty(ukspeech) && ukspeech.contains("&type=1")) {
                if (!TextUtils.isEmpty(usspeech)) {
                    if (usspeech.contains("&type=2")) {
                        entity.phoneticType = PTYPE_UK_US_A;
                    } else if (usspeech.contains("&type=3")) {
                        entity.phoneticType = PTYPE_UK_US_B;
                    } else {
                        entity.phoneticType = PTYPE_UK;
                    }
                } else {
                    entity.phoneticType = PTYPE_UK;
                }
            } else if (!TextUtils.isEmpty(usspeech)) {
                if (usspeech.contains("&type=2")) {
                    entity.phoneticType = PTYPE_US_A;
                } else if (usspeech.contains("&type=3")) {
                    entity.phoneticType = PTYPE_US_B;
                } else {
                    entity.phoneticType = PTYPE_TTS;
                }
            } else if (!TextUtils.isEmpty(speech)) {
                entity.phoneticType = PTYPE_TTS;
            }

            entity.json = json;

        } catch (Exception e) {
        }
        return entity;
    }

    /**
     * Joins the translations with a newline after each one, trailing newline included; invalid
     * JSON yields "".
     */
    public static String getTrans(String json) {
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject root = new JSONObject(json);
            ArrayList<String> trs = getTransArray(root);
            for (String str : trs) {
                sb.append(str).append("\n");
            }

        } catch (JSONException e) {
        }
        return sb.toString();

    }

    /**
     * Walks word[i].trs[j].tr[k].l.i and adds one string per `tr` entry. Within `i`, string items
     * are concatenated and object items add their `#text`, so a linked word is kept as plain text.
     * A missing key or a wrong type stops the walk, and the translations collected so far are
     * returned.
     */
    public static ArrayList<String> getTransArray(JSONObject root) {

        ArrayList<String> trs = new ArrayList<String>();

        try {
            JSONArray word = root.getJSONArray("word");

            for (int i = 0; i < word.length(); i++) {
                JSONArray mTrs = word.getJSONObject(i).getJSONArray("trs");
                for (int j = 0; j < mTrs.length(); j++) {
                    JSONArray mTr = mTrs.getJSONObject(j).getJSONArray("tr");

                    for (int k = 0; k < mTr.length(); k++) {

                        JSONArray mI = mTr.getJSONObject(k).getJSONObject("l").getJSONArray("i");

                        StringBuffer sb = new StringBuffer();


                        for (int l = 0; l < mI.length(); l++) {
                            Object obj = mI.get(l);
                            if (obj instanceof String) {
                                if (!TextUtils.isEmpty((String) obj))
                                    sb.append((String) obj);
                            } else if (obj instanceof JSONObject) {
                                JSONObject text = (JSONObject) obj;
                                sb.append(text.getString("#text"));
                            }
                        }

                        trs.add(sb.toString());

                    }
                }
            }

        } catch (Exception ex) {
        }
        return trs;
    }

    static final String beginReg = "{\"tr\":[{\"l\":{\"i\":[\"";

    static final String endReg = "\"]}}]}";

    private static void parseSubTask(YDLocalDictEntity entity, String lastPhase) {
        String studyType = null;
        if (lastPhase.charAt(lastPhase.length() - 1) == ']') {
            int i = lastPhase.lastIndexOf('[');
            studyType = lastPhase.substring(i + 1,
                                            lastPhase.length()
                                                    - 1);

            lastPhase = lastPhase.substring(0, i);

            if (studyType.length() > 0) {
                // A non-numeric value between the brackets throws `NumberFormatException`.
                entity.studyType = Integer.parseInt(studyType);
            }
        }

        String[] lastPhases = lastPhase.split("\\$#@");

        String wordFormString = null;

        if (lastPhases.length > 1)
            wordFormString = lastPhases[1];

        if (!TextUtils.isEmpty(wordFormString)) {


            // The regex matches the two characters backslash and n, not a real newline.
            String[] wordForm = wordFormString.split("\\\\n");
            for (String aWordForm : wordForm) {
                String[] aWordFormString = aWordForm.split(":");

                // A form that contains a further colon splits into more than two parts and is
                // skipped; a non-numeric type throws.
                if (aWordFormString.length == 2) {
                    WordForm wordFormClass = new WordForm(Integer.parseInt(aWordFormString[0]), aWordFormString[1]);
                    entity.wordForms.add(wordFormClass);
                }
            }
        }

        if (lastPhases.length > 0) {
            String[] interps = lastPhases[0].split("\\\\n");
            ArrayList<String> interpArray = new ArrayList<String>();
            // The first segment before the first literal `\n` is dropped, and only the rest become
            // translations.
            interpArray.addAll(Arrays.asList(interps).subList(1, interps.length));
            entity.translations = interpArray;
        }

    }

    /**
     * Joins the translations with single spaces and no trailing space; a null list gives "".
     */
    public String getTranslations() {
        StringBuilder sb = new StringBuilder();
        if (null != translations) {
            for (int i = 0; i < translations.size(); i++) {
                String translation = translations.get(i);
                if (i == translations.size() - 1) {
                    sb.append(translation);
                } else {
                    sb.append(translation).append(" ");
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    public boolean isEmpty() {
        return phonetic == null && translations.size() == 0
                && synonyms.size() == 0;
    }
}
