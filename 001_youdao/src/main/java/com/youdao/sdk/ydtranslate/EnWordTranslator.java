/*
 * Offline word lookup across several language pairs. Any pair that involves English goes through
 * DictParser. Chinese–Japanese and Chinese–Korean pairs use DictReader objects kept in the static
 * map lanPaserMap, keyed by "from-to" language codes. Constructors choose the dictionary folder
 * for EnglishMorphology and DictParser. The init methods load dictionaries on a background thread
 * and report through a listener; the lookupNative methods then validate input, call lookupSimple
 * and fall back to English lemmas when the word itself is missing.
 */
package com.youdao.sdk.ydtranslate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.youdao.dict.parser.YDLocalDictEntity;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.Stats;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.ydofflinetranslate.other.DictReader;
import com.youdao.sdk.ydofflinetranslate.other.EnglishMorphology;
import com.youdao.sdk.ydofflinetranslate.other.TranslateResults;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnWordTranslator {

    /**
     * Only passed to DictReader when loading from assets, so it must be set before init to have
     * any effect.
     */
    private boolean updateDict;

    public void setUpdateDict(boolean update) {
        updateDict = update;
    }


    /**
     * dats, lans and tips are parallel arrays: index i names a dictionary file, its map key and
     * its log prefix.
     */
    private static String[] dats = {"zhja.dat", "jazh.dat", "zhko.dat", "kozh.dat"};

    private static String[] lans = {Language.CHINESE.getCode() + "-" + Language.JAPANESE.getCode(), Language.JAPANESE.getCode() + "-" + Language.CHINESE.getCode()
            , Language.CHINESE.getCode() + "-" + Language.KOREAN.getCode(), Language.KOREAN.getCode() + "-" + Language.CHINESE.getCode()};

    private static String[] tips = {"jazh dict ", "zhja dict ", "zhko dict ", "kozh dict "};

    private Context context;

    public EnWordTranslator() {
    }

    /**
     * Asset mode: path is a folder inside the app's assets, and a non-null context later makes
     * lookups use the asset flag.
     */
    public EnWordTranslator(Context context, String path) {
        this.context = context;
        DictParser.setDataFile(path, true);
        initOfflineLib(path);
    }

    /**
     * path is relative to external storage. EnglishMorphology gets the absolute form, while
     * DictParser gets the relative one and resolves it itself, so both point to the same folder.
     */
    public EnWordTranslator(String path) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
        initOfflineLib(filePath);
        DictParser.setDataFile(path, false);
    }


    /**
     * The path is used as given for both morphology data and the English dictionary.
     */
    public EnWordTranslator(String path, boolean isAbsoult) {
        initOfflineLib(path);
        DictParser.setAbsoultDataFile(path);
    }

    /**
     * Static, so every instance shares it; a later init replaces a reader registered earlier under
     * the same key.
     */
    private static Map<String, DictReader> lanPaserMap = new HashMap<String, DictReader>();


    private String dictFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";

    /**
     * Reports only the English dictionary state; loaded DictReaders are not considered.
     */
    public static boolean isInited() {
        return DictParser.isInited();
    }

    private void initOfflineLib(String dictFilePath) {
        this.dictFilePath = dictFilePath;
        EnglishMorphology.setDataDir(dictFilePath);
    }

    /**
     * Work runs on a new thread, and the listener is called on that thread, not the caller's.
     */
    public void init(final EnWordInitListener initListener, final boolean isAsset) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // In asset mode a null context is replaced by the application context, so the
                // later DictParser.init(context != null) opens in asset mode.
                if (isAsset) {
                    if(context == null){
                        EnWordTranslator.this.context = YouDaoApplication.getApplicationContext();
                    }
                    try {
                        final List<String> dictNames = Arrays.asList(context.getAssets()
                                .list(dictFilePath));
                        for (int i = 0; i < dats.length; i++) {
                            String dictPath = null;
                            if (!TextUtils.isEmpty(dictFilePath)) {
                                dictPath = dictFilePath + "/" + dats[i];
                            } else {
                                dictPath = dats[i];
                            }
                            // The asset listing holds bare file names, so the check uses dats[i]
                            // rather than the full path; each file that is present gets its
                            // reader.
                            if (dictNames.contains(dats[i])) {
                                DictReader reader = new DictReader(dictPath, "",context,updateDict);
                                lanPaserMap.put(lans[i], reader);
                                YouDaoLog.d(tips[i] + "init success");
                            }
                        }
                        // Success is reported whatever DictParser.init returns and however many
                        // readers were registered.
                        DictParser.init(context!=null);
                        initListener.success();
                    } catch (Exception e) {
                        YouDaoLog.e("error occurred", e);
                        initListener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
                    }
                } else {
                    for (int i = 0; i < dats.length; i++) {
                        String dictPath = dictFilePath + "/" + dats[i];
                        final File datFile = new File(dictPath);
                        if (datFile.exists()) {
                            DictReader reader = new DictReader(dictPath, "");
                            lanPaserMap.put(lans[i], reader);
                            YouDaoLog.d(tips[i] + "init success");
                        }
                    }
                    // In storage mode context is whatever the constructor set; the path-only
                    // constructors leave it null, so the English dictionary opens from storage.
                    DictParser.init(context!=null);
                    initListener.success();
                }

            }

        }).start();

    }

    /**
     * synchronized covers only the setup before the thread starts; the thread body itself runs
     * without the lock.
     */
    public synchronized void init(final EnWordInitListener initListener, final String dictPath, final WordConvert convert, final boolean isAsset) {
        dictFilePath = dictPath;
        // For EN2CH the path becomes the absolute English dictionary folder before the thread
        // starts, so DictParser.init reads it there.
        if(convert == WordConvert.EN2CH) {
            initOfflineLib(dictPath);
            DictParser.setAbsoultDataFile(dictPath);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The EN2CH path only opens the English dictionary and returns; neither success
                // nor fail is invoked on it.
                if(convert == WordConvert.EN2CH) {
                    if(isAsset){
                        // Setting context makes later lookups pass isAsset=true to
                        // DictParser.lookUp, because lookupSimple derives that flag from context
                        // != null.
                        context = YouDaoApplication.getApplicationContext();
                    }
                    DictParser.init(isAsset);
                    return;
                }
                if (!isAsset) {
                    for (int i = 0; i < dats.length; i++) {
                        String currentDictPath = dictPath + "/" + dats[i];
                        final File datFile = new File(currentDictPath);
                        // A reader is registered only when the convert code equals the file name,
                        // so codes must match names such as "zhko.dat". That file loads at index 2
                        // under lans[2], and the loop stops at the first match.
                        final boolean codeCompare = convert.getCode().equals(dats[i]);
                        if (datFile.exists() && codeCompare) {
                            DictReader reader = new DictReader(currentDictPath, "");
                            lanPaserMap.put(lans[i], reader);
                            YouDaoLog.d(tips[i] + "init success");
                            break;
                        }
                    }
                } else {
                    try {
                        final List<String> dictNames = Arrays.asList(YouDaoApplication.getApplicationContext().getAssets()
                                .list(dictPath));
                        for (int i = 0; i < dats.length; i++) {
                            String currentDictPath = null;
                            if (!TextUtils.isEmpty(dictFilePath)) {
                                currentDictPath = dictPath + "/" + dats[i];
                            } else {
                                currentDictPath = dats[i];
                            }
                            // Same single-file rule as in storage mode; the asset listing must
                            // contain the name and the convert code must equal it.
                            final boolean nameContains = dictNames.contains(dats[i]);
                            final boolean nameCompare = convert.getCode().equals(dats[i]);
                            if (nameContains && nameCompare) {
                                DictReader reader = new DictReader(currentDictPath, "", YouDaoApplication.getApplicationContext(), updateDict);
                                lanPaserMap.put(lans[i], reader);
                                YouDaoLog.d(tips[i] + "init success");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        YouDaoLog.e("error occurred", e);
                        initListener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
                        return;
                    }
                }
                // Reached even when no matching file was found, so success does not mean a reader
                // was registered.
                initListener.success();
            }

        }).start();

    }


    /**
     * Checks run in order (empty text, over 5000 chars, no Chinese side, no offline
     * authorization), and each reports its own error code and stops. At least one of from or to
     * must be Chinese.
     */
    public void lookupNative(String text, TranslateParameters tps,
                             String requestId, TranslateListener listener) {
        if (TextUtils.isEmpty(text)) {
            listener.onError(
                    TranslateErrorCode.INPUT_PARAM_ILLEGAL,
                    requestId);
            YouDaoLog.e("input is null");
            return;
        }
        if (text.length() > 5000) {
            YouDaoLog.e("more than the maximum characters of queries.");
            listener.onError(
                    TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR,
                    requestId);
            return;
        }

        if (!tps.getFrom().equals(Language.CHINESE) && !tps.getTo().equals(Language.CHINESE)) {
            listener.onError(
                    TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG, requestId);
            YouDaoLog.e("from or to must be one Chinese");
            return;
        }


        if (!Auth.isOfflineAuth()) {
            YouDaoLog.e("This application may be not init or authorized," +
                    "please use YouDaoApplication init");
            listener.onError(
                    TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, requestId);
            return;
        }

        Translate result = null;
        try {
            result = lookupSimple(text, tps);
            // Lemma fallback runs only for an English source. Every lemma that resolves is sent
            // through onResult. result stays null here, so the listener then also gets
            // UN_SPECIFIC_ERROR.
            if (result == null && tps.getFrom() == Language.ENGLISH) {
                List<String> lemmas = EnglishMorphology.getInstance().lookupLemmas(text);
                if (lemmas.size() > 0) {
                    for (String lemma : lemmas) {
                        Translate translate = lookupSimple(lemma, tps);
                        if (translate != null) {
                            listener.onResult(translate, text, requestId);
                        }

                    }
                }
            }
            if (result == null) {
                YouDaoLog.w("find no word");
                listener.onError(
                        TranslateErrorCode.UN_SPECIFIC_ERROR, requestId);
                return;
            }

            listener.onResult(result, text, requestId);

        } catch (Exception e) {
            YouDaoLog.e("word translate unspecified error occured", e);
            listener.onError(
                    TranslateErrorCode.UN_SPECIFIC_ERROR, requestId);
            Stats.doOtherStatistics("querysdk_lookup", text, "failed", tps.getFrom(), tps.getTo());
            return;
        }
    }


    /**
     * Synchronous variant without a listener and without the 5000-char limit. Its lemma fallback
     * runs for any source language and returns the first lemma that resolves. Exceptions are
     * logged and end in null.
     */
    Translate lookupNative(String text, TranslateParameters tps) {
        if (TextUtils.isEmpty(text)) {
            YouDaoLog.e("input is null");
            return null;
        }
        if (!tps.getFrom().equals(Language.CHINESE) && !tps.getTo().equals(Language.CHINESE)) {
            return null;
        }

        if (!Auth.isOfflineAuth()) {
            return null;
        }

        Translate result = null;
        try {
            result = lookupSimple(text, tps);
            if (result == null) {
                List<String> lemmas = EnglishMorphology.getInstance().lookupLemmas(text);
                if (lemmas.size() > 0) {
                    for (String lemma : lemmas) {
                        Translate translate = lookupSimple(lemma, tps);
                        if (translate != null) {
                            return translate;
                        }
                    }
                }
            }

        } catch (Exception e) {
            YouDaoLog.e("word translate unspecified error occured", e);
            Stats.doOtherStatistics("querysdk_lookup", text, "failed", tps.getFrom(), tps.getTo());
        }

        if (result == null) {
            YouDaoLog.w("find no word");
        }

        return result;
    }

    /**
     * If either side is English, the lookup goes to DictParser and needs isInited first; the asset
     * flag comes from context != null. Any other pair needs a DictReader whose key equals
     * tps.getTranslateType(), which matches only when that value has the same "from-to" form as
     * the lans keys.
     */
    private Translate lookupSimple(String text, TranslateParameters tps) {
        String findResult;
        YDLocalDictEntity result = null;
        if (tps.getFrom() == Language.ENGLISH || tps.getTo() == Language.ENGLISH) {
            if (!isInited()) {
                YouDaoLog.e("Please init English dict first");
                return null;
            }
            YouDaoLog.d("English dict is ready");
            YouDaoLog.d("start lookup in English dict");
            result = DictParser.lookUp(text,context!=null);
        } else {

            DictReader reader = lanPaserMap.get(tps.getTranslateType());
            if (reader == null) {
                YouDaoLog.e("Please init " + tps.getFrom() + " first");
                return null;
            }
            findResult = reader.lookup(text);
            result = YDLocalDictEntity.parseFromJSON(findResult, text);
        }

        // A null entity or an empty translation list counts as not found and is recorded as a
        // failed lookup; a hit is recorded with the entity's word.
        if (result == null || result.translations == null || result.translations.size() == 0) {
            YouDaoLog.e("the word " + text + " is not exist");
            Stats.doOtherStatistics("querysdk_lookup", text, "failed", tps.getFrom(), tps.getTo());
            return null;
        }
        Stats.doOtherStatistics("querysdk_lookup", result.word, "successed", tps.getFrom(), tps.getTo());
        return TranslateResults.fromLocalEntity(result, tps);
    }

    public interface EnWordInitListener {

        void success();

        void fail(TranslateErrorCode errorCode);

    }

}
