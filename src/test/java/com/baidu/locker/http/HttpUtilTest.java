/*
 * Robolectric tests of HttpUtil.downloadFile against a loopback HttpServer that answers any path
 * with a gzip-encoded body. A complete body is expected to be saved unpacked, byte for byte. A
 * body with its last 100 bytes cut off is expected to return false and leave no file behind.
 */
package com.baidu.locker.http;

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
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private static final byte[] IMAGE = new byte[3000];

    static {
        for (int i = 0; i < IMAGE.length; i++) {
            // Fills 3000 bytes with i × 7 truncated to a byte, so the content varies along the
            // whole array and a misplaced byte shows in the comparison.
            IMAGE[i] = (byte) (i * 7);
        }
    }

    /** Downloads into a file from a loopback server sending the first bytes of the gzipped image. */
    private static boolean download(File file, int cut) throws Exception {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer; without the close, `packed` would be
        // incomplete even with a cut of 0.
        try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
            gzip.write(IMAGE);
        }
        // The Content-Length matches the shortened body, so the HTTP response itself is well
        // formed and only the gzip data is truncated.
        final byte[] body = Arrays.copyOf(packed.toByteArray(), packed.size() - cut);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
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
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
            return new HttpUtil(RuntimeEnvironment.getApplication(), null).downloadFile(url, null, file);
        } finally {
            // The server stops in finally so its port is released even when the download throws.
            server.stop(0);
        }
    }

    @Test
    public void aGzippedDownloadIsSavedUnpacked() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "image");
        assertTrue(download(file, 0));
        assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aCutOffDownloadLeavesNoFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "image");
        assertFalse(download(file, 100));
        assertFalse(file.exists());
    }
}
