/*
 * Runs the app-update flow through one process-wide instance. checkUpdate fetches a JSON
 * description of the newest version on a worker thread, saves the raw body under PREF_LATEST and
 * reports on the main thread. startDownload re-parses that saved body, streams the APK into the
 * app's files folder and, if its MD5 matches, copies the body to PREF_DOWNLOADED. install reads
 * that entry back and opens the system installer. handleBroadcast retries failed downloads on
 * Wi-Fi and deletes the APK once an equal or newer version is installed.
 */
package com.daldato.appupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.locker.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks the update server for a newer version of this app, downloads it (checked against its MD5)
 * and hands it to the system installer. The server describes the newest version with one JSON
 * object whose names are the KEY_* constants below.
 */
public final class UpdateManager {

    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_SIZE = "size";
    public static final String KEY_URL = "url";
    public static final String KEY_MD5 = "md5";

    /** Download error codes handed to DownloadListener.onDownloadComplete. */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_MD5 = 2;

    /** The update server's check address; null: the app's setting R.string.update_check_url (tests point it at their server). */
    public static String checkUrl;

    private static final String TAG = "UpdateManager";
    private static final String PREF_LATEST = "pref-latest-update";
    private static final String PREF_DOWNLOADED = "pref-downloaded-update";
    private static final String PREF_NEED_REDOWNLOAD = "pref-need-redownload";
    /**
     * Ten minutes in milliseconds: how long scheduleCheck(true) waits before the first alarm.
     */
    private static final long CHECK_DELAY = 10 * 60 * 1000L;

    private static UpdateManager instance;
    /**
     * Static and volatile. startDownload sets it on the calling thread, and the download thread
     * clears it when it finishes.
     */
    private static volatile boolean busy = false;

    private final Context context;
    private final NetworkState networkState;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The listener of the newest check. deliver compares against it, so a cancelled or replaced
     * check reports nothing.
     */
    private UpdateCheckListener pendingListener;
    private boolean checking = false;

    private UpdateManager(Context context) {
        // Keeps the application context, since the singleton lives as long as the process.
        this.context = context.getApplicationContext();
        networkState = new NetworkState(this.context);
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    public void checkUpdate(UpdateCheckListener listener) {
        checkUpdate(listener, false);
    }

    /**
     * Asks the server in the background; the listener hears the result on the main thread, unless
     * cancel() came first.
     */
    public synchronized void checkUpdate(final UpdateCheckListener listener, boolean auto) {
        // A new check replaces pendingListener, so an earlier check that is still running finds a
        // different listener in deliver and stays silent.
        checking = true;
        pendingListener = listener;
        new Thread("update-check") {
            @Override
            public void run() {
                UpdateInfo info = null;
                try {
                    String url = checkUrl != null ? checkUrl : context.getString(R.string.update_check_url);
                    // Example: package com.example.app at version 12 requests
                    // <url>?pkg=com.example.app&vc=12.
                    String body = read(url + "?pkg=" + context.getPackageName() + "&vc=" + installedVersionCode());
                    // Parsing comes before saving. A body without an integer version_code throws,
                    // is never stored, and leaves info null.
                    info = parse(body);
                    PrefsHelper.putString(context, PREF_LATEST, body);
                } catch (Exception e) {
                    if (LogConfig.DEBUG) {
                        Log.d(TAG, "check failed: " + e);
                    }
                }
                // Runs after a failure too, so the listener hears the outcome unless the check was
                // cancelled or replaced.
                deliver(listener, info);
            }
        }.start();
    }

    private void deliver(final UpdateCheckListener listener, final UpdateInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the same lock as checkUpdate and cancel, so testing the listener and
                // clearing the state cannot interleave with them.
                synchronized (UpdateManager.this) {
                    if (pendingListener != listener) {
                        return;
                    }
                    pendingListener = null;
                    checking = false;
                }
                // null covers every failure in the check, HTTP or JSON, and is reported as a
                // network error.
                if (info == null) {
                    listener.onNetworkError();
                    return;
                }
                // Compares with the version installed now. A server answer with an equal or lower
                // code counts as no update.
                if (info.versionCode > installedVersionCode()) {
                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("update-file-size", String.valueOf(info.fileSize));
                    listener.onUpdateAvailable(info.versionCode, info.versionName, info.description,
                            info.priority, extras);
                } else {
                    listener.onNoUpate();
                }
                // Reached only after a parsed answer, so failed checks do not update the
                // last-check time.
                PrefsHelper.putLong(context, UpdateUtils.PREF_LAST_CHECK, System.currentTimeMillis());
            }
        });
    }

    /** Drops the running check: its listener hears nothing. */
    public synchronized void cancel() {
        pendingListener = null;
        checking = false;
    }

    public synchronized boolean isChecking() {
        return checking;
    }

    /** True while a download runs. */
    public static boolean isBusy() {
        return busy;
    }

    public Integer getNetworkState() {
        return networkState.getType();
    }

    /** A newer version is known and not downloaded yet. */
    public boolean shouldSilentDownload() {
        // Both entries are re-parsed from preferences on every call.
        UpdateInfo latest = stored(PREF_LATEST);
        UpdateInfo downloaded = getDownloadedUpdate();
        // Example: installed 10, latest 12, downloaded 11 gives true; downloaded 12 gives false; a
        // downloaded 12 whose file is gone gives true.
        return !busy && latest != null && latest.versionCode > installedVersionCode()
                && (downloaded == null || downloaded.versionCode < latest.versionCode);
    }

    /** The downloaded update whose file is still there, or null. */
    public UpdateInfo getDownloadedUpdate() {
        UpdateInfo info = stored(PREF_DOWNLOADED);
        // An entry whose APK file was deleted counts as nothing downloaded.
        return info != null && new File(info.savePath).isFile() ? info : null;
    }

    /** Hands the downloaded APK to the system installer. */
    public void install(InstallListener listener) {
        UpdateInfo info = getDownloadedUpdate();
        if (info == null) {
            listener.onArchiveNotFound();
            return;
        }
        // The checks run in this order: file present, version newer than installed, hash. The
        // first failure picks the listener callback.
        if (info.versionCode <= installedVersionCode()) {
            listener.onVersionOld();
            return;
        }
        // The file is hashed again before each install, so a file changed since the download is
        // rejected.
        if (!md5Matches(info)) {
            listener.onInvalidArchive();
            return;
        }
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(info.savePath)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        listener.onStartToInstall();
    }

    public void startDownload(DownloadListener listener, boolean retry) {
        startDownload(listener, retry, 1);
    }

    /**
     * Downloads the newest known version in the background. updateType: 1 asked by the user,
     * 2 silent. A network failure marks it for a retry on the next Wi-Fi connection.
     */
    public void startDownload(final DownloadListener listener, boolean retry, int updateType) {
        // Without a successful earlier check there is nothing to fetch; the call also returns
        // silently while another download runs, and the listener hears nothing.
        final UpdateInfo info = stored(PREF_LATEST);
        if (info == null || busy) {
            return;
        }
        if (retry) {
            // A retry clears the pending-retry mark; a new network failure sets it again.
            PrefsHelper.putBoolean(context, PREF_NEED_REDOWNLOAD, false);
        }
        info.updateType = updateType;
        // Set before the thread starts, so a later call sees the download as running at once.
        busy = true;
        new Thread("update-download") {
            @Override
            public void run() {
                try {
                    download(info, listener);
                } finally {
                    // finally clears the flag even when download throws.
                    busy = false;
                }
            }
        }.start();
    }

    private void download(UpdateInfo info, DownloadListener listener) {
        // savePath comes from stored(): files folder/update-<versionCode>.apk.
        File file = new File(info.savePath);
        if (listener != null) {
            // Every listener callback runs on the download thread, not the main thread.
            listener.onDownloadStart(context, info.downloadUrl, info.fileSize, System.currentTimeMillis());
        }
        int error = 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
            try {
                InputStream in = conn.getInputStream();
                // Opening without append overwrites any partial file from an earlier attempt.
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (listener != null) {
                            // The total is the size the server declared, which may not match the
                            // bytes actually received.
                            listener.onUpdateProgress(context, info.fileSize, done);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            if (md5Matches(info)) {
                // Copies the raw JSON body, so the downloaded entry re-parses to the same version
                // and file path.
                PrefsHelper.putString(context, PREF_DOWNLOADED, PrefsHelper.getString(context, PREF_LATEST));
            } else {
                error = ERROR_MD5;
                // A file with a mismatched hash is deleted and not recorded.
                file.delete();
            }
        } catch (IOException e) {
            // Connection and file-write errors both end here and mark the download for a retry on
            // Wi-Fi.
            error = ERROR_NETWORK;
            PrefsHelper.putBoolean(context, PREF_NEED_REDOWNLOAD, true);
        }
        if (listener != null) {
            // Success means error is still 0: the stream completed and the MD5 matched.
            listener.onDownloadComplete(context, info.downloadUrl, error == 0, error, info.savePath, 0);
        }
    }

    /** Connectivity: retry a failed download on Wi-Fi. This app replaced: forget the installed APK. */
    public void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Asks AppUpdateService to retry only when the active network is Wi-Fi and a download
            // has failed.
            if (UpdateUtils.isWifi(getNetworkState())
                    && PrefsHelper.getBoolean(this.context, PREF_NEED_REDOWNLOAD, false)) {
                context.startService(new Intent(context, AppUpdateService.class)
                        .setAction("com.daldato.appupdate.intent.DOWNLOAD_RETRY"));
            }
        } else if ((Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action))
                && intent.getData() != null
                && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            UpdateInfo downloaded = getDownloadedUpdate();
            // The APK and its entry are removed only once the installed version has reached the
            // downloaded one.
            if (downloaded != null && downloaded.versionCode <= installedVersionCode()) {
                new File(downloaded.savePath).delete();
                PrefsHelper.putString(this.context, PREF_DOWNLOADED, null);
            }
        }
    }

    /** A daily check through AppUpdateService, the first one now or, when delayed, a little later. */
    public void scheduleCheck(boolean delayed) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same intent and request code give the same PendingIntent, and AlarmManager cancels
        // an earlier alarm for it, so calling again reschedules rather than adding a second alarm.
        PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, AppUpdateService.class)
                .setAction("com.daldato.appupdate.intent.CHECK_UPDATE"), 0);
        // RTC does not wake the device; the daily repeat is inexact, so the system may shift it.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (delayed ? CHECK_DELAY : 0),
                AlarmManager.INTERVAL_DAY, pi);
    }

    private int installedVersionCode() {
        try {
            // 0 on failure, so any server version counts as newer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean md5Matches(UpdateInfo info) {
        try {
            // The expected hash is compared without regard to case; a read error counts as a
            // mismatch.
            return info.md5 != null && info.md5.equalsIgnoreCase(Md5Utils.computeFileMd5(new File(info.savePath)));
        } catch (IOException e) {
            return false;
        }
    }

    private UpdateInfo stored(String key) {
        String body = PrefsHelper.getString(context, key);
        if (body == null) {
            return null;
        }
        try {
            UpdateInfo info = parse(body);
            // Example: version_code 12 maps to update-12.apk, so each version has its own file.
            info.savePath = new File(context.getFilesDir(), "update-" + info.versionCode + ".apk").getPath();
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private UpdateInfo parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        UpdateInfo info = new UpdateInfo(context, networkState);
        // version_code is the only required field; getInt throws when it is missing or not a
        // number, while the other fields fall back to defaults.
        info.versionCode = json.getInt(KEY_VERSION_CODE);
        info.versionName = json.optString(KEY_VERSION_NAME);
        info.description = json.optString(KEY_DESCRIPTION);
        info.priority = json.optInt(KEY_PRIORITY);
        info.fileSize = json.optLong(KEY_SIZE);
        info.downloadUrl = json.optString(KEY_URL);
        info.md5 = json.optString(KEY_MD5);
        info.packageName = context.getPackageName();
        return info;
    }

    private static String read(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200 is a failure, and the caller reports it as a network
            // error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
