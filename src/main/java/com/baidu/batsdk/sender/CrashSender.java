/*
 * Uploads stored crash files on a background thread when the network type allows, then acts on the
 * server's errno for each file. sendCrashFiles decides from the network type, and
 * processCrashFiles posts each file through HttpUploader. CrashUploadPolicy decides whether a file
 * may go and records uploads, retries and suspensions. Every method is static and synchronized on
 * the class, so one pass holds the lock for its whole upload loop. inFlightFiles is shared by all
 * passes in the process.
 */
package com.baidu.batsdk.sender;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.batsdk.SdkConfig;
import com.baidu.batsdk.a.NetworkState;
import com.baidu.batsdk.b.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CrashSender {

	/**
	 * Paths already posted in this process. A path seen again is deleted, not posted again; a file
	 * kept for a retry leaves the map.
	 */
	private static HashMap inFlightFiles = new HashMap();

	/**
	 * Returns at once and starts a new thread for each call; these threads then wait on the class
	 * lock one after another.
	 */
	public synchronized static void startSending(Context context) {
		new Thread(new CrashSendTask(context)).start();
	}

	public synchronized static void startSyncRequest(Context context) {
		new Thread(new SyncRequestTask(context)).start();
	}

	/*
	 * sends all crash files when the network allows it: always on wifi,
	 * on mobile only if wifi is not required and mobile upload is allowed
	 */
	synchronized static void sendCrashFiles(Context context) {
		List<String> crashFileList = CrashFileStore.listCrashFiles(context);
		// This check runs before the network lookup, so an empty store needs no network query.
		if (null == crashFileList || 0 == crashFileList.size()) {
			return;
		}

		String networkType = NetworkState.getNetworkType(context);
		if ("NONE".equals(networkType) || "UNKNOWN".equals(networkType)) {
			Logger.debug("network is not available!");
			return;
		}

		if ("WIFI".equals(networkType)) {
			// The policy's upload delay is set to zero before each pass that actually uploads.
			CrashUploadPolicy.setUploadDelay(0L);
			processCrashFiles(context);
		} else {
			if (SdkConfig.UPLOAD_CRASH_ONLY_WIFI) {
				Logger.debug("network is not wifi, and UPLOAD_CRASH_ONLY_WIFI is true!");
			} else {
				if ("MOBILE".equals(networkType) && CrashUploadPolicy.allowMobileUpload()) {
					Logger.debug("upload without wifi!");
					CrashUploadPolicy.setUploadDelay(0L);
					processCrashFiles(context);
				} else {
					Logger.debug("network is not wifi!");
				}
			}
		}
	}

	private synchronized static void processCrashFiles(Context context) {
		// The files are listed again here rather than taken from sendCrashFiles.
		List<String> crashFileList = CrashFileStore.listCrashFiles(context);
		if (null == crashFileList || 0 == crashFileList.size()) {
			return;
		}

		for (String crashFile : crashFileList) {
			if (inFlightFiles.containsKey(crashFile)) {
				CrashFileStore.deleteFile(crashFile);
				continue;
			}

			// A file the policy rejects is deleted and recorded as uploaded, so it is not
			// considered again.
			if (!CrashUploadPolicy.canUpload(crashFile)) {
				CrashFileStore.deleteFile(crashFile);
				CrashUploadPolicy.recordUploaded(crashFile);
				continue;
			}

			inFlightFiles.put(crashFile, crashFile);
			byte[] data = CrashFileStore.readFileBytes(crashFile);
			String response = HttpUploader.postCrashData(data);
			// An empty body means the post failed, since postData returns "" on errors, so the
			// file is kept and released for a retry.
			if (TextUtils.isEmpty(response)) {
				CrashUploadPolicy.recordRetry(crashFile);
				inFlightFiles.remove(crashFile);
				continue;
			}
			JSONObject serverResponse;
			int result;
			try {
				serverResponse = new JSONObject(response);
				result = (Integer) serverResponse.get("errno");
			} catch (Exception e) {
				CrashUploadPolicy.recordRetry(crashFile);
				inFlightFiles.remove(crashFile);
				Logger.warn("handle crash result json error, exception is " + e);
				e.printStackTrace();
				continue;
			}
			// Codes 0 and 10 delete the file and record it as uploaded, and -1 keeps it for a
			// retry. Any code not handled below deletes and records the file without calling
			// onServerResponse.
			switch (result) {
			case 0:
				CrashFileStore.deleteFile(crashFile);
				CrashUploadPolicy.recordUploaded(crashFile);
				CrashUploadPolicy.onServerResponse();
				break;
			case 10:
				CrashFileStore.deleteFile(crashFile);
				CrashUploadPolicy.recordUploaded(crashFile);
				CrashUploadPolicy.onServerResponse();
				break;
			case -1:
				CrashUploadPolicy.recordRetry(crashFile);
				inFlightFiles.remove(crashFile);
				CrashUploadPolicy.onServerResponse();
				break;
			// Suspends uploads for the server's day count, with a minimum of 1: days of 0 or -3
			// become 1, and a missing or non-integer field also gives 1. The file is deleted but
			// not recorded as uploaded, and its path stays in inFlightFiles.
			case 1:
				try {
					int days = (Integer) serverResponse.get("days");
					if (days <= 0) {
						days = 1;
					}
					CrashUploadPolicy.setSuspendDays(days);
					CrashFileStore.deleteFile(crashFile);
				} catch (Exception e) {
					Logger.warn("handle crash result days json error, exception is " + e);
					CrashUploadPolicy.setSuspendDays(1);
					CrashFileStore.deleteFile(crashFile);
					e.printStackTrace();
				}
				break;
			default:
				CrashFileStore.deleteFile(crashFile);
				CrashUploadPolicy.recordUploaded(crashFile);
				break;
			}
		}
	}
}
