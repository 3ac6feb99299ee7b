// Stand-in for Google Play services Mobile Vision's Barcode (not served by any registry): one
// detected code with its value, its format number and where it lies in the camera frame.
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

public class Barcode {

	public int format;
	public String rawValue;
	private final Rect boundingBox;

	public Barcode(int format, String rawValue, Rect boundingBox) {
		this.format = format;
		this.rawValue = rawValue;
		this.boundingBox = new Rect(boundingBox);
	}

	public Rect getBoundingBox() {
		return new Rect(boundingBox);
	}
}
