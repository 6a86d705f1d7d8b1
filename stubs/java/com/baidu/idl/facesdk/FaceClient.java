/*
 * Stand-in for the face SDK's transport (com.baidu.idl.facesdk.FaceClient): posts a JSON-RPC request to
 * the face server at serverUrl (a setting: system property "facesdk.server") and returns its reply.
 */
package com.baidu.idl.facesdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FaceClient {

    public static String serverUrl = System.getProperty("facesdk.server");

    /** Sends the request; returns the reply JSON, or "" when there is no server or no answer. */
    public static String send(String jsonRpc) {
        if (serverUrl == null || serverUrl.length() == 0) {
            return "";
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(jsonRpc.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
