package com.daldato.pandora;

import android.content.ComponentName;

/** A client's connection: the slot hands it the plug-in service's binder. */
oneway interface IPandoraServiceConnection {
    void onServiceConnected(in ComponentName name, IBinder service);
}
