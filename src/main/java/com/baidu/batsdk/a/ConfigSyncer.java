package com.baidu.batsdk.a;

import android.content.Context;

import com.baidu.batsdk.sender.CrashUploadPolicy;

public final class ConfigSyncer {

    /** The server took the usage sync (HTTP 200): that is a server contact for the upload policy. */
    public static void applySyncResult(Context context) {
        // Only the contact time is stored; nothing of the reply is read here.
        CrashUploadPolicy.onServerResponse();
    }
}
