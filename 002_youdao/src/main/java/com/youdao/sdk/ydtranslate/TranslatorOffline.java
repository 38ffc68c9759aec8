/*
 * Offline translation entry point that combines a word dictionary held in enWordTranslator with a
 * sentence engine, which is either the static EnLineNMTTranslator or EnLineTranslator as chosen by
 * getUseN on each call. Callers run the init methods before lookups: the word init methods build
 * the dictionary, and initLineDict hands the engine its path and sets isLineOfflineInit.
 * lookupNative checks its input, takes the dictionary result, corrects its language fields from
 * the input text, merges in a sentence translation, fills a fallback and reports through the
 * listener. lookupNativeWithList runs the same steps for each item and reports parallel lists of
 * results and errors. The lookup methods and several init methods are synchronized on the
 * instance.
 */
package com.youdao.sdk.ydtranslate;

import android.Manifest;
import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.AndroidUtils;
import com.youdao.sdk.common.logging.YouDaoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:本地翻译入口
 */
public class TranslatorOffline {

    /**
     * Stays null until a word init method passes its permission check; while it is null, lookups
     * skip the dictionary step.
     */
    private EnWordTranslator enWordTranslator;

    /**
     * Only initLineDict sets this; both lookups test it before attempting sentence translation.
     */
    private boolean isLineOfflineInit;

    /**
     * 判断是否使用nmt模型
     */
    public boolean getUseN() {
        // The same answer selects the engine in initLineDict, isLineInited, both lookups and
        // close, so the engine that was initialised is the one used only if this answer does not
        // change between those calls.
        if (LanguageUtils.isSupportNMT()) {
            return true;
        }
        return false;
    }

    /**
     * 初始化离线词典
     */
    public void initWordDict(String dictFilePath, boolean useAssets,
                             EnWordTranslator.EnWordInitListener listener) {

        // 判断读写权限
        if (!AndroidUtils.isPermissionGranted(
                YouDaoApplication.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Without write permission the listener gets STORAGE_PERMISSION_ERROR and
            // enWordTranslator keeps its previous value.
            listener.fail(TranslateErrorCode.STORAGE_PERMISSION_ERROR);
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }

        // 离线词典
        if (useAssets) {
            // With useAssets the translator is built from the application context and treats
            // dictFilePath as an asset path; otherwise it gets the path directly.
            enWordTranslator = new EnWordTranslator(
                    YouDaoApplication.getApplicationContext(), dictFilePath);
        } else {
            enWordTranslator = new EnWordTranslator(dictFilePath, true);
        }

        // The outcome is reported to the listener by the translator's init.
        enWordTranslator.init(listener, useAssets);
    }

    public synchronized void initWordDictWithWordConvert(String dictFilePath, boolean useAssets,
                                                         WordConvert wordConvert, EnWordTranslator.EnWordInitListener listener) {

        // 判断读写权限
        if (!AndroidUtils.isPermissionGranted(
                YouDaoApplication.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listener.fail(TranslateErrorCode.STORAGE_PERMISSION_ERROR);
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }

        // An existing translator is reused, so calling this again re-initialises the same object
        // with the new path and word converter.
        if (enWordTranslator == null) {
            enWordTranslator = new EnWordTranslator();
        }
        enWordTranslator.init(listener, dictFilePath, wordConvert, useAssets);
    }

    /**
     * 功能：初始化离线句子翻译引擎，需要读写权限
     *
     * @param dictFilePath String 支持绝对路径形式
     */
    public synchronized void initLineDict(String dictFilePath) {

        // 判断读写权限
        if (!AndroidUtils.isPermissionGranted(
                YouDaoApplication.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // There is no listener here, so a missing permission is only logged and
            // isLineOfflineInit stays unchanged.
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }

        // The path goes to whichever engine getUseN selects at this moment.
        if (getUseN()) {
            EnLineNMTTranslator.initAbsoultDictPath(dictFilePath);
        } else {
            EnLineTranslator.initAbsoultDictPath(dictFilePath);
        }

        if (!AndroidUtils.isPermissionGranted(
                YouDaoApplication.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            YouDaoLog.e("Init failed, storage permission request.");
            return;
        }

        // The flag is set only after the path has been handed to the engine; it does not confirm
        // that the engine loaded.
        isLineOfflineInit = true;
    }

    public static boolean isWordInited() {
        // Static: this reads DictParser's state, not whether this instance has a dictionary
        // translator.
        return DictParser.isInited();
    }

    public boolean isLineInited() {
        // Asks the engine selected by getUseN, which may differ from the isLineOfflineInit flag on
        // this instance.
        if (getUseN()) {
            return EnLineNMTTranslator.isLineInited();
        } else {
            return EnLineTranslator.isLineInited();
        }
    }

    /**
     * 纯本地检索依赖，不需要联网即可查询
     */
    public synchronized void lookupNative(final String word,
                                          final TranslateParameters parameter,
                                          final String requestId,
                                          final TranslateListener translatorListener) {

        // With no listener there is nowhere to report, so the call only logs and returns.
        if (translatorListener == null) {
            YouDaoLog.e("translate result callback is null listener!");
            return;
        }

        // A null or empty word is rejected before any length or language check runs.
        if (TextUtils.isEmpty(word)) {
            translatorListener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL,
                    requestId);
            YouDaoLog.e("input is null");
            return;
        }

        int len = word.length();
        // The limit is counted in characters, compared with TransEngine.length.
        if (len > TransEngine.length) {
            YouDaoLog.e("more than the maximum characters of queries.");
            translatorListener.onError(
                    TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, requestId);
            return;
        }

        // The checks run in this order, so when several fail the listener receives only the first
        // error: unsupported pair, then authorization, then storage permission.
        if (!LanguageUtils.isOfflineSuppurtLang(parameter.getFrom().getCode(),
                parameter.getTo().getCode())) {
            translatorListener.onError(
                    TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG, requestId);
            YouDaoLog.e("from or to must be one Chinese");
            return;
        }

        if (!Auth.isOfflineAuth()) {
            String info = "This application may be not init or authorized,please use YouDaoApplication init";
            YouDaoLog.e(info);
            translatorListener.onError(
                    TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID,
                    requestId);
            return;
        }

        if (!AndroidUtils.isPermissionGranted(
                YouDaoApplication.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            translatorListener.onError(
                    TranslateErrorCode.STORAGE_PERMISSION_ERROR, requestId);
            YouDaoLog.e("lookup failed, storage permission request.");
            return;
        }

        // Stays null when no dictionary has been initialised; the sentence step or the fallback
        // may still produce a result.
        Translate result = null;
        // 词典
        if (enWordTranslator != null) {
            result = enWordTranslator.lookupNative(word, parameter);
        }
        // 按输入内容修正词典结果的语种
        if (!parameter.isUseAutoConvertWord()) {
            // With automatic word conversion off, input already in the target language is echoed
            // back: for example, "hello" with target ENGLISH replaces the explanations with
            // ["hello"] and labels the result English to English. cnOutput applies only for
            // ENGLISH to CHINESE with Chinese input. Nothing is changed when the dictionary gave
            // no result.
            boolean enOutput = (parameter.getTo().equals(Language.ENGLISH) && TransEngine
                    .isEnSent(word));
            boolean cnOutput = (parameter.getTo().equals(Language.CHINESE) && TransEngine
                    .isCnSent(word) && parameter.getFrom().equals(
                    Language.ENGLISH));
            if (enOutput) {
                List<String> translates = new ArrayList<String>();
                translates.add(word);
                if (result != null) {
                    result.setExplains(translates);
                    result.setFrom(Language.ENGLISH.getCode());
                    result.setTo(Language.ENGLISH.getCode());
                    result.setLe(Language.ENGLISH.getVoiceCode());
                }
            } else if (cnOutput) {
                List<String> translates = new ArrayList<String>();
                translates.add(word);
                if (result != null) {
                    result.setExplains(translates);
                    result.setFrom(Language.CHINESE.getCode());
                    result.setTo(Language.CHINESE.getCode());
                    result.setLe(Language.ENGLISH.getVoiceCode());
                }
            }
        } else if (parameter.getTo().equals(Language.ENGLISH)
                || parameter.getFrom().equals(Language.ENGLISH)) {
            // With automatic word conversion on and English on either side, the labels follow the
            // text. For example, "hello" requested as CHINESE to ENGLISH is relabelled ENGLISH to
            // CHINESE, and any input TransEngine does not judge English is labelled CHINESE to
            // ENGLISH.
            boolean isEnglishInput = TransEngine.isEnSent(word);
            if (isEnglishInput) {
                if (result != null) {
                    result.setFrom(Language.ENGLISH.getCode());
                    result.setTo(Language.CHINESE.getCode());
                    result.setLe(Language.ENGLISH.getVoiceCode());
                }
            } else {
                if (result != null) {

                    result.setTo(Language.ENGLISH.getCode());
                    result.setFrom(Language.CHINESE.getCode());
                    result.setLe(Language.ENGLISH.getVoiceCode());
                }
            }
        }

        // 是否已初始化离线句子翻译
        if (isLineOfflineInit) {
            // 用户修改了模式为自动转换模式
            LanguageConvert convert = LanguageConvert.getLanguageConvert(
                    parameter.getFrom(), parameter.getTo());

            // Automatic line mode forces AUTO only when English is one side of the pair; other
            // pairs keep the direction from getLanguageConvert.
            if (parameter.isUseAutoConvertLine()
                    && (parameter.getTo().equals(Language.ENGLISH) || parameter
                    .getFrom().equals(Language.ENGLISH))) {
                convert = LanguageConvert.AUTO;
            }

            // AUTO is resolved from the text, and English is tested first. If the text is judged
            // neither English nor Chinese, convert stays AUTO and is passed to the engine as it
            // is.
            if (convert == LanguageConvert.AUTO) {
                boolean en = TransEngine.isEnSent(word);
                boolean cn = TransEngine.isCnSent(word);

                if (en) {
                    convert = LanguageConvert.EN2CH;
                } else if (cn) {
                    convert = LanguageConvert.CH2EN;
                }
            }

            // 多语
            try {
                // A null convert skips sentence translation entirely.
                if (convert != null) {
                    Translate line = null;
                    if (getUseN()) {
                        line = EnLineNMTTranslator.lookup(word, convert);
                    } else {
                        line = EnLineTranslator.lookup(word, convert);
                    }

                    // Without a dictionary result, the sentence result becomes the answer, with
                    // languages set from convert and the voice code from its target. Otherwise
                    // only its translations are copied into the dictionary result, which keeps its
                    // explanations and language labels.
                    if (result == null) {
                        if (line != null) {
                            line.setFrom(convert.getFrom().getCode());
                            line.setTo(convert.getTo().getCode());
                            line.setLe(convert.getTo().getVoiceCode());
                        }
                        result = line;
                    } else if (line != null) {
                        result.setTranslations(line.getTranslations());
                    }
                }

            } catch (Exception e) {
                // An engine failure is logged and the lookup continues with the dictionary result,
                // if any.
                YouDaoLog.e("line translate unspecified error occured", e);
            }
        }

        // With automatic line mode off, a missing result is replaced by an empty Translate for the
        // requested pair. Input already in the target language is then echoed as its single
        // translation.
        if (!parameter.isUseAutoConvertLine()) {
            boolean enOutput = (parameter.getTo().equals(Language.ENGLISH) && TransEngine
                    .isEnSent(word));
            boolean cnOutput = (parameter.getTo().equals(Language.CHINESE) && TransEngine
                    .isCnSent(word) && parameter.getFrom().equals(
                    Language.ENGLISH));

            // 没有翻译结果
            if (result == null) {
                result = new Translate();
                result.setFrom(parameter.getFrom().getCode());
                result.setTo(parameter.getTo().getCode());
                // le receives the target's language code here, not its voice code.
                result.setLe(parameter.getTo().getCode());
                result.setQuery(word);
            }

            if (enOutput || cnOutput) {
                List<String> translates = new ArrayList<String>();
                translates.add(word);
                result.setTranslations(translates);
            }
        }

        // Success needs translations or explanations. A fallback that got neither, such as an
        // English to Chinese request with English input, ends in UN_SPECIFIC_ERROR.
        if (result != null
                && (result.getTranslations() != null || result.getExplains() != null)) {
            translatorListener.onResult(result, word, requestId);
        } else {
            translatorListener.onError(TranslateErrorCode.UN_SPECIFIC_ERROR,
                    requestId);
        }
    }

    /**
     * 批量本地翻译
     */
    public synchronized void lookupNativeWithList(List<String> words,
                                                  List<TranslateParameters> parameters,
                                                  final String requestId,
                                                  final TranslateListener translatorListener) {

        if (translatorListener == null) {
            YouDaoLog.e("translate result callback is null listener!");
            return;
        }

        // An empty list is rejected the same way as an empty single word.
        if (words == null || words.size() == 0) {
            translatorListener.onError(TranslateErrorCode.INPUT_PARAM_ILLEGAL,
                    requestId);
            YouDaoLog.e("input is null");
            return;
        }

        int size = words.size();
        // The number of items is compared with TransEngine.size, and the length error code is
        // reused when it is exceeded.
        if (size > TransEngine.size) {
            YouDaoLog.e("more than the maximum characters of queries.");
            translatorListener.onError(
                    TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, requestId);
            return;
        }

        // Parameters are paired with words by index, so both lists must be the same size.
        if (parameters == null || size != parameters.size()) {
            YouDaoLog.e("words size is not equal parameter size.");
            translatorListener.onError(
                    TranslateErrorCode.JSON_PARSE_PARAMETER_ERROR, requestId);
            return;
        }

        // In the batch path, storage permission is checked before authorization.
        if (!AndroidUtils.isPermissionGranted(
                YouDaoApplication.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            translatorListener.onError(
                    TranslateErrorCode.STORAGE_PERMISSION_ERROR, requestId);
            YouDaoLog.e("lookup failed, storage permission request.");
            return;
        }

        if (!Auth.isOfflineAuth()) {
            String info = "This application may be not init or authorized,please use YouDaoApplication init";
            YouDaoLog.e(info);
            translatorListener.onError(
                    TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID,
                    requestId);
            return;
        }

        // For each index i, exactly one entry is added to each list, and one of the two is null: a
        // result with a null error, or a null result with an error.
        List<Translate> results = new ArrayList<>();
        List<TranslateErrorCode> errors = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            String word = words.get(i);
            TranslateParameters parameter = parameters.get(i);

            // check
            if (!LanguageUtils.isOfflineSuppurtLang(
                    parameter.getFrom().getCode(), parameter.getTo().getCode())) {
                // An unsupported pair fails only this item; the loop continues with the next word.
                errors.add(TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG);
                results.add(null);
                YouDaoLog.e("from or to must be one Chinese");
                continue;
            }

            // do
            Translate result = null;
            // 词典
            if (enWordTranslator != null) {
                result = enWordTranslator.lookupNative(word, parameter);
            }

            // 按输入内容修正词典结果的语种
            if (!parameter.isUseAutoConvertWord()) {
                boolean enOutput = (parameter.getTo().equals(Language.ENGLISH) && TransEngine
                        .isEnSent(word));
                boolean cnOutput = (parameter.getTo().equals(Language.CHINESE) && TransEngine
                        .isCnSent(word) && parameter.getFrom().equals(
                        Language.ENGLISH));
                if (enOutput) {
                    List<String> translates = new ArrayList<String>();
                    translates.add(word);
                    if (result != null) {
                        result.setExplains(translates);
                        result.setFrom(Language.ENGLISH.getCode());
                        result.setTo(Language.ENGLISH.getCode());
                        result.setLe(Language.ENGLISH.getVoiceCode());
                    }
                } else if (cnOutput) {
                    List<String> translates = new ArrayList<String>();
                    translates.add(word);
                    if (result != null) {
                        result.setExplains(translates);
                        result.setFrom(Language.CHINESE.getCode());
                        result.setTo(Language.CHINESE.getCode());
                        result.setLe(Language.ENGLISH.getVoiceCode());
                    }
                }
            } else if (parameter.getTo().equals(Language.ENGLISH)
                    || parameter.getFrom().equals(Language.ENGLISH)) {
                // The batch path tests for Chinese first: Chinese input is labelled CHINESE to
                // ENGLISH, and anything else is labelled ENGLISH to CHINESE.
                boolean isChineseInput = TransEngine.isCnSent(word);
                if (isChineseInput) {
                    if (result != null) {
                        result.setFrom(Language.CHINESE.getCode());
                        result.setTo(Language.ENGLISH.getCode());
                        result.setLe(Language.ENGLISH.getVoiceCode());
                    }
                } else {
                    if (result != null) {
                        result.setFrom(Language.ENGLISH.getCode());
                        result.setTo(Language.CHINESE.getCode());
                        result.setLe(Language.ENGLISH.getVoiceCode());
                    }
                }
            }

            // 是否已初始化离线句子翻译
            if (isLineOfflineInit) {
                // 用户修改了模式为自动转换模式
                LanguageConvert convert = LanguageConvert.getLanguageConvert(
                        parameter.getFrom(), parameter.getTo());

                if (parameter.isUseAutoConvertLine()
                        && (parameter.getTo().equals(Language.ENGLISH) || parameter
                        .getFrom().equals(Language.ENGLISH))) {
                    convert = LanguageConvert.AUTO;
                }

                if (convert == LanguageConvert.AUTO) {
                    boolean en = TransEngine.isEnSent(word);
                    boolean cn = TransEngine.isCnSent(word);

                    if (en) {
                        convert = LanguageConvert.EN2CH;
                    } else if (cn) {
                        convert = LanguageConvert.CH2EN;
                    }
                }

                // 多语
                try {
                    if (convert != null) {
                        Translate line = null;
                        if (getUseN()) {
                            line = EnLineNMTTranslator.lookup(word, convert);
                        } else {
                            line = EnLineTranslator.lookup(word, convert);
                        }

                        // A sentence-only result is used with the language labels the engine
                        // returned.
                        if (result == null) {
                            result = line;
                        } else if (line != null) {
                            result.setTranslations(line.getTranslations());
                        }
                    }

                } catch (Exception e) {
                    YouDaoLog.e("line translate unspecified error occured", e);
                }
            }

            if (!parameter.isUseAutoConvertLine()) {
                boolean enOutput = (parameter.getTo().equals(Language.ENGLISH) && TransEngine
                        .isEnSent(word));
                boolean cnOutput = (parameter.getTo().equals(Language.CHINESE) && TransEngine
                        .isCnSent(word) && parameter.getFrom().equals(
                        Language.ENGLISH));

                // 没有翻译结果
                if (result == null) {
                    result = new Translate();
                    result.setFrom(parameter.getFrom().getCode());
                    result.setTo(parameter.getTo().getCode());
                    result.setLe(parameter.getTo().getCode());
                    result.setQuery(word);
                }

                if (enOutput || cnOutput) {
                    List<String> translates = new ArrayList<String>();
                    translates.add(word);
                    result.setTranslations(translates);
                }
            }

            // The same success rule as the single lookup decides between a result and
            // UN_SPECIFIC_ERROR for this index.
            if (result != null
                    && (result.getTranslations() != null || result
                    .getExplains() != null)) {
                results.add(result);
                errors.add(null);
            } else {
                errors.add(TranslateErrorCode.UN_SPECIFIC_ERROR);
                results.add(null);
            }
        }

        // Exactly one callback is made for the whole batch, even when every item failed; callers
        // inspect errors by index.
        translatorListener.onResult(results, words, errors, requestId);

    }


    /**
     * 释放离线句子翻译资源
     */
    public void close() {
        // Releases only the engine getUseN selects now. The dictionary translator and
        // isLineOfflineInit are left untouched.
        if (getUseN()) {
            EnLineNMTTranslator.close();
        } else {
            EnLineTranslator.close();
        }
    }


    public synchronized void initLineLanguage(LanguageConvert lang, EnLineNMTTranslator.EnLineInitListener listener) {
        // Always initialises the NMT engine for the given direction, whatever getUseN returns.
        EnLineNMTTranslator.init(lang, listener);
    }
}
