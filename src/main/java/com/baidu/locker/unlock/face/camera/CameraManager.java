/*
 * Wraps one android.hardware.Camera behind a lazily created singleton. openCamera opens camera id
 * 1 and sets picture size, preview size, display orientation and focus mode. startPreview applies
 * those settings again for a surface size and starts drawing into the holder, and stopPreview
 * releases the camera. openCamera must run before startPreview or setPreviewCallback, since both
 * do nothing while camera is null. After stopPreview the camera must be opened again. The
 * previewing flag is shared between startPreview and stopPreview.
 */
package com.baidu.locker.unlock.face.camera;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;

import com.baidu.locker.event.LockerException;
import com.baidu.locker.util.LockerLog;

import java.io.IOException;
import java.util.List;

public final class CameraManager {

	/**
	 * Static, so getCameraId reports the id of the last openCamera call even after the camera is
	 * released.
	 */
	private static int cameraId = -1;
	private static CameraManager instance;
	private boolean previewing = false;
	Camera camera;

	/**
	 * Width-to-height ratio passed to CameraSizeChooser; 1.3 accepts 640x480 (1.33) but not
	 * 1280x720 (1.78).
	 */
	private float aspectRatio = 1.3f;
	private int preferredSize = 480;

	private CameraManager() {

	}

	/**
	 * Synchronized, so concurrent first calls still share one instance.
	 */
	public synchronized static CameraManager getInstance() {

		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	/**
	 * listener and preferWidth are not read; the preview size comes from preferredSize 480
	 * instead.
	 */
	@SuppressLint("NewApi")
	public void openCamera(Listener listener, int preferWidth)
			throws LockerException {
		// 固定打开ID为1的摄像头
		cameraId = 1;
		try {
			camera = Camera.open(cameraId);
		} catch (Exception e) {
			// LockerException is thrown only when camera is still null after the failed open.
			if (camera == null) {
				throw new LockerException();
			}
		}

		// Any failure while configuring parameters is printed and swallowed, so the camera stays
		// open with its default settings.
		try {
			if (camera != null) {
				if (camera != null) {
					Camera.Parameters params = camera.getParameters();
					params.setPictureFormat(ImageFormat.JPEG);
					Size pictureSize = CameraSizeChooser.getInstance()
							.chooseClosestSize(
									params.getSupportedPictureSizes(),
									aspectRatio, preferredSize);
					params.setPictureSize(pictureSize.width, pictureSize.height);
					LockerLog.debug("pictureSize=" + pictureSize.width + ","
							+ pictureSize.height);

					Size previewSize = CameraSizeChooser.getInstance()
							.chooseSize(params.getSupportedPreviewSizes(),
									aspectRatio, this.preferredSize);

					LockerLog.debug("previewSize=" + previewSize.width + ","
							+ previewSize.height);

					params.setPreviewSize(previewSize.width, previewSize.height);
					// Rotates the preview for a portrait screen, using 270 degrees from Android M
					// on and 90 before.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						camera.setDisplayOrientation(270);
					} else {
						camera.setDisplayOrientation(90);
					}
					//设置自动对焦参数
					if (params.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					}
					camera.setParameters(params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 正在预览时先停止预览；再按给定的宽高配置相机参数并开始预览。
	 */
	public void startPreview(final SurfaceHolder holder, final int width,
			final int height) {

		// When already previewing, the preview is stopped first and then started again with the
		// new size.
		if (previewing)
		{
			camera.stopPreview();
			previewing = false;
		}
		{

			LockerLog.debugWithTag("preview", "doStartPreview mCamera=" + camera);
			if (camera != null) {
				if (camera != null) {
					Camera.Parameters params = camera.getParameters();
					params.setPictureFormat(ImageFormat.JPEG);
					// Here the picture size is chosen for a preferred width of 800 rather than
					// openCamera's 480.
					Size pictureSize = CameraSizeChooser.getInstance()
							.chooseClosestSize(
									params.getSupportedPictureSizes(),
									aspectRatio, 800);
					params.setPictureSize(pictureSize.width, pictureSize.height);
					// Returns null if no supported size fits inside width x height; the size chosen
					// by openCamera then stays.
					Size previewSize = findPreviewSize(width, height, params);
					if (previewSize != null) {
						params.setPreviewSize(previewSize.width,
								previewSize.height);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						camera.setDisplayOrientation(270);
					} else {
						camera.setDisplayOrientation(90);
					}
					//设置自动对焦参数
					if (params.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					}
					camera.setParameters(params);
				}
				try {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Marks the preview as running so the next size change stops it first.
				previewing = true;
			}
		}
	}

	public void setAspectRatio(float ratio) {
		this.aspectRatio = ratio;
	}

	/**
	 * Picks the supported preview size with the largest area that fits within width x height; on
	 * equal areas the earlier size stays. For a 720x1280 surface with 320x240, 640x480 and
	 * 1280x720, the 1280 width is too wide and 640x480 wins.
	 */
	private static Camera.Size findPreviewSize(final int width,
			final int height, Camera.Parameters params) {
		Size best = null;
		List<Size> sizes = params.getSupportedPreviewSizes();
		for (Size size : sizes) {
			if (size.width <= width && size.height <= height) {

				if (best == null) {
					best = size;
				} else {
					int area = best.width * best.height;
					int newArea = size.width * size.height;
					if (newArea > area) {
						best = size;
					}
				}
			}
		}
		return best;
	}

	/**
	 * Also clears the preview callback and releases the camera, so camera becomes null and later
	 * calls find nothing to drive.
	 */
	public void stopPreview() {

		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
			camera.release();
			camera = null;
		}
	}

	/**
	 * 获取当前摄像头的ID
	 */
	public static int getCameraId() {
		return cameraId;
	}

	/**
	 * 设置预览回调
	 */
	public void setPreviewCallback(Camera.PreviewCallback callback) {
		// Ignored while no camera is open, so it must be called after openCamera.
		if (camera != null) {
			camera.setPreviewCallback(callback);
		}

	}

	public interface Listener {
	}
}
