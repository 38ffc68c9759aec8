/*
 * Static wrapper around the native "dict-parser" library for the offline English–Chinese word
 * dictionary. A folder path is held in static state; setDataFile or setAbsoultDataFile replace it,
 * and init reads it to open the dictionary once, guarded by the class lock. Opening from storage
 * first unzips localdict.datx when yddict.idx is missing. lookUp returns null until an open has
 * succeeded; it then asks the native side for candidates and turns an exact match into an entity
 * through parseFromRaw and parseSubTask.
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
import com.youdao.sdk.ydofflinetranslate.other.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DictParser {

    private static final int OPEN_FAILED = -1;
    private static final int OPEN_SUCCEEDED = 0;
    private static final int FILE_CORRUPTED = -2;
    /**
     * Holds the last value returned by the native open; only a comparison with OPEN_SUCCEEDED is
     * ever made, so any other code counts as not open.
     */
    private static int mDictFileOpenStatus = OPEN_FAILED;
    /**
     * Default folder under external storage, used until a setter replaces it; both init and
     * isInited read it.
     */
    private static String offLineDataFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";

    static {
        // Runs on first use of the class, so every native method below needs this library; if it
        // cannot be loaded, class initialization fails.
        System.loadLibrary("dict-parser");
    }

    /**
     * An empty path is ignored and the previous one is kept. For storage mode the path is resolved
     * against the external storage root, so "dict" becomes "<root>/dict"; for asset mode it is
     * kept as an asset-relative folder.
     */
    static void setDataFile(String offLineDataFilePath, boolean isAsset) {
        if (TextUtils.isEmpty(offLineDataFilePath)) {
            return;
        }

        if (!isAsset) {
            File f = new File(Environment.getExternalStorageDirectory().getPath(), offLineDataFilePath);
            DictParser.offLineDataFilePath = f.getAbsolutePath();
        } else {
            DictParser.offLineDataFilePath = offLineDataFilePath;
        }

    }

    /**
     * Takes the path as given, without resolving it against external storage.
     */
    static void setAbsoultDataFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        offLineDataFilePath = path;
    }

    public static native boolean check(Context context);

    /**
     * Also true when the index file merely exists on disk, so a true result does not guarantee
     * that lookUp will work; lookUp still needs a successful open.
     */
    static boolean isInited() {
        if (mDictFileOpenStatus == OPEN_SUCCEEDED) {
            return true;
        }
        File file = new File(offLineDataFilePath, "yddict.idx");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Double-checked open: once it succeeds, later calls return true without reopening. A failed
     * open leaves the status unsuccessful, so the next call tries again.
     */
    public static boolean init(boolean isAsset) {
        if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
            synchronized (DictParser.class) {
                if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
                    final int ret = open(YouDaoApplication.getApplicationContext(), offLineDataFilePath, isAsset);
                    mDictFileOpenStatus = ret;
                    if (ret == OPEN_SUCCEEDED) {
                        //init success.
                    } else {
                        YouDaoLog.d("English dict init fail, dict files not exist");
                        return false;
                    }
                }
            }
        }

        YouDaoLog.d("English dict init success");
        return true;
    }

    /**
     * In storage mode an empty path falls back to the default folder. A missing index triggers an
     * unzip of localdict.datx into that folder; an unzip failure is only logged, and the native
     * open is still attempted and reports the failure. Asset mode builds an asset-relative index
     * path, never unzips, and is the only mode that passes an AssetManager (null otherwise).
     */
    private static int open(Context c, String dictFilePath, boolean isAsset) {
        if (TextUtils.isEmpty(dictFilePath) && !isAsset) {
            dictFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";
        }
        String idxFilePath = null;
        if (!isAsset) {
            String dataFile = dictFilePath + "/localdict.datx";
            File path = new File(dictFilePath, "yddict.idx");
            if (!path.exists()) {
                try {
                    ZipUtils.unzip(dataFile, dictFilePath);
                } catch (IOException e) {
                    YouDaoLog.e("unzip fialed", e);
                }
            }
            idxFilePath = path.getAbsolutePath();
        } else {
            if (!TextUtils.isEmpty(dictFilePath)) {
                idxFilePath = dictFilePath + "/yddict.idx";
            } else {
                idxFilePath = "yddict.idx";
            }
        }
        AssetManager mgr = null;
        if (isAsset) {
            mgr = c.getAssets();
        }
        return open(mgr, idxFilePath, dictFilePath, isAsset);

    }

    /**
     * init treats a return of 0 (OPEN_SUCCEEDED) as opened and stores any other value as failure.
     */
    private static native int open(AssetManager mgr, String path, String dictFilePath, boolean isAsset);

    private static native ArrayList<SYDDictResult> lookUp(Context context, String text, int maxResult, boolean isAsset);

    public static YDLocalDictEntity lookUp(String text, boolean isAsset) {
        return lookUp(YouDaoApplication.getApplicationContext(), offLineDataFilePath, text, isAsset);
    }

    /**
     * Returns null when context or text is null, when offline authorization is missing, or when
     * the dictionary is not open. Otherwise it asks the native side for at most 2 candidates and
     * returns the first whose word equals text exactly and case-sensitively.
     */
    public static YDLocalDictEntity lookUp(Context context, String localDictPath, String text, boolean isAsset) {

        if (context == null || text == null) {
            Log.e("EngWordTranslator", "This application may be not init or word null,please use YouDaoApplication init");
            return null;
        }

        if (!Auth.isOfflineAuth()) {
            Log.e("EngWordTranslator", "This app is not authorized");
            return null;
        }

        if (mDictFileOpenStatus != OPEN_SUCCEEDED) {
            return null;
        }

        final ArrayList<SYDDictResult> results = lookUp(context, text, 2, isAsset);
        if (results != null && results.size() > 0) {
            for (SYDDictResult result : results) {
                if (result.getStrWord().equals(text)) {
                    return parseFromRaw(result);
                }
            }
        }

        return null;
    }


    /**
     * The raw interpretation is split on "/". Fields after the fixed ones are joined back with "/"
     * because a translation may itself contain slashes. Returns null if no translations remain.
     */
    private static YDLocalDictEntity parseFromRaw(SYDDictResult result) {
        if (result == null) {
            return null;
        }
        YDLocalDictEntity rst = new YDLocalDictEntity();
        rst.word = result.getStrWord();
        String strInterp = result.getStrInterp();
        if (strInterp == null) {
            return null;
        }
        String[] strs = strInterp.split("/");
        // Chinese headword layout: field 1 is the phonetic and fields 2 onward are the translation
        // text, so at least 3 fields are needed.
        if (ZipUtils.containsChinese(rst.word)) {
            // 查询结果为中文情况
            if (strs.length < 3) {
                return null;
            }
            String phonetic = strs[1];
            String transcnstr = "";
            for (int i = 2; i < strs.length; i++) {
                if (i == strs.length - 1) {
                    transcnstr = transcnstr + strs[i];
                } else {
                    transcnstr = transcnstr + strs[i] + "/";
                }
            }

            parseSubTask(rst, transcnstr);
            // 去掉翻译为空的结果
            if (rst.translations.size() == 0) {
                return null;
            }
            rst.phonetic = phonetic;
        } else {
            // 查询结果为英文情况
            if (strs.length < 4 || TextUtils.isEmpty(strs[0]) || strs[0].length() != 3) {
                return null;
            }
            String phoneticType = strs[0].substring(1, 2);
            String phoneticUK = strs[1];
            String phoneticUS = strs[2];
            String transeng = "";
            for (int i = 3; i < strs.length; i++) {
                if (i == strs.length - 1) {
                    transeng = transeng + strs[i];
                } else {
                    transeng = transeng + strs[i] + "/";
                }
            }

            parseSubTask(rst, transeng);
            // 去掉翻译为空的结果
            if (rst.translations.size() == 0) {
                return null;
            }
            rst.phoneticType = phoneticType;
            // The general phonetic is taken from the US value.
            rst.phonetic = phoneticUS;
            rst.phoneticUK = phoneticUK;
            rst.phoneticUS = phoneticUS;
        }
        return rst;
    }

    /**
     * str must be non-empty. A trailing "[n]" is stripped and parsed as studyType; a non-numeric n
     * throws NumberFormatException, which leaves lookUp. The rest splits on "$#@": part 0 holds
     * translations and part 1 holds word forms. Both are separated by a literal backslash-n pair.
     */
    private static void parseSubTask(YDLocalDictEntity rst, String str) {

        char c = str.charAt(str.length() - 1);
        if (c == ']') {
            int i = str.lastIndexOf('[');
            String studyMethod = str.substring(i + 1, str.length() - 1);
            str = str.substring(0, i);
            if (studyMethod.length() > 0) {
                rst.studyType = Integer.parseInt(studyMethod);
            }
        }
        String[] strs = str.split("\\$#@");
        String formStr = null;
        if (strs.length > 1) {
            formStr = strs[1];
        }
        if (!TextUtils.isEmpty(formStr)) {
            String[] forms = formStr.split("\\\\n");
            for (String form : forms) {
                // Each form must be exactly "code:text"; entries with no colon, with extra colons
                // or with a non-numeric code are skipped silently.
                String[] split = form.split(":");
                if (split.length != 2) {
                    continue;
                }
                try {
                    YDLocalDictEntity.WordForm wordForm = new YDLocalDictEntity.WordForm(Integer.parseInt(split[0]), split[1]);
                    rst.wordForms.add(wordForm);
                } catch (Exception e) {
                }
            }
        }
        if (strs.length > 0) {
            String transcnStr = strs[0];
            String[] strArray = transcnStr.split("\\\\n");
            ArrayList<String> list = new ArrayList<String>();
            // The segment before the first separator is dropped: "\nn. A\nv. B" gives translations
            // ["n. A", "v. B"].
            list.addAll(Arrays.asList(strArray).subList(1, strArray.length));
            rst.translations = list;
        }
    }


}
