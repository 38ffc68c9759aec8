package com.youdao.sdk.app;

/**
 * The languages of the offline parts: a language code for requests and dictionary keys, and a
 * voice code for pronunciation.
 */
public enum Language {
    CHINESE("zh-CHS", "chn"),
    ENGLISH("en", "eng"),
    JAPANESE("ja", "jap"),
    KOREAN("ko", "ko"),
    FRENCH("fr", "fr"),
    SPANISH("es", "es"),
    Vietnamese("vi", "vi");

    private final String code;
    /**
     * Pronunciation uses this code, which differs from the request code only for Chinese, English
     * and Japanese.
     */
    private final String voiceCode;

    Language(String code, String voiceCode) {
        this.code = code;
        this.voiceCode = voiceCode;
    }

    public String getCode() {
        return code;
    }

    public String getVoiceCode() {
        return voiceCode;
    }
}
