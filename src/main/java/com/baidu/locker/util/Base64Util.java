/*
 * Wraps android.util.Base64 with DEFAULT flags, which break encoded output into lines and accept
 * line breaks when decoding; encode builds a String from the Base64 bytes in the given charset.
 */
package com.baidu.locker.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 (android.util.Base64, DEFAULT) for the device id file.
 */
public final class Base64Util {

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(Base64.encode(data, Base64.DEFAULT), charset);
    }
}
