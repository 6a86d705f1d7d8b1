package com.baidu.locker.remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the wallpaper/config server, which can't be had: a loopback HTTP server on the
 * address the asset lock_network.cfg names. It serves
 *  - zeus/wallpaper?page=N: 18 a page of the placeholder images in wallpapers/, and with type=2
 *    the splash list (all of them), as {"response":{"list":[{"title","type","url","url_mini"}]}};
 *  - img/NAME: the image itself;
 *  - root/supercheck?type=4: {"data": Base64 of config.json} (sent in clear; the native decrypt
 *    stand-in hands the bytes back).
 * Each API request must carry the manifest's appkey and sign = md5(appkey + timestamp + params +
 * seckey), params being "page=N", "type=2" or "type=4" as UrlBuilder builds them; else 403.
 */
public final class WallpaperServer {

    static final int PAGE_SIZE = 18;
    private static final File HOME = new File("stubs/servers/com/baidu/locker/remote");
    private static HttpServer server;
    private static String base;
    private static String appKey;
    private static String secKey;

    /** Starts the server once per process; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        base = property(read(new File("src/main/assets/lock_network.cfg")), "domain_all");
        String manifest = read(new File("src/main/AndroidManifest.xml"));
        appKey = metaData(manifest, "appkey");
        secKey = metaData(manifest, "seckey");
        URI uri = URI.create(base);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", WallpaperServer::handle);
        server.start();
    }

    /** The base address, e.g. http://127.0.0.1:PORT/ */
    public static String base() {
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/img/")) {
                File image = new File(HOME, "wallpapers/" + new File(path).getName());
                if (!image.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                }
            } else if (path.equals("/zeus/wallpaper")) {
                String type = query.get("type");
                String params = type != null ? "type=" + type : "page=" + query.get("page");
                if (!signed(query, params)) {
                    send(exchange, 403, "text/plain", "bad sign".getBytes());
                    return;
                }
                String[] names = imageNames();
                int from = 0;
                int to = names.length;
                if (type == null) {
                    from = Math.min(names.length, Integer.parseInt(query.get("page")) * PAGE_SIZE);
                    to = Math.min(names.length, from + PAGE_SIZE);
                }
                StringBuilder list = new StringBuilder();
                for (int i = from; i < to; i++) {
                    String url = base + "img/" + names[i];
                    list.append(list.length() > 0 ? "," : "").append("{\"title\":\"").append(names[i])
                            .append("\",\"type\":").append(type != null ? type : "1")
                            .append(",\"url\":\"").append(url).append("\",\"url_mini\":\"").append(url).append("?mini=1\"}");
                }
                send(exchange, 200, "application/json",
                        ("{\"response\":{\"list\":[" + list + "]}}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/root/supercheck")) {
                if (!signed(query, "type=" + query.get("type"))) {
                    send(exchange, 403, "text/plain", "bad sign".getBytes());
                    return;
                }
                String config = read(new File(HOME, "config.json")).replace("{base}", base);
                String data = Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", ("{\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private static boolean signed(Map<String, String> query, String params) {
        String timestamp = query.get("timestamp");
        return appKey.equals(query.get("appkey")) && timestamp != null
                && md5(appKey + timestamp + params + secKey).equals(query.get("sign"));
    }

    static String[] imageNames() {
        String[] names = new File(HOME, "wallpapers").list();
        Arrays.sort(names);
        return names;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String property(String text, String key) {
        Matcher m = Pattern.compile("(?m)^" + key + "=(\\S+)").matcher(text);
        if (!m.find()) {
            throw new IllegalStateException(key + " missing");
        }
        return m.group(1);
    }

    private static String metaData(String manifest, String name) {
        Matcher m = Pattern.compile("android:name=\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException(name + " missing");
        }
        return m.group(1);
    }
}
