// Stand-in for the feedback SDK's chat poller (com.baidu.ufosdk.chat) and its exchanges with the feedback server
// at UfoConfig.submitUrl: a form POST stores a message, a GET with a msgid gives that thread's messages, a GET
// without one gives the client's threads.
package com.baidu.ufosdk.chat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.UfoStrings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Asks the server for one thread's messages every few seconds; when their number changes it broadcasts
 * com.baidu.ufosdk.getchat (extras msgid, count). */
public class ChatPollingThread extends Thread {

    /** Milliseconds between two polls. */
    public static long interval = 5000;

    private final Context context;
    private final String msgId;
    private volatile boolean polling;
    private int count = -1;

    public ChatPollingThread(Context context, String msgId) {
        this.context = context;
        this.msgId = msgId;
    }

    public void resumePolling() {
        polling = true;
    }

    /** Ends the thread. */
    public void stopPolling() {
        polling = false;
        interrupt();
    }

    @Override
    public void run() {
        while (polling) {
            try {
                int n = fetchChat(msgId).size();
                if (n != count && polling) {
                    count = n;
                    context.sendBroadcast(new Intent("com.baidu.ufosdk.getchat").putExtra("msgid", msgId).putExtra("count", n));
                }
            } catch (IOException | JSONException e) {
                log("poll failed: " + e);
            }
            try {
                sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The thread's messages, oldest first: objects with "content" and "reply" (true for the server's answers). */
    public static List<JSONObject> fetchChat(String msgId) throws IOException, JSONException {
        return list(request("msgid=" + enc(msgId), false).getJSONArray("messages"));
    }

    /** This client's threads: objects with "msgid" and "content" (the last message). */
    public static List<JSONObject> fetchThreads() throws IOException, JSONException {
        return list(request("", false).getJSONArray("threads"));
    }

    /** Stores a message of the user in the thread. */
    public static void send(String msgId, String content) throws IOException, JSONException {
        request("msgid=" + enc(msgId) + "&userid=" + enc(UfoConfig.userId) + "&content=" + enc(content), true);
    }

    private static JSONObject request(String params, boolean post) throws IOException, JSONException {
        String query = "clientid=" + enc(UfoStrings.clientId) + (params.isEmpty() ? "" : "&" + params);
        log((post ? "POST " : "GET ") + query);
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? UfoConfig.submitUrl : UfoConfig.submitUrl + "?" + query).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1;) {
                    body.write(buf, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static void log(String text) {
        if (UfoConfig.debug || UfoConfig.logLevel <= Log.DEBUG) {
            Log.d("UfoChat", text);
        }
    }
}
