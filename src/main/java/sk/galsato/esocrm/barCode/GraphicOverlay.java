package sk.galsato.esocrm.barCode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws the tracked graphics over the camera preview. Graphics are added and removed from the
 * detector's thread, so the set is guarded by a lock.
 */
public class GraphicOverlay extends View {
    private final Object mLock = new Object();
    private int mPreviewWidth;
    private int mPreviewHeight;
    private Set<TrackedGraphic<?>> mGraphics = new HashSet<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void add(TrackedGraphic<?> graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        // postInvalidate may be called from the detector's thread; the redraw then runs on the UI
        // thread.
        postInvalidate();
    }

    void remove(TrackedGraphic<?> graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * The size of the camera frames, in whose coordinates the graphics' items are given.
     */
    void setCameraInfo(int previewWidth, int previewHeight) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        }
        postInvalidate();
    }

    float getWidthScaleFactor() {
        synchronized (mLock) {
            // Before setCameraInfo the width is 0, and 1 means no scaling instead of a division by
            // zero. Example: a 1080-wide view over 720-wide frames gives 1.5.
            return mPreviewWidth == 0 ? 1.0f : (float) getWidth() / mPreviewWidth;
        }
    }

    float getHeightScaleFactor() {
        synchronized (mLock) {
            return mPreviewHeight == 0 ? 1.0f : (float) getHeight() / mPreviewHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing holds the lock, so the detector thread cannot change the set while it is being
        // iterated.
        synchronized (mLock) {
            for (TrackedGraphic<?> graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
