/*
 * Callbacks for an update check's result: an update with its version details, no update, or a
 * network error.
 */
package com.daldato.appupdate;

import java.util.Map;

public interface UpdateCheckListener {

    void onUpdateAvailable(int newVc, String newVn, String newDspt,
            int priority, Map<String, String> extras);

    void onNoUpate();

    void onNetworkError();
}
