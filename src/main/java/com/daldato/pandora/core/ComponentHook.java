/*
 * Gives a loaded plug-in a Context whose resources, assets, class loader, application and content
 * resolver come from the plug-in runtime, while the base context stays the host's. File, database,
 * preference and directory calls go to a StorageDirs created on first use. Service calls are first
 * offered to the core, and fall back to the host's own behaviour when the core does not resolve
 * the intent as a plug-in service. Bindings to plug-in services are tracked by the runtime's
 * service dispatcher, which ties bind and unbind together.
 */
package com.daldato.pandora.core;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;

import com.daldato.pandora.IPandoraServiceConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The plug-in's Context: the plug-in's resources, classes and application on the host's context,
 * storage in the slot's own directories (StorageDirs), and plug-in services reached through the
 * core.
 */
public class ComponentHook extends ContextThemeWrapper {
    private final PluginRuntime runtime;
    private StorageDirs storage;
    /**
     * Main-looper handler, passed to the service dispatcher with each plug-in binding.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ComponentHook(PluginRuntime runtime, int theme) {
        super(runtime.context, theme);
        this.runtime = runtime;
    }

    /**
     * Created lazily under this object's lock and named after the slot this process registered as,
     * or after the plug-in package name if no slot has registered yet. Whichever name is used on
     * the first call stays for this context's life.
     */
    private StorageDirs storage() {
        synchronized (this) {
            if (storage == null) {
                String slot = PluginManager.getInstance().getProcessName();
                storage = new StorageDirs(getBaseContext(), slot != null ? slot : runtime.pluginPackageName, false);
            }
            return storage;
        }
    }

    /**
     * Returning the runtime's resources, which are built on the plug-in APK's assets, makes the
     * plug-in's own resource ids resolve here.
     */
    @Override
    public Resources getResources() {
        return runtime.resources;
    }

    @Override
    public AssetManager getAssets() {
        return runtime.assets;
    }

    @Override
    public ClassLoader getClassLoader() {
        return runtime.classLoader;
    }

    @Override
    public Context getApplicationContext() {
        return runtime.application;
    }

    @Override
    public ContentResolver getContentResolver() {
        return runtime.contentResolver;
    }

    /**
     * Preferences, databases and files all live in the slot's storage directories, not in the
     * host's.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return storage().getSharedPrefs(name, mode);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return storage().openDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return storage().openDatabaseWithHandler(name, mode, factory, errorHandler);
    }

    @Override
    public boolean deleteDatabase(String name) {
        return storage().deleteDatabase(name);
    }

    @Override
    public File getDatabasePath(String name) {
        return storage().getDatabaseFile(name);
    }

    @Override
    public String[] databaseList() {
        return storage().listDatabases();
    }

    @Override
    public File getCacheDir() {
        return storage().getCacheDir();
    }

    @Override
    public File getExternalCacheDir() {
        return storage().getExternalCacheDir();
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return storage().openFileInput(name);
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return storage().openFileOutput(name, mode);
    }

    @Override
    public boolean deleteFile(String name) {
        return storage().deleteFilesFile(name);
    }

    @Override
    public File getFilesDir() {
        return storage().getFilesDir();
    }

    @Override
    public File getExternalFilesDir(String type) {
        return storage().getExternalFilesDir(type);
    }

    @Override
    public File getFileStreamPath(String name) {
        return storage().getFilesFile(name);
    }

    @Override
    public String[] fileList() {
        return storage().listFiles();
    }

    @Override
    public File getObbDir() {
        return storage().getObbDir();
    }

    @Override
    public File getDir(String name, int mode) {
        return storage().getAppDir(name, mode);
    }

    /**
     * The core's request for a plug-in service, or null when no loaded plug-in has it.
     */
    private Intent resolveService(Intent service) {
        IPandoraCoreService core = PluginManager.getInstance().core;
        try {
            // A missing core and a failed remote call both mean the intent is treated as not a
            // plug-in service.
            return core != null ? core.resolveIntent(service, 2) : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        // An unresolved intent goes to the host context unchanged. A resolved one is started by
        // the core with the rewritten intent, and a remote failure returns null.
        Intent req = resolveService(service);
        if (req == null) {
            return super.startService(service);
        }
        try {
            return PluginManager.getInstance().core.startService2(req);
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public boolean stopService(Intent service) {
        Intent req = resolveService(service);
        if (req == null) {
            return super.stopService(service);
        }
        try {
            return PluginManager.getInstance().core.getStartResult(req) == 1;
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Intent req = resolveService(service);
        if (req == null) {
            return super.bindService(service, conn, flags);
        }
        // The ServiceConnection is wrapped into a binder the core can call back. unbindService
        // later finds it again through the same dispatcher, using this context and the connection.
        IPandoraServiceConnection connection = runtime.serviceDispatcher.obtainConnection(conn, this, handler, flags);
        try {
            return PluginManager.getInstance().core.bindService(req, connection, flags);
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // A null result means this connection was never bound to a plug-in service, so it is
        // unbound from the system instead.
        IPandoraServiceConnection connection = runtime.serviceDispatcher.removeConnection(this, conn);
        if (connection == null) {
            super.unbindService(conn);
            return;
        }
        // The core is told about the unbinding before the dispatcher's recycleBinder is given the
        // wrapper.
        PluginManager.getInstance().unbindRemoteService(connection);
        PandoraServiceDispatcher.recycleBinder(connection);
    }
}
