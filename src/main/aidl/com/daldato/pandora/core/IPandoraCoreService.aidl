package com.daldato.pandora.core;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import com.daldato.pandora.IPandoraServiceConnection;
import com.daldato.pandora.core.PandoraApkInfo;
import com.daldato.pandora.core.PandoraProviderHolder;

/** The core (PandoraCoreService), as its callers and the slots use it. */
interface IPandoraCoreService {
    void registerService(int pid, String processName, IBinder binder);
    PandoraApkInfo getApkInfo(String apkPath);
    PandoraApkInfo getInstalledApkInfo(String packageName);
    String getPluginPath(String apkPath);
    boolean isPluginInstalled(String apkPath);
    void notifyPlugin(int pid, String process);
    ComponentName startService2(in Intent intent);
    int getStartResult(in Intent intent);
    boolean bindComponent(in ComponentName component, IBinder binder, int flags);
    boolean bindService(in Intent intent, IPandoraServiceConnection connection, int flags);
    void setConnection(IPandoraServiceConnection connection);
    void stopService2(in Intent intent);
    PandoraProviderHolder getProviderHolder(String authName);
    void publishBinder(String apkPath, String authName, IBinder binder);
    void setVersion(String apkPath, int flags);
    void removeApk(String packageName);
    IBinder getServiceBinder(String name);
    Intent resolveIntent(in Intent intent, int type);
    Intent resolveIntentFor(in Intent intent, String packageName, int type);
    void dispatchBundle(in Bundle data);
    boolean isPluginRunning(String authName);
}
