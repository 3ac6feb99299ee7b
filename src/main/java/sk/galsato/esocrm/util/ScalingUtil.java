package sk.galsato.esocrm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales bitmaps to fit given dimensions, keeping the aspect ratio.
 */
public class ScalingUtil {

	public enum ScalingLogic {
		/** The whole image fits inside the dimensions. */
		FIT
	}

	private ScalingUtil() {
	}

	/**
	 * Decodes the file subsampled by a power of two, staying no smaller than the size that fits
	 * width x height; null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(String path, int width, int height, ScalingLogic logic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size; it does not load the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or unreadable file leaves no positive size.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		float scale = getScale(options.outWidth, options.outHeight, width, height);
		int sampleSize = 1;
		// Keeps doubling while the next step still stays at or above the target. E.g. 4000x3000
		// into 800x600: scale 0.2, 0.4 and 0.8 pass, 1.6 stops, so sampleSize 4 gives 1000x750.
		while (scale * sampleSize * 2 <= 1) {
			sampleSize *= 2;
		}
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, decodeOptions);
	}

	/**
	 * The bitmap scaled to fit inside width x height.
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, ScalingLogic logic) {
		float scale = getScale(bitmap.getWidth(), bitmap.getHeight(), width, height);
		// Math.max keeps a tiny scale from giving a zero side, which Bitmap.createScaledBitmap
		// rejects.
		int dstWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int dstHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
	}

	private static float getScale(int srcWidth, int srcHeight, int width, int height) {
		// The smaller ratio, so both sides fit: 400x100 into 200x200 gives min(0.5, 2) = 0.5.
		return Math.min((float) width / srcWidth, (float) height / srcHeight);
	}
}
