/*
 * Performs blocking HTTP GET or POST requests over HttpURLConnection, then either writes the
 * response body to a file or returns it as a string, reporting the outcome to an optional Handler.
 * The public entry points downloadFile and downloadImage first call setRequest, which stores the
 * method, URL and headers in fields. openConnection then builds the connection from those fields,
 * requestFromServerStream or postServerStream fetch the response stream and record whether it is
 * gzip encoded, and responseToFile or responseToString consume it. Handler messages use what 100
 * for failure, 102 for success, and 108, 104 and 105 for download start, progress and completion.
 * Request state lives in instance fields, so each call overwrites the settings of the previous
 * request.
 */
package com.baidu.locker.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HttpUtil: providing http request and response parsing methods.
 */
public final class HttpUtil {

    /**
     * Lock that both download methods notify in their finally block when a request was cancelled,
     * waking one thread waiting on it.
     */
    protected Object mWait = new Object();
    /**
     * Shared read buffer used by both responseToFile and readResponse, so each read moves at most
     * 1024 bytes.
     */
    byte[] buffer = new byte[1024];
    byte[] downloadBuffer = new byte[8192];
    private String method;
    private String url;
    private String contentLengthHeader;
    private String contentType;
    //keep HttpUrlConnection necessary to force a disconnect
    private HttpURLConnection connection;
    /**
     * Connect and read timeout in milliseconds. The setRequest overload with a timeout argument
     * raises it to 120000 and no shown code lowers it again, so later requests on the same
     * instance keep the longer value.
     */
    private int timeout = 5 * 1000;//5秒
    private Map<String, String> headers;
    private boolean gzipped = false;
    private boolean fixedLengthMode = false;
    private boolean enabled = true;
    /**
     * Body length from the last requestFromServerStream call, as reported by getContentLength,
     * which gives -1 when the server sends no length.
     */
    public long contentLength = 0;
    private Context context;
    private int retryCount = 0;
    private int requestId = 0;
    private boolean cancelled = false;
    private Handler handler = null;
    /**
     * Limits failure reports to one per request: it is set after a failure message is posted and
     * reset by openConnection.
     */
    private boolean netFailSent = false;

    public HttpUtil() {
    }

    /**
     * Creates a helper that reports connection results to the given handler.
     *
     * @param context a <code>Context</code> instance.
     * @param handler a <code>Handler</code> receiving the result messages.
     */
    public HttpUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private void setRequest(String method, String url,
                            String contentType, String contentLengthHeader, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.contentType = contentType;
        this.contentLengthHeader = contentLengthHeader;
        this.headers = headers;
    }

    // Uses the long download timeout; the given headers and timeout are not applied.
    private void setRequest(String method, String url,
                            String contentType, String contentLengthHeader, Map<String, String> headers,
                            int timeout) {
        this.timeout = 120000;
        setRequest(method, url, contentType, contentLengthHeader, null);
    }

    /**
     * Posts what 100 with requestId as arg1 and the exception, possibly null, as obj. Nothing is
     * posted without a handler, after a cancel, or when a failure was already reported for this
     * request.
     */
    private void sendNetConnnFailMsg(Exception e) {
        LockerLog.debug("HttpUtil sendNetConnnFailMsg mSendNetConnFailMsgOnce:" + netFailSent);
        if (handler != null && !netFailSent && !cancelled) {
            LockerLog.debug("sendNetConnnFailMsg");
            handler.sendMessage(handler.obtainMessage(100, requestId, 0, e));
            netFailSent = true;
        }
    }

    /**
     * Success messages are not deduplicated: each call posts an empty message 102 while the
     * request is not cancelled.
     */
    private void sendNetConnnSucMsg() {
        if (handler != null && !cancelled) {
            LockerLog.debug("sendNetConnnSucMsg");
            handler.sendEmptyMessage(102);
        }
    }

    private HttpURLConnection openConnection() throws Exception {

        // Clearing the flag here lets a new request report its own failure even if an earlier
        // request on this instance already did.
        netFailSent = false;

        // When a context says there is no network, this returns null before touching the URL, and
        // callers treat null as failure.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        if (TextUtils.isEmpty(method)
                || TextUtils.isEmpty(url)) {
            return null;
        }
        // Any method other than POST or GET, such as "PUT", is sent as POST.
        if (!method.equals("POST") && !method.equals("GET")) {
            method = "POST";
        }
        HttpURLConnection connection;
        if (!NetworkUtils.isVersionAboveFroyo()) {
            // On platforms not above Froyo, connection reuse is turned off for the whole process
            // through this system property.
            System.setProperty("http.keepAlive", "false");
        }
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
            }
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(timeout);
            LockerLog.debug("conn.setConnectTimeout(mTimeout): " + timeout);
            connection.setReadTimeout(timeout);

            PackageInfo packageInfo = NetworkUtils.getPackageInfo(context, context.getPackageName());
            if (packageInfo != null) {
                connection.setRequestProperty("User-Agent", "agent/" + packageInfo.versionName);
            }
            // If getPackageInfo returns null here, dereferencing versionName throws, and the empty
            // catch then skips both the x-client-version and Accept-Language headers.
            try {
                String appVersion = NetworkUtils
                        .getPackageInfo(context, context.getPackageName()).versionName;
                LockerLog.debug("HttpUtil getConnection versionName:" + appVersion);
                connection.setRequestProperty("x-client-version", appVersion);
                connection.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.8,en-us;q=0.5,en;q=0.3");

            } catch (Exception e) {
            }
            // Caller headers are applied after the defaults, so a map entry with the same key
            // replaces a default.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            /* Set http post header */
            if (method.equals("POST")) {
                if (NetworkUtils.isVersionAboveFroyo()) {
                    connection.setRequestProperty("keep-alive", "true");
                }
                connection.setRequestProperty("Content-Type",
                        contentType);
                // Fixed-length streaming is only used when contentLengthHeader parses to a nonzero int;
                // a null, non-numeric or "0" value leaves the default chunking and buffering in
                // place.
                if (fixedLengthMode) {
                    int contentLength = 0;
                    try {
                        contentLength = Integer.parseInt(contentLengthHeader);
                    } catch (Exception e) {
                    }
                    if (contentLength != 0) {
                        connection.setFixedLengthStreamingMode(contentLength);
                    }
                }
                // Content-Length is sent as a plain header whenever a value is given, whether or
                // not fixed-length mode is on.
                if (!TextUtils.isEmpty(contentLengthHeader)) {
                    connection.setRequestProperty("Content-Length",
                            contentLengthHeader);
                }
            }
        } catch (Exception e) {
            // Any setup failure, including a malformed URL, returns null without posting a
            // message; the reader methods then report the null stream as a failure.
            e.printStackTrace();
            return null;
        }
        // Asking for gzip means the body may come back compressed; the readers check
        // getContentEncoding and unzip when needed.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        this.connection = connection;
        return connection;
    }

    /**
     * Opens the connection and returns its response stream.
     *
     * @return the response <code>InputStream</code>, or null on failure.
     */
    private InputStream requestFromServerStream() throws Exception {

        HttpURLConnection connection = openConnection();

        try {
            if (connection != null) {
                // Reading the length makes the connection connect and fetch the response headers
                // if it has not done so yet.
                contentLength = connection.getContentLength();
                // Remember whether the response body is gzip encoded.
                if ("gzip".equalsIgnoreCase(connection
                        .getContentEncoding())) {
                    gzipped = true;
                } else {
                    gzipped = false;
                }
                // For HTTP error statuses getInputStream throws an IOException, which lands in the
                // catch below and posts a failure.
                return connection.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LockerLog.debug("175 requestFromServerStream sendNetConnnFailMsg");
            sendNetConnnFailMsg(e);
        }
        return null;
    }

    /**
     * Writes the post body to the connection and returns the response stream.
     */
    private InputStream postServerStream(String postBody) throws Exception {

        HttpURLConnection connection = openConnection();

        try {
            if (connection != null) {
                OutputStream outputStream = connection
                        .getOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(
                        outputStream);
                // The body is encoded with the platform default charset. Closing the buffered
                // stream also closes the connection's output stream before getContentEncoding
                // reads the response headers.
                bos.write(postBody.getBytes());
                bos.flush();
                bos.close();

                // Remember whether the response body is gzip encoded.
                if ("gzip".equalsIgnoreCase(connection
                        .getContentEncoding())) {
                    gzipped = true;
                } else {
                    gzipped = false;
                }
                return connection.getInputStream();
            }
        } catch (Exception e) {
            // Every exception from writing the body or reading the response is caught here and
            // reported as a failure instead of propagating.
            e.printStackTrace();
            sendNetConnnFailMsg(e);
        }
        return null;
    }

    /**
     * Turns a response stream into a String, unzipping first when the last response was gzip
     * encoded, and posts success or failure depending on whether any bytes came back.
     */
    private String responseToString(InputStream iS) {
        String response = null;
        if (iS == null) {
            LockerLog.debug("243 responseToString sendNetConnnFailMsg");
            // A null stream counts as a failure, so a network outage or a bad URL from
            // openConnection reports what 100 with a null exception.
            sendNetConnnFailMsg(null);
            return null;
        }

        try {
            byte[] responseAry = null;
            if (gzipped) {
                responseAry = ZipUtils.gunzip(iS);
            } else {
                responseAry = readResponse(iS);
            }
            // readResponse returns null after a cancel or a read error, so both cases are reported
            // as failure here.
            if (responseAry == null) {
                LockerLog.debug("responseToString sendNetConnnFailMsg");
                sendNetConnnFailMsg(null);
            } else {
                LockerLog.debug("responseToString sendNetConnnSucMsg");
                sendNetConnnSucMsg();
                // Bytes are decoded with the platform default charset.
                response = new String(responseAry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendNetConnnFailMsg(e);
        }
        return response;
    }

    /**
     * Streams the response into the file, creating or truncating it, and reports progress. Returns
     * true only when the stream reaches its end with no cancellation and no I/O error.
     */
    private boolean responseToFile(InputStream iS, File file) {

        BufferedOutputStream bos = null;

        try {
            if (iS == null) {
                LockerLog.debug("responseToFile sendNetConnnFailMsg");
                sendNetConnnFailMsg(null);
                return false;
            }
            if (gzipped) {
                // Wrapping the raw stream decompresses it on the fly, so the file receives the
                // decoded body.
                iS = new GZIPInputStream(iS);
            }

            bos = new BufferedOutputStream(new FileOutputStream(file));
            int readBytes = 0;

            // The start message carries 0 as arg2 and no payload.
            notifyProgress(108, requestId, 0, null);

            long downloadedLen = 0;
            while ((readBytes = iS.read(buffer)) != -1) {
                if (cancelled) {
                    LockerLog.debug("HttpUtil responseToFile mIsCancel");
                    // Returning here leaves the bytes already written in the file; the finally
                    // block still closes it.
                    return false;
                }
                bos.write(buffer, 0, readBytes);
                bos.flush();
                downloadedLen += readBytes;
                // Example: for a 2500-byte body whose reads each fill the 1024-byte buffer, three
                // 104 messages go out with arg2 values 1024, 1024 and 452 and running totals 1024,
                // 2048 and 2500, followed by one 105 message with 2500.
                notifyProgress(104, requestId, readBytes, downloadedLen);
            }

            notifyProgress(105, requestId, 0, downloadedLen);
            LockerLog.debug("responseToFile suc");
            sendNetConnnSucMsg();

            bos.flush();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            LockerLog.debug(connection + ", responseToFile sendNetConnnFailMsg");
            sendNetConnnFailMsg(e);
            // A body cut off midway must not stay behind as a finished download.
            NetworkUtils.closeOutputStream(bos);
            file.delete();
        } finally {
            NetworkUtils.closeOutputStream(bos);
        }

        return false;
    }

    /**
     * Downloads url into file with a GET and returns true only when responseToFile completes;
     * postParams is never read.
     */
    public final boolean downloadFile(String url, String postParams, File file) {
        // Without a handler the network check does not stop the download; openConnection then
        // returns null and the failure is reported from responseToFile instead.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (handler != null) {
                sendNetConnnFailMsg(null);
                return false;
            }
        }
        // An empty URL or a null file returns false without posting any message.
        if (TextUtils.isEmpty(url) || file == null) {
            LockerLog.debug("[null]");
            return false;
        }

        InputStream iS = null;
        // No post body is ever filled in, so downloads always use GET.
        String postBody = null;
        try {
            if (TextUtils.isEmpty(postBody)) {
                setRequest("GET", url, null, null,
                        null, 120000);
                if (cancelled) {
                    LockerLog.debug("HttpUtil downloadFile 454 mIsCancel");
                    return false;
                }
                // Exceptions thrown from requestFromServerStream propagate to the catch below,
                // which returns false without posting a message.
                iS = requestFromServerStream();
            } else {
                setRequest("POST", url, "application/x-www-form-urlencoded",
                        String.valueOf(postBody.getBytes().length), null, 120000);
                if (cancelled) {
                    LockerLog.debug("HttpUtil downloadFile 462 mIsCancel");
                    return false;
                }
                iS = postServerStream(postBody);
            }

            if (cancelled) {
                LockerLog.debug("HttpUtil downloadFile 469 mIsCancel");
                return false;
            }

            return responseToFile(iS, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on every path, including the early returns after a cancel. The stream
            // is closed and the connection is disconnected and cleared, so the next request starts
            // fresh.
            try {
                if (iS != null) {
                    iS.close();
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                if (cancelled) {
                    synchronized (mWait) {
                        mWait.notify();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Read the response bytes from the response stream.
     *
     * @param iS <code>InputStream</code> instance to read response from.
     * @return <code>byte[]</code> bytes stream, or null if cancelled or failed
     * @throws Exception
     */
    private byte[] readResponse(InputStream iS) throws Exception {
        // Returns null when iS is null, when the request is cancelled, or when a read throws; any
        // Throwable is printed and swallowed, leaving dst null.
        byte[] dst = null;
        if (iS != null) {

            try {
                ByteArrayOutputStream bytesArray = new ByteArrayOutputStream();
                int numBytes = 0;
                while ((numBytes = iS.read(buffer)) != -1) {
                    if (cancelled) {
                        LockerLog.debug("HttpUtil getResponse 695 mIsCancel");
                        return null;
                    }
                    bytesArray.write(buffer, 0, numBytes);
                }
                // A cancel that arrives after the last read still discards the whole collected
                // body.
                if (cancelled) {
                    LockerLog.debug("HttpUtil getResponse 701 mIsCancel");
                    return null;
                }
                dst = bytesArray.toByteArray();
                bytesArray.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        return dst;
    }

    /**
     * Fetches url with a GET and returns the body decoded as a String, or null after a cancel, for
     * an empty URL, or on failure. It uses whatever timeout the instance currently holds.
     */
    public final String downloadImage(String url) {
        if (!NetworkUtils.isNetworkAvailable(context) && handler != null) {
            sendNetConnnFailMsg(null);
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        InputStream iS = null;
        try {
            // Cancellation is checked before and after each step, so a cancelled request returns
            // early without reading the body.
            if (cancelled) {
                LockerLog.debug("HttpUtil mIsCancel");
                return null;
            }
            setRequest("GET", url, null, null, null);
            if (cancelled) {
                LockerLog.debug("HttpUtil downloadImage 401 mIsCancel");
                return null;
            }
            iS = requestFromServerStream();
            if (cancelled) {
                LockerLog.debug("HttpUtil downloadImage 406 mIsCancel");
                return null;
            }
            String result = responseToString(iS);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (iS != null) {
                    iS.close();
                }
                // Same cleanup as in downloadFile: close the stream, disconnect and clear the
                // connection field, and wake a waiter if the request was cancelled.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                if (cancelled) {
                    synchronized (mWait) {
                        mWait.notify();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Sends a download progress message to the handler when a request id is set.
    private void notifyProgress(int what, int arg1, int arg2, Object obj) {
        // Progress is sent only when the request id in arg1 is positive, so with the default
        // requestId of 0 no 108, 104 or 105 messages are posted.
        if (handler != null && arg1 > 0) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
        }
    }
}
