package com.youdao.sdk.app;

/**
 * Which language pairs and which sentence engines the offline parts support.
 */
public class LanguageUtils {

    /**
     * The offline dictionaries and engines all translate to or from Chinese.
     */
    public static boolean isOfflineSuppurtLang(String from, String to) {
        // Either side may be null, since the constant's code is the receiver; a pair with Chinese
        // on neither side is never supported.
        return Language.CHINESE.getCode().equals(from) || Language.CHINESE.getCode().equals(to);
    }

    /**
     * True when the neural engine is packaged with the SDK.
     */
    public static boolean isSupportNMT() {
        return isPackaged("com.youdao.nmt.YoudaoNMT");
    }

    /**
     * True when the statistical engine is packaged with the SDK.
     */
    public static boolean isSupportSMT() {
        return isPackaged("com.youdao.localtransengine.TransEngine");
    }

    private static boolean isPackaged(String className) {
        try {
            // False loads the class without initializing it, so the check runs none of the
            // engine's static setup.
            Class.forName(className, false, LanguageUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
