/*
 * Factory for MultiProcessor that pairs each newly detected barcode with its own BarcodeGraphic
 * and a GraphicTracker on the shared overlay. It also passes the activity through so the graphic
 * can return the scan.
 */
package sk.galsato.esocrm.barCode;

import android.app.Activity;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay mGraphicOverlay;
    private Activity activity;

    BarcodeTrackerFactory(GraphicOverlay barcodeGraphicOverlay, Activity activity) {
        mGraphicOverlay = barcodeGraphicOverlay;
        this.activity = activity;
    }

    /**
     * Every call builds a new graphic, which also advances the shared color rotation in
     * BarcodeGraphic.
     */
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay, activity);
        return new GraphicTracker<>(mGraphicOverlay, graphic);
    }
}
