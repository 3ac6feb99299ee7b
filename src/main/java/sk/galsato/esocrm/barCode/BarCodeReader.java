/*
 * Activity that shows a back-camera preview and scans barcodes with the Play Services vision API.
 * onCreate builds a BarcodeDetector whose MultiProcessor creates, through BarcodeTrackerFactory,
 * one graphic per detected barcode on the overlay. The camera source is built once, started in
 * onResume, stopped in onPause and released in onDestroy. The scan result is delivered when a
 * BarcodeGraphic sets this activity's result and finishes it.
 */
package sk.galsato.esocrm.barCode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import sk.galsato.esocrm.R;

public class BarCodeReader extends Activity {

    private static final String TAG = "MultiTracker";
    private CameraSource mCameraSource = null;
    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_code_reader);
        mPreview = (CameraSourcePreview) findViewById(R.id.cameraPreview);
        mGraphicOverlay = (GraphicOverlay) findViewById(R.id.barCodeOverlay);
        // The source is built here but not started. Starting happens in onResume so the camera
        // follows the visible lifecycle.
        createCameraSource();
    }

    private void createCameraSource() {

        // Create the barcode detector

        Context context = getApplicationContext();
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        // The activity is passed down so each barcode graphic can set the result and finish it.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, this);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

            // The preview size and frame rate are requests. The camera source may pick the nearest
            // supported values.
            mCameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(1600, 1024)
                    .setRequestedFps(15.0f)
                    .build();

    }


    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview is stopped, so onResume can restart the same source. Releasing is left
        // to onDestroy.
        mPreview.stop();
    }

    /**
     * Releases the resources associated with the camera source.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // 9001 is passed as the request code of the resolution dialog. Execution continues after
        // showing it and still tries to start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                // Clearing the field makes later onResume calls skip starting and keeps onDestroy
                // from releasing it twice.
                mCameraSource = null;
            }
        }
    }



}
