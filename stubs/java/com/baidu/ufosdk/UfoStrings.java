// Stand-in for the feedback SDK's string table (com.baidu.ufosdk). The table itself is not in this tree, so a
// text is shown by its key.
package com.baidu.ufosdk;

public final class UfoStrings {

    /** This device's client id on the feedback server (set by UfoSdk.setClientId); empty until configured. */
    public static String clientId = "";

    private UfoStrings() {
    }

    public static String getText(String key) {
        return key;
    }
}
