package com.baidu.batsdk.b;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SdkUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Reads the stream to its end as UTF-8 text; the caller closes it. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads 1 KB at a time until read returns -1. Bytes are decoded only at the end, so a
        // multi-byte character split across two reads stays whole.
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
