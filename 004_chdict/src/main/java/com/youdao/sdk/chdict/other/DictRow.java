package com.youdao.sdk.chdict.other;

/**
 * One row of a dictionary's data table: the word and its stored (shifted) JSON.
 */
public class DictRow {

    private String key;

    private String val;

    /**
     * The value is stored as given, still shifted.
     */
    public DictRow(String key, String val) {
        this.key = key;
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
