/*
 * Encrypts a string or byte array with DES in CBC mode with PKCS5 padding. The bytes of one key
 * string serve as both the DES key and the initialization vector. The string overload converts its
 * text with the platform default charset and delegates to the byte version.
 */
package com.youdao.sdk.other;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

    public static byte[] desEncryptString(String encryptionKey, String paddingString) throws Exception {
        return desEncryptBytes(encryptionKey, paddingString.getBytes());
    }

    public static byte[] desEncryptBytes(String encryptionKey, byte[] paddingBytes) throws Exception {
        try {
            DESKeySpec keySpec = new DESKeySpec(encryptionKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey keyNew = keyFactory.generateSecret(keySpec);

            Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec ivParams = new IvParameterSpec(encryptionKey.getBytes());
            enCipher.init(Cipher.ENCRYPT_MODE, keyNew, ivParams);

            return enCipher.doFinal(paddingBytes);
        } catch (Exception e) {
            // Any failure is wrapped in a plain Exception, so callers cannot tell a bad key from a
            // missing algorithm without unwrapping the cause. A bad key includes one whose bytes
            // are too short for DESKeySpec or for an 8-byte CBC IV.
            throw new Exception(e);
        }
    }
}
