// Stand-in for the feedback SDK's entry class (com.baidu.ufosdk): the setters UfoConfigurator calls keep their
// values in UfoConfig / UfoStrings, and getFeedbackIntent(Context) gives the intent of the feedback screens.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.ufosdk.ui.FeedbackListActivity;

public final class UfoSdk {

    private UfoSdk() {
    }

    /** Keeps the application context. */
    public static void setContext(Context context) {
        UfoConfig.context = context.getApplicationContext();
    }

    // a(boolean), c(String), d(String) and g(int): their callers do not show what they set; the values are kept.
    public static void a(boolean value) {
        UfoConfig.flag = value;
    }

    public static void c(String value) {
        UfoConfig.textC = value;
    }

    public static void d(String value) {
        UfoConfig.textD = value;
    }

    public static void g(int value) {
        UfoConfig.numberG = value;
    }

    /** The user id sent with each message. */
    public static void setUserId(String userId) {
        UfoConfig.userId = userId;
    }

    /** The client id under which the server keeps this device's threads. */
    public static void setClientId(String clientId) {
        UfoStrings.clientId = clientId == null ? "" : clientId;
    }

    /** The user's picture beside their messages. */
    public static void setDefaultIcon(Bitmap icon) {
        UfoConfig.defaultIcon = icon;
    }

    /** The log level (android.util.Log levels). */
    public static void setLogLevel(int level) {
        UfoConfig.logLevel = level;
    }

    /** Debug mode: logs every exchange with the server. */
    public static void enableDebug() {
        UfoConfig.debug = true;
    }

    /** The feedback server's address. */
    public static void setSubmitUrl(String url) {
        UfoConfig.submitUrl = url;
    }

    public static void setBackgroundColor(int color) {
        UfoConfig.backgroundColor = color;
    }

    public static void setButtonColor(int color) {
        UfoConfig.buttonColor = color;
    }

    public static void setButtonPressedColor(int color) {
        UfoConfig.buttonPressedColor = color;
    }

    public static void setReplyTextColor(int color) {
        UfoConfig.replyTextColor = color;
    }

    public static void setUserTextColor(int color) {
        UfoConfig.userTextColor = color;
    }

    /** The intent that opens the feedback screens: the list of this client's threads. */
    public static Intent getFeedbackIntent(Context context) {
        return new Intent(context, FeedbackListActivity.class);
    }
}
