// Stand-in for Google Play services Mobile Vision's MultiProcessor (not served by any registry):
// keeps one Tracker per tracking id, made by the Factory when the id first appears; a tracker whose
// id is absent from a frame is told it is missing and then done.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class MultiProcessor<T> implements Detector.Processor<T> {

	private final Factory<T> factory;
	private final SparseArray<Tracker<T>> trackers = new SparseArray<Tracker<T>>();

	private MultiProcessor(Factory<T> factory) {
		this.factory = factory;
	}

	@Override
	public void receiveDetections(Detector.Detections<T> detections) {
		SparseArray<T> items = detections.getDetectedItems();
		for (int i = trackers.size() - 1; i >= 0; i--) {
			// Ends a tracker on its first missed frame; Mobile Vision waits out a gap of frames
			// first.
			if (items.indexOfKey(trackers.keyAt(i)) < 0) {
				Tracker<T> tracker = trackers.valueAt(i);
				trackers.removeAt(i);
				tracker.onMissing(detections);
				tracker.onDone();
			}
		}
		for (int i = 0; i < items.size(); i++) {
			int id = items.keyAt(i);
			T item = items.valueAt(i);
			Tracker<T> tracker = trackers.get(id);
			if (tracker == null) {
				tracker = factory.create(item);
				trackers.put(id, tracker);
				tracker.onNewItem(id, item);
			}
			tracker.onUpdate(detections, item);
		}
	}

	@Override
	public void release() {
		for (int i = 0; i < trackers.size(); i++) {
			trackers.valueAt(i).onDone();
		}
		trackers.clear();
	}

	public interface Factory<T> {

		Tracker<T> create(T item);
	}

	public static class Builder<T> {

		private final Factory<T> factory;

		public Builder(Factory<T> factory) {
			this.factory = factory;
		}

		public MultiProcessor<T> build() {
			return new MultiProcessor<T>(factory);
		}
	}
}
