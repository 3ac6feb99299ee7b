package sk.galsato.esocrm.barCode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

/**
 * Shows its graphic on the overlay while the item is seen and hands it each update of the item.
 */
class GraphicTracker<T> extends Tracker<T> {
    private GraphicOverlay mOverlay;
    private TrackedGraphic<T> mGraphic;

    GraphicTracker(GraphicOverlay overlay, TrackedGraphic<T> graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
    }

    @Override
    public void onNewItem(int id, T item) {
        // The graphic is shown before its first updateItem, so draw may run with no item yet.
        mOverlay.add(mGraphic);
    }

    @Override
    public void onUpdate(Detector.Detections<T> detections, T item) {
        // Added again on every update because onMissing may have removed it; the set ignores
        // duplicates.
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<T> detections) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
