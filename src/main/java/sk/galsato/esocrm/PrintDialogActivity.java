/*
 * Hands a PrintDocumentAdapter to PrintManager; the print framework then calls onLayout, onWrite
 * and onFinish on it. onLayout reports a document with no page count, and onWrite copies the raw
 * bytes of the intent's content URI into the destination in 8 KB chunks, checking for cancellation
 * between chunks. onFinish closes the activity.
 */
package sk.galsato.esocrm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints the PDF given as the intent's data, under the title of extra "title", through Android's
 * print dialog; finishes when the printing is done (the dialog closes if this activity ends first).
 */
public class PrintDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		// Null attributes let the print dialog choose the defaults.
		printManager.print(title, new PdfDocumentAdapter(title), null);
	}

	private class PdfDocumentAdapter extends PrintDocumentAdapter {
		private String title;

		PdfDocumentAdapter(String title) {
			this.title = title;
		}

		@Override
		public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
				LayoutResultCallback callback, Bundle extras) {
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}
			PrintDocumentInfo info = new PrintDocumentInfo.Builder(title)
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.build();
			// The layout counts as changed whenever the new attributes differ from the old ones,
			// so the framework asks for a new write.
			callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
		}

		@Override
		public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
				WriteResultCallback callback) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = getContentResolver().openInputStream(getIntent().getData());
				out = new FileOutputStream(destination.getFileDescriptor());
				byte[] buf = new byte[8192];
				int len;
				// The loop stops when read returns -1 at end of stream.
				while ((len = in.read(buf)) > 0) {
					if (cancellationSignal.isCanceled()) {
						callback.onWriteCancelled();
						return;
					}
					out.write(buf, 0, len);
				}
				// The whole file is reported as written, whatever range was requested in pages.
				callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
			} catch (IOException e) {
				callback.onWriteFailed(e.getMessage());
			} finally {
				// Close errors are swallowed so that they do not replace the result already
				// reported to the callback.
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		public void onFinish() {
			// Called when printing ends or the dialog is closed.
			finish();
		}
	}
}
