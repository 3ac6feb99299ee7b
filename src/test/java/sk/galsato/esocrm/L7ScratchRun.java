package sk.galsato.esocrm;

import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import sk.galsato.esocrm.barCode.BarCodeReader;
import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.SubfileView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class L7ScratchRun {

	@Test
	public void kprod() throws Exception {
		SubfileView list = list("kprod_basic");
		exec("insert into CRM_KPROD (_ID, KPROD, EAN, NAZ, KMJ, STS, NOVINKA, SKUNAZ, SKUNAZPAR) values (1, 'A-100', '8580001000008', 'Mlieko', 'ks', 'N', 'N', 'Mliecne', 'Potraviny')");
		exec("insert into CRM_KPROD (_ID, KPROD, EAN, NAZ, KMJ, STS, NOVINKA, SKUNAZ, SKUNAZPAR) values (2, 'A-102', '8580001000022', 'Jogurt', 'ks', 'N', 'Y', 'Mliecne', 'Potraviny')");
		exec("insert into CRM_KPROD (_ID, KPROD, EAN, NAZ, KMJ, STS, NOVINKA, SKUNAZ, SKUNAZPAR) values (3, 'A-105', '8580001000053', 'Kava', 'ks', 'N', 'N', 'Kava', 'Napoje')");
		exec("insert into CRM_LOKPC (KPROD, KPC, CENA, DTOD, DTDO) values ('A-100', 'B', 0.82, '2024-01-01', '2099-12-31')");
		list.refresh();
		System.out.println("ROWS " + rows(list));
		action(list, "$news_filter");
		System.out.println("NEWS " + rows(list));
		action(list, "$kprodSku_filter");
		Activity tree = next(list);
		screen(tree, "l7-tree");
		((ExpandableListActivity) tree).finish("Mliecne");
		back(tree, list);
		System.out.println("SKU " + rows(list));
		action(list, "$barCode_filter");
		BarCodeReader reader = next(list);
		BarcodeDetector detector = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "mCameraSource"), "detector");
		detector.deliver(new Barcode(32, "8580001000053", new Rect(0, 0, 10, 10)));
		back(reader, list);
		System.out.println("BAR " + rows(list));
		screen(list, "l7-kprod");
		select(list, 0);
		File photo = new File(RuntimeEnvironment_dir(), "p1.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF2E7D32);
		try (FileOutputStream out = new FileOutputStream(photo)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
		exec("insert into CRM_IMAGES (IDUSER, IDTZAV, IDP, PATH, TO_SYNC) values (1, 'kprod', 1, ?, 'N')", photo.getAbsolutePath());
		action(list, "$show");
		DetailView form = next(list);
		shadowOf(Looper.getMainLooper()).idle();
		screen(form, "l7-detkprod");
		System.out.println("FORM " + text(form, "kprod_naz") + " gallery=" + ((android.widget.Gallery) form.findViewById(R.id.gallery)).getCount());
		action(list, "camera");
		Intent cam = shadowOf(list).getNextStartedActivity();
		System.out.println("CAM " + cam + " " + cam.getExtras());
	}

	private static File RuntimeEnvironment_dir() {
		return org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
	}
}
