/*
 * Overlay graphic for one tracked barcode that draws its bounding box and raw value. When an
 * update brings a non-null barcode, it also ends the scanning activity. The result Intent carries
 * the raw value and the format. Each instance picks the next color from a shared rotating index,
 * so successive barcodes get different colors.
 */
package sk.galsato.esocrm.barCode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

class BarcodeGraphic extends TrackedGraphic<Barcode> {

    private static final int[] COLOR_CHOICES = {
            Color.BLUE,
            Color.CYAN,
            Color.GREEN
    };
    /**
     * Static and shared by all instances, and advanced before use. Starting from 0, the first
     * graphic gets index 1 (CYAN), the second 2 (GREEN), and the third wraps to 0 (BLUE).
     */
    private static int mCurrentColorIndex = 0;

    private Paint mRectPaint;
    private Paint mTextPaint;
    /**
     * Volatile because updateItem writes it while draw reads it. draw copies it to a local so both
     * steps use one value.
     */
    public volatile Barcode mBarcode;
    private Activity activity;

    BarcodeGraphic(GraphicOverlay overlay, Activity activity) {
        super(overlay);
        this.activity = activity;

        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.length;
        final int selectedColor = COLOR_CHOICES[mCurrentColorIndex];

        mRectPaint = new Paint();
        mRectPaint.setColor(selectedColor);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);

        mTextPaint = new Paint();
        mTextPaint.setColor(selectedColor);
        mTextPaint.setTextSize(36.0f);
    }

    @Override
    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
        // The first non-null barcode ends scanning. SCAN_RESULT holds rawValue, and
        // SCAN_RESULT_FORMAT holds the format constant as a decimal string.
        if (mBarcode != null) {
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", barcode.rawValue.toString());
            intent.putExtra("SCAN_RESULT_FORMAT", String.valueOf(barcode.format));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Draws the barcode annotations for position, size, and raw value on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        // Each edge is mapped from detector frame coordinates to overlay coordinates before
        // drawing.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, mRectPaint);

        // Draws a label at the bottom of the barcode indicate the barcode value that was detected.
        canvas.drawText(barcode.rawValue, rect.left, rect.bottom, mTextPaint);
    }
}
