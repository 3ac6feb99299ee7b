// Stand-in for Google Play services Mobile Vision's BarcodeDetector (not served by any registry):
// the detector reads codes from camera frames, and there is no camera here, so it never finds a
// code by itself. deliver(Barcode...) plays the camera: it hands one frame's codes (tracking ids
// 0, 1, ... in order) to the processor set on the detector.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

	private BarcodeDetector() {
	}

	public void deliver(Barcode... barcodes) {
		SparseArray<Barcode> items = new SparseArray<Barcode>();
		for (int i = 0; i < barcodes.length; i++) {
			items.put(i, barcodes[i]);
		}
		deliver(items);
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public BarcodeDetector build() {
			return new BarcodeDetector();
		}
	}
}
