/*
 * Drives the camera flash in torch mode from a surface view by opening the camera, binding its
 * preview to this view's surface and setting the flash mode. turnOnTorch opens the camera on first
 * use and attaches it to the holder, surfaceChanged starts the preview once the camera is open,
 * turnOffTorch sets the flash off, and releaseCamera, also run when the surface is destroyed,
 * stops and frees the camera. The cameraOpened flag gates every camera call, and cameraParameters
 * is cached between calls so later flash changes reuse the same object.
 */
package com.baidu.locker.drawer;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class TorchSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    Context mContext;
    public interface TorchCallback {
    }

    private static boolean cameraAvailable = false;
    static {
        try {
            cameraAvailable = true;
        } catch (java.lang.NoClassDefFoundError e) {
            cameraAvailable = false;
        }
    }

    SurfaceHolder surfaceHolder;
    Camera camera;
    boolean cameraOpened = false;
    boolean previewStarted = false;

    Camera.Parameters cameraParameters;
    TorchCallback listener;

    int surfaceWidth;
    int surfaceHeight;
    boolean adjustPreviewSize = false;

    TorchSurfaceView(Context context) {
        super(context);
        mContext = context;
        initHolder();
    }

    public TorchSurfaceView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initHolder();
    }

    public TorchSurfaceView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        initHolder();
    }

    private void initHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers let the camera feed frames straight into the surface, which older platform
        // versions require for a preview display.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Resets the shared torch flag on LockerDrawer whenever a view is built, since a fresh
        // view starts with the camera closed.
        LockerDrawer.torchOn = false;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Nothing happens until turnOnTorch has opened the camera; in that case turnOnTorch starts
        // the preview itself.
        if (cameraOpened) {
            // Width and height are stored crosswise, matching the 90-degree display rotation
            // applied below.
            surfaceHeight = w;
            surfaceWidth = h;
            cameraParameters = camera.getParameters();

            if (adjustPreviewSize) {
                List<Size> sizes = cameraParameters.getSupportedPreviewSizes();
                Size optimalSize = getOptimalPreviewSize(surfaceWidth, surfaceHeight, sizes);

                cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);
                camera.setParameters(cameraParameters);
            }

            camera.setDisplayOrientation(90);
            camera.startPreview();
            previewStarted = true;
        }
    }

    // Picks the size closest in height among those matching the aspect ratio,
    // falling back to the closest height of all sizes.
    private Size getOptimalPreviewSize(int width, int height, List<Size> sizes) {
        // Example: width 480, height 640 gives a target of 0.75; a 480x640 size (0.75) passes the
        // 0.05 tolerance, while 720x1280 (0.5625) is skipped; among passing sizes the one whose
        // height is nearest 640 wins. An empty or null list returns null.
        double targetRatio = (double) width / height;
        if (sizes == null) {
            return null;
        }
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            if (Math.abs((double) size.width / size.height - targetRatio) > 0.05) {
                continue;
            }
            if (Math.abs(size.height - height) < minDiff) {
                minDiff = Math.abs(size.height - height);
                optimalSize = size;
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    minDiff = Math.abs(size.height - height);
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    public final void turnOffTorch() {
        // Uses the parameters cached by surfaceChanged or turnOnTorch; the camera stays open and
        // previewing until releaseCamera.
        if (isShown() && cameraOpened) {
            cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParameters);
            camera.setPreviewCallback(null);
        }
    }

    public final void turnOnTorch() {
        if (!cameraOpened) {
            try {
                camera = Camera.open();
                cameraOpened = true;
            } catch (Exception e) {
                cameraOpened = false;
                return;
            }
            // If the preview surface cannot be attached, the camera is freed and marked closed, so
            // the flash block below is skipped.
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                camera.release();
                camera = null;
                cameraOpened = false;
            }
        }

        if (isShown() && cameraOpened) {
            try {
                // Parameters are read once and reused, so the flash mode set here is also seen by
                // turnOffTorch.
                if (null == cameraParameters) {
                    cameraParameters = camera.getParameters();
                }
                cameraParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
                // Starting the preview here covers the case where surfaceChanged ran before the
                // camera was opened and so skipped its own startPreview.
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void releaseCamera() {
        try {
            // If stopPreview or release throws, the exception is only printed and cameraOpened
            // stays true.
            if (cameraOpened) {
                camera.stopPreview();
                camera.release();
                camera = null;
                cameraOpened = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
