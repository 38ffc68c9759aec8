/*
 * Drives a native neural translation engine for one language direction at a time. init checks
 * getInstalledOfflinePackages for a model.npz under mOffLineDataFile and then calls nativeInit.
 * The loaded direction is remembered in mConvert, so trans and initLang reinitialize only when the
 * requested direction differs. trans splits text into sentences with BreakIterator, translates
 * them in one native batch, joins the results and reports the outcome through Stats. close
 * releases the native engine and drops the singleton, and CopyAssets copies a bundled asset tree
 * to storage.
 */
package com.youdao.nmt;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Stats;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.ydtranslate.EnLineNMTTranslator;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class YoudaoNMT {

    public static final String TAG = "YoudaoNMT";
    public static final String NMT_MODEL_PATH =
            Environment.getExternalStorageDirectory().toString() + "/ynmt/";
    public static final String NMT_CE_BASE = NMT_MODEL_PATH + "ce/";
    private static Pattern PATTERN_CN = Pattern.compile("([\\u4e00-\\u9fa5]+)");

    public static native boolean nativeInit(android.content.Context appctx, String name, String baseDir, int numOfThread);
    public static native ArrayList<String> nativeTranslateSentences(ArrayList<String> sentences);
    public static native String nativeTranslate(String sentence);
    public static native void nativeRelease();

    private static String mOffLineDataFile = Environment.getExternalStorageDirectory() + "/Youdao/Translator/transdata/data/";
    private static YoudaoNMT instance = null;
    public static int length = 5000;
    /**
     * Set to true when nativeInit succeeds and to false by close; opened() reports it.
     */
    private boolean mEngineOpened = false;
    /**
     * Marks an initLang call as in progress; it is cleared on both success and failure.
     */
    private boolean isInit = false;

    // 配置开发者自定义语库目录
    public static void setOffLineDataFile(String dir){
        mOffLineDataFile = dir;
    }

    public boolean opened() {
        return mEngineOpened;
    }

    /**
     * Nulls mConvert and the singleton, so the next instance() call returns a fresh object that
     * has to initialize again before translating.
     */
    public void close(){
        nativeRelease();
        mEngineOpened = false;
        mConvert = null;
        instance = null;
    }

    public static YoudaoNMT instance() {
        if (instance == null) {
            instance = new YoudaoNMT();
        }
        return instance;
    }

    /**
     * The direction the native engine currently holds, or null. A failed init writes null here
     * through trans and initLang.
     */
    LanguageConvert mConvert = null;

    /**
     * Reports success at once when convert is already loaded, and fails without initializing while
     * another initLang is marked in progress. Otherwise it runs init and reports success only if
     * init returned the same direction.
     */
    public synchronized void initLang(LanguageConvert convert, EnLineNMTTranslator.EnLineInitListener listener) {
        if (mConvert == convert) {
            listener.success();
            return;
        } else {
            if (isInit) {
                listener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
                return;
            }
            isInit = true;
        }
        mConvert = init(convert);
        if (mConvert == convert) {
            listener.success();
            isInit = false;
        } else {
            listener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
            isInit = false;
        }
    }

    /**
     * Returns convert on success. It returns null for a null or AUTO direction, a missing model, a
     * false result from nativeInit, or an exception thrown by it. The engine receives the
     * application context, the direction code, the data directory path and 4 threads.
     */
    public LanguageConvert init(LanguageConvert convert) {
        boolean result = false;

        if (convert == null || convert == LanguageConvert.AUTO) {
            return null;
        }
        String name = getTranslateFile().getAbsolutePath();

        List<String> languages = null;
        try {
            languages = getInstalledOfflinePackages();
        } catch (Exception e) {
            YouDaoLog.e("error occured", e);
            return null;
        }
        if (languages == null) {
            return null;
        }
        boolean exists = false;

        for (String offlineLanguage : languages) {
            // Matches on the direction's code string, which is the same code that
            // getInstalledOfflinePackages adds.
            if (offlineLanguage.equals(convert.getCode())) {
                exists = true;
                break;
            }
        }

        if (exists) {
            try {
                result = nativeInit(YouDaoApplication.getApplicationContext(), convert.getCode(), name, 4);
            } catch (Exception e) {
                YouDaoLog.w("unspecified error occured in so", e);
            }
            if (result) {
                mEngineOpened = true;
                return convert;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    YoudaoNMT(){

    }

    private static File getTranslateFile() {
        return new File(mOffLineDataFile);
    }

    /**
     * Each of the six directions counts as installed when its nmt_ folder contains model.npz. A
     * missing data directory gives an empty list.
     */
    public static List<String> getInstalledOfflinePackages() {
        List<String> installedPackages = new ArrayList<String>();
        if (!getTranslateFile().exists()) {
            return installedPackages;
        }
        if ((new File(mOffLineDataFile + "/nmt_e2c/model.npz")).exists()) {
            installedPackages.add(LanguageConvert.EN2CH.getCode());
        }
        if ((new File(mOffLineDataFile + "/nmt_c2e/model.npz")).exists()) {
            installedPackages.add(LanguageConvert.CH2EN.getCode());
        }
        if ((new File(mOffLineDataFile + "/nmt_c2j/model.npz")).exists()) {
            installedPackages.add(LanguageConvert.CH2JA.getCode());
        }
        if ((new File(mOffLineDataFile + "/nmt_j2c/model.npz")).exists()) {
            installedPackages.add(LanguageConvert.JA2CH.getCode());
        }
        if ((new File(mOffLineDataFile + "/nmt_c2k/model.npz")).exists()) {
            installedPackages.add(LanguageConvert.CH2KO.getCode());
        }
        if ((new File(mOffLineDataFile + "/nmt_k2c/model.npz")).exists()) {
            installedPackages.add(LanguageConvert.KO2CH.getCode());
        }
        return installedPackages;
    }

    /**
     * Same rule as TransEngine.isMostlyEnglish: ASCII letters must exceed half the length, so 3 of
     * 5 is enough but 2 of 4 is not.
     */
    public static boolean isEnSent(String sent){
        int en_len = 0 ;
        int length = sent.length();
        for(int i = 0; i<length; i++){
            char c = sent.charAt(i);
            if(('a'<=c && c<='z') || ('A'<=c && c<='Z')){
                en_len++;
            }
        }
        return en_len > length/2;
    }

    public static boolean isCnSent(String sent){
        return PATTERN_CN.matcher(sent).find();
    }

    /**
     * Splits using the default locale's sentence rules. The pieces are contiguous and cover the
     * whole text, so "Hi. Bye." gives "Hi. " and "Bye.". Null or empty text gives an empty list.
     */
    public static ArrayList<String> breakSentence(String text) {
        ArrayList<String> sentences = new ArrayList<String>();
        if (!TextUtils.isEmpty(text)) {
            BreakIterator iterator = BreakIterator.getSentenceInstance();
            iterator.setText(text);
            int start = iterator.first();
            int end = iterator.next();
            while (end != BreakIterator.DONE) {
                String sent = text.substring(start, end);
                Log.i(TAG, "" + start + " " + sent);
                sentences.add(sent);
                start = end;
                end = iterator.next();
            }
        }
        return sentences;
    }

    public String trans(android.content.Context context, String src, LanguageConvert type) {
        if (!Auth.isOfflineAuth()) {
            Log.e("ChDictor", "This application may be not init or authorized,please use YouDaoApplication init");
            return null;
        }

        // If AUTO text is neither mostly English nor contains CJK, type stays AUTO. init then
        // returns null, and the check below returns null.
        if (type == LanguageConvert.AUTO) {
            if (isEnSent(src)) {
                type = LanguageConvert.EN2CH;
            } else if (isCnSent(src)) {
                type = LanguageConvert.CH2EN;
            }
        }
        if (mConvert != type) {
            // A failed init stores null here, so the next call tries to initialize again.
            mConvert = init(type);
        }
        if (mConvert != type) {
            return null;
        }

        byte[] output = new byte[length];

        ArrayList<String> segs = breakSentence(src);
        // The whole sentence list goes to the engine in one call; a null or empty result counts as
        // a failure.
        ArrayList<String> translations = nativeTranslateSentences(segs);
        if (translations == null || translations.size() == 0) {
            Stats.doOtherStatistics("querysdk_translate", src, "failed", mConvert.getFrom(), mConvert.getTo());
            return null;
        }
        Stats.doOtherStatistics("querysdk_translate", src, "successed", mConvert.getFrom(), mConvert.getTo());

        StringBuilder sb = new StringBuilder();
        // Results are concatenated with no separator, in the order the engine returned them.
        for (int i = 0; i < translations.size(); i++) {
            sb.append(translations.get(i));
        }
        return sb.toString();
    }

    /**
     * Recursively copies an asset path to dir. A path whose listing has entries is treated as a
     * directory and mirrored with mkdirs; anything else is streamed in 1 KB chunks. Each nested
     * call catches its own exceptions, so a failure ends only that call and the remaining sibling
     * entries are still copied.
     */
    public static void CopyAssets(android.content.Context context, String assets, String dir) {
        String assetsProto[];
        InputStream assetStream;
        FileOutputStream targetStream;

        try {
            assetsProto = context.getAssets().list(assets);
            if (assetsProto.length > 0) { // It's a directory.
                new File(dir).mkdirs();
                for (String t : assetsProto) {
                    CopyAssets(context, assets + "/" + t, dir + "/" + t);
                }
            } else { // It's a file.
                assetStream = context.getAssets().open(assets);
                targetStream = new FileOutputStream(new File(dir));
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = assetStream.read(buffer)) != -1) {
                    targetStream.write(buffer, 0, len);
                }
                targetStream.flush();
                assetStream.close();
                targetStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
