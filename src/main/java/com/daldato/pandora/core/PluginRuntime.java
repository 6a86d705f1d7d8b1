/*
 * Plain holder for one plugin's runtime state: its class loaders, APK, data and native library
 * paths, resources, package metadata, content providers and service dispatcher. It has no
 * behaviour of its own; other code fills and reads its public fields.
 */
package com.daldato.pandora.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.IBinder;

import com.daldato.pandora.helper.NamedLookup;

import java.util.HashMap;

public final class PluginRuntime {
    public String pluginPackageName;
    public Application application;
    public Context context;
    public NamedLookup hostHelper;
    public ClassLoader classLoader;
    public ClassLoader parentClassLoader;

    public String apkPath;
    public String dataPath;
    public String libPath;

    public AppSettings settings = new AppSettings();

    public Resources resources;
    public AssetManager assets;
    public HashMap<Integer, Integer> resourceIdMap = new HashMap<>();

    public HashMap<String, ProviderRecord> providerRecords = new HashMap<>();
    public ContentResolver contentResolver;

    public PandoraApkInfo apkInfo;
    public PackageInfo packageInfo;

    public ComponentHook pluginContext;

    public PandoraServiceDispatcher serviceDispatcher;

    /**
     * Keeps a plugin's ContentProvider instance alongside its Binder.
     */
    public static final class ProviderRecord {
        public ContentProvider provider;
        public IBinder providerBinder;
    }

    public static final class AppSettings {
        public boolean debuggable;
        public int targetSdkVersion;
        public String processName;
        public String name;
        public String dataDir;
        public String sourceDir;
        public String nativeLibDir;
    }
}
