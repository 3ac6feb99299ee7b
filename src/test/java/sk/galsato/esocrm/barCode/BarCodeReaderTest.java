package sk.galsato.esocrm.barCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import sk.galsato.esocrm.R;

/**
 * The first barcode the camera's detector reports ends the reader with its value.
 */
@RunWith(RobolectricTestRunner.class)
public class BarCodeReaderTest {

    @Test
    public void scannedBarcodeIsReturnedAsScanResult() {
        // setup() runs through resume, so the camera source and its detector exist.
        BarCodeReader reader = Robolectric.buildActivity(BarCodeReader.class).setup().get();
        // The stand-in detector plays the camera: it is the one the reader gave its camera source.
        BarcodeDetector detector = ReflectionHelpers.getField(
                ReflectionHelpers.getField(reader, "mCameraSource"), "detector");

        detector.deliver(new Barcode(32, "8586000123456", new Rect(10, 20, 110, 60)));

        // A single delivered barcode is enough to finish the reader.
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("8586000123456", shadowOf(reader).getResultIntent().getStringExtra("SCAN_RESULT"));
        // The format is returned as its numeric code in string form.
        assertEquals("32", shadowOf(reader).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
        // the overlay draws the tracked code
        reader.findViewById(R.id.barCodeOverlay).draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }
}
