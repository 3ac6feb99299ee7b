// Stand-in for Google Play services Mobile Vision's Detector (not served by any registry): hands
// each frame's detections (items keyed by tracking id) to the processor set on it. There is no
// camera behind it here; a subclass delivers what it detected through deliver().
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

	private Processor<T> processor;

	public void setProcessor(Processor<T> processor) {
		this.processor = processor;
	}

	/** Passes one frame's items, keyed by tracking id, to the processor. */
	protected void deliver(SparseArray<T> items) {
		if (processor != null) {
			processor.receiveDetections(new Detections<T>(items));
		}
	}

	/** Releases the processor, so its trackers are done. */
	public void release() {
		if (processor != null) {
			processor.release();
			processor = null;
		}
	}

	public interface Processor<T> {

		void receiveDetections(Detections<T> detections);

		void release();
	}

	/** The items of one frame, keyed by tracking id. */
	public static class Detections<T> {

		private final SparseArray<T> items;

		public Detections(SparseArray<T> items) {
			this.items = items;
		}

		public SparseArray<T> getDetectedItems() {
			return items;
		}
	}
}
