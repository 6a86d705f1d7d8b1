/* Stand-in for the maker's base library (com.daldato.library.dxbase, not available): logs through DxLogger. */
package com.daldato.library.dxbase;

import com.daldato.pandora.DxLogger;

public final class DxLog {
    public static void log(String msg) {
        DxLogger.debug(msg);
    }
}
