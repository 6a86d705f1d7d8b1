/*
 * Stand-in for the face server (loopback, run by the tests and the start harness). JSON-RPC over
 * HTTP POST: "Regist" stores the request's image signature for appid/groupid/username, "Delete"
 * removes it, "Verify" answers the closest enrolled user of that appid/groupid with a score
 * 0..100 from the signature distance. Replies {"result":{"_ret":{"errnum":..,...}}}.
 */
package com.baidu.idl.facesdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class FaceServer implements HttpHandler {
    private final Map<String, String> enrolled = new HashMap<String, String>();
    private HttpServer server;

    /** Starts on a free loopback port and points FaceClient.serverUrl at it. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        FaceClient.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/face";
        return FaceClient.serverUrl;
    }

    public void stop() {
        server.stop(0);
        FaceClient.serverUrl = null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String reply;
        try {
            reply = answer(new JSONObject(body.toString("UTF-8")));
        } catch (Exception e) {
            reply = "{\"result\":{\"_ret\":{\"errnum\":1}}}";
        }
        byte[] out = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private synchronized String answer(JSONObject rpc) throws JSONException {
        String method = rpc.getString("method");
        JSONObject p = rpc.getJSONArray("params").getJSONObject(0);
        String group = p.optString("appid") + "/" + p.optString("groupid") + "/";
        String key = group + p.getString("username");
        JSONObject result = new JSONObject().put("errnum", 0);
        if ("Regist".equals(method)) {
            enrolled.put(key, p.getString("feature"));
        } else if ("Delete".equals(method)) {
            enrolled.remove(key);
        } else if ("Verify".equals(method)) {
            String best = null;
            double bestScore = -1;
            for (Map.Entry<String, String> e : enrolled.entrySet()) {
                if (e.getKey().startsWith(group)) {
                    double score = score(e.getValue(), p.getString("feature"));
                    if (score > bestScore) {
                        bestScore = score;
                        best = e.getKey().substring(group.length());
                    }
                }
            }
            if (best == null) {
                result.put("errnum", 2);
            } else {
                result.put("username", best).put("score", bestScore);
            }
        } else {
            result.put("errnum", 1);
        }
        return ret(result);
    }

    /** 100 for equal signatures, less by 100/64 per unit of mean brightness difference per cell. */
    static double score(String a, String b) {
        int cells = a.length() / 2;
        double diff = 0;
        for (int i = 0; i < cells; i++) {
            diff += Math.abs(Integer.parseInt(a.substring(2 * i, 2 * i + 2), 16)
                    - Integer.parseInt(b.substring(2 * i, 2 * i + 2), 16));
        }
        return Math.max(0, 100 - diff / cells * 100 / 64);
    }

    private static String ret(JSONObject r) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("_ret", r)).toString();
    }
}
