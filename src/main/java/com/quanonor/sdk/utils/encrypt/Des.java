/*
 * Encrypts a UTF-8 string with DES in ECB mode with PKCS5 padding and returns the ciphertext as
 * Base64, or null when anything fails.
 */
package com.quanonor.sdk.utils.encrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Description:DES加密 (DES/ECB/PKCS5Padding，密钥取UTF-8字节的前8位)，结果为标准Base64；出错返回null
 */
public class Des {

    public static String encode(String key, String text) {
        try {
            // DESKeySpec takes the first 8 key bytes; a key under 8 bytes throws, so the result is
            // null.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
