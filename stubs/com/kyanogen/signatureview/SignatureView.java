// Stand-in for the SignatureView widget of com.kyanogen.signatureview (not served by any registry):
// a View that draws the strokes of the user's finger in black on a white bitmap the size of the view.
// getSignatureBitmap() returns a new copy of that bitmap (at least 1x1, also before layout), and
// clearCanvas() makes it blank again.
package com.kyanogen.signatureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bitmap;
	private Canvas canvas;
	private float lastX;
	private float lastY;

	public SignatureView(Context context) {
		this(context, null);
	}

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5f * getResources().getDisplayMetrics().density);
	}

	/** A new copy of the drawn signature. */
	public Bitmap getSignatureBitmap() {
		return ensureBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Erases the signature. */
	public void clearCanvas() {
		ensureBitmap().eraseColor(Color.WHITE);
		invalidate();
	}

	private Bitmap ensureBitmap() {
		int w = Math.max(getWidth(), 1);
		int h = Math.max(getHeight(), 1);
		if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
			Bitmap old = bitmap;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			canvas = new Canvas(bitmap);
			if (old != null) {
				canvas.drawBitmap(old, 0, 0, null);
			}
		}
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ensureBitmap();
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			canvas.drawPoint(x, y, paint);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			lineTo(x, y);
			break;
		default:
			return true;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	private void lineTo(float x, float y) {
		canvas.drawLine(lastX, lastY, x, y, paint);
		lastX = x;
		lastY = y;
	}

	@Override
	protected void onDraw(Canvas viewCanvas) {
		viewCanvas.drawBitmap(ensureBitmap(), 0, 0, null);
	}
}
