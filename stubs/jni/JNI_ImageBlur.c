/*
 * Stand-in for the native image blur library libJNI_ImageBlur (com.baidu.locker.jni.ImageBlur),
 * which can't be had. It blurs the bitmap in place with three box-blur passes each way (close to a
 * Gaussian blur), reading and writing the pixels through the Bitmap's own Java calls
 * getPixels/setPixels. setPixels throws for an immutable bitmap; the exception is left pending, so
 * the Java caller sees it.
 */
#include <jni.h>
#include <stdlib.h>

/* One box pass of the given radius over n pixels spaced step apart, from src into dst. */
static void box_pass(const jint *src, jint *dst, int n, int step, int radius) {
    long sum[4] = {0, 0, 0, 0};
    int window = 2 * radius + 1;
    int i, c;
    for (i = -radius; i <= radius; i++) {
        int k = i < 0 ? 0 : (i >= n ? n - 1 : i);
        for (c = 0; c < 4; c++) sum[c] += (src[k * step] >> (c * 8)) & 0xff;
    }
    for (i = 0; i < n; i++) {
        int out = 0, in, gone;
        for (c = 0; c < 4; c++) out |= (int) ((sum[c] / window) & 0xff) << (c * 8);
        dst[i * step] = out;
        in = i + radius + 1 >= n ? n - 1 : i + radius + 1;
        gone = i - radius < 0 ? 0 : i - radius;
        for (c = 0; c < 4; c++) {
            sum[c] += ((src[in * step] >> (c * 8)) & 0xff) - ((src[gone * step] >> (c * 8)) & 0xff);
        }
    }
}

JNIEXPORT void JNICALL Java_com_baidu_locker_jni_ImageBlur_blurBitMap(JNIEnv *env, jclass cls, jobject bmp,
        jint radius) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bmp);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    int w = (*env)->CallIntMethod(env, bmp, getWidth);
    int h = (*env)->CallIntMethod(env, bmp, getHeight);
    jintArray array;
    jint *pixels, *tmp;
    int pass, x, y;
    if (w <= 0 || h <= 0 || radius <= 0) return;
    array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) return;
    (*env)->CallVoidMethod(env, bmp, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    pixels = (*env)->GetIntArrayElements(env, array, NULL);
    tmp = malloc(sizeof(jint) * w * h);
    if (tmp != NULL) {
        for (pass = 0; pass < 3; pass++) {
            for (y = 0; y < h; y++) box_pass(pixels + y * w, tmp + y * w, w, 1, radius / 3 + 1);
            for (x = 0; x < w; x++) box_pass(tmp + x, pixels + x, h, w, radius / 3 + 1);
        }
        free(tmp);
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    (*env)->CallVoidMethod(env, bmp, setPixels, array, 0, w, 0, 0, w, h);
}
