/*
 * Sends two kinds of HTTP POST: crash data as an octet-stream body to the upload URL, and a JSON
 * sync request to the sync URL. Both use a client from getHttpClient with 3-second timeouts and
 * the user agent from RequestBuilder. postCrashData returns the response body as text, or "" on
 * any failure, which CrashSender treats as a retry. sendSyncRequest returns nothing and calls
 * ConfigSyncer only on HTTP 200.
 */
package com.baidu.batsdk.sender;

import android.content.Context;

import com.baidu.batsdk.SdkConfig;
import com.baidu.batsdk.a.ConfigSyncer;
import com.baidu.batsdk.b.Logger;
import com.baidu.batsdk.b.SdkUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Each request builds its own client and tears it down afterwards, so a sync and a crash post can
 * run at once.
 */
public class HttpUploader {

	/**
	 * Reads the whole response body as a string. An exception, or a response with no entity,
	 * leaves the result as "".
	 */
	private static String postData(String url, byte[] data) {
		String result = "";
		InputStream contentStream = null;
		DefaultHttpClient client = null;
		try {
			HttpPost request = new HttpPost(url);
			request.addHeader("Connection", "close");
			request.addHeader("Content-Type", "application/octet-stream");
			request.addHeader("Content-Encoding", "gzip");

			HttpEntity entity = new ByteArrayEntity(data);
			request.setEntity(entity);
			client = getHttpClient();
			HttpResponse response = client.execute(request);
			Logger.info("http post, waiting for response..........");
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				contentStream = resEntity.getContent();
				result = SdkUtils.readStream(contentStream);
				Logger.debug("http post, response is " + result);
			} else {
				Logger.debug("http post response is null");
			}
		} catch (Exception e) {
			Logger.debug("http post failed, exception is " + e);
		} finally {
			// The client is shut down after each post; the next request builds a fresh one.
			if (null != client) {
				client.getConnectionManager().shutdown();
			}

			if (null != contentStream) {
				try {
					contentStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String postCrashData(byte[] data) {
		return postData(SdkConfig.getUploadUrl(), data);
	}

	private static DefaultHttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		final HttpParams params = client.getParams();
		// Both values are in milliseconds: up to 3 seconds to connect, and up to 3 seconds of
		// waiting for data once connected.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 3000);
		HttpProtocolParams.setUserAgent(params, RequestBuilder.userAgent());
		return client;
	}

	/**
	 * The response body is never read and only the status code is used. Errors are printed and
	 * dropped.
	 */
	public static void sendSyncRequest(Context context) {
		String jsonString;
		DefaultHttpClient client = null;
		try {
			jsonString = RequestBuilder.buildSyncJson(context);
			Logger.info("sync json is " + jsonString);
			HttpPost post = new HttpPost(SdkConfig.getSyncUrl());
			StringEntity entity = new StringEntity(jsonString, HTTP.UTF_8);
			post.setEntity(entity);

			client = getHttpClient();
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes, skips applySyncResult.
			if (HttpStatus.SC_OK == statusCode) {
				ConfigSyncer.applySyncResult(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != client) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
