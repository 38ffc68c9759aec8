/*
 * Treats a null reference and a zero-length character sequence alike as empty.
 */
package com.youdao.dict.parser;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
