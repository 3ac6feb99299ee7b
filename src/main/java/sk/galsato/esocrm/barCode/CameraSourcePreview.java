/*
 * Shows the camera picture by starting the CameraSource on an inner SurfaceView. start() may be
 * called before or after the surface exists: it records the request, and startIfReady runs the
 * source only when both the request and the surface are present, whether it is called from start
 * or from surfaceCreated. The preview size is then given to the GraphicOverlay in screen
 * orientation, so tracked graphics scale to the view.
 */
package sk.galsato.esocrm.barCode;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import com.google.android.gms.common.images.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera picture on a SurfaceView; the camera source starts once the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private SurfaceView mSurfaceView;
    /**
     * Set by start and cleared after the source starts, so a later surfaceCreated does not start
     * it twice.
     */
    private boolean mStartRequested;
    /**
     * Kept in step with the surface's life by SurfaceCallback.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        // The only child at construction; onLayout sizes every child alike.
        addView(mSurfaceView);
    }

    /**
     * An IOException from starting the camera reaches the caller only when the surface already
     * exists; otherwise it is logged from surfaceCreated.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mCameraSource = cameraSource;
        mOverlay = overlay;
        mStartRequested = true;
        startIfReady();
    }

    /**
     * Does nothing before start has been called.
     */
    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            Size size = mCameraSource.getPreviewSize();
            // The frames are turned with the screen, so in portrait their width is the camera's height.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // E.g. a 1280x720 preview in portrait gives the overlay 720 wide by 1280 high.
                mOverlay.setCameraInfo(size.getHeight(), size.getWidth());
            } else {
                mOverlay.setCameraInfo(size.getWidth(), size.getHeight());
            }
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // The error is only logged here, since the surface callback cannot throw it.
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // The source is not stopped here; that is left to stop().
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    /**
     * The picture fills the view, as the overlay above it does, so both map the frame alike.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); ++i) {
            // Child coordinates are relative to this view, so each child spans 0..width and
            // 0..height.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
