package com.baidu.locker.http;

import android.app.Application;

import com.baidu.locker.WallpaperTestEnv;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void aGzippedDownloadIsSavedUnpacked() throws Exception {
        final byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
            gzip.write(image);
        }
        final byte[] body = packed.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            WallpaperTestEnv.network(false, true);
            Application app = RuntimeEnvironment.getApplication();
            File file = new File(app.getFilesDir(), "image");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
            assertTrue(new HttpUtil(app, null).downloadFile(url, null, file));
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
