// Stand-in for Google Play services' Size (not served by any registry): the width and height
// that CameraSource.getPreviewSize returns and CameraSourcePreview reads.
package com.google.android.gms.common.images;

public class Size {

	private final int width;
	private final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
