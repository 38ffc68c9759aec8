/*
 * Bridges Java to a native English dictionary library and turns its raw entries into dictionary
 * entities. The data directory lives in a static path that the setters replace. init() opens the
 * index once and records the result in a shared status flag. lookUp() asks the native side for
 * candidate entries and keeps the first whose headword matches exactly. parseFromRaw() and
 * parseSubTask() then split that entry's slash-delimited text into phonetics, translations, word
 * forms and a study type. A path setter must run before init(), and init() must succeed before
 * lookUp() returns anything.
 */
package com.youdao.sdk.ydtranslate;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.dict.parser.YDLocalDictEntity;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DictParser {

    /**
     * Status codes returned by the native open; every check below compares only against
     * OPEN_SUCCEEDED, so any other value counts as not opened.
     */
    private static final int FILE_CORRUPTED = -2;
    private static final int OPEN_FAILED = -1;
    private static final int OPEN_SUCCEEDED = 0;
    /**
     * Default data directory under the external storage root, used until setDataFile or
     * setAbsoultDataFile replaces it; isInited, init and lookUp(String, boolean) all read it.
     */
    private static String offLineDataFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";


    static {
        // Runs when the class is first initialized, so the native methods below can be called from
        // then on.
        System.loadLibrary("dict-parser");
    }


    /**
     * Shared by all callers; init writes it under the class lock, and lookUp refuses to query
     * until it holds OPEN_SUCCEEDED.
     */
    private static int mDictFileOpenStatus = OPEN_FAILED;

    /**
     * An empty path leaves the previous directory in place. In non-local mode the path is taken
     * relative to the external storage root (for example "dict" becomes "<storage root>/dict"). In
     * local mode it is stored unchanged and later used as an asset path.
     */
    static void setDataFile(String offLinePath, boolean islocal) {
        if (TextUtils.isEmpty(offLinePath)) {
            return;
        }
        if (!islocal) {
            File target = new File(Environment.getExternalStorageDirectory().getPath(), offLinePath);
            DictParser.offLineDataFilePath = target.getAbsolutePath();
        } else {
            DictParser.offLineDataFilePath = offLinePath;
        }

    }

    /**
     * Stores the path exactly as given; an empty path is ignored.
     */
    static void setAbsoultDataFile(String offLinePath) {
        if (TextUtils.isEmpty(offLinePath)) {
            return;
        }
        DictParser.offLineDataFilePath = offLinePath;
    }

    /**
     * Also returns true when the index file merely exists in the data directory, even if it has
     * not been opened, so a true result does not mean lookUp will answer.
     */
    static boolean isInited() {
        if (mDictFileOpenStatus == OPEN_SUCCEEDED) {
            return true;
        } else {
            File indexFile = new File(offLineDataFilePath, "yddict.idx");
            if (indexFile.exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses double-checked locking, so only one thread runs the native open and later calls skip it
     * once it has succeeded. On failure the status keeps the failure code, so the next call tries
     * again. islocal selects asset mode or file mode.
     */
    static boolean init(boolean islocal) {

        if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
            // Double Check

            synchronized (DictParser.class) { // avoid opening a file with many
                // threads
                if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                    mDictFileOpenStatus =
                            open(YouDaoApplication.getApplicationContext(),
                                    offLineDataFilePath, islocal);

                    if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                        YouDaoLog.d("English dict init fail, dict files not exist");
                        return false;
                    }
                }
            }
        }
        YouDaoLog.d("English dict init success");
        return true;
    }

    private static int open(Context context, String dictPath, boolean local) {

        // In file mode an empty path falls back to the default directory; in asset mode an empty
        // path means the asset root.
        if (TextUtils.isEmpty(dictPath) && !local) {
            dictPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";
        }

        String openPath = null;

        if (!local) {
            String dictFile = dictPath + "/" + "localdict.datx";
            // If the index is missing, the "localdict.datx" archive in the same directory is
            // unzipped there first. An unzip error is only logged; the native open is still
            // attempted and reports the failure.
            File file = new File(dictPath, "yddict.idx");
            if (!file.exists()) {
                try {
                    Utils.unzip(dictFile, dictPath);
                } catch (IOException e) {
                    YouDaoLog.e("unzip fialed", e);
                }
            }
            openPath = file.getAbsolutePath();
        } else {

            // Asset mode builds a path relative to the asset root, so an empty directory gives
            // just "yddict.idx".
            if (!TextUtils.isEmpty(dictPath)) {
                openPath = dictPath + "/yddict.idx";
            } else {
                openPath = "yddict.idx";
            }
        }

        // An AssetManager is passed only in asset mode; file mode passes null.
        AssetManager assetManager=null;
        if(local){
            assetManager=context.getAssets();
        }

        return open(assetManager, openPath, dictPath, local);
    }

    /**
     * Implemented in the native library; returns one of the status codes above.
     */
    private static native int open(AssetManager assetManager, String openPath, String dictPath, boolean local);


    public static native boolean check(Context context);

    /**
     * Native candidate search; the public lookUp below always passes 2 for suggestionCount.
     */
    private static native ArrayList<SYDDictResult> lookUp(Context ct, String word,
                                                          int suggestionCount, boolean local);


    /**
     * Uses the application context and whatever data directory is current.
     */
    public static YDLocalDictEntity lookUp(String word, boolean local) {
        return lookUp(YouDaoApplication.getApplicationContext(), offLineDataFilePath, word, local);
    }

    /**
     * Returns null when the context or word is null, when offline authorization fails, when the
     * dictionary is not open, or when no candidate matches. Only a successful init sets the open
     * state this method checks.
     */
    public static YDLocalDictEntity lookUp(Context ct, String dictPath, String word, boolean local) {
        if (null == ct
                || word == null) {
            Log.e("EngWordTranslator", "This application may be not init or word null,"
                    + "please use YouDaoApplication init");
            return null;
        }
        if (!Auth.isOfflineAuth()) {
            Log.e("EngWordTranslator", "This app is not authorized");
            return null;
        }


        if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
            // dictionary file is not opened
            return null;
        }

        // query the native dictionary
        ArrayList<SYDDictResult> results = lookUp(ct, word,
                2, local);

        if (results != null && results.size() > 0) {
            for (SYDDictResult result : results) {
                // The match is case-sensitive String.equals, so a candidate that differs only in
                // case is skipped.
                if (result.getStrWord().equals(word)) {
                    return parseFromRaw(result);
                }
            }
        }
        return null;
    }


    /**
     * Entry text is split on "/". For a headword containing Chinese characters, field 1 is the
     * phonetic and fields 2 onward hold the body. For other headwords, field 0 must be exactly
     * three characters, and its middle character becomes phoneticType. Fields 1 and 2 are the UK
     * and US phonetics, and fields 3 onward hold the body. For example, "abc/uk/us/body" gives
     * type "b".
     */
    private static YDLocalDictEntity parseFromRaw(SYDDictResult sydDictResult) {
        if (sydDictResult == null) {
            return null;
        }
        YDLocalDictEntity entity = new YDLocalDictEntity();

        entity.word = sydDictResult.getStrWord();
        String interpretation = sydDictResult.getStrInterp();

        if (interpretation == null) {
            return null;
        }
        String[] results = interpretation.split("/");

        if (Utils.hasChineseCharacter(entity.word)) { // Chinese word
            if (results.length < 3) {
                return null;
            }

            String phone = results[1];
            String lastPhase = "";

            // Rejoins the remaining fields because the body may itself contain "/"; fields
            // ["w","p","a","b"] give "a/b". String.split drops trailing empty fields, so the last
            // field joined here is never empty.
            for (int j = 2; j < results.length; j++) {
                if (j == results.length - 1) {
                    lastPhase += results[j];
                } else {
                    lastPhase += results[j] + "/";
                }
            }

            parseSubTask( entity,lastPhase);

            // An entry that yields no translation lines is rejected before any phonetic is
            // assigned.
            if (entity.translations.size() == 0) {
                return null;
            }
            entity.phonetic = phone;
        } else {
            if (results.length < 4 || TextUtils.isEmpty(results[0]) || results[0].length() != 3) {
                return null;
            }

            String phoneType = results[0].substring(1, 2);
            String ukPhone = results[1];
            String usPhone = results[2];
            String lastPhase = "";
            for (int j = 3; j < results.length; j++) {
                if (j == results.length - 1) {
                    lastPhase += results[j];
                } else {
                    lastPhase += results[j] + "/";
                }
            }

            parseSubTask(entity, lastPhase);

            if (entity.translations.size() == 0) {
                return null;
            }

            entity.phoneticType = phoneType;
            // The general phonetic field takes the US pronunciation.
            entity.phonetic = usPhone;
            entity.phoneticUK = ukPhone;
            entity.phoneticUS = usPhone;
        }

        return entity;
    }

    /**
     * Parses the body in three steps. An optional trailing "[n]" is removed and parsed as the
     * integer studyType. The rest is then split on the literal "$#@": part 0 holds the
     * translations and part 1 the word forms. Both parts use the two-character sequence
     * backslash-n as their line separator, because "\\\\n" is a regex for a literal backslash
     * followed by n, not a newline.
     */
    private static void  parseSubTask( YDLocalDictEntity entity, String lastPhase) {
        if (lastPhase.charAt(lastPhase.length() - 1) == ']') {//parse study type
            int i = lastPhase.lastIndexOf('[');
            String studyType = lastPhase.substring(i + 1, lastPhase.length() - 1);
            lastPhase = lastPhase.substring(0, i);
            if (studyType.length() > 0) {
                // A non-numeric value between the brackets throws NumberFormatException out of
                // this method.
                entity.studyType = Integer.parseInt(studyType);
            }
        }

        String[] lastPhases = lastPhase.split("\\$#@");
        String wordFormString = null;
        if (lastPhases.length > 1) {
            wordFormString = lastPhases[1];
        }

        //add wordForm
        if (!TextUtils.isEmpty(wordFormString)) {
            String[] wordForm = wordFormString.split("\\\\n");
            for (String aWordForm : wordForm) {
                String[] aWordFormString = aWordForm.split(":");
                // Each word form must be "number:text"; lines with another number of colon parts,
                // or whose number fails to parse, are skipped.
                if (aWordFormString.length == 2) {
                    try {
                        YDLocalDictEntity.WordForm wordFormClass = new YDLocalDictEntity
                                .WordForm(Integer.parseInt(aWordFormString[0]), aWordFormString[1]);
                        entity.wordForms.add(wordFormClass);
                    } catch (Exception e) {
                        // skip malformed word form
                    }

                }
            }
        }
        if (lastPhases.length > 0) {
            String[] interps = lastPhases[0].split("\\\\n");
            ArrayList<String> interpArray = new ArrayList<String>();
            // The first line of part 0 is dropped. For example, "head\\nn. one\\nv. two" gives
            // ["n. one", "v. two"], and a body with only one line leaves translations empty, so
            // parseFromRaw returns null.
            interpArray.addAll(Arrays.asList(interps).subList(1, interps.length));
            entity.translations = interpArray;
        }
    }
}
