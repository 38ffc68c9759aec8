/*
 * Treats null and the zero-length string alike as empty.
 */
package com.youdao.sdk.other;

public class StringUtils {
    public static boolean isEmpty(String src) {
        if (src == null) {
            return true;
        }
        return src.length() == 0;
    }
}
