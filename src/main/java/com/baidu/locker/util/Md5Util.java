/*
 * Computes MD5 digests of a string or a byte array as lowercase hexadecimal text, and returns null
 * for empty input or on failure.
 */
package com.baidu.locker.util;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * md5计算
 */
public final class Md5Util {
    /**
     * 十六进制下数字到字符的映射数组
     */
    private final static String[] hexDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};


    /**
     * 字节数组转换为十六进制字符串
     */
    private static String toHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int n = b[i];
            // Java bytes are signed, so negative values are shifted into 0 to 255: -1 becomes 255,
            // which gives d1 = 15 and d2 = 15, written "ff".
            if (n < 0)
                n = 256 + n;
            int d1 = n / 16;
            int d2 = n % 16;
            // Each byte yields exactly two characters, so a 16-byte MD5 digest becomes 32
            // characters.
            resultSb.append(hexDigits[d1] + hexDigits[d2]);
        }
        return resultSb.toString();
    }

    /**
     * 计算MD5
     */
    public static String md5String(String str) {
        String md5Value = null;
        // Null or "" returns null rather than the digest of an empty input.
        if (!TextUtils.isEmpty(str)) {
            try {
                str = new String(str);
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so text hashes the same only where
                // that charset is the same.
                md5Value = toHexString(md.digest(str.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5Value;
    }

    /**
     * 计算MD5
     */
    public static String md5Bytes(byte[] bytes) {
        String md5Value = null;
        if (bytes != null && bytes.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md5Value = toHexString(md.digest(bytes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5Value;
    }
}
