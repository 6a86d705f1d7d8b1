/*
 * Hashes a string with MD5, encoded in the platform default charset, and returns its 16 bytes as
 * lowercase two-digit hex, each followed by the separator, so the result ends with one.
 */
package com.baidu.locker.unlock.gesture.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hasher {
	public final String md5(final String str, final String split) {
		try {
			byte[] bytes = str.getBytes();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(bytes);
			byte[] hash = messageDigest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte b:hash) {
                hexString.append(String.format("%02x", b & 0xFF)).append(
						split);
            }
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
