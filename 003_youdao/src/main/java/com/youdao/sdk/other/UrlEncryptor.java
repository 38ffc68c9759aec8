/*
 * Encodes URL text or query strings for transport. The text is DES-encrypted as UTF-8 bytes,
 * Base64-encoded and percent-encoded, and &ydet=1 is appended. If encryption throws, the UTF-8
 * bytes are instead Base64-encoded, the Base64 text is reversed and percent-encoded, and &ydet=2
 * is appended. encodeQueryString applies this only to the part after the first question mark.
 * desEncrypt and desKey perform the same DES step with a key string supplied by the caller.
 */
package com.youdao.sdk.other;

import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class UrlEncryptor {
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();

        try {
            byte[] encryptDefault = desEncryptDefault(url);
            String queryEncrypt = base64(encryptDefault);
            sb.append(Uri.encode(queryEncrypt));
            // The ydet value records which encoding produced the text: 1 for the encrypted form, 2
            // for the reversed Base64 form.
            sb.append("&ydet=1");

            return sb.toString();
        } catch (Exception e) {
            // Catches every failure of the encryption path, so any key, cipher or charset error
            // leads here.
            try {
                byte[] temp = url.getBytes("utf-8");
                String queryEncrypt = reversedBase64(temp);
                sb.append(Uri.encode(queryEncrypt));
                sb.append("&ydet=2");
            } catch (UnsupportedEncodingException e1) {
                // Reached only if UTF-8 were unsupported, and Java requires every platform to
                // support it.
                return null;
            }
        }

        return sb.toString();
    }

    /**
     * Same encoding as encodeUrl. As a last resort it returns the percent-encoded input instead of
     * null.
     */
    public static String encodeUrlParam(String url) {
        try {
            byte[] encryptDefault = desEncryptDefault(url);
            String queryEncrypt = base64(encryptDefault);
            queryEncrypt = Uri.encode(queryEncrypt);
            queryEncrypt += "&ydet=1";

            return queryEncrypt;
        } catch (Exception e) {
            try {
                byte[] temp = url.getBytes("utf-8");
                String queryEncrypt = reversedBase64(temp);
                queryEncrypt = Uri.encode(queryEncrypt);
                queryEncrypt += "&ydet=2";

                return queryEncrypt;
            } catch (UnsupportedEncodingException e1) {
            }

            return Uri.encode(url);
        }
    }

    public static String encodeQueryString(String url) {
        int indexOfQ = url.indexOf("?");
        if (indexOfQ > 0) {
            String query = url.substring(indexOfQ + 1);
            String encodeQuery = "" + encodeUrlParam(query);
            url = url.substring(0, indexOfQ + 1) + encodeQuery;

            return url;
        }

        return url;
    }

    // base64
    public static String base64(byte[] b) {
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline. Uri.encode in the
        // callers percent-encodes those breaks along with '+', '/' and '='.
        String tCodeBase64 = Base64.encodeToString(b, Base64.DEFAULT);
        StringBuffer sb = new StringBuffer(tCodeBase64);

        return sb.toString();
    }

    public static String reversedBase64(byte[] b) {
        String tCodeBase64 = Base64.encodeToString(b, Base64.DEFAULT);
        // The only change from base64 is the reversal, so decoding needs a reverse followed by a
        // Base64 decode.
        StringBuffer sb = new StringBuffer(tCodeBase64).reverse();

        return sb.toString();
    }

    public static byte[] desEncryptDefault(String query)
        throws UnsupportedEncodingException, InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException,
        BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {

        SecureRandom sr = new SecureRandom();
        SecretKey key = defaultDesKey();

        // The transformation names only the algorithm, so the mode and padding are the provider's
        // defaults.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        byte[] data = query.getBytes("utf-8");

        return cipher.doFinal(data);
    }

    public static byte[] desEncrypt(String certStr, String query)
        throws UnsupportedEncodingException, InvalidKeyException,
        NoSuchAlgorithmException, InvalidKeySpecException,
        BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {

        SecureRandom sr = new SecureRandom();
        SecretKey key = desKey(certStr);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        byte[] data = query.getBytes("utf-8");

        return cipher.doFinal(data);
    }

    /**
     * Supplies the fixed key used by desEncryptDefault, built through the DES SecretKeyFactory.
     */
    public static SecretKey defaultDesKey()
        throws InvalidKeyException, NoSuchAlgorithmException,
        InvalidKeySpecException {

        DESKeySpec dks = new DESKeySpec("".getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        return key;
    }

    public static SecretKey desKey(String certStr)
        throws InvalidKeyException, NoSuchAlgorithmException,
        InvalidKeySpecException {

        // DESKeySpec takes the first 8 bytes of the key string's default-charset bytes and throws
        // InvalidKeyException when there are fewer.
        DESKeySpec dks = new DESKeySpec(certStr.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        return key;
    }
}
