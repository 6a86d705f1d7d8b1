/* Stand-in for the maker's string cipher (com.daldato.pandora.cipher): the hidden strings stay hidden. */
package com.daldato.pandora.cipher;

public interface StringCipher {
    String decrypt(String source) throws Exception;
}
