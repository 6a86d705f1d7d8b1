/*
 * Configures the in-app feedback SDK in one pass. initUfoSdk calls UfoSdk's static setters with
 * the application context, the device id as both user and client id, and a default icon from
 * assets. It also sets a submit URL from resources, a log level based on debug mode, and the fixed
 * interface colors in UIConfig. readAll and loadDefaultIcon supply the icon bytes.
 */
package com.baidu.locker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.locker.R;
import com.baidu.ufosdk.UfoSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用内反馈集成 (UFO sdk)
 */
public final class UfoConfigurator {

    private Context mContext;

    public UfoConfigurator(Context context) {
	// Only the application context is kept, because it is passed on to the SDK.
	mContext = context.getApplicationContext();
    }
    
    // 初始化 UFO sdk
    public final void initUfoSdk() {
	UfoSdk.setContext(mContext);

	UfoSdk.a(false);

	UfoSdk.c("");
	UfoSdk.d("");
	UfoSdk.setUserId(DeviceUtils.getDeviceId(mContext));
	UfoSdk.setDefaultIcon(loadDefaultIcon());

	UfoSdk.g(10);

	UfoSdk.setClientId(DeviceUtils.getDeviceId(mContext));

	if (AppConfig.debug) {
	    UfoSdk.setLogLevel(3);
	    UfoSdk.enableDebug();
	}

	else {
	    UfoSdk.setLogLevel(5);
	}

	// 反馈提交地址 (a setting: R.string.ufo_submit_url)
	UfoSdk.setSubmitUrl(mContext.getString(R.string.ufo_submit_url));

	// 反馈界面颜色
	UfoSdk.setBackgroundColor(UIConfig.BACKGROUND_COLOR);
	UfoSdk.setButtonColor(UIConfig.BUTTON_COLOR_NORMAL);
	UfoSdk.setButtonPressedColor(UIConfig.BUTTON_COLOR_HOVER);
	UfoSdk.setReplyTextColor(UIConfig.REPLY_TEXT_COLOR);
	UfoSdk.setUserTextColor(UIConfig.USER_TEXT_COLOR);

    }

    /**
     * Copies the stream in 16 KB chunks until read returns -1. An IOException ends the loop
     * silently, and the bytes gathered so far are returned, which may be none.
     */
    private static byte[] readAll(InputStream in) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	int numRead = 0;
	byte[] buf = new byte[16 * 1024];
	try {
	    do {
		numRead = in.read(buf, 0, buf.length);
		if (numRead == -1)
		    break;
		out.write(buf, 0, numRead);
	    } while (true);
	    out.flush();
	} catch (IOException e) {
	}

	return out.toByteArray();
    }

    // 加载默认图标
    private Bitmap loadDefaultIcon() {
	// Stays null if the asset cannot be opened or its bytes do not decode, and in that case the
	// SDK receives a null default icon.
	Bitmap bitmap = null;
	try {
	    InputStream faceIs = mContext.getAssets().open(
		    "ufo_res/ufo_defult_test_icon.png");
	    byte[] faceData = readAll(faceIs);
	    bitmap = BitmapFactory.decodeByteArray(faceData, 0, faceData.length,
		    null);
	} catch (IOException e1) {
	    e1.printStackTrace();
	}
	return bitmap;
    }

    // 应用内反馈界面颜色
    private static interface UIConfig {

	static final int BACKGROUND_COLOR = 0xff333333;
	static final int REPLY_TEXT_COLOR = 0xff333333;
	static final int USER_TEXT_COLOR = 0xff333333;
	static final int BUTTON_COLOR_NORMAL = 0xffbbbbbb;
	static final int BUTTON_COLOR_HOVER = 0xff5c5c5c;

    }
}
