package com.tordatia.common;

import java.util.ArrayList;

public class TordatiaJni {

    // This field is set to true if we failed to load the tordatia native library.
    public static boolean libraryLoadFailed = false;
    static {
        try {
            // Try to load library libTordaTiaJni.so
            System.loadLibrary("TordaTiaJni");
        } catch (Exception e) {
            e.printStackTrace();
            libraryLoadFailed = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            libraryLoadFailed = true;
        }
    }

    public native ArrayList<String> getSdcardApkPath(String key, String context);

    public native void encryptFile(String in, String out, byte[] key, byte[] iv);

    public native void decryptFile(String in, String out, byte[] key, byte[] iv);

    public native byte[] decryptPushMessage(byte[] base64Message, byte[] key, byte[] iv);

    public native byte[] encryptMessage(byte[] msg, byte[] key, byte[] iv);
}
