/*
 * Hosts the camera preview: it registers itself for surface callbacks, restarts the shared
 * CameraManager preview at the surface's size on each change, and releases the camera when the
 * surface is destroyed.
 */
package com.baidu.locker.unlock.face.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baidu.locker.util.LockerLog;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder	holder;
	Context			context;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		holder = this.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Without this registration surfaceChanged and surfaceDestroyed never run and no preview
		// starts.
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

	/**
	 * Every size change goes to startPreview, which restarts the preview at the new size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
			int height) {
		LockerLog.debug("surfaceChanged=" + width + ",height=" + height);
		final CameraManager cm = CameraManager.getInstance();
		cm.startPreview(holder, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera, so openCamera must run again before the next preview.
		CameraManager.getInstance().stopPreview();

	}

}
