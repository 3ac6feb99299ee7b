package sk.galsato.esocrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The PDF goes to Android's print service under the given title; the activity ends with the print.
 * Robolectric cannot observe this by itself: it has no print service (PrintManager only logs "Feature
 * android.software.print not available") and hands activities a PrintManager bound to the application.
 * So the test binds the real PrintManager to the activity, as a device does, with a print service
 * that only records the job it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintDialogActivityTest {

	@Test
	public void printsThePdfUnderItsTitle() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File pdf = new File(app.getCacheDir(), "OBJ-0001.pdf");
		// Not a real PDF; the adapter must pass the bytes on unchanged.
		byte[] content = "%PDF-1.4 objednavka OBJ-0001".getBytes("UTF-8");
		Files.write(pdf.toPath(), content);
		Intent intent = new Intent(app, PrintDialogActivity.class)
				.setDataAndType(Uri.fromFile(pdf), "application/pdf").putExtra("title", "OBJ-0001");
		ActivityController<PrintDialogActivity> controller = Robolectric.buildActivity(PrintDialogActivity.class, intent);
		PrintDialogActivity activity = controller.get();
		final Object[] job = new Object[2];
		PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
		// Binds PrintManager to the activity, as on a device, rather than to the application.
		ReflectionHelpers.setField(printManager, "mContext", activity);
		ReflectionHelpers.setField(printManager, "mService",
				Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class<?>[] { IPrintManager.class },
						(proxy, method, args) -> {
							if (method.getName().equals("print")) {
								job[0] = args[0];
								job[1] = args[1];
							}
							return null;
						}));

		// Creating and starting the activity hands the job to the print service.
		controller.setup();

		assertEquals("OBJ-0001", job[0]);
		// The activity stays open while the job is in progress.
		assertFalse(activity.isFinishing());
		// The document adapter the activity gave, taken out of PrintManager's wrapper.
		PrintDocumentAdapter adapter = ReflectionHelpers.getField(job[1], "mDocumentAdapter");
		File out = new File(app.getCacheDir(), "spool.pdf");
		final boolean[] written = new boolean[1];
		// Writes all pages the way the print spooler would.
		adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES },
				ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY),
				new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
					@Override
					public void onWriteFinished(PageRange[] pages) {
						written[0] = true;
					}
				});
		assertTrue(written[0]);
		assertArrayEquals(content, Files.readAllBytes(out.toPath()));
		// The end of the print ends the activity.
		adapter.onFinish();
		assertTrue(activity.isFinishing());
	}
}
