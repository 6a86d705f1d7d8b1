package com.daldato.pandora.core;

import android.os.IBinder;

import java.util.HashMap;

/**
 * Indexes provider data by authority and by binder, so it can be looked up either way.
 */
public final class ProviderCache {
    private HashMap<String, PandoraContentResolver.ProviderData> providersByAuthority;
    private HashMap<IBinder, PandoraContentResolver.ProviderData> providersByBinder;

    ProviderCache() {
        providersByAuthority = new HashMap<>();
        providersByBinder = new HashMap<>();
    }
}
