/*
 * Stand-in for the app-update server, which can't be had: a loopback HTTP server that describes
 * one version (the JSON of UpdateManager's KEY_* names) at /check and serves its APK at /apk:
 * the one a test hands to serve(...), or the newest build in its folder (serveNewest()).
 */
package com.daldato.appupdate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

public final class UpdateServer {

    /** The newest build: update.json (version code, name, description) and update.apk beside it. */
    private static final Path HOME = Paths.get("stubs/servers/com/daldato/appupdate");
    private final HttpServer server;
    private volatile byte[] description = new byte[0];
    private volatile byte[] apk = new byte[0];

    public UpdateServer() throws IOException {
        this(0);
    }

    /** On the loopback port (0: any free one). */
    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/check", exchange -> send(exchange, description));
        server.createContext("/apk", exchange -> send(exchange, apk));
        server.start();
    }

    /** The address to set as UpdateManager.checkUrl. */
    public String checkUrl() {
        return base() + "/check";
    }

    /** Serves this version; md5 null gives the APK's real MD5. */
    public void serve(int versionCode, String versionName, String description, int priority, byte[] apk, String md5)
            throws Exception {
        this.apk = apk;
        JSONObject json = new JSONObject()
                .put(UpdateManager.KEY_VERSION_CODE, versionCode)
                .put(UpdateManager.KEY_VERSION_NAME, versionName)
                .put(UpdateManager.KEY_DESCRIPTION, description)
                .put(UpdateManager.KEY_PRIORITY, priority)
                .put(UpdateManager.KEY_SIZE, apk.length)
                .put(UpdateManager.KEY_URL, base() + "/apk")
                .put(UpdateManager.KEY_MD5, md5 != null ? md5 : md5Of(apk));
        this.description = json.toString().getBytes("UTF-8");
    }

    /** Serves the newest build of this stand-in's folder; its size and MD5 are the APK file's. */
    public void serveNewest() throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(HOME.resolve("update.json")), "UTF-8"));
        serve(json.getInt(UpdateManager.KEY_VERSION_CODE), json.getString(UpdateManager.KEY_VERSION_NAME),
                json.getString(UpdateManager.KEY_DESCRIPTION), json.optInt(UpdateManager.KEY_PRIORITY),
                Files.readAllBytes(HOME.resolve("update.apk")), null);
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String md5Of(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
