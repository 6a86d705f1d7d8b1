/*
 * Decrypts a Base64 push payload with the native TordatiaJni library and returns it as text.
 */
package com.baidu.locker.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.tordatia.common.TordatiaJni;

@SuppressLint({ "NewApi" })
public final class PushMessageDecoder {
    // Returns null when Base64 decoding or decryption throws or the native library cannot be
    // linked. The appKey bytes go to the native decryptor together with a fixed second key.
    public static String decodePushMessage(String appKey, byte[] text) {
        String ret = null;
        try {
            byte[] transcoded = Base64.decode(text, Base64.DEFAULT);
            TordatiaJni jni = new TordatiaJni();
            byte[] decrypted = jni.decryptPushMessage(transcoded,
					appKey.getBytes(), "YOUR_KEY".getBytes());
            int padding = 0;

            // strip trailing zero padding
            for (int i = decrypted.length - 1; i >= 0; i--) {
                if (decrypted[i] == 0) {
                    padding++;
                } else {
                    break;
                }
            }

            ret = padding > 0 ? new String(decrypted, 0, decrypted.length
                    - padding) : new String(decrypted);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            return null;
        }

        return ret;
    }

}
