/*
 * Indexes provider data both by authority and by Binder, with every method synchronized on the
 * cache so the two maps change together. put overwrites any entry under the same authority or
 * binder, and remove deletes by the data's own keys.
 */
package com.daldato.pandora.core;

import android.os.IBinder;

import java.util.HashMap;

public final class ProviderCache {
    private HashMap<String, PandoraContentResolver.ProviderData> providersByAuthority;
    private HashMap<IBinder, PandoraContentResolver.ProviderData> providersByBinder;

    ProviderCache() {
        providersByAuthority = new HashMap<>();
        providersByBinder = new HashMap<>();
    }

    synchronized PandoraContentResolver.ProviderData get(String authority) {
        return providersByAuthority.get(authority);
    }

    synchronized PandoraContentResolver.ProviderData get(IBinder binder) {
        return providersByBinder.get(binder);
    }

    synchronized void put(PandoraContentResolver.ProviderData data) {
        providersByAuthority.put(data.authority, data);
        providersByBinder.put(data.binder, data);
    }

    /**
     * Both keys come from data itself, so data must carry the same authority and binder it was put
     * with.
     */
    synchronized void remove(PandoraContentResolver.ProviderData data) {
        providersByAuthority.remove(data.authority);
        providersByBinder.remove(data.binder);
    }
}
