/*
 * Stand-in for the face SDK's image helper (com.baidu.idl.facesdk.FaceSDK): a plain NV21 to ARGB
 * conversion and the option enums the app passes on.
 */
package com.baidu.idl.facesdk;

public final class FaceSDK {

    /** Image type of the pixels given to FaceDetector.detect. */
    public enum ImageType { ARGB }

    /** Face alignment method. */
    public enum AlignMethod { SDM }

    /** Optional extra model. */
    public enum ExtraModel { NOT_USE }

    /**
     * Converts an NV21 frame (width x height) into ARGB pixels. The angle and mirror arguments
     * (rotation and facing of the camera) do not change the pixels here.
     */
    public static void getARGBFromYUVimg(byte[] nv21, int[] argb, int width, int height, int angle, int mirror) {
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            int uv = frame + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int l = (nv21[y * width + x] & 0xff) - 16;
                int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
                int c = 1192 * Math.max(l, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
