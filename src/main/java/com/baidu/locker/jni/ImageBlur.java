/*
 * Loads the JNI_ImageBlur library on class load and passes bitmap blurring, with a radius, to
 * native code.
 */
package com.baidu.locker.jni;

import android.graphics.Bitmap;

public class ImageBlur {
	static {
		System.loadLibrary("JNI_ImageBlur");
	}
	
	public static native void blurBitMap(Bitmap bmp, int radius);
}
