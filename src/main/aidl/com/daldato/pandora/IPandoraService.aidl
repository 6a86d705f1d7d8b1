package com.daldato.pandora;

import android.content.ComponentName;
import android.content.Intent;
import com.daldato.pandora.IPandoraServiceConnection;

/** A slot process (PandoraService), as the core calls it. */
interface IPandoraService {
    ComponentName startService(in Intent intent);
    int getIntentType(in Intent intent);
    boolean publishService(in ComponentName cn, IBinder server, int id);
    boolean bindService(in Intent intent, IPandoraServiceConnection con, int flags);
    void registerConnection(IPandoraServiceConnection con);
    void dispatchIntent(in Intent intent);
    IBinder getService(String apkPath, String name);
    void removeService(String apkPath);
    boolean hasService(String path);
}
