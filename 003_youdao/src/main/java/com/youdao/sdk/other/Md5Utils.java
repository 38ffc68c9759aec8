/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hex characters, or null
 * if hashing fails.
 */
package com.youdao.sdk.other;

import java.security.MessageDigest;

public class Md5Utils {
    public final static String md5(String s) {
        //The following code can convert a string into an MD5 string
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // where the default charset differs.
            byte[] inputBytes = s.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(inputBytes);
            byte[] hash = digest.digest();
            int hashLength = hash.length;
            char hexChars[] = new char[hashLength * 2];
            int k = 0;
            for (int i = 0; i < hashLength; i++) {
                byte b = hash[i];
                // The byte is sign-extended to int, and the mask keeps only the high nibble; for
                // example, 0xA5 (-91) yields 'A' and then '5'.
                hexChars[k++] = hexDigits[b >>> 4 & 0xf];
                hexChars[k++] = hexDigits[b & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
