/*
 * Wraps a native phrase-translation library behind a lazily created singleton. loadLanguage checks
 * that the direction's data is installed under dataDir, then initializes the native engine with
 * that directory and bufferSize. translate chooses "e2c" or "c2e", loads it, runs the native
 * translator into a byte buffer of bufferSize, and reports success or failure through Stats.
 * setDataDir has to be called before loading for the new directory to take effect.
 */
package com.youdao.localtransengine;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Stats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TransEngine {
	private static TransEngine instance = null;
    /**
     * Used both as the native engine's buffer size and as the output array length in translate, so
     * a result can hold at most this many bytes.
     */
    public static int bufferSize = 5000;
    public static int batchSize = 50;
    private static Pattern chinesePattern = Pattern.compile("([\\u4e00-\\u9fa5]+)");

	public static TransEngine getInstance() {
		if (instance == null) {
			instance = new TransEngine();
		}
		return instance;
	}

    private boolean loaded = false;

	private native int init(byte[] language, byte[] sdcardPath, int buffSize);
	private native int destroy();
    private native int translatorPara(byte[] input , byte[] output);


    private static String dataDir = Environment.getExternalStorageDirectory() + "/Youdao/Translator/transdata/data/";

    // 配置开发者自定义语库目录
    public static void setDataDir(String dir){
        dataDir = dir;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void release(){
        getInstance().destroy();
        loaded = false;
    }

    /**
     * Returns 0 when the native engine initialized and 1 when the direction is not installed. It
     * returns -1 when listing the installed languages failed or when the native init returned a
     * nonzero value. It runs init again on every call, even for the same language.
     */
    public int loadLanguage(String language){
        int result = -1;
        byte[] languageBytes = language.getBytes();
        byte[] sdcardPathBytes = getDataDirectory().getAbsolutePath().getBytes();

        List<String> languages = null;
        try {
            languages = getInstalledLanguages();
        } catch (Exception e){
            return -1;
        }
        if(languages == null){
            return -1;
        }
        boolean exists = false;

        for (String offlineLanguage : languages) {
            if (offlineLanguage.equals(language)){
                exists = true;
                break;
            }
        }

        if(exists){
            result = getInstance().init(languageBytes,sdcardPathBytes,bufferSize);
            if(result==0){
                loaded = true;
            }else{
                result = -1;
            }
        }else{
           result = 1;
        }
        return result;
    }


    private static File getDataDirectory() {
        return new File(dataDir);
    }

    public static List<String> getInstalledLanguages() {
        List<String> installedLanguages = new ArrayList<String>();
        if (!getDataDirectory().exists()) {
            return installedLanguages;
        }
        // A direction counts as installed when its .ini file exists; "e2c" is listed before "c2e".
        if ((new File(dataDir+"/e2c/e2c.ini")).exists()) {
            installedLanguages.add("e2c");
        }
        if ((new File(dataDir+"/c2e/c2e.ini")).exists()) {
            installedLanguages.add("c2e");
        }
        return installedLanguages;
    }
    static {
        // Runs when the class is initialized. If the library can't be loaded, this throws
        // UnsatisfiedLinkError and the class can't be used.
        System.loadLibrary("localTransEngine");
    }

    /**
     * True only when ASCII letters make up more than half of the characters. "abc12" has 3 of 5
     * and 3 > 2 is true, while "ab 12" has 2 and 2 > 2 is false. An empty string gives false.
     */
    public static boolean isMostlyEnglish(String sent){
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
    public static boolean containsChinese(String sent){
        return chinesePattern.matcher(sent).find();
    }

    public String translate(Context context ,String src, LanguageConvert type){
        if(!Auth.isOfflineAuth()){
            Log.e("ChDictor", "This application may be not init or authorized,please use YouDaoApplication init");
            return null;
        }
        int loadResult = -1;
        // With AUTO, text that is neither mostly English nor contains a CJK character leaves
        // loadResult at -1, so null is returned.
        if(type == LanguageConvert.AUTO){
            if(isMostlyEnglish(src)){
                loadResult = getInstance().loadLanguage("e2c");
            } else if(containsChinese(src)){
                loadResult = getInstance().loadLanguage("c2e");
            }
        } else if(type == LanguageConvert.EN2CH){
            loadResult = getInstance().loadLanguage("e2c");
        }else if(type == LanguageConvert.CH2EN){
            loadResult = getInstance().loadLanguage("c2e");
        }
        if(loadResult != 0){
            return null;
        }

        byte[] output = new byte[bufferSize];
        // Both input and output use the platform default charset. len is the number of bytes
        // written, and any value below 1 counts as a failure.
        int len = getInstance().translatorPara(src.getBytes(),output);
        if(len<1){
            Stats.doOtherStatistics("querysdk_translate",src,"failed",null,null);
            return null;
        }

        String tmp = new String(output, 0, len);
        if (TextUtils.isEmpty(tmp)) {
            Stats.doOtherStatistics("querysdk_translate",src,"failed",null,null);
            return null;
        }
        Stats.doOtherStatistics("querysdk_translate",src,"successed",null,null);

        return tmp;
    }
}
