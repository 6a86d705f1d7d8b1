/*
 * Stores crash logs as raw-deflate files in the app's private files directory, with names starting
 * "bat_crash_". It lists them, reads them back as bytes for upload, and deletes them by absolute
 * path. saveCrashLog and listCrashFiles use the same prefix, so the listing finds the files
 * written here. readFileBytes returns the bytes still compressed. The two JSON helpers turn flat
 * maps into strings, and mapToJson keeps only String, Integer, Long and Float values. Errors are
 * logged or printed rather than thrown, so callers get "", null or false instead of an exception.
 */
package com.baidu.batsdk.sender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.baidu.batsdk.b.Logger;
import com.baidu.batsdk.b.SdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CrashFileStore {

	/**
	 * Writes each entry as a key and value in the map's iteration order. On JSONException the
	 * partial output is dropped and "" is returned.
	 */
	public static String toJsonString(Map<String, Object> props) {
		JSONStringer stringer;
		String result = "";
		try {
			stringer = new JSONStringer();
			Iterator<String> keySetIterator = props.keySet().iterator();
			stringer.object();
			while (keySetIterator.hasNext()) {
				String key = keySetIterator.next();
				Object value = props.get(key);
				stringer.key(key);
				stringer.value(value);
			}
			stringer.endObject();
			result = stringer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the absolute paths of entries whose name starts with the prefix that saveCrashLog
	 * uses, in listFiles order, which is not sorted. Returns an empty list when there is no files
	 * directory.
	 */
	public synchronized static List<String> listCrashFiles(Context context) {
		List<String> crashFileList = new ArrayList<String>();
		File filesDir = context.getFilesDir();
		if (null == filesDir) {
			return crashFileList;
		}

		File files[] = filesDir.listFiles();
		int len = files.length;
		for (int index = 0; index < len; index++) {
			File file = files[index];
			if (!file.getName().startsWith("bat_crash_"))
				continue;

			crashFileList.add(file.getAbsolutePath());
		}
		return crashFileList;
	}

	public synchronized static void saveCrashLog(Context context, String logStr) {
		// The name carries the current time in milliseconds. Two saves in the same millisecond get
		// the same name, and MODE_PRIVATE then replaces the earlier file.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String fieName = "bat_crash_" + timeStamp;
		writeCompressedFile(context, fieName, logStr);
	}

	@SuppressWarnings("resource")
	private synchronized static void writeCompressedFile(Context context, String fileName, String content) {
		OutputStream outputStream = null;
		OutputStream dos = null;
		try {
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

			byte[] data = content.getBytes("UTF-8");
			// compress it with raw deflate and write it out.
			dos = new DeflaterOutputStream(outputStream, new Deflater(Deflater.BEST_COMPRESSION, true));
			dos.write(data);
			// yes, we must close it explicitly here because, this is the
			// stream we opened so we are responsible for closing it.
			dos.close();
			// Closing the deflater stream finishes compression and also closes outputStream.
			// Setting both to null stops the finally block from closing them a second time.
			dos = null;

			outputStream.close();
			outputStream = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != dos) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns false both when the file does not exist and when the delete fails.
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	@SuppressLint("NewApi")
	public static String mapToJson(Map<String, Object> eventMap) {
		JSONObject jsonObject;
		if (null == eventMap) {
			return "";
		}

		// On SDK level 7 or lower the screenshot stays a byte array, so the type check below skips
		// it.
		if (eventMap.containsKey("screenshot") && (SdkUtils.getSdkVersion() > 7)) {
			byte[] imgBytes = (byte[]) eventMap.get("screenshot");
			String encodeStr = Base64.encodeToString(imgBytes, Base64.DEFAULT);
			eventMap.put("screenshot", encodeStr);
		}

		jsonObject = new JSONObject();
		Set<String> keySet = eventMap.keySet();
		for (String key : keySet) {
			try {
				Object valueObj = eventMap.get(key);
				if (valueObj instanceof String) {
					jsonObject.put(key, valueObj);
				} else if (valueObj instanceof Integer) {
					jsonObject.put(key, valueObj);
				} else if (valueObj instanceof Long) {
					jsonObject.put(key, valueObj);
				} else if (valueObj instanceof Float) {
					jsonObject.put(key, valueObj);
				} else {
					Logger.warn("mapRecord2JSON: unexpected key[" + key + "]'s value " + valueObj);
				}
			} catch (JSONException e) {
				Logger.error("Could not create JSON object for key " + key, e);
			}
		}
		return jsonObject.toString();
	}

	/**
	 * Reads the whole file into memory in 1000-byte chunks. Returns null if the file cannot be
	 * opened or read, and an empty array for an empty file.
	 */
	public static byte[] readFileBytes(String fileName) {
		byte result[] = null;
		FileInputStream fis = null;
		ByteArrayOutputStream byteCache = null;
		try {
			File fileDst = new File(fileName);
			fis = new FileInputStream(fileDst);
			byteCache = new ByteArrayOutputStream(1000);
			byte[] tempBuffer = new byte[1000];
			int nTempSize = -1;
			while ((nTempSize = fis.read(tempBuffer)) != -1)
				byteCache.write(tempBuffer, 0, nTempSize);

			fis.close();
			fis = null;
			byteCache.close();
			result = byteCache.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != byteCache) {
				try {
					byteCache.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
