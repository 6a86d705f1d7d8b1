/*
 * Callbacks for install outcomes: old version, missing or invalid archive, or install starting.
 */
package com.daldato.appupdate;

public interface InstallListener {
    void onVersionOld();

    void onArchiveNotFound();

    void onInvalidArchive();

    void onStartToInstall();
}
