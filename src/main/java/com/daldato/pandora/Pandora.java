package com.daldato.pandora;

/**
 * Settings of the plug-in host. mode: top byte 0x01 with third byte 0x01 makes plug-ins use the
 * host's own storage directories (see core.StorageDirs); any other value gives each slot its own.
 */
public final class Pandora {
    /**
     * Zero by default, so each slot gets its own storage directories.
     */
    public static int mode = 0;
}
