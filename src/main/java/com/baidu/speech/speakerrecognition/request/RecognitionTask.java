/*
 * Uploads one piece of audio with its request parameters as a single HTTP POST and reports the
 * outcome to a Handler as a Message. start() turns RequestParams into a JSON object, encodes it
 * through RequestUtility, and wraps it and the audio in a multipart body. An UploadThread then
 * sends the body, parses the JSON reply into a ServerResult and maps the outcome to a message
 * code. cancel() may come before or after start(); either way, once it has run the thread posts
 * nothing.
 */
package com.baidu.speech.speakerrecognition.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.utility.RequestUtility;
import com.baidu.speech.speakerrecognition.utility.ServerConfig;
import com.baidu.speech.speakerrecognition.utility.UidManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a wrapper of http request task attempting to upload and verify one piece of
 * audio data.
 * 
 */
public class RecognitionTask {

	private Context context;

	private RequestParams params;

	private Handler handler;

	private UploadThread worker;

	/**
	 * Set by cancel(); start() checks it, so a task cancelled before it starts never launches its
	 * upload thread.
	 */
	private boolean cancelled = false;

	public RecognitionTask(Context context, RequestParams params,
			Handler handler) {
		this.context = context;
		this.params = params;
		this.handler = handler;
	}

	public RequestParams getParams() {
		return params;
	}

	/**
	 * Must run once per task: each call builds a new body and a new UploadThread.
	 */
	@SuppressLint("NewApi")
    public void start() {
		JSONObject jsonObject = new JSONObject();
		String temp;

		try {
			// pfm
			if (Math.abs(params.index) == 1) {
				// Platform, version, user, uid and device fields go only into the first request of
				// a batch, whose index is 1 or -1.
				temp = RequestUtility.getPlatform() + (RequestUtility.hasPlatformFlag(context) ? "&1" : "&3");
				jsonObject.put("pfm", temp);
				// ver
				jsonObject.put("ver", "A2.3.1-15275+");
				// user
				jsonObject.put("user", params.user);
				// uid
				jsonObject.put("uid", UidManager.getInstance().getUid(context));
				// dev
				JSONObject device = new JSONObject();
				device.put("os", Build.VERSION.RELEASE);
				device.put("model", Build.MODEL);
				device.put("brand", Build.BRAND);
				// In speaker mode only md5_type joins the device fields; otherwise sid and num are
				// sent at the top level instead.
				if (params.useSpeakerMode) {
					device.put("md5_type", params.md5Type);
				} else {
					// sid
					jsonObject.put("sid", params.sessionId);
					// num
					jsonObject.put("num", params.num);
				}
				// The dev value is the JSON text of an object that holds the device under its own
				// dev key, so the device ends up nested twice.
				temp = new JSONObject().put("dev", device).toString();
				jsonObject.put("dev", temp);
			}

			// pdt
			jsonObject.put("pdt", params.product);
			// glb
			if (params.useSpeakerMode) {
				jsonObject.put("glb", params.globalId);
			} else {
				// The prefix is joined as text, so prefix 3 and id "abc" give "3abc".
				jsonObject.put("glb", params.globalPrefix + params.globalId);
			}
			// idx
			jsonObject.put("idx", params.index);
			// txt
			jsonObject.put("txt", params.text);

			int feature = 0;

			// ptc
			if (params.useSpeakerMode) {
				jsonObject.put("ptc", String.valueOf(1001));
			} else {
				// Plain mode gives 0x30000000 | (1 << 16) = 0x30010000 = 805371904; speaker mode
				// gives 1 << 16 = 65536.
				feature |= 0x30000000;
			}

			// fun
			feature |= 1 << 16;
			jsonObject.put("fun", String.valueOf(feature));
			// rtn
			jsonObject.put("rtn", "json");

		} catch (JSONException e) {
			// The exception is only printed, and whatever fields were added before it are still
			// sent.
			e.printStackTrace();
		}

		temp = jsonObject.toString();
		SpeechLogger.logE("request params: " + temp);

		// The first two bytes of the encoded output are replaced by fixed values.
		byte[] paramsByteContent = RequestUtility.encode(temp.getBytes());

		// overwrite the first two bytes of the encoded params
		paramsByteContent[0] = 0x75;
		paramsByteContent[1] = 0x7b;

		// multipart 区块开始和结束标记
		byte[] audioHead = ("\r\n" + "----BD**VR++LIB" + "\r\n").getBytes();
		byte[] audioEnd = ("\r\n" + "----BD**VR++LIB--" + "\r\n").getBytes();

		// The capacity equals the exact body size: the head marker twice, plus the params, the
		// audio and the end marker.
		ByteArrayBuffer byteBuffer = new ByteArrayBuffer(
				audioHead.length * 2 + paramsByteContent.length
						+ audioEnd.length + params.audioData.length);

		// Body layout: marker, encoded params, marker, raw audio, closing marker.
		byteBuffer.append(audioHead, 0, audioHead.length);
		if (paramsByteContent != null)
			byteBuffer.append(paramsByteContent, 0, paramsByteContent.length);
		byteBuffer.append(audioHead, 0, audioHead.length);
		byteBuffer.append(params.audioData, 0, params.audioData.length);
		byteBuffer.append(audioEnd, 0, audioEnd.length);
		ByteArrayEntity entity = new ByteArrayEntity(byteBuffer.toByteArray());
		entity.setContentType("multipart/form-data; boundary=--BD**VR++LIB");
		worker = new UploadThread(context, entity, handler);

		// If cancel() ran first, the worker is built but never started.
		if (!cancelled) {
			worker.start();
		}
	}

	/**
	 * Once this runs, the worker posts nothing to the handler.
	 */
	public void cancel() {
		cancelled = true;
		if (worker != null) {
			worker.cancel();
		}
	}

	private class UploadThread extends Thread {
		/**
		 * Volatile because cancel() writes it from another thread while run() and postResult()
		 * read it on the worker thread.
		 */
		private volatile boolean cancelled;

		private Context context;

		/**
		 * Keeps the last reply body so parse failures can log it.
		 */
		private String responseText = "no response";

		private ServerResult result;

		private Handler handler;

		private HttpPost httpRequest;

		public UploadThread(Context context, HttpEntity entity, Handler handler) {
			this.context = context;
			httpRequest = new HttpPost(ServerConfig.SERVER_URL);
			httpRequest.setEntity(entity);
			SpeechLogger
					.logD("content-length: " + entity.getContentLength());
			this.handler = handler;
		}

		/**
		 * Adds 100 in speaker mode, so 2100 becomes 2200 and 2104 becomes 2204, the codes
		 * RequestScheduler checks for speaker results.
		 */
		private int applyModeOffset(int messageValue, boolean speakerMode){
			if(speakerMode){
				return messageValue+100;
			}
			return messageValue;
		}

		@Override
		public void run() {
			// A result of -1 means the upload was cancelled, so nothing is posted.
			int resultCode = execute();
			if (resultCode != -1) {
				SpeechLogger.logD("http request task result: " + resultCode);
				/*
				 * 注意：以下对于speaker识别post出去的message.what，需要进行偏移，方法见applyModeOffset
				 */ 
				switch (resultCode) {
				case 2100: // success
					SpeechLogger.logD("request success!");
					resultCode = applyModeOffset(resultCode, params.useSpeakerMode);
					// A negative index marks the last request, so the parsed result goes out with
					// the group prefix and the shifted code.
					if (params.index < 0) {
						result.globalIndex = params.globalPrefix;
						postResult(resultCode, result);
					} else {
						// A request that is not the last one posts 1 with this task, without the
						// offset, so the scheduler can free its slot.
						postResult(1, RecognitionTask.this);
					}
					break;

				case 2104:// error from server
					SpeechLogger.logE("server commits an error!");
					resultCode = applyModeOffset(resultCode, params.useSpeakerMode);
					ErrorReport report = new ErrorReport();
					report.groupIndex = params.globalPrefix;
					report.errNo = result.errNo;
					report.recogStr = result.recogStr;
					report.errorText = result.errorMessage;
					postResult(resultCode, report);
					break;

				case 2101:// connection error
				case 2102:// bad response
					SpeechLogger.logE("request error!");
					resultCode = applyModeOffset(resultCode, params.useSpeakerMode);
					report = new ErrorReport();
					report.groupIndex = params.globalPrefix;
					postResult(resultCode, report);
					break;
				// Any other value is a non-200 HTTP status. For example, 404 is posted as 2103
				// (2203 in speaker mode) with statusCode set to 404.
				default:
					SpeechLogger.logE("http status error! status code: "
							+ resultCode);
					int what = applyModeOffset(2103, params.useSpeakerMode);
					report = new ErrorReport();
					report.groupIndex = params.globalPrefix;
					report.statusCode = resultCode;
					postResult(what, report);
				}
			}
		}

		/**
		 * Returns 2100 on success, 2104 when errNo is not zero, 2102 for a reply that is not
		 * text/json or cannot be parsed, 2101 on a connection failure, -1 when cancelled, or the
		 * raw status code when it is not 200.
		 */
		private int execute() {
			ConnectManager connectManager = new ConnectManager(context);
			ProxyHttpClient httpClient = new ProxyHttpClient(context,
					connectManager);
			// Both the connect timeout and the read timeout are 30000 ms.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),
					30000);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String contentType = httpEntity.getContentType().getValue();
					// Only this exact content-type string is accepted; any other value, including
					// a charset suffix, gives 2102.
					if (contentType.equals("text/json")) {

						if(params.useSpeakerMode){
							result = parseSpeaker(EntityUtils.toString(httpEntity,
									"utf-8"));
						}else{
							result = parsePlain(EntityUtils.toString(httpEntity,
									"utf-8"));
						}
						if (result == null) {
							SpeechLogger.logE("get bad response: "
									+ responseText);
							return 2102;
						}
						// success
						return cancelled ? -1 : result.errNo != 0 ? 2104 : 2100;
					} else {
						SpeechLogger.logE("parse error, content-type: "
								+ contentType);
						return 2102;
					}
				}
				return statusCode;
			} catch (ClientProtocolException e) {
				return 2101;
			} catch (IOException e) {
				// cancel() aborts the request, which usually shows up here as an IOException; the
				// cancelled flag turns it into -1 so no error is reported.
				return cancelled ? -1 : 2101;
			} catch (JSONException e) {
				SpeechLogger.logE("get bad response, expect json, get: "
						+ responseText);
				return 2102;
			} finally {
				// The client is closed on every path, including the early returns.
				httpClient.close();
			}
		}



		public void cancel() {
			cancelled = true;
			// Aborting frees execute() if it is blocked on the network.
			httpRequest.abort();
		}

		/**
		 * Checks the flag once more, so a cancel that lands after execute() returns still stops
		 * the message.
		 */
		private void postResult(int what, Object payload) {
			if (!cancelled) {
				handler.obtainMessage(what, payload).sendToTarget();
			}
		}

		/**
		 * err_no, sn and idx are required keys, so a missing key throws JSONException and leads to
		 * 2102.
		 */
		private ServerResult parseResult(String content, boolean useSpeaker) throws JSONException {
			responseText = content;
			SpeechLogger.logE("get response: " + content);
			ServerResult result = new ServerResult();
			JSONObject jsonObject = new JSONObject(content);
			JSONObject resultObject = jsonObject.getJSONObject("result");
			result.errNo = resultObject.getInt("err_no");
			result.errorMessage = resultObject.optString("error");
			result.serialNumber = resultObject.getString("sn");
			result.index = resultObject.getInt("idx");
			if(useSpeaker){
				if (result.errNo == 0) {
					// In speaker mode the speaker value is itself a JSON string, parsed only when
					// it is not empty.
					if (resultObject.optString("speaker").length() > 0) {
						JSONObject speaker = new JSONObject(resultObject.getString("speaker"));
						result.md5 = speaker.optString("md5");
						// An md5 of "-1" turns a success into a text mismatch, so execute()
						// returns 2104 and recogStr goes into the ErrorReport.
						if (result.md5 != null && result.md5.equals("-1")) {
							result.recogStr = speaker.optString("recog_str");
							result.errNo = SpeakerRecognizer.ERROR_SPEECH_TEXT_NOT_MATCH;
						}
					}
				}
			}else {
				// In plain mode md5 is read only on success, and recog_str only for the
				// text-mismatch error.
				if (result.errNo == 0) {
					result.md5 = resultObject.optString("md5");
				} else if (result.errNo == SpeakerRecognizer.ERROR_SPEECH_TEXT_NOT_MATCH) {
					result.recogStr = resultObject.optString("recog_str");
				}
			}

			return result;
		}

		private ServerResult parsePlain(String content) throws JSONException {
			return parseResult(content, false);

		}
		
		private ServerResult parseSpeaker(String content) throws JSONException {
			return parseResult(content, true);
		}

	}
}
