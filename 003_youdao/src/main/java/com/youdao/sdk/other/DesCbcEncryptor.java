package com.youdao.sdk.other;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCbcEncryptor {

    public static byte[] encryptDes(final String key, final String input) throws Exception {
        return encryptDesCbc(key, input.getBytes());
    }

    public static byte[] encryptDesCbc(final String key, final byte[] input) throws Exception {
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes());

            // 创建一个密匙工厂，然后用它把DESKeySpec转换成
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);

            // DES in CBC mode, the key bytes double as the IV
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, securekey, new IvParameterSpec(key.getBytes()));
            // encrypt using the cypher
            byte[] b = cipher.doFinal(input);
            return b;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
}
