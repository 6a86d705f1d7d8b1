/* Stand-in for the maker's base library (com.daldato.library.dxbase, not available): logs through DxLogger. */
package com.daldato.library.dxbase;

import com.daldato.pandora.DxLogger;

public final class LogHelper {
    public static void debug(String msg) {
        DxLogger.debug(msg);
    }

    public static void info(String msg) {
        DxLogger.info(msg, null);
    }

    public static void warn(String msg) {
        DxLogger.debug("W " + msg);
    }

    public static void error(String msg) {
        DxLogger.error(msg);
    }
}
