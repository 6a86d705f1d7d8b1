package com.daldato.pandora;

/** Named binder registry kept by the core. */
interface IPandoraServiceManager {
    IBinder getService(String name);
    void addService(String name, IBinder behavior);
    IBinder checkService(String name);
    String[] listServices();
}
