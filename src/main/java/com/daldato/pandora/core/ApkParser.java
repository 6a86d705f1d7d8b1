/*
 * Turns an APK file into a PandoraPackageInfo. The framework parser reads the package,
 * certificates are collected unless the parse flag is 1, and a PackageInfo with the component
 * lists and metadata is generated from the result. Parse failures and verify failures surface as
 * two distinct checked exceptions, so callers can tell an unreadable file from one whose
 * signatures cannot be collected.
 */
package com.daldato.pandora.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.pkg.FrameworkPackageUserState;

import java.io.File;

/**
 * Parses a plug-in APK with the framework's PackageParser. Parse flag 1 reads the manifest only;
 * 2 and 3 also verify the APK's signatures.
 */
public final class ApkParser {
    public static class ApkParseException extends Exception {
        public ApkParseException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    public static class ApkVerifyException extends Exception {
        public ApkVerifyException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * Asks for activities, services, receivers, providers and metadata, and sets both direct-boot
     * match flags so components are listed whether or not they are direct-boot aware.
     */
    private static final int COMPONENT_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA
            | PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;

    public static PandoraPackageInfo parse(File apk, int parseFlag) throws ApkParseException, ApkVerifyException {
        PackageParser.Package pkg;
        try {
            pkg = new PackageParser().parsePackage(apk, 0);
        } catch (Throwable e) {
            throw new ApkParseException("cannot parse " + apk, e);
        }
        // Every flag other than 1 verifies, so 0, 2 and 3 all collect certificates.
        if (parseFlag != 1) {
            try {
                PackageParser.collectCertificates(pkg, false);
            } catch (Throwable e) {
                throw new ApkVerifyException("cannot verify " + apk, e);
            }
        }
        // Both the install time and the update time are the file's modification time.
        PackageInfo pi = PackageParser.generatePackageInfo(pkg, null, COMPONENT_FLAGS,
                apk.lastModified(), apk.lastModified(), null, FrameworkPackageUserState.DEFAULT);
        if (pi == null) {
            throw new ApkParseException("no package info in " + apk, null);
        }
        return new PandoraPackageInfo(pi, pkg);
    }
}
