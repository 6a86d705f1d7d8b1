package com.baidu.locker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.locker.R;
import com.baidu.ufosdk.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用内反馈集成 (UFO sdk)
 */
public final class UfoConfigurator {

    private Context mContext;

    public UfoConfigurator(Context context) {
	// The application context is kept so the configurator does not hold the calling activity.
	mContext = context.getApplicationContext();
    }
    
    // 初始化 UFO sdk
    public final void initUfoSdk() {
	b_2.a(mContext);

	b_2.a(false);

	b_2.c("");
	b_2.d("");
	// The device id is passed here and again below, through two different setters.
	b_2.f(DeviceUtils.getDeviceId(mContext));
	b_2.a(loadDefaultIcon());

	b_2.g(10);

	b_2.b(DeviceUtils.getDeviceId(mContext));

	// Debug builds call a different level setter value and one extra call than release builds.
	if (AppConfig.debug) {
	    b_2.a(3);
	    b_2.a();
	}

	else {
	    b_2.a(5);
	}

	// 反馈提交地址 (a setting: R.string.ufo_submit_url)
	b_2.e(mContext.getString(R.string.ufo_submit_url));

	// 反馈界面颜色
	b_2.f(UIConfig.BACKGROUND_COLOR);
	b_2.c(UIConfig.BUTTON_COLOR_NORMAL);
	b_2.d(UIConfig.BUTTON_COLOR_HOVER);
	b_2.b(UIConfig.REPLY_TEXT_COLOR);
	b_2.e(UIConfig.USER_TEXT_COLOR);

    }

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
	Bitmap bitmap = null;
	try {
	    // The asset stream is never closed here.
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
