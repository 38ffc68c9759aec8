/*
 * Word-dictionary directions for initWordDictWithWordConvert, each pairing a Chinese label with a
 * data file name.
 */
package com.youdao.sdk.ydtranslate;

public enum WordConvert {

    EN2CH("英文中文互转", "localdict.datx"),

    KO2CH("韩文转中文", "kozh.dat"),

    CH2KO("中文转韩文", "zhko.dat"),

    JA2CH("日文转中文", "jazh.dat"),

    CH2JA("中文转日文", "zhja.dat");

    private final String name;
    /**
     * Holds the dictionary file name, not a language code.
     */
    private final String code;

    WordConvert(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }


}
