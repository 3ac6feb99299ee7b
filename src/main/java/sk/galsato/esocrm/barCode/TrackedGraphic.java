package sk.galsato.esocrm.barCode;

import android.graphics.Canvas;

/**
 * One item's drawing on the overlay; the item's coordinates are in the camera frame and are mapped
 * to the overlay with translateX/translateY.
 */
abstract class TrackedGraphic<T> {
    private GraphicOverlay mOverlay;

    TrackedGraphic(GraphicOverlay overlay) {
        mOverlay = overlay;
    }

    abstract void updateItem(T item);

    public abstract void draw(Canvas canvas);

    /**
     * Example: x = 360 in a 720-wide frame, on a 1080-wide overlay, gives 540.
     */
    protected float translateX(float x) {
        return x * mOverlay.getWidthScaleFactor();
    }

    protected float translateY(float y) {
        return y * mOverlay.getHeightScaleFactor();
    }

    protected void postInvalidate() {
        mOverlay.postInvalidate();
    }
}
