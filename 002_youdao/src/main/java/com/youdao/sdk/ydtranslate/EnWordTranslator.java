/*
 * Offline word translation. English is handled on either side by the native DictParser. Other
 * language pairs use one dictionary parser per pair, kept in a static map keyed by a "from-to"
 * string. Constructors set the data directory for the stemmer and for DictParser. The two init
 * methods load dictionaries on a background thread and report through an EnWordInitListener.
 * lookupNative then validates input and authorization and calls lookupSimple. For English it
 * retries with stem prototypes when the word itself is not found.
 */
package com.youdao.sdk.ydtranslate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.youdao.dict.parser.YDLocalDictEntity;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.app.Stats;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.utils.stemmer.StemmerWithoutDict;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnWordTranslator {

    /**
     * Passed only to the asset-backed parser constructors in both init methods.
     */
    private boolean updateDict;

    public void setUpdateDict(boolean flag) {
        this.updateDict = flag;
    }

    /**
     * dats, lans and tips are read by the same index i. tips does not follow the same order as dats
     * from index 0 on.
     */
    private static String[] dats = new String[]{
            "zhja.dat",
            "jazh.dat",
            "zhko.dat",
            "kozh.dat",
            "zhfr.dat",
            "frzh.dat",
            "es.dat",
            "zhvi.dat",
            "vizh.dat",
            "enhi.dat",
    };

    /**
     * Map keys matched by index with dats, so index 0 ("zhja.dat") is stored under the Chinese
     * code, "-" and the Japanese code. lookupSimple fetches with params.getTranslateType(), so a
     * parser is found only when that value equals one of these strings.
     */
    private static String[] lans = new String[]{
            Language.CHINESE.getCode() + "-" + Language.JAPANESE.getCode(),
            Language.JAPANESE.getCode() + "-" + Language.CHINESE.getCode(),
            Language.CHINESE.getCode() + "-" + Language.KOREAN.getCode(),
            Language.KOREAN.getCode() + "-" + Language.CHINESE.getCode(),
            Language.CHINESE.getCode() + "-" + Language.FRENCH.getCode(),
            Language.FRENCH.getCode() + "-" + Language.CHINESE.getCode(),
            Language.CHINESE.getCode() + "-" + Language.SPANISH.getCode(),
            Language.CHINESE.getCode() + "-" + Language.Vietnamese.getCode(),
            Language.Vietnamese.getCode() + "-" + Language.CHINESE.getCode(),
            Language.ENGLISH.getCode() + "-" + "hi",
    };

    /**
     * Used only as log message prefixes.
     */
    private static String[] tips = new String[]{
            "jazh dict ",
            "zhja dict ",
            "zhko dict ",
            "kozh dict ",
            "zhfr dict ",
            "frzh dict ",
            "frzh dict ",
            "es dict ",
            "zhvi dict ",
            "vizh dict ",
            "enhi dict ",
    };

    /**
     * Static, so every instance shares it. Each init adds parsers, a later load under the same key
     * replaces the earlier parser, and lookupSimple reads it.
     */
    private static Map<String, com.youdao.dict.parser.DictParser> lanPaserMap =
            new HashMap<String, com.youdao.dict.parser.DictParser>();
    /**
     * Replaced by initOfflineLib and by the second init; the first init reads it as a file
     * directory or an asset directory.
     */
    private String dictFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";
    /**
     * A non-null context is what lookupSimple and the first init treat as asset mode. It is set by
     * the context constructor or by the asset branches of either init.
     */
    private Context context;

    public EnWordTranslator() {
    }

    /**
     * DictParser keeps the path unchanged (local mode) while the stemmer gets the same string as
     * its base path.
     */
    public EnWordTranslator(Context context, String dictFilePath) {
        this.context = context;
        DictParser.setDataFile(dictFilePath, true);
        initOfflineLib(dictFilePath);
    }

    /**
     * Both the stemmer and DictParser resolve the given path under the external storage root.
     */
    public EnWordTranslator(String dictFilePath) {
        initOfflineLib(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + dictFilePath);
        DictParser.setDataFile(dictFilePath, false);
    }

    /**
     * Passes dictFilePath unchanged as an absolute path to both the stemmer and DictParser.
     */
    public EnWordTranslator(String dictFilePath, boolean absolutePath) {
        initOfflineLib(dictFilePath);
        DictParser.setAbsoultDataFile(dictFilePath);
    }

    public static boolean isInited() {
        return DictParser.isInited();
    }

    /**
     * Records the directory and points the stemmer at it.
     */
    private void initOfflineLib(String dictFilePath) {
        this.dictFilePath = dictFilePath;
        StemmerWithoutDict.setAbsoluteBasePath(dictFilePath);
    }

    /**
     * init dict
     *
     * @param listener init callback
     */
    public void init(final EnWordInitListener listener, final boolean useAssets) {
        // Runs on a new thread, so the listener is called from that thread rather than the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (useAssets) {
                    if (context == null) {
                        context = YouDaoApplication.getApplicationContext();
                    }

                    try {
                        // In asset mode, lists the asset directory and builds a parser for each
                        // known file present. An empty dictFilePath means the asset root.
                        String[] files =
                                context.getAssets().list(
                                        dictFilePath);
                        List list = Arrays.asList(files);
                        for (int i = 0; i < dats.length; i++) {
                            String filePath = null;
                            if (!TextUtils.isEmpty(dictFilePath)) {
                                filePath = dictFilePath + "/" + dats[i];
                            } else {
                                filePath = dats[i];
                            }
                            if (list.contains(dats[i])) {
                                com.youdao.dict.parser.DictParser parser =
                                        new com.youdao.dict.parser.DictParser(filePath, "", context, updateDict);
                                lanPaserMap.put(lans[i], parser);
                                YouDaoLog.d(tips[i] + "init success");
                            }
                        }

                        // English dict
                        DictParser.init(context != null);// context not null is assets
                        listener.success();
                    } catch (Exception e) {
                        YouDaoLog.e("error occurred", e);
                        listener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
                    }
                } else {
                    // The file branch checks each file on disk and has no exception handling, so
                    // an exception here ends the thread without calling the listener.
                    for (int i = 0; i < dats.length; i++) {
                        String filePath = dictFilePath + "/" + dats[i];
                        File f = new File(filePath);
                        if (f.exists()) {
                            com.youdao.dict.parser.DictParser parser =
                                    new com.youdao.dict.parser.DictParser(filePath, "");
                            lanPaserMap.put(lans[i], parser);
                            YouDaoLog.d(tips[i] + "init success");
                        }
                    }

                    // English dict

                    DictParser.init(context != null);// context not null is assets
                    listener.success();


                }
            }
        }).start();
    }

    /**
     * Loads only the dictionary whose file name equals convert.getCode(), and stops at the first
     * match. EN2CH only opens the English dictionary and tells the listener whether it opened. In
     * the asset branch an exception calls fail() and then still calls success().
     */
    public synchronized void init(final EnWordInitListener listener, final String path, final WordConvert convert,
                                  final boolean useAssets) {

        // The path is stored synchronously, before the thread starts.
        dictFilePath = path;
        // For EN2CH the stemmer and DictParser paths are set before the thread runs, so
        // DictParser.init on the thread sees the new directory.
        if (convert == WordConvert.EN2CH) {
            initOfflineLib(path);
            DictParser.setAbsoultDataFile(path);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (convert == WordConvert.EN2CH) {
                    if (useAssets) {
                        // Setting context marks asset mode for later lookupSimple calls on this
                        // instance.
                        context = YouDaoApplication.getApplicationContext();
                    }

                    if (DictParser.init(useAssets)) {
                        listener.success();
                    } else {
                        listener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
                    }
                    return;
                }

                if (!useAssets) {
                    for (int i = 0; i < dats.length; i++) {
                        String filePath = path + "/" + dats[i];
                        File f = new File(filePath);
                        // convert.getCode() is compared with the file name itself, for example
                        // "zhja.dat".
                        boolean tag = convert.getCode().equals(dats[i]);
                        if (f.exists() && tag) {
                            com.youdao.dict.parser.DictParser parser =
                                    new com.youdao.dict.parser.DictParser(filePath, "");
                            lanPaserMap.put(lans[i], parser);
                            YouDaoLog.d(tips[i] + "init success");
                            break;
                        }
                    }

                } else {
                    try {
                        String[] files =
                                YouDaoApplication.getApplicationContext().getAssets().list(path);
                        List list = Arrays.asList(files);
                        for (int i = 0; i < dats.length; i++) {
                            String filePath = null;
                            // dictFilePath was set to path above, so this tests whether path is
                            // empty.
                            if (!TextUtils.isEmpty(dictFilePath)) {
                                filePath = path + "/" + dats[i];
                            } else {
                                filePath = dats[i];
                            }

                            if (list.contains(dats[i]) && convert.getCode().equals(dats[i])) {
                                com.youdao.dict.parser.DictParser parser = new com.youdao.dict.parser.DictParser(filePath, "",
                                        YouDaoApplication.getApplicationContext(), updateDict);
                                lanPaserMap.put(lans[i], parser);
                                YouDaoLog.d(tips[i] + "init success");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        YouDaoLog.e("error occurred", e);
                        listener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
                    }

                }
                // Reached after either loop even when no file matched, so success does not mean a
                // parser was added.
                listener.success();
            }
        }).start();
    }

    /**
     * Reports through the listener but runs on the caller's thread. The checks run in this order:
     * an empty word, more than 5000 characters, neither side Chinese, then offline authorization.
     * Each failure sends its own error code and returns.
     */
    public void lookupNative(final String word, final TranslateParameters params,
                             final String requestId, final TranslateListener enWordTranslatorListener) {
        if (TextUtils.isEmpty(word)) {
            enWordTranslatorListener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL, requestId);
            YouDaoLog.e("input is null");
            return;

        }
        if (word.length() > 5000) {
            YouDaoLog.e("more than the maximum characters of queries.");
            enWordTranslatorListener
                    .onError(TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, requestId);
            return;
        }

        // English to Chinese passes, since only one side must be Chinese.
        if (!params.getFrom().equals(Language.CHINESE) && !params.getTo().equals(Language.CHINESE)) {
            enWordTranslatorListener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG, requestId);
            YouDaoLog.e("from or to must be one Chinese");
            return;
        }

        if (!Auth.isOfflineAuth()) {
            String info = "This application may be not init or authorized," +
                    "please use YouDaoApplication init";
            YouDaoLog.e(info);
            enWordTranslatorListener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, requestId);
            return;
        }


        try {
            Translate translate = lookupSimple(word, params);
            // by stemmer
            if (translate == null && params.getFrom() == Language.ENGLISH) {

                List<String> prototypes = StemmerWithoutDict.instance()
                        .getStemPrototypes(word);
                if (prototypes.size() > 0) {
                    for (String wd : prototypes) {
                        Translate temp = lookupSimple(wd, params);
                        if (temp != null) {
                            translate = temp;
                            break;
                        }
                    }
                }

            }

            if (translate == null) {
                YouDaoLog.w("find no word");
                enWordTranslatorListener.onError(TranslateErrorCode.UN_SPECIFIC_ERROR, requestId);
                return;
            }
            enWordTranslatorListener.onResult(translate, word, requestId);
        } catch (Exception e) {
            YouDaoLog.e("word translate unspecified error occured", e);
            enWordTranslatorListener.onError(TranslateErrorCode.UN_SPECIFIC_ERROR, requestId);
            // Only the exception path records a failure statistic here; lookupSimple records its
            // own result for each word it tries.
            Stats.doOtherStatistics("querysdk_lookup", word, "failed", params.getFrom(), params.getTo());
        }

    }

    /**
     * Synchronous variant for package callers. It returns null instead of error codes and checks
     * the pair with LanguageUtils instead of requiring Chinese. It has no length limit and tries
     * stem prototypes for any source language.
     */
    Translate lookupNative(String word, TranslateParameters params) {
        if (TextUtils.isEmpty(word)) {
            YouDaoLog.e("input is null");
            return null;

        }
        if (!LanguageUtils.isOfflineSuppurtLang(params.getFrom().getCode(),
                params.getTo().getCode())) {
            return null;
        }

        if (!Auth.isOfflineAuth()) {
            return null;
        }
        Translate translate = null;
        try {
            translate = lookupSimple(word, params);
            // by stemmer
            if (translate == null) {
                List<String> prototypes = StemmerWithoutDict.instance()
                        .getStemPrototypes(word);
                if (prototypes.size() > 0) {
                    for (String wd : prototypes) {
                        Translate temp = lookupSimple(wd, params);
                        if (temp != null) {
                            return temp;
                        }
                    }
                }
            }
        } catch (Exception e) {
            YouDaoLog.e("word translate unspecified error occured", e);
            Stats.doOtherStatistics("querysdk_lookup", word, "failed", params.getFrom(),
                    params.getTo());
        }
        // Also reached when an exception was caught, in which case translate is still null.
        if (translate == null) {
            YouDaoLog.w("find no word");
        }
        return translate;

    }


    /**
     * Chooses the dictionary. If either side is English it uses DictParser, opened in asset mode
     * when context is non-null. Otherwise it uses the pair parser whose key equals
     * params.getTranslateType(). The lan string has no dash; it is used only in the log message
     * and for parseFromJSON.
     */
    private Translate lookupSimple(String word, TranslateParameters params) {
        YDLocalDictEntity dict = null;
        if (params.getFrom() == Language.ENGLISH || params.getTo() == Language.ENGLISH) { // use
            // english dict
            if (!isInited()) {
                YouDaoLog.e("Please init English dict first");
                return null;
            }

            YouDaoLog.d("English dict is ready");
            YouDaoLog.d("start lookup in English dict");

            // DictParser.lookUp returns null when the English dictionary was never opened, even if
            // isInited returned true because the index file exists.
            dict = DictParser.lookUp(word, context != null);// context not null is assets

        } else { // use double-lan dict
            com.youdao.dict.parser.DictParser parser = lanPaserMap.get(params.getTranslateType());
            String lan = params.getFrom().getCode() + params.getTo().getCode();
            if (parser == null) {
                YouDaoLog.e("Please init " + lan + " first");
                return null;
            }

            String definition = parser.queryDefinition(word);
            dict = YDLocalDictEntity.parseFromJSON(definition, word, lan);

        }

        // An entry with no translations counts as not found and records a failure statistic; the
        // success statistic uses the entry's own headword.
        if (dict == null || dict.translations == null || dict.translations.size() == 0) {
            YouDaoLog.e("the word " + word + " is not exist");
            Stats.doOtherStatistics("querysdk_lookup", word, "failed", params.getFrom(), params.getTo());
            return null;
        }

        Stats.doOtherStatistics("querysdk_lookup", dict.word, "successed", params.getFrom(), params.getTo());
        return TranslateHelper.nativeToTranslate(dict, params);
    }

    public interface EnWordInitListener {

        void success();

        void fail(TranslateErrorCode errorCode);

    }
}
