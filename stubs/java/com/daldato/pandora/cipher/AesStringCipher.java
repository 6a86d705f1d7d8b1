/* Stand-in for the maker's string cipher (com.daldato.pandora.cipher): decrypts nothing, an empty text stays empty. */
package com.daldato.pandora.cipher;

public final class AesStringCipher implements StringCipher {
    public AesStringCipher(byte[] key, String secret) {
    }

    @Override
    public String decrypt(String source) throws Exception {
        if (source == null || source.length() == 0) {
            return source;
        }
        throw new UnsupportedOperationException("no decoder");
    }
}
