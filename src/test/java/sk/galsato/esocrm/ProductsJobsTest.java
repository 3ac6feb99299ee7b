/*
 * Drives the product screens under Robolectric. Each test first fills the database with products()
 * and, for order screens, with order(). It then reads the shown list back through names() and
 * price(), which take the second and fifth cell of each row. Catalogue tests open
 * list("kprod_basic"); order tests open the "kprod" list through orderProducts(), which reads the
 * order and customer that order() leaves in preferences. Paginator keeps its rows per page in a
 * static field, so forgetRowsPerPage resets it after every test. scan() reaches into the bar code
 * reader's camera source to hand it a code without a camera.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sk.galsato.esocrm.barCode.BarCodeReader;
import sk.galsato.esocrm.subfile.Paginator;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.SubfileView;

/**
 * Products: the catalogue kprod_basic from Menu (filters, SKU tree, bar code, the page kept), the product form with its
 * photos, and the rules of the order's product list kprod (history, listing, news, discounts, the price date).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductsJobsTest {

	@After
	public void forgetRowsPerPage() {
		// the rows per page are static in Paginator: the next test starts from the setting again
		ReflectionHelpers.setStaticField(Paginator.class, "rowsPerPage", 0);
	}

	@Test
	public void catalogueFiltersByNewsSkuTreeAndScannedBarCode() {
		products();
		SubfileView list = list("kprod_basic");
		// The names come in alphabetical order, not by _ID: Jogurt biely is _ID 2, Káva zrnková 3,
		// Mlieko polotučné 1.
		assertEquals(Arrays.asList("Jogurt biely", "Káva zrnková", "Mlieko polotučné"), names(list));

		// Only Jogurt biely has NOVINKA 'Y' in products(), and it is the one row left.
		action(list, "$news_filter");
		assertEquals(Arrays.asList("Jogurt biely"), names(list));
		// the filter is kept: the list opens on it again
		list = list("kprod_basic");
		assertEquals(Arrays.asList("Jogurt biely"), names(list));

		ExpandableListActivity tree = open(list, "$kprodSku_filter");
		screen(tree, "kprod-sku-tree");
		// Both Mlieko polotučné and Jogurt biely have SKUNAZ 'Mliečne', so picking that group
		// keeps those two.
		tree.finish("Mliečne");
		back(tree, list);
		assertEquals(Arrays.asList("Jogurt biely", "Mlieko polotučné"), names(list));
		tree = open(list, "$kprodSku_filter");
		// Finishing the tree with null clears the SKU group, so all three products come back.
		tree.finish(null);
		back(tree, list);
		assertEquals(3, names(list).size());

		// 8580001000053 is the EAN of A-105 in products(), so the scan narrows the list to Káva
		// zrnková.
		scan(list, "8580001000053");
		screen(list, "kprod-barcode");
		assertEquals(Arrays.asList("Káva zrnková"), names(list));
	}

	@Test
	public void catalogueReopensOnTheLastPage() {
		products();
		// With two rows per page, the three products split into pages of 2 and 1, so the second
		// page holds only the last name.
		exec("insert or replace into CRM_SETTINGS (KEY, VALUE) values ('ROW_NUM_SHOW', '2')");
		SubfileView list = list("kprod_basic");
		list.onNextPage(null);
		assertEquals(Arrays.asList("Mlieko polotučné"), names(list));
		// Only the pause comes between leaving and reopening, so the page kept in the assertion
		// below is the one saved on pause.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);

		assertEquals(Arrays.asList("Mlieko polotučné"), names(list("kprod_basic")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the native BitmapFactory.decodeFile needs java.io opened to it
	public void photoOfAProductIsTakenBrowsedMarkedAndDeleted() throws Exception {
		products();
		// a photo of the product that came with sync
		String synced = new File(RuntimeEnvironment.getApplication().getFilesDir(), "A-100.jpg").getPath();
		photo(synced, 0xFF1565C0);
		exec("insert into CRM_IMAGES (IDUSER, IDTZAV, IDP, PATH, TO_SYNC) values (1, 'kprod', 1, ?, 'S')", synced);
		SubfileView list = list("kprod_basic");
		// Row 2 is the third name, Mlieko polotučné, which is _ID 1: the IDP the image rows below
		// point to.
		select(list, 2);
		action(list, "camera");
		Intent started = shadowOf(list).getNextStartedActivity();
		// The camera action starts StartActivityForResult; building that activity from the started
		// intent lets the test catch the capture request it makes in turn.
		Activity holder = Robolectric.buildActivity(StartActivityForResult.class, started).setup().get();
		Intent camera = shadowOf(holder).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to
		String taken = started.getStringExtra(StartActivityForResult.PATH_INTENT);
		// The file must exist before the result arrives, since the result is what registers the
		// path taken from the PATH_INTENT extra.
		photo(taken, 0xFF2E7D32);
		shadowOf(holder).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The new photo is stored for table kprod, product 1, and marked 'Y' for the next sync.
		assertEquals("kprod|1|Y", string("select IDTZAV || '|' || IDP || '|' || TO_SYNC from CRM_IMAGES where PATH = ?", taken));

		DetailView form = open(list, "$show");
		assertEquals("Mlieko polotučné", text(form, "kprod_naz"));
		Gallery gallery = (Gallery) form.findViewById(R.id.gallery);
		// Two photos: the synced one and the one just taken.
		assertEquals(2, gallery.getCount());
		gallery.setSelection(1);
		form.findViewById(R.id.sync).performClick();
		// The sync button turns the selected photo's TO_SYNC from 'Y' to 'N', so selection 1 is
		// the taken photo.
		assertEquals("N", string("select TO_SYNC from CRM_IMAGES where PATH = ?", taken));
		form.findViewById(R.id.delete).performClick();
		// Delete asks for confirmation first; yes() answers it, and only then are the row and the
		// file removed.
		yes();
		assertEquals(synced, string("select group_concat(PATH) from CRM_IMAGES"));
		assertFalse(new File(taken).exists());
		assertEquals(1, gallery.getCount());
	}

	@Test
	public void orderProductListFiltersHistoryListingNewsAndDiscounts() {
		products();
		// The order is dated by DTROZ 2026-01-10, the same day as DTVYS in order(), so the
		// discount from 2026-01-01 applies.
		order("2026-01-10");
		// The customer's history holds only A-100, and the listing of its IDLOPS 5 holds only
		// A-105.
		exec("insert into CRM_KPRODSAD (IDUSER, ICI, KPROD) values (1, '35712345', 'A-100')");
		exec("insert into CRM_KPRODSAD2 (IDUSER, IDLOPS, KPROD) values (1, '5', 'A-105')");
		exec("insert into CRM_ZLA (_ID, IDLOKZLA, IDKPO, KPROD, KOD, NAZ, TYPZLA, ZLA, PTYP, PLOD) values (11, 11, 0, 'A-102', 'AK-JOG', 'Akcia jogurt', 'Z', 10, 'A', '2026-01-01')");
		// Each product, A-199 included, gets a price of category MO valid from 2024, so prices do
		// not decide which rows appear.
		exec("insert into CRM_LOKPC (KPROD, KPC, CENA, CENABEZDPH, DTOD) select KPROD, 'MO', 1, 1, '2024-01-01' from CRM_KPROD");
		// an empty order opens on the customer's history
		SubfileView list = orderProducts();
		assertEquals(Arrays.asList("Mlieko polotučné"), names(list));

		action(list, "$listing_filter");
		assertEquals(Arrays.asList("Káva zrnková"), names(list));
		action(list, "$news_filter");
		assertEquals(Arrays.asList("Jogurt biely"), names(list));
		// Each filter action is a toggle: pressing it again brings back the full list.
		action(list, "$news_filter");
		// Three rows, not four: A-199, with STS 'X', stays out even though it has a price.
		assertEquals(3, names(list).size());
		action(list, "$akcia_filter");
		assertEquals(Arrays.asList("Jogurt biely"), names(list));
		action(list, "$akcia_filter");
		assertEquals(3, names(list).size());
		// the discount type spinner: its items are the types of the discounts, "_" (all) first
		Spinner types = (Spinner) toolbar(list, "filterAkciaPTyp");
		// setSelection(i, false): the selection is reported once, as on a device
		types.setSelection(1, false);
		// The selection callback is posted to the main looper; idling runs it before the rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Jogurt biely"), names(list));
		types.setSelection(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, names(list).size());
		// the scanned product, then all of them again
		scan(list, "8580001000053");
		assertEquals(Arrays.asList("Káva zrnková"), names(list));
		// $no_filter drops the bar code filter, so all three products return.
		action(list, "$no_filter");
		screen(list, "kprod-barcode-nofilter");
		assertEquals(3, names(list).size());
	}

	@Test
	public void orderPricesAreThoseValidOnTheOrderDateWhenSetSo() {
		products();
		order("2030-06-01");
		// The order is delivered on 2030-06-01 and issued on 2026-01-10. 0.82 is the MO price
		// valid on the issue date, 0.90 the MO price valid on the delivery date.
		exec("insert into CRM_LOKPC (KPROD, KPC, CENA, CENABEZDPH, DTOD, DTDO) values ('A-100', 'MO', 0.82, 0.82, '2024-01-01', '2029-12-31')");
		exec("insert into CRM_LOKPC (KPROD, KPC, CENA, CENABEZDPH, DTOD) values ('A-100', 'MO', 0.90, 0.90, '2030-01-01')");
		// A price of category B, which is not the customer's MO, must never be picked.
		exec("insert into CRM_LOKPC (KPROD, KPC, CENA, CENABEZDPH, DTOD) values ('A-100', 'B', 0.99, 0.99, '2024-01-01')");
		exec("insert into CRM_KPRODSAD (IDUSER, ICI, KPROD) values (1, '35712345', 'A-100')");
		// By default the price valid on DTVYS 2026-01-10 is shown: 0.82.
		assertEquals("0.82", price(orderProducts(), "Mlieko polotučné"));

		exec("insert or replace into CRM_SETTINGS (KEY, VALUE) values ('PRICE_DATE', 'R')");
		// With PRICE_DATE 'R' the price valid on DTROZ 2030-06-01 is used: 0.90, shown as "0.9".
		assertEquals("0.9", price(orderProducts(), "Mlieko polotučné"));
	}

	/** Products as sync brings them (one no longer sold), with their SKU groups. */
	private static void products() {
		menu();
		exec("insert into CRM_KPROD (_ID, KPROD, EAN, NAZ, KMJ, STS, NOVINKA, SKUNAZ, SKUNAZPAR) values (1, 'A-100', '8580001000008', 'Mlieko polotučné', 'ks', 'N', 'N', 'Mliečne', 'Potraviny')");
		exec("insert into CRM_KPROD (_ID, KPROD, EAN, NAZ, KMJ, STS, NOVINKA, SKUNAZ, SKUNAZPAR) values (2, 'A-102', '8580001000022', 'Jogurt biely', 'ks', 'N', 'Y', 'Mliečne', 'Potraviny')");
		exec("insert into CRM_KPROD (_ID, KPROD, EAN, NAZ, KMJ, STS, NOVINKA, SKUNAZ, SKUNAZPAR) values (3, 'A-105', '8580001000053', 'Káva zrnková', 'ks', 'N', 'N', 'Káva', 'Nápoje')");
	}

	/** The open order (as Detobj leaves it in preferences) of a customer of price category MO, user 1. */
	private static void order(String dtroz) {
		// The customer has KPC MO and IDLOPS 5, which the listing and price rows of the tests
		// refer to.
		exec("insert into CRM_KPO (_ID, ICI, NAZ, KPC, IDLOPS, STAV) values (3, '35712345', 'Potraviny U Jána', 'MO', 5, 'N')");
		exec("insert into CRM_OBJ (_ID, ICI, DTVYS, DTROZ, STS_EXP) values (7, '35712345', '2026-01-10', ?, 'N')", dtroz);
		// A-199, with STS 'X', is the product no longer sold.
		exec("insert into CRM_KPROD (_ID, KPROD, NAZ, KMJ, STS) values (4, 'A-199', 'Vyradený', 'ks', 'X')");
		Activity app = menu();
		// The "kprod" list reads the order, customer, price category and user from these
		// preferences, so they must be set before orderProducts().
		PreferenceUtil.putString("objId", "7", app);
		PreferenceUtil.putString("ici", "35712345", app);
		PreferenceUtil.putString("objKpoKpc", "MO", app);
		PreferenceUtil.putLong("user_ID", 1L, app);
	}

	/** The list the order line's product fetch opens. */
	private static SubfileView orderProducts() {
		Activity form = menu();
		// next(form) returns the activity this intent starts, so the list is built as the order
		// line's fetch would build it.
		form.startActivity(new Intent(form, SubfileView.class).putExtra("subfileId", "kprod"));
		return next(form);
	}

	/** The list's bar code button, and the camera reads the code. */
	private static void scan(SubfileView list, String code) {
		BarCodeReader reader = open(list, "$barCode_filter");
		// The reader's private camera source holds the detector; deliver() hands it a barcode as
		// if the camera had decoded one.
		BarcodeDetector camera = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "mCameraSource"), "detector");
		camera.deliver(new Barcode(32, code, new Rect(10, 20, 110, 60)));
		back(reader, list);
	}

	private static List<String> names(SubfileView list) {
		List<String> names = new ArrayList<String>();
		for (List<String> row : rows(list)) {
			// The second cell of each row is the product name.
			names.add(row.get(1));
		}
		return names;
	}

	private static String price(SubfileView list, String name) {
		for (List<String> row : rows(list)) {
			if (name.equals(row.get(1))) {
				// The fifth cell is the price as the list shows it; a name with no row gives null.
				return row.get(4);
			}
		}
		return null;
	}

	private static void photo(String path, int color) throws Exception {
		// A 64×48 bitmap filled with one colour, written as a quality-90 JPEG, so two photos
		// differ by colour.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
