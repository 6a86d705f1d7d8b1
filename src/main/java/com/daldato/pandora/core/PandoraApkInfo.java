/*
 * Holds one plug-in APK's path, install and update times and parsed package, and moves them across
 * processes as a Parcelable. The fields are written and read in one fixed order: path, install
 * time, update time, package info. The parcel constructor and writeToParcel must therefore change
 * together.
 */
package com.daldato.pandora.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A loaded plug-in APK as the core keeps it and hands it out: its path, times and parsed package.
 * The providers published for it (providerRecords) stay in the core and are not parcelled.
 */
public class PandoraApkInfo implements Parcelable {
    public static final Creator<PandoraApkInfo> CREATOR = new Creator<PandoraApkInfo>() {
        @Override
        public PandoraApkInfo createFromParcel(Parcel source) {
            return new PandoraApkInfo(source);
        }

        @Override
        public PandoraApkInfo[] newArray(int size) {
            return new PandoraApkInfo[size];
        }
    };

    public String apkPath;
    public long installTime;
    public long updateTime;
    public PandoraPackageInfo packageInfo;

    /**
     * Filled only inside the process that holds the object; a copy made from a parcel starts with
     * an empty map.
     */
    final ConcurrentHashMap<String, PandoraCoreService.ProviderRecord> providerRecords = new ConcurrentHashMap<String, PandoraCoreService.ProviderRecord>();

    public PandoraApkInfo(String apkPath, PandoraPackageInfo packageInfo, long installTime, long updateTime) {
        this.apkPath = apkPath;
        this.packageInfo = packageInfo;
        this.installTime = installTime;
        this.updateTime = updateTime;
    }

    private PandoraApkInfo(Parcel source) {
        apkPath = source.readString();
        installTime = source.readLong();
        updateTime = source.readLong();
        // The package info is read straight through its CREATOR with no null marker, so
        // writeToParcel needs a non-null packageInfo.
        packageInfo = PandoraPackageInfo.CREATOR.createFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkPath);
        dest.writeLong(installTime);
        dest.writeLong(updateTime);
        packageInfo.writeToParcel(dest, flags);
    }
}
