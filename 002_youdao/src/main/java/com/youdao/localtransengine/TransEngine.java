/*
 * Wraps a native offline translation library behind a lazily created singleton. `trans` checks
 * offline authorization and picks an "e2c" or "c2e" package from the requested direction, or from
 * the text for AUTO. It then calls `init`, which confirms that the package's ini file exists under
 * the data directory before starting the native engine, and it collects the native output into a
 * fixed-size byte buffer. Each result is recorded as a success or failure statistic.
 */
package com.youdao.localtransengine;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.app.Stats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TransEngine {
    private static final String TAG = "TransEngine";
    
    static
    {
    	// The library is loaded only when SMT is supported; otherwise any native method call fails
    	// with `UnsatisfiedLinkError`.
    	if(LanguageUtils.isSupportSMT())
    	{
	        System.loadLibrary("localTransEngine");
    	}
    }
    
    private static Pattern PATTERN_CN = Pattern
            .compile("([\\u4e00-\\u9fa5]+)");
    

    private static String mOffLineDataFile = Environment
            .getExternalStorageDirectory()
            + "/Youdao/Translator/transdata/data/";
    private static TransEngine instance = null;
    /**
     * Size of the output byte buffer in `trans`, also passed to the native `init` as its maximum
     * length.
     */
    public static int length = 5000;
    public static int size = 200;
    
    public static TransEngine instance() {
        if (instance == null) {
            instance = new TransEngine();
        }
        return instance;
    }

    private boolean mEngineOpened = false;

    public static void setOffLineDataFile(String offLineDataFile) {
        mOffLineDataFile = offLineDataFile;
    }

    public boolean opened() {
        return mEngineOpened;
    }

    private native int init(byte[] lang, byte[] path, int maxLength);

    private native int destroy();

    private native int translatorPara(byte[] input, byte[] output);

    private native int checkData(byte[] input, byte[] output);

    public void close() {
        instance().destroy();
        mEngineOpened = false;
    }

    /**
     * Returns 0 when the engine opened, 1 when the package is not installed and -1 when listing
     * packages fails or the native init returns nonzero.
     */
    public int init(String lang) {
        String path = getTranslateFile().getAbsolutePath();
        byte[] pathBytes = path.getBytes();
        List<String> list = null;
        try {
            list = getInstalledOfflinePackages();
        } catch (Exception e) {
            return -1;
        }
        if (list == null) {
            return -1;
        }
        boolean installed = false;
        for (String pkg : list) {
            if (pkg.equals(lang)) {
                installed = true;
                break;
            }
        }
        if (installed) {
            int code = instance().init(lang.getBytes(), pathBytes, length);
            if (code == 0) {
                mEngineOpened = true;
                return 0;
            } else {
                return -1;
            }
        }
        return 1;
    }

    private static File getTranslateFile() {
        File file = new File(mOffLineDataFile);
        return file;
    }

    /**
     * Only "e2c" and "c2e" can be reported, each present when `<dir>/<code>/<code>.ini` exists. A
     * missing data directory gives an empty list.
     */
    public static List<String> getInstalledOfflinePackages() {
        File file = getTranslateFile();
        List<String> packages = new ArrayList<String>();
        if (!file.exists()) {
            return packages;
        }
        File f1 = new File(mOffLineDataFile + "/e2c/e2c.ini");
        if (f1.exists()) {
            packages.add("e2c");
        }

        File f2 = new File(mOffLineDataFile + "/c2e/c2e.ini");
        if (f2.exists()) {
            packages.add("c2e");
        }
        return packages;
    }

    /**
     * True when strictly more than half the characters are ASCII letters. For example, "hi 你好" has
     * 2 letters out of 5, and 2 > 2 is false.
     */
    public static boolean isEnSent(String sent) {
        int len = sent.length();
        char c;
        int charNum = 0;
        for (int i = 0; i < len; i++) {
            c = sent.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                charNum++;
            }
        }
        return charNum > len / 2;
    }

    public static boolean isCnSent(String sent) {
        // True if any character falls in the basic CJK range U+4E00 to U+9FA5.
        return PATTERN_CN.matcher(sent).find();
    }

    public String trans(Context ct, String sent, LanguageConvert convert) {
    	
        if (!Auth.isOfflineAuth()) {
            String info = "This application may be not init or authorized,please use YouDaoApplication init";
            Log.e("ChDictor", info);
            return null;
        }

        
        int code = -1;
        // For AUTO, text that is neither English nor Chinese leaves `code` at -1. Any direction
        // other than these three also leaves it at -1, so both cases return null.
        if ( convert == LanguageConvert.AUTO ){
        	if ( isEnSent(sent) )
        		code = instance().init("e2c");
        	else if ( isCnSent(sent) )
        		code = instance().init("c2e");
        }else if ( convert == LanguageConvert.EN2CH )
        	code = instance().init("e2c");
        else if ( convert == LanguageConvert.CH2EN )
        	code = instance().init("c2e");
        
        if ( code !=0 )
        	 return null;
        
        byte[] bytes = new byte[length];
        int len = 0;
        // The native call returns the number of bytes written; those bytes are decoded with the
        // platform default charset.
        len = instance().translatorPara(sent.getBytes(),bytes);
        if (len < 1) {
        	Stats.doOtherStatistics("querysdk_translate", sent,"failed", null, null);
            return null;
        }
        String rs = new String(bytes, 0, len);
        if (TextUtils.isEmpty(rs)) {
        	Stats.doOtherStatistics("querysdk_translate", sent,"failed", null, null);
            return null;
        }
        Stats.doOtherStatistics("querysdk_translate", sent,"successed", null, null);
        return rs;
    }
}
