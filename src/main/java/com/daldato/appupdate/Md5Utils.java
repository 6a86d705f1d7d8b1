/*
 * Computes MD5 digests as 32-character lower-case hex strings, either of a string's bytes or of a
 * file's full contents.
 */
package com.daldato.appupdate;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    public static String computeMd5(String data) {
        String result = null;
        // Null or empty input returns null instead of a digest.
        if (!TextUtils.isEmpty(data)) {
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return result;
            }
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            byte[] digest = messageDigest.digest(data.getBytes());
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // A byte below 0x10 would print as one hex digit, so the leading zero keeps two
                // digits per byte: 0x0a gives "0a", not "a".
                if ((b & 0xFF) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            result = sb.toString();
        }
        return result;
    }

    public static String computeFileMd5(File file) throws FileNotFoundException {
        // A missing path and a directory both throw FileNotFoundException before any stream is
        // opened.
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException("File not exists");
        }
        FileInputStream fileInputStream = new FileInputStream(file);
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        DigestInputStream dis = new DigestInputStream(fileInputStream,
                messageDigest);
        try {
            byte[] buf = new byte[1024];
            int readLen = -1;
            // The loop body is empty because DigestInputStream updates the digest as bytes are
            // read, so reading to the end does the work.
            while ((readLen = dis.read(buf, 0, buf.length)) > 0) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] digest = messageDigest.digest();
        // Signum 1 reads the digest as a positive number. toString(16) then drops leading zero
        // digits, so a digest starting 00 1f yields 30 characters and the loop pads it back to 32.
        BigInteger biInt = new BigInteger(1, digest);
        String result = biInt.toString(16);
        while (result.length() < 32) {
            result = "0" + result;
        }
        return result;
    }

}
