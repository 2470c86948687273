/*
 * Encodes bytes as standard padded Base64 with no line breaks, through java.util.Base64.
 */
package com.quanonor.sdk.utils.encrypt;

/**
 * Description:标准Base64编码(带填充，不换行)
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
