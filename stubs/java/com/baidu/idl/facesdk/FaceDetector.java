/*
 * Stand-in for the face SDK's detector (com.baidu.idl.facesdk.FaceDetector). It finds no face in a blank
 * (flat) or dark frame; otherwise it builds the face server's JSON-RPC request, carrying a compact
 * signature of the image: the mean brightness of each cell of an 8x8 grid, as 64 hex bytes.
 */
package com.baidu.idl.facesdk;

import android.content.Context;
import android.content.res.AssetManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FaceDetector {

    /** Request kind. */
    public enum Mode { REGIST, VERIFY }

    /** Why the last frame gave no request. */
    public enum Failure { LIVENESS_NOT_SUCCEED, NO_FACE_DETECTED, PITCH_OUT_OF_RANGE, YAW_OUT_OF_RANGE, POOR_ILLUMINATION }

    static final int GRID = 8;
    private byte[] request = new byte[0];
    private Failure error;

    public FaceDetector(AssetManager assets, Context context, String apiKey, FaceSDK.AlignMethod align, FaceSDK.ExtraModel model) {
    }

    /** Option switches (tracking, liveness, quality); the stand-in has no such stages. */
    public void a(boolean on) {
    }

    public void b(boolean on) {
    }

    public void c(boolean on) {
    }

    /**
     * Looks for a face in the ARGB pixels and on success builds the request for user/appId/groupId
     * (read with getRequest()). On failure the reason is read with getFailure().
     */
    public boolean detect(int[] argb, int width, int height, FaceSDK.ImageType type, Mode mode, String user, String appId, String groupId) {
        request = new byte[0];
        long[] sums = new long[GRID * GRID];
        long[] counts = new long[GRID * GRID];
        double total = 0, squares = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int lum = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                int cell = (y * GRID / height) * GRID + x * GRID / width;
                sums[cell] += lum;
                counts[cell]++;
                total += lum;
                squares += lum * lum;
            }
        }
        int n = width * height;
        double mean = total / n;
        double deviation = Math.sqrt(Math.max(0, squares / n - mean * mean));
        if (deviation < 8) {
            error = Failure.NO_FACE_DETECTED;
            return false;
        }
        if (mean < 30) {
            error = Failure.POOR_ILLUMINATION;
            return false;
        }
        StringBuilder signature = new StringBuilder();
        for (int i = 0; i < sums.length; i++) {
            signature.append(String.format("%02x", counts[i] == 0 ? 0 : sums[i] / counts[i]));
        }
        try {
            JSONObject params = new JSONObject();
            params.put("username", user);
            params.put("appid", appId);
            params.put("groupid", groupId);
            params.put("feature", signature.toString());
            JSONObject rpc = new JSONObject();
            rpc.put("jsonrpc", "2.0");
            rpc.put("method", mode == Mode.REGIST ? "Regist" : "Verify");
            rpc.put("params", new JSONArray().put(params));
            request = rpc.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        error = null;
        return true;
    }

    /** The request built by the last successful detect(...). */
    public byte[] getRequest() {
        return request;
    }

    /** The reason the last detect(...) failed. */
    public Failure getFailure() {
        return error;
    }
}
