// Stand-in for Google Play services Mobile Vision's Tracker (not served by any registry): follows
// one detected item; MultiProcessor calls it when the item appears, is seen again, is missing from
// a frame, and is done. Subclasses (the app's GraphicTracker) override what they need.
package com.google.android.gms.vision;

public class Tracker<T> {

	public Tracker() {
	}

	public void onNewItem(int id, T item) {
	}

	public void onUpdate(Detector.Detections<T> detections, T item) {
	}

	public void onMissing(Detector.Detections<T> detections) {
	}

	public void onDone() {
	}
}
