/*
 * Bundles an installed package's PackageInfo with a flat list of PandoraIntentFilter entries,
 * built from the parsed package's activities, receivers and services, and sends both through a
 * Parcel. The constructor pairs each parsed intent filter with the ComponentInfo of the same class
 * name. updatePaths later points the package and all its components at a new APK path and data
 * directory. The Parcel holds the filter list first, then a presence flag and the PackageInfo, and
 * the reading constructor follows that order.
 */
package com.daldato.pandora.core;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PandoraPackageInfo implements Parcelable {
    public static final Creator<PandoraPackageInfo> CREATOR = new Creator<PandoraPackageInfo>() {
        @Override
        public PandoraPackageInfo createFromParcel(Parcel source) {
            return new PandoraPackageInfo(source);
        }

        @Override
        public PandoraPackageInfo[] newArray(int size) {
            return new PandoraPackageInfo[size];
        }
    };

    public PackageInfo packageInfo;
    public ArrayList<PandoraIntentFilter> intentFilters = new ArrayList<>();

    /**
     * packageObj must be a PackageParser.Package, or the cast throws ClassCastException; with a
     * null packageInfo no filters are collected and the list stays empty.
     */
    public PandoraPackageInfo(PackageInfo packageInfo, Object packageObj) {
        this.packageInfo = packageInfo;
        if (packageInfo != null) {
            collectIntentFilters(packageInfo, this, (PackageParser.Package) packageObj);
        }
    }

    /**
     * For every parsed component that has filters, each filter becomes an entry only if a
     * component of the same name exists in the matching PackageInfo array; filters without such a
     * match are left out. Providers are not scanned.
     */
    private static void collectIntentFilters(PackageInfo packageInfo,
                                             PandoraPackageInfo pandoraPackageInfo,
                                             PackageParser.Package packageObj) {
        PandoraIntentFilter pandoraIntentFilter;
        // Activities
        for (PackageParser.Activity activityObj : packageObj.activities) {
            // Components declared without intent filters have a null intents list and are skipped.
            if (activityObj.intents == null) {
                continue;
            }
            for (PackageParser.ActivityIntentInfo intentInfo : activityObj.intents) {
                pandoraIntentFilter = new PandoraIntentFilter(intentInfo);
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    if (activityInfo.name.equals(activityObj.info.name)) {
                        // Activity entries take their ComponentInfo from packageInfo, while the
                        // receiver and service entries below take it from the parsed component.
                        pandoraIntentFilter.info = activityInfo;
                        pandoraIntentFilter.type = 1;
                        pandoraPackageInfo.intentFilters.add(pandoraIntentFilter);
                        break;
                    }
                }
            }
        }
        // receivers
        for (PackageParser.Activity receiverObj : packageObj.receivers) {
            if (receiverObj.intents == null) {
                continue;
            }
            for (PackageParser.ActivityIntentInfo intentInfo : receiverObj.intents) {
                pandoraIntentFilter = new PandoraIntentFilter(intentInfo);
                for (ActivityInfo activityInfo : packageInfo.receivers) {
                    if (activityInfo.name.equals(receiverObj.info.name)) {
                        pandoraIntentFilter.info = receiverObj.info;
                        pandoraIntentFilter.type = 4;
                        pandoraPackageInfo.intentFilters.add(pandoraIntentFilter);
                        break;
                    }
                }
            }
        }
        // services
        for (PackageParser.Service serviceObj : packageObj.services) {
            if (serviceObj.intents == null) {
                continue;
            }
            for (PackageParser.ServiceIntentInfo intentInfo : serviceObj.intents) {
                pandoraIntentFilter = new PandoraIntentFilter(intentInfo);
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name.equals(serviceObj.info.name)) {
                        pandoraIntentFilter.info = serviceObj.info;
                        pandoraIntentFilter.type = 2;
                        pandoraPackageInfo.intentFilters.add(pandoraIntentFilter);
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the reading order in the private constructor: filter list first, then the
        // PackageInfo flag.
        dest.writeTypedList(intentFilters);
        if (packageInfo == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            packageInfo.writeToParcel(dest, flags);
        }
    }

    /**
     * Requires packageInfo and its applicationInfo to be non-null. Every component array that is
     * present gets the same ApplicationInfo object, so a later change to it is seen by all
     * components; null arrays are skipped.
     */
    public void updatePaths(String apkPath, String dataDir) {
        PackageInfo pi = this.packageInfo;
        pi.applicationInfo.dataDir = dataDir;
        pi.applicationInfo.publicSourceDir = apkPath;
        pi.applicationInfo.sourceDir = apkPath;
        if (pi.activities != null) {
            for (ActivityInfo ai : pi.activities) {
                ai.applicationInfo = pi.applicationInfo;
            }
        }
        if (pi.services != null) {
            for (ServiceInfo ai : pi.services) {
                ai.applicationInfo = pi.applicationInfo;
            }
        }
        if (pi.receivers != null) {
            for (ActivityInfo ai : pi.receivers) {
                ai.applicationInfo = pi.applicationInfo;
            }
        }
        if (pi.providers != null) {
            for (ProviderInfo ai : pi.providers) {
                ai.applicationInfo = pi.applicationInfo;
            }
        }
    }

    private PandoraPackageInfo(Parcel source) {
        // Written with writeTypedList, so createTypedArrayList reads it back, restoring each entry
        // through PandoraIntentFilter.CREATOR.
        intentFilters = source.createTypedArrayList(PandoraIntentFilter.CREATOR);
        if (source.readInt() == 0) {
            packageInfo = null;
        } else {
            packageInfo = PackageInfo.CREATOR.createFromParcel(source);
        }
    }
}
