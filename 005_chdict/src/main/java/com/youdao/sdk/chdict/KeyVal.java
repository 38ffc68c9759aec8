package com.youdao.sdk.chdict;

/**
 * One row of a dictionary's data table: the word and its stored (shifted) JSON.
 */
public class KeyVal {

    private String key;

    private String val;

    /**
     * The value is stored as given, still shifted.
     */
    public KeyVal(String key, String val) {
        this.key = key;
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
