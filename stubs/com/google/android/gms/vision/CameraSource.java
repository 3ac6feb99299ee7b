// Stand-in for Google Play services Mobile Vision's CameraSource (not served by any registry): the
// camera that feeds frames to a detector. There is no camera here, so it only keeps its settings
// and the detector: start(SurfaceHolder) shows no picture and feeds no frames, stop() has nothing
// to stop, the preview size is the requested one, and release() releases the detector.
package com.google.android.gms.vision;

import android.content.Context;
import com.google.android.gms.common.images.Size;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

	public static final int CAMERA_FACING_BACK = 0;

	private final Detector<?> detector;
	private final int facing;
	private final int previewWidth;
	private final int previewHeight;
	private final float fps;

	private CameraSource(Builder builder) {
		this.detector = builder.detector;
		this.facing = builder.facing;
		this.previewWidth = builder.previewWidth;
		this.previewHeight = builder.previewHeight;
		this.fps = builder.fps;
	}

	public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
		return this;
	}

	public void stop() {
	}

	/**
	 * Gives the requested size as is; Mobile Vision gives the size the camera picked, which can
	 * differ.
	 */
	public Size getPreviewSize() {
		return new Size(previewWidth, previewHeight);
	}

	public void release() {
		detector.release();
	}

	public static class Builder {

		private final Detector<?> detector;
		private int facing = CAMERA_FACING_BACK;
		private int previewWidth;
		private int previewHeight;
		private float fps;

		public Builder(Context context, Detector<?> detector) {
			this.detector = detector;
		}

		public Builder setFacing(int facing) {
			this.facing = facing;
			return this;
		}

		public Builder setRequestedPreviewSize(int width, int height) {
			this.previewWidth = width;
			this.previewHeight = height;
			return this;
		}

		public Builder setRequestedFps(float fps) {
			this.fps = fps;
			return this;
		}

		public CameraSource build() {
			return new CameraSource(this);
		}
	}
}
