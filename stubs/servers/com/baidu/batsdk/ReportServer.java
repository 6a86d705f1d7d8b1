// Stand-in for the crash and usage report server (can't be had): a loopback HTTP server. POST /crash
// takes a crash file as the sender writes it (raw DEFLATE), keeps the inflated text and answers
// with the test's next reply; POST /sync keeps the usage sync JSON and answers 200.
package com.baidu.batsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.InflaterInputStream;
import java.util.zip.Inflater;

public final class ReportServer implements AutoCloseable {

    public final List<String> crashes = new CopyOnWriteArrayList<>();
    public final List<String> syncs = new CopyOnWriteArrayList<>();
    /** Answers to the crash posts, in order; the last one repeats. */
    private final Queue<String> replies = new ConcurrentLinkedQueue<>();
    private volatile String lastReply = "{\"errno\":0}";
    /** When set, a crash post is answered only after it counts down. */
    public volatile CountDownLatch hold;
    private final HttpServer server;

    public ReportServer(String... crashReplies) throws IOException {
        this(0, crashReplies);
    }

    /** On the loopback port (0: any free one); with no replies given every crash post gets errno 0. */
    public ReportServer(int port, String... crashReplies) throws IOException {
        for (String reply : crashReplies) {
            replies.add(reply);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/crash", exchange -> {
            crashes.add(read(new InflaterInputStream(exchange.getRequestBody(), new Inflater(true))));
            CountDownLatch latch = hold;
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String reply = replies.poll();
            if (reply != null) {
                lastReply = reply;
            }
            answer(exchange, lastReply);
        });
        server.createContext("/sync", exchange -> {
            syncs.add(read(exchange.getRequestBody()));
            answer(exchange, "{}");
        });
        server.start();
    }

    /** Points the report settings here. */
    public void use() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        SdkConfig.uploadUrl = base + "/crash";
        SdkConfig.syncUrl = base + "/sync";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        CountDownLatch latch = hold;
        if (latch != null) {
            latch.countDown();
        }
        server.stop(0);
    }
}
