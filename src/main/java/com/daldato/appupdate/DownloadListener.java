/*
 * Callbacks for one download: start with URL, size and time, progress in bytes of the total, and
 * completion with outcome, error code, save path and reason.
 */
package com.daldato.appupdate;

import android.content.Context;

/**
 * 下载进度监听器
 */
public interface DownloadListener {

    void onDownloadStart(Context context, String downloadUrl, long fileSize,
            long startTime);

    void onDownloadComplete(Context context, String downloadUrl,
            boolean succ, int errorCode, String savePath, int reason);

    void onUpdateProgress(Context context, long totalSize, long downloadedSize);
}
