/*
 * Offline translation that combines a word dictionary with a sentence language pack. The init
 * methods must run before lookups can use either source: the word-dictionary inits create
 * enWordTranslator, and initLineDict sets the pack's data path and raises isLineOfflineInit.
 * getUseN is always false, so every engine choice goes to OfflineTranslator rather than
 * EnLineNMTTranslator. lookupNative checks its input, asks the dictionary first, then the language
 * pack, merges the two results and reports through the listener. lookupNativeWithList does the
 * same for each item and returns all results together.
 */
package com.youdao.sdk.ydtranslate;

import android.Manifest;
import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.AndroidUtils;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.ydofflinetranslate.other.OfflineTranslator;

import java.util.ArrayList;
import java.util.List;

public class TranslatorOffline {

    /**
     * Set only by initLineDict once a data path is given, and never cleared here; both lookups
     * skip the language-pack step while it is false.
     */
    private boolean isLineOfflineInit = false;

    /**
     * Stays null until a word-dictionary init runs; while it is null, lookups skip the dictionary
     * and depend on the language pack alone.
     */
    private EnWordTranslator enWordTranslator;

    /**
     * Always returns false, so every branch that tests it takes the OfflineTranslator path.
     */
    public boolean getUseN() {
        return false;
    }

    /**
     * 初始化离线单词词典, 需要写sd卡权限
     */
    public void initWordDict(String path, boolean isImage, EnWordTranslator.EnWordInitListener callback) {
        // When the permission check fails, the callback receives the error and no translator is
        // built, so any earlier enWordTranslator stays in place.
        if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.fail(TranslateErrorCode.STORAGE_PERMISSION_ERROR);
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }
        // isImage chooses between the context-based constructor and the path constructor, and the
        // same flag is passed on to init.
        if (isImage) {
            enWordTranslator = new EnWordTranslator(YouDaoApplication.getApplicationContext(), path);
        } else {
            enWordTranslator = new EnWordTranslator(path, true);
        }
        // Each call replaces the previous instance and starts a fresh init.
        enWordTranslator.init(callback, isImage);
    }

    /**
     * 初始化离线单词词典, 需要写sd卡权限
     */
    public synchronized void initWordDictWithWordConvert(String path, boolean image, WordConvert wordConvert, EnWordTranslator.EnWordInitListener callback) {
        if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.fail(TranslateErrorCode.STORAGE_PERMISSION_ERROR);
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }

        // Unlike initWordDict, this reuses an existing instance, so later calls re-init the same
        // EnWordTranslator with the new path and WordConvert.
        if (enWordTranslator == null) {
            enWordTranslator = new EnWordTranslator();
        }
        enWordTranslator.init(callback, path, wordConvert, image);
    }

    /**
     * 初始化离线语言包, 需要写sd卡权限
     */
    public synchronized void initLineDict(String path) {
        if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }
        // Because getUseN is false, only OfflineTranslator.setDataPath runs.
        if (getUseN()) {
            EnLineNMTTranslator.initAbsoultDictPath(path);
        } else {
            OfflineTranslator.setDataPath(path);
        }
        if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }
        // The flag records only that a path was set; whether the engine is ready is reported
        // separately by isLineInited.
        isLineOfflineInit = true;
    }


    /**
     * Static and delegated to DictParser, so the answer does not depend on this instance.
     */
    public static boolean isWordInited() {
        return DictParser.isInited();
    }

    public boolean isLineInited() {
        // Reports the engine's own readiness, which can differ from isLineOfflineInit.
        return getUseN() ? EnLineNMTTranslator.isLineInited() : OfflineTranslator.isReady();
    }

    /**
     * Checks run in order: listener, empty input, length, language pair, offline auth, permission.
     * Each failure except a null listener reports its error code and returns. A lookup then goes
     * through the dictionary, then the pack, then the echo fallback.
     */
    public synchronized void lookupNative(String input, TranslateParameters translateParameters,
                                          String yWay, TranslateListener listener) {
        if (listener == null) {
            YouDaoLog.e("translate result callback is null listener!");
            return;
        }
        if (TextUtils.isEmpty(input)) {
            listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL, yWay);
            YouDaoLog.e("input is null");
            return;
        }

        // The limit counts String.length units, so an input exactly TransEngine.bufferSize long is
        // accepted.
        if (input.length() > TransEngine.bufferSize) {
            YouDaoLog.e("more than the maximum characters of queries.");
            listener.onError(TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, yWay);
            return;
        }
        // Every pair needs Chinese on one side; a pair such as English to Korean is rejected.
        if (!translateParameters.getFrom().equals(Language.CHINESE)
                && !translateParameters.getTo().equals(Language.CHINESE)) {
            listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG, yWay);
            YouDaoLog.e("from or to must be one Chinese");
            return;
        }

        if (!Auth.isOfflineAuth()) {
            YouDaoLog.e("This application may be not init or authorized,please use YouDaoApplication init");
            listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, yWay);
            return;
        }

        if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listener.onError(TranslateErrorCode.STORAGE_PERMISSION_ERROR, yWay);
            YouDaoLog.e("lookup failed, storage permission request.");
            return;
        }

        //先读单词词典
        Translate translate = null;
        // translate stays null when no dictionary is loaded or its lookup returns null, and later
        // steps test for that.
        if (enWordTranslator != null) {
            translate = enWordTranslator.lookupNative(input, translateParameters);
        }

        //不进行单词自动转换
        if (!translateParameters.isUseAutoConvertWord()) {
            // isRequest is true when the input already looks like the target language, e.g. to
            // English with mostly-English input. The dictionary result's explanations then become
            // the input itself.
            boolean isRequest = (translateParameters.getTo().equals(Language.ENGLISH) && TransEngine.isMostlyEnglish(input)) ||
                    (translateParameters.getTo().equals(Language.CHINESE) && TransEngine.containsChinese(input));
            if (isRequest) {
                List<String> explains = new ArrayList<String>();
                explains.add(input);
                if (translate != null) {
                    translate.setExplains(explains);
                }
            }
        } else if (translateParameters.getTo().equals(Language.ENGLISH)
                || translateParameters.getFrom().equals(Language.ENGLISH)) {  // 进行自动检查
            boolean toEn = TransEngine.isMostlyEnglish(input);
            if (toEn) {   //源语言就是英语了
                if (translate != null) {
                    translate.setFrom(Language.ENGLISH.getCode());
                    translate.setTo(Language.CHINESE.getCode());
                    translate.setLe(Language.ENGLISH.getVoiceCode());
                }
            } else {  //源语言是中文
                if (translate != null) {
                    translate.setTo(Language.ENGLISH.getCode());
                    translate.setFrom(Language.CHINESE.getCode());
                    translate.setLe(Language.ENGLISH.getVoiceCode());
                }
            }
        }

        //然后读离线语言包
        if (isLineOfflineInit) {
            // Starts from the requested pair; the le != null check below lets the lookup be
            // skipped when no conversion comes back.
            LanguageConvert le = LanguageConvert.getLanguageConvert(translateParameters.getFrom(), translateParameters.getTo());
            //不进行自动检查,
            if (!translateParameters.isUseAutoConvertLine()) {

            } else if (translateParameters.getTo().equals(Language.ENGLISH)
                    || translateParameters.getFrom().equals(Language.ENGLISH)) {  // 进行自动检查
                le = LanguageConvert.AUTO;
            }
            // The English test runs first, so input that is mostly English becomes EN2CH even if
            // it contains Chinese. Input that passes neither test stays AUTO and goes to the
            // translator as is.
            if (le == LanguageConvert.AUTO) {
                boolean isToEn = TransEngine.isMostlyEnglish(input);
                boolean isToZh = TransEngine.containsChinese(input);
                if (isToEn) {
                    le = LanguageConvert.EN2CH;
                } else if (isToZh) {
                    le = LanguageConvert.CH2EN;
                }
            }
            // Exceptions from the pack are logged and swallowed, so a dictionary result found
            // earlier is still reported.
            try {
                if (le != null) {
                    Translate translateResult = getUseN() ?
                            EnLineNMTTranslator.lookup(input, le) : OfflineTranslator.translate(input, le);
                    //先判断单词是否有释义
                    if (translate == null) {
                        //单词没有释义，使用语言包的结果
                        translate = translateResult;
                        // Labels come from the resolved le rather than the parameters, so an
                        // auto-detected direction is reflected in the result.
                        translate.setFrom(le.getFrom().getCode());
                        translate.setTo(le.getTo().getCode());
                        translate.setLe(le.getTo().getVoiceCode());
                    } else {
                        //设置原文翻译结果
                        if (translateResult != null) {
                            // The dictionary entry keeps its explanations and takes only the
                            // pack's translations.
                            translate.setTranslations(translateResult.getTranslations());
                        }
                    }
                }
            } catch (Exception e) {
                YouDaoLog.e("line translate unspecified error occured", e);
            }
        }

        //不进行自动转换，原文直接返回
        if (!translateParameters.isUseAutoConvertLine()) {
            boolean isRequest = (translateParameters.getTo().equals(Language.ENGLISH) && TransEngine.isMostlyEnglish(input)) ||
                    (translateParameters.getTo().equals(Language.CHINESE) && TransEngine.containsChinese(input));
            //原文结果设置方法
            if (translate == null) {
                //没查词典
                translate = new Translate();
                translate.setFrom(translateParameters.getFrom().getCode());
                translate.setTo(translateParameters.getTo().getCode());
                translate.setLe(translateParameters.getTo().getCode());
                translate.setQuery(input);
            }
            if (isRequest) {
                List<String> trans = new ArrayList<String>();
                trans.add(input);
                translate.setTranslations(trans);
            }
        }
        //只有翻译原文或者词典结果都返回错误，那么返回错误
        if (translate != null && (translate.getTranslations() != null || translate.getExplains() != null)) {
            listener.onResult(translate, input, yWay);
        } else {
            listener.onError(TranslateErrorCode.UN_SPECIFIC_ERROR, yWay);
        }
    }

    //each word's from or to language must be Chinese
    public synchronized void lookupNativeWithList(List<String> wordlist, List<TranslateParameters> translateParametersList,
                                     String yWay, TranslateListener listener) {
        if (listener == null) {
            YouDaoLog.e("translate result callback is null listener!");
            return;
        }
        if (wordlist == null || wordlist.size() == 0) {
            listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL, yWay);
            YouDaoLog.e("input is null");
            return;
        }
        final int length = wordlist.size();
        // Compares the number of entries with TransEngine.batchSize; the length of each word is
        // not checked here.
        if (length > TransEngine.batchSize) {
            YouDaoLog.e("more than the maximum characters of queries.");
            listener.onError(TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, yWay);
            return;
        }

        // A parameter list of a different size is reported as JSON_PARSE_PARAMETER_ERROR.
        if (translateParametersList == null || length != translateParametersList.size()) {
            YouDaoLog.e("words size is not equal parameter size.");
            listener.onError(TranslateErrorCode.JSON_PARSE_PARAMETER_ERROR, yWay);
            return;
        }

        if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listener.onError(TranslateErrorCode.STORAGE_PERMISSION_ERROR, yWay);
            YouDaoLog.e("lookup failed, storage permission request.");
            return;
        }

        if (!Auth.isOfflineAuth()) {
            YouDaoLog.e("This application may be not init or authorized,please use YouDaoApplication init");
            listener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, yWay);
            return;
        }

        List<Translate> translateResults = new ArrayList<Translate>();
        List<TranslateErrorCode> errorCodes = new ArrayList<TranslateErrorCode>();
        for (int i = 0; i < length; i++) {
            String lookupWord = wordlist.get(i);
            TranslateParameters translateParameters = translateParametersList.get(i);

            // A bad pair adds an error code and a null result, keeping both lists aligned with
            // wordlist by index.
            if (!translateParameters.getFrom().equals(Language.CHINESE)
                    && !translateParameters.getTo().equals(Language.CHINESE)) {
                YouDaoLog.e("from or to must be one Chinese");
                errorCodes.add(TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG);
                translateResults.add(null);
                continue;
            }

            Translate translate = null;
            //先读单词词典
            if (enWordTranslator != null) {
                translate = enWordTranslator.lookupNative(lookupWord, translateParameters);
            }

            //不进行单词自动转换,不自动检查语言
            if (!translateParameters.isUseAutoConvertWord()) {
                boolean isRequest = (translateParameters.getTo().equals(Language.ENGLISH) && TransEngine.isMostlyEnglish(lookupWord)) ||
                        (translateParameters.getTo().equals(Language.CHINESE) && TransEngine.containsChinese(lookupWord));
                if (isRequest) {
                    List<String> explains = new ArrayList<String>();
                    explains.add(lookupWord);
                    if (translate != null) {
                        translate.setExplains(explains);
                    }
                }
            }

            //然后读离线语言包
            if (isLineOfflineInit) {
                LanguageConvert le = LanguageConvert.getLanguageConvert(translateParameters.getFrom(), translateParameters.getTo());
                //不进行自动检查
                if (!translateParameters.isUseAutoConvertLine()) {
                } else if (translateParameters.getTo().equals(Language.ENGLISH)
                        || translateParameters.getFrom().equals(Language.ENGLISH)) {  // 进行自动检查
                    le = LanguageConvert.AUTO;
                }
                if (le == LanguageConvert.AUTO) {
                    boolean isToEn = TransEngine.isMostlyEnglish(lookupWord);
                    boolean isToZh = TransEngine.containsChinese(lookupWord);
                    if (isToEn) {
                        le = LanguageConvert.EN2CH;
                    } else if (isToZh) {
                        le = LanguageConvert.CH2EN;
                    }
                }
                try {
                    if (le != null) {
                        Translate translateResult = getUseN() ? EnLineNMTTranslator.lookup(lookupWord, le) :
                                OfflineTranslator.translate(lookupWord, le);
                        //先判断单词是否有释义
                        if (translate == null) {
                            //单词没有释义，使用语言包的结果
                            translate = translateResult;
                        } else {
                            //设置原文翻译结果
                            if (translateResult != null) {
                                translate.setTranslations(translateResult.getTranslations());
                            }
                        }
                    }
                } catch (Exception e) {
                    YouDaoLog.e("line translate unspecified error occured", e);
                }

            }
            //不进行自动转换，原文直接返回
            if (!translateParameters.isUseAutoConvertLine()) {
                boolean isRequest = (translateParameters.getTo().equals(Language.ENGLISH) && TransEngine.isMostlyEnglish(lookupWord)) ||
                        (translateParameters.getTo().equals(Language.CHINESE) && TransEngine.containsChinese(lookupWord));
                //原文结果设置方法
                if (translate == null) {
                    //没查词典
                    translate = new Translate();
                    // This fallback gets only the query, with no language labels.
                    translate.setQuery(lookupWord);
                }
                if (isRequest) {
                    List<String> trans = new ArrayList<String>();
                    trans.add(lookupWord);
                    translate.setTranslations(trans);
                }
            }
            //只有翻译结果或者词典结果都返回错误，那么返回错误
            if (translate != null && (translate.getTranslations() != null || translate.getExplains() != null)) {
                translateResults.add(translate);
                errorCodes.add(null);
            } else {
                errorCodes.add(TranslateErrorCode.UN_SPECIFIC_ERROR);
                translateResults.add(null);
            }
        }
        // One callback carries every item, even when every item failed.
        listener.onResult(translateResults, wordlist, errorCodes, yWay);
    }

    /**
     * With getUseN false, this releases only the OfflineTranslator engine; the word dictionary and
     * isLineOfflineInit are left unchanged.
     */
    public void close() {
        if (getUseN()) {
            EnLineNMTTranslator.close();
        } else {
            OfflineTranslator.releaseEngine();
        }
    }

    /**
     * Passes straight to EnLineNMTTranslator.init whatever getUseN returns.
     */
    public synchronized void initLineLanguage(LanguageConvert le, EnLineNMTTranslator.EnLineInitListener intiLsn) {
        EnLineNMTTranslator.init(le, intiLsn);
    }
}
