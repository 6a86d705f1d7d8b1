package com.baidu.batsdk;

/**
 * Settings of the crash and usage reports. The host app sets the server addresses at start; left
 * empty, every post fails and the crash files wait for a later pass.
 */
public final class SdkConfig {

    /** True: crash files go out on Wi-Fi only. False: on mobile data too, when the upload policy allows it. */
    public static boolean UPLOAD_CRASH_ONLY_WIFI = false;

    /** Where crash files are posted. */
    public static String uploadUrl = "";

    /** Where the usage sync is posted. */
    public static String syncUrl = "";

    /**
     * Empty until the host app sets it; LockerApplication sets both addresses from resources
     * before BatSDK.init.
     */
    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static String getSyncUrl() {
        return syncUrl;
    }
}
