package com.daldato.pandora.crypto;

import com.daldato.pandora.cipher.AesStringCipher;
import com.daldato.pandora.cipher.StringCipher;

public final class EncryptedStrings {

    private final static byte[] keyBytes = new byte[] { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C',
            'E', 'H', 'O', 'L', 'D', 'E', 'R' };

    private final static String keyChars = new String(new char[] { 'S', 'E', 'C', 'R', 'E', 'T',
            '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' });

    // Returns null when the value cannot be decrypted.
    private static String decrypt(StringCipher cipher, String source) {
        String r = null;
        try {
            r = cipher.decrypt(source);
        } catch (Exception e) {
            // ignore
        }

        return r;
    }

    public static final String firstValue;

    public static final String secondValue;

    public static final String thirdValue;

    public static final String fourthValue;

    public static final String fifthValue;

    public static final String sixthValue;

    public static final String seventhValue;

    public static final String eighthValue;

    public static final String ninthValue;

    public static final String tenthValue;

    public static final String eleventhValue;

    public static final String twelfthValue;

    public static final String thirteenthValue;

    public static final String fourteenthValue;

    public static final String fifteenthValue;

    public static final String sixteenthValue;

    public static final String seventeenthValue;

    public static final String eighteenthValue;

    static {
        StringCipher cipher = new AesStringCipher(keyBytes, keyChars);
        firstValue = decrypt(cipher, "");
        secondValue = decrypt(cipher, "");
        thirdValue = decrypt(cipher, "");
        fourthValue = decrypt(cipher, "");
        fifthValue = decrypt(cipher, "");
        sixthValue = decrypt(cipher, "");
        seventhValue = decrypt(cipher, "");
        eighthValue = decrypt(cipher, "");
        ninthValue = decrypt(cipher, "");
        tenthValue = decrypt(cipher, "");
        eleventhValue = decrypt(cipher, "");
        twelfthValue = decrypt(cipher, "");
        thirteenthValue = decrypt(cipher, "");
        fourteenthValue = decrypt(cipher, "");
        fifteenthValue = decrypt(cipher, "");
        sixteenthValue = decrypt(cipher, "");
        seventeenthValue = decrypt(cipher, "");
        eighteenthValue = decrypt(cipher, "");
    }
}
