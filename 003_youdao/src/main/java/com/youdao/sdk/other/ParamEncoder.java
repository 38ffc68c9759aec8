package com.youdao.sdk.other;

import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamEncoder {
    /*
     * 返回加密后的参数，若加密失败，采用默认加密方式
     */
    public static List<NameValuePair> encodeParams(String paramStr) {
        String seq = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            byte[] all = desEncrypt(paramStr);
            seq = base64Encode(all);
            params.add(new BasicNameValuePair("", seq));
            params.add(new BasicNameValuePair("ydet", "1")); // param des encrypted
        } catch (Exception e) {
            try {
                seq = reversedBase64Encode(paramStr.getBytes("utf-8"));
                params.add(new BasicNameValuePair("", seq));
                params.add(new BasicNameValuePair("ydet", "2")); // default encrypted
            } catch (UnsupportedEncodingException e1) {
                /* should never go here */
            }
        }
        return params;
    }

    /*
     * 返回url编码的字符串，需要外部拼接
     */
    public static String encodeForUrl(String paramStr) {
        String params = paramStr;
        try {
            byte[] all = desEncrypt(params);
            params =  Uri.encode(base64Encode(all)) + "&ydet=1"; // param des encrypted
        } catch (Exception e) {
            try {
                params = Uri.encode(reversedBase64Encode(params
                        .getBytes("utf-8"))) + "&ydet=2"; // default encrypted
            } catch (UnsupportedEncodingException e1) {
                return Uri.encode(params);
            }

        }
        return params;
    }

    public static String encodeUrlQuery(String url) {
        int index = url.indexOf("?");
        if (index > 0) {
            String query = ParamEncoder.encodeForUrl(url.substring(index + 1));
            return url.substring(0, index + 1) + "" + query;
        }
        return url;
    }

    public static String base64Encode(byte[] input) {
        String s = Base64.encodeToString(input, Base64.DEFAULT);
        return new StringBuffer(s).toString();
    }

    public static String reversedBase64Encode(byte[] sSrc) {
        String s = Base64.encodeToString(sSrc, Base64.DEFAULT);
        return new StringBuffer(s).reverse().toString();
    }

    public static byte[] desEncrypt(String sSrc) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        SecretKey key = defaultDesKey();
        // Cipher 对象实际完成加密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密匙初始化 Cipher 对象
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        // 加密
        return cipher.doFinal(sSrc.getBytes("utf-8"));
    }

    public static byte[] desEncryptWithKey(String sKey, String sSrc) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        SecretKey key = buildDesKey(sKey);
        // Cipher 对象实际完成加密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密匙初始化 Cipher 对象
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        // 加密
        return cipher.doFinal(sSrc.getBytes("utf-8"));
    }

    private static SecretKey defaultDesKey() throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException {
        String sKey = "";
        DESKeySpec dks = new DESKeySpec(sKey.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        return key;
    }

    private static SecretKey buildDesKey(String sKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        DESKeySpec dks = new DESKeySpec(sKey.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        return key;
    }
}
