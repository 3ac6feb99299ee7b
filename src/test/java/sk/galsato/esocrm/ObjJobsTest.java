/*
 * Drives the order and complaint screens of the app the way a user would, through the shared
 * JobsTestSupport helpers, and checks both the screens and the rows they leave in the database.
 * The @Before method seeds one customer row, payment terms, a complaint type, one product with its
 * price and two discounts; every test starts from that data. Some tests build orders through the
 * forms. Others insert a ready order with the ORDER statement and then work on the orders list.
 * The helpers at the end open the operations dialog, press the form's own OK button and read
 * toolbar and print-intent state.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import sk.galsato.esocrm.services.BluetoothService;
import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.SubfileView;

/**
 * Orders and complaints, each job from Menu as a user takes it: a new order for a customer with its
 * items, the rules of an item (price, discount, totals, minimum quantity and packs), the customer's
 * balance, the export state, a complaint with the photo of its item, and the operations of the
 * orders list (PDF, preview, print, e-mail, block, export error, re-export, receipt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sk-rSK-w360dp-h1000dp")
public class ObjJobsTest {

	/**
	 * Placeholders are _ID, OBJ, CISDP and STS_EXP; ICI 12345678 ties the order to customer row 2,
	 * and CSZAK 5.4 / CSDM 6.48 equal the totals of the item orderWithItem adds, so order and item
	 * agree.
	 */
	private static final String ORDER = "insert into CRM_OBJ (_ID, OBJ, CISDP, ICI, DTVYS, DTROZ, IDLOKTYD, STS_EXP, IDUSER, CSZAK, CSDM)"
			+ " values (?, ?, ?, '12345678', '2026-03-02', '2026-03-04', 1, ?, 1, 5.4, 6.48)";

	/**
	 * Used by the location, permission and package-manager shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void customerProductPriceAndDiscount() {
		// Row 1 has ICI 11111111 and is expected as var_dod_naz on the printed receipt, while row
		// 2 is the one picked in the forms.
		exec("insert into CRM_KPO (_ID, ICI, NAZ, ULC, MTO, STAV) values (1, '11111111', 'Veľkoobchod Galsato', 'Priemyselná 5', 'Trnava', 'N')");
		// PKPLPCHG 'Y' lets the form change the terms, ROZVOZDNI '135' drives the delivery-day
		// checkboxes and DTROZ, and PSALDO 'N' and PRC 'N' are the defaults that single tests
		// switch to W/Y.
		exec("insert into CRM_KPO (_ID, ICI, NAZ, ULC, MTO, KPC, STAV, ROZVOZDNI, PSALDO, PRC, ZLA, PRIR, KPLP, PKPLPCHG)"
				+ " values (2, '12345678', 'Potraviny Novák', 'Hlavná 1', 'Nitra', 'B', 'N', '135', 'N', 'N', 0, 0, 'S14', 'Y')");
		exec("insert into CRM_KPLP (_ID, KPLP, NAZ) values (1, 'S14', 'Splatnosť 14 dní'), (2, 'S30', 'Splatnosť 30 dní')");
		exec("insert into CRM_LOKTYD (_ID, KTYD, NAZ, PREK) values (2, 'REK', 'Reklamácia', 'Y')");
		// MN2 6 is the pack size, MINOBJMN 6 the smallest quantity, PNAS 'Y' demands whole packs
		// and MPC 0.40 is the lowest price a user may type; the item tests rely on each of these.
		exec("insert into CRM_KPROD (KPROD, NAZ, KMJ, KMJ2, MN2, MNPRED, MINOBJMN, PNAS, MPC, STS)"
				+ " values ('P001', 'Minerálka 1,5 l', 'KS', 'BAL', 6, 1, 6, 'Y', 0.40, 'N')");
		exec("insert into CRM_LOKPC (KPROD, KPC, CENA, CENABEZDPH, MENA, KMJ, PREPOCET, DTOD) values ('P001', 'B', 0.50, 0.50, 'EUR', 'KS', 1, '2020-01-01')");
		// Both discounts have PRIOR 1 and the same start date; AK10 is bound to customer row 2
		// (IDKPO 2), VS5 to IDKPO 0, so the new-order test shows that the customer's own one wins.
		exec("insert into CRM_ZLA (_ID, IDKPO, KPROD, KOD, KZLA, NAZ, TYPZLA, ZLA, PLOD, PRIOR, IDLOKZLA)"
				+ " values (20, 2, 'P001', 'AK10', 'AK10', 'Akcia 10 %', 'Z', 10, '2020-01-01', 1, 5), (21, 0, 'P001', 'VS5', 'VS5', 'Pre všetkých 5 %', 'Z', 5, '2020-01-01', 1, 6)");
	}

	@Test
	public void newOrderForCustomerWithItemAndNextLine() {
		// Location is granted and simulated before the form opens so the saved order can carry
		// LATITUDE/LONGITUDE 48.3069/18.0864, checked below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.3069);
		here.setLongitude(18.0864);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		SubfileView orders = list("obj");
		DetailView form = open(orders, "$insert");
		// The empty table gives sequence 01, so the number is ADMIN, today's date as yyyyMMdd and
		// 01, e.g. ADMIN2026030201.
		assertEquals("ADMIN" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "01", text(form, "obj_cisDP"));
		pick(form, R.id.fetch_kponaz, 0);
		assertEquals("Potraviny Novák", text(form, "obj_naz"));
		// the customer's payment terms, which this customer allows to change
		assertEquals("S14", text(form, "obj_kplp"));
		// Typing S3 filters the terms list to S30, so picking row 0 stores IDKPLP 2, which the
		// select below expects.
		type(form, "obj_kplp", "S3");
		pick(form, R.id.fetch_kplp, 0);
		screen(form, "obj-form");
		// the customer's delivery days
		assertTrue(((CheckBox) form.findViewById(R.id.obj_den3)).isChecked() && !((CheckBox) form.findViewById(R.id.obj_den4)).isChecked());
		// OK submits and keeps the form open, so back() is still needed to return to the list.
		ok(form);
		back(form, orders);

		// IDLOKTYD 1 marks an ordinary order; the complaint test expects 2 for the same column.
		assertEquals("12345678|1|2|N|48.3069|18.0864", string("select ICI||'|'||IDLOKTYD||'|'||IDKPLP||'|'||STS_EXP||'|'||LATITUDE||'|'||LONGITUDE from CRM_OBJ"));
		// delivered on the customer's next delivery day (ROZVOZDNI 135: Monday, Wednesday, Friday)
		Calendar dtroz = sk.galsato.esocrm.util.DateTimeUtil.getCalendarFromSQLString(string("select DTROZ from CRM_OBJ"));
		assertTrue(dtroz.after(Calendar.getInstance()));
		assertTrue(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY).contains(dtroz.get(Calendar.DAY_OF_WEEK)));

		SubfileView items = tab(orders.getDesktop(), "objp");
		DetailView item = open(items, "$insert");
		pickProduct(item);
		// the price list's 0,50 less the customer's own discount AK10 (10 %), chosen before the general VS5
		assertEquals("0,45", text(item, "objp_cenmj"));
		assertEquals("AK10", text(item, "objp_zlaKod"));
		type(item, "objp_mnozsBal", "2");
		screen(item, "objp-form");
		save(item);
		// 2 packs of 6; 12 x 0,45 = 5,40, with VAT 20 % 6,48; the order carries the totals
		assertEquals("12|0.45|5.4|6.48|20|5", string("select MNOZS||'|'||CENMJ||'|'||CSZAK||'|'||CSDM||'|'||IDCRMZLA||'|'||IDLOKZLA from CRM_OBJP"));
		assertEquals("5.4|6.48", string("select CSZAK||'|'||CSDM from CRM_OBJ"));
		back(item, items);
		// The list shows the quantity in units, 12, not the 2 packs typed.
		assertEquals(Arrays.asList("P001", "Minerálka 1,5 l", "12"), rows(items).get(0).subList(0, 3));
		// the next line: the form opens again for a new item
		DetailView nextLine = next(items);
		assertEquals("$insert", nextLine.getInitActionId());
		// The info text counts the items already saved on the order, here the one line above.
		assertTrue(text(nextLine, "objp_detobjp_info").contains("počet položiek: 1"));
		screen(items, "objp-list");
	}

	@Test
	public void itemBelowMinimumPriceOrQuantityOrNotWholePacksIsRefused() {
		// With PRC 'Y' the price field may be edited, which is what reaching the MPC check below
		// needs.
		exec("update CRM_KPO set PRC = 'Y' where ICI = '12345678'");
		exec(ORDER, 1, "A1", "ADMIN2026030201", "N");
		SubfileView items = tab(list("obj").getDesktop(), "objp");
		DetailView item = open(items, "$insert");
		pickProduct(item);
		// 4 is below MINOBJMN 6, so the minimum-quantity check fires first.
		type(item, "objp_mnozs", "4");
		save(item);
		assertEquals(item.getString(R.string.error_minObjMn_check), ShadowToast.getTextOfLatestToast());
		// 8 passes the minimum but is not a multiple of the pack size 6, so the whole-packs check
		// refuses it.
		type(item, "objp_mnozs", "8");
		save(item);
		assertEquals(item.getString(R.string.error_pnas_check), ShadowToast.getTextOfLatestToast());
		// 18 is 3 whole packs, so only the price can still fail.
		type(item, "objp_mnozs", "18");
		// this customer may set the price, but not below the product's minimum 0,40
		item.findViewById(R.id.objp_cenmj).requestFocus();
		type(item, "objp_cenmj", "0,30");
		// leaving the price field marks the price as set by hand
		item.findViewById(R.id.objp_mnozs).requestFocus();
		save(item);
		assertEquals(item.getString(R.string.error_mpc_check), ShadowToast.getTextOfLatestToast());
		// None of the three refusals wrote an item.
		assertEquals(0, count("select count(*) from CRM_OBJP"));
		type(item, "objp_cenmj", "0,48");
		save(item);
		// a price set by hand drops the discount
		assertEquals("18|0.48|Y|8.64", string("select MNOZS||'|'||CENMJ||'|'||RC||'|'||CSZAK||ifnull(IDCRMZLA, '') from CRM_OBJP"));
	}

	@Test
	public void itemWithoutQuantityIsRefused() {
		exec(ORDER, 1, "A1", "ADMIN2026030201", "N");
		DetailView item = open(tab(list("obj").getDesktop(), "objp"), "$insert");
		// No quantity is typed, so the empty quantity is refused by the same minimum-quantity
		// message as 4 was.
		pickProduct(item);
		save(item);
		assertEquals(item.getString(R.string.error_minObjMn_check), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("select count(*) from CRM_OBJP"));
	}

	@Test
	public void customerBalanceAsksBeforeSavingOrBlocksTheOrder() {
		// PSALDO W asks before saving: the order row appears only after the user answers yes.
		exec("update CRM_KPO set PSALDO = 'W' where ICI = '12345678'");
		SubfileView orders = list("obj");
		DetailView form = newOrder(orders);
		assertEquals(form.getString(R.string.error_kpo_psaldo_W), message());
		assertEquals(0, count("select count(*) from CRM_OBJ"));
		yes();
		assertEquals(1, count("select count(*) from CRM_OBJ"));

		// PSALDO Y blocks: the message is shown and the count stays at the one order saved before.
		exec("update CRM_KPO set PSALDO = 'Y' where ICI = '12345678'");
		form = newOrder(orders);
		assertEquals(form.getString(R.string.error_kpo_psaldo_Y), message());
		assertEquals(1, count("select count(*) from CRM_OBJ"));
	}

	@Test
	public void exportStateColoursTheRowsAndExportedOrderCannotBeChanged() {
		// Order 1 has state E and order 2 state F; only order 2 gets an export-error row.
		exec(ORDER, 1, "A1", "ADMIN2026030201", "E");
		exec(ORDER, 2, "A2", "ADMIN2026030202", "F");
		exec("insert into CRM_EXPORT_ERRORS (IDPARENT, IDTZAV, ERRCODE, ERRMSG) values (2, 'CRM_OBJ', 'E17', 'Neznámy produkt')");
		SubfileView orders = list("obj");
		// A2 is listed before A1, so row 0 is the F order and row 1 the E order in the checks that
		// follow.
		assertEquals(Arrays.asList("ADMIN2026030202", "ADMIN2026030201"), Arrays.asList(rows(orders).get(0).get(0), rows(orders).get(1).get(0)));
		select(orders, 1);
		action(orders, "showStsMsg");
		assertEquals(orders.getString(R.string.sts_exp_E), message());
		// An order in state E cannot be changed or deleted, and its items tab offers no new item.
		assertFalse(visible(orders, "$update") || visible(orders, "$delete"));
		SubfileView items = tab(orders.getDesktop(), "objp");
		assertFalse(visible(items, "$insert"));

		assertEquals(orders.getColor(R.color.red), ((TextView) select(orders, 0).getChildAt(0)).getCurrentTextColor());
		action(orders, "showStsMsg");
		// For state F the message includes the export error's code and text, read from
		// CRM_EXPORT_ERRORS for IDPARENT 2.
		assertTrue(message().contains("E17") && message().contains("Neznámy produkt"));
		assertTrue(visible(orders, "$update") && visible(orders, "$delete"));
		screen(orders, "obj-states");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the native BitmapFactory.decodeFile needs java.io opened to it
	public void complaintWithItemAndItsPhoto() throws Exception {
		// Mounted storage is needed for the capture output file written below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SubfileView complaints = list("rek");
		DetailView form = open(complaints, "$insert");
		pick(form, R.id.fetch_kponaz, 0);
		save(form);
		back(form, complaints);
		// Saved from the rek list, the row has PREK Y and IDLOKTYD 2, the CRM_LOKTYD complaint
		// type, and the orders list shows none of it.
		assertEquals("Y|2", string("select PREK||'|'||IDLOKTYD from CRM_OBJ"));
		assertEquals(0, rows(list("obj")).size());

		SubfileView items = tab(complaints.getDesktop(), "rekp");
		DetailView item = open(items, "$insert");
		pickProduct(item);
		// the reason picked from the complaint reasons (as the sync leaves them), listed by code
		exec("insert into CRM_KREK (_ID, KREK, NAZ) values (1, 'POS', 'Poškodený tovar'), (2, 'EXP', 'Prekročená záruka')");
		pick(item, R.id.fetch_krek, 0);
		type(item, "rekp_mnozs", "6");
		type(item, "rekp_sarza", "L2403");
		save(item);
		assertEquals("6|L2403|2", string("select MNOZS||'|'||SARZA||'|'||IDKREK from CRM_OBJP"));
		back(item, items);
		// After a save the list opens the next-line form by itself; finishing it returns to the
		// items list for the photo.
		next(items).finish();

		// the item's photo: the camera app writes the picture, the list stores it for the item
		select(items, 0);
		android.app.Activity camera = open(items, "camera");
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF2E7D32);
		// A 64 x 48 JPEG is written to the path the capture intent names before RESULT_OK is
		// returned, so the list finds a real file to store.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(camera).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
		// The image row points at the item's _ID with IDTZAV rekp and TO_SYNC Y.
		assertEquals("rekp|Y", string("select IDTZAV||'|'||TO_SYNC from CRM_IMAGES where IDP = (select _ID from CRM_OBJP)"));

		item = open(items, "$update");
		android.widget.Gallery gallery = (android.widget.Gallery) item.findViewById(R.id.gallery);
		assertEquals(1, gallery.getAdapter().getCount());
		// With a photo present, the form shows the delete button next to the gallery.
		assertEquals(View.VISIBLE, item.findViewById(R.id.delete).getVisibility());
		assertEquals("Prekročená záruka", text(item, "rekp_kreknaz"));
		screen(item, "rekp-form");
	}

	// -----------------------------------------------------------------------------------------
	// operations of the orders list
	// -----------------------------------------------------------------------------------------

	@Test
	public void pdfOfTheOrderIsCreatedAndPreviewed() throws Exception {
		// The order A1 with its item, selected, and external storage mounted for the PDF.
		SubfileView orders = orderWithItem();
		operation(orders, "previewPDF");
		// no PDF yet: the preview offers to create it
		assertEquals(orders.getString(R.string.pdfNotFound), message());
		yes();
		// The PDF is named after OBJ A1 and lands in the external storage root.
		File pdf = new File(Environment.getExternalStorageDirectory(), "A1.pdf");
		assertEquals(orders.getString(R.string.pdfCreated, pdf.getPath()), message());
		assertTrue(pdf.length() > 0);
		// A copy is kept under build.dir/screens (target by default) for inspection;
		// REPLACE_EXISTING lets reruns overwrite it.
		File dir = new File(System.getProperty("build.dir", "target"), "screens");
		dir.mkdirs();
		Files.copy(pdf.toPath(), new File(dir, "order.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);

		// With the file now present the preview skips the question and opens it with an
		// ACTION_VIEW intent typed application/pdf.
		operation(orders, "previewPDF");
		Intent view = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(pdf.getPath(), view.getData().getPath());
	}

	@Test
	public void pdfOfTheOrderIsPrintedThroughAndroidPrinting() {
		SubfileView orders = orderWithItem();
		operation(orders, "printPDF");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Choice index 1 followed by the positive button leads to PrintDialogActivity, as the
		// intent checks below show.
		shadowOf(choice).clickOnItem(1);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The print is started from posted work, so the main looper is run before reading the
		// started activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent print = shadowOf(orders).getNextStartedActivity();
		assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
		// The title is the order's OBJ, A1, and the intent's data is an existing PDF file.
		assertEquals("A1", print.getStringExtra("title"));
		assertTrue(new File(print.getData().getPath()).exists());
	}

	@Test
	public void pdfOfTheOrderIsSentByMail() {
		SubfileView orders = orderWithItem();
		operation(orders, "sendEmailPDF");
		Intent mail = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail subject is OBJ A1 and the stream is the A1.pdf file.
		assertEquals("A1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("A1.pdf"));
	}

	@Test
	public void orderIsBlockedUnblockedAndMarkedForExportAgain() {
		SubfileView orders = orderWithItem();
		operation(orders, "blockOBJ");
		// Blocking sets STS_EXP B and colours the row red, as the F state did.
		assertEquals("B", string("select STS_EXP from CRM_OBJ"));
		assertEquals(orders.getColor(R.color.red), ((TextView) select(orders, 0).getChildAt(0)).getCurrentTextColor());
		// Blocking an order that is already blocked only shows a message.
		operation(orders, "blockOBJ");
		assertEquals(orders.getString(R.string.obj_message_blocked), message());
		operation(orders, "unblockOBJ");
		assertEquals("N", string("select STS_EXP from CRM_OBJ"));
		// setSTS2R reports the number and the former state N, then leaves STS_EXP R.
		operation(orders, "setSTS2R");
		assertEquals(orders.getString(R.string.obj_sts_updated, "ADMIN2026030201", "N"), message());
		assertEquals("R", string("select STS_EXP from CRM_OBJ"));
	}

	@Test
	public void exportErrorOfTheOrderIsShown() {
		SubfileView orders = orderWithItem();
		// the error of a task with the order's id is not the order's
		exec("insert into CRM_EXPORT_ERRORS (IDPARENT, IDTZAV, ERRCODE, ERRMSG) values (1, 'CRM_ULOHY', 'E3', 'Úloha nemá termín')");
		operation(orders, "showErrorMsg");
		assertEquals(orders.getString(R.string.no_error_message), message());
		exec("insert into CRM_EXPORT_ERRORS (IDPARENT, IDTZAV, ERRCODE, ERRMSG) values (1, 'CRM_OBJ', 'E17', 'Neznámy produkt')");
		operation(orders, "showErrorMsg");
		assertEquals("Neznámy produkt", message());
	}

	@Test
	public void receiptIsHandedToPrintConnect() {
		SubfileView orders = orderWithItem();
		// Without the print app installed, only a message is shown and no service is started.
		operation(orders, "printXml");
		assertEquals(orders.getString(R.string.print_msg_print_connect_not_installed), message());

		PackageInfo printConnect = new PackageInfo();
		printConnect.packageName = "com.zebra.printconnect";
		shadowOf(app.getPackageManager()).installPackage(printConnect);
		operation(orders, "printXml");
		assertEquals(orders.getString(R.string.print_msg_success), message());
		next(orders);
		// Three services are started in order: header, one line per item, then footer.
		Intent header = shadowOf(app).getNextStartedService();
		assertEquals("com.zebra.printconnect.print.TemplatePrintService", header.getComponent().getClassName());
		assertEquals("header_template.prn", header.getStringExtra("com.zebra.printconnect.PrintService.TEMPLATE_FILE_NAME"));
		// The header carries the order's customer (row 2) and customer row 1 with ICI 11111111.
		assertEquals("Potraviny Novák", variables(header).get("var_odb_naz"));
		assertEquals("Veľkoobchod Galsato", variables(header).get("var_dod_naz"));
		Intent line = shadowOf(app).getNextStartedService();
		assertEquals("line_template.prn", line.getStringExtra("com.zebra.printconnect.PrintService.TEMPLATE_FILE_NAME"));
		assertEquals("Minerálka 1,5 l", variables(line).get("var_kprodnaz1"));
		assertEquals("", variables(line).get("var_kprodnaz2"));
		Intent footer = shadowOf(app).getNextStartedService();
		// The sum is the order's CSDM 6.48 with the item's currency.
		assertEquals("6.48 EUR", variables(footer).get("var_sumcen"));
		// A result receiver goes with the footer.
		assertNotNull(footer.getParcelableExtra(BluetoothService.RECEIVER_KEY));
	}

	// -----------------------------------------------------------------------------------------

	/** The orders list showing one order (A1, new, one item), selected. */
	private SubfileView orderWithItem() {
		// PDF operations write to external storage, so it must be mounted before the list opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		exec(ORDER, 1, "A1", "ADMIN2026030201", "N");
		// 12 x 0.45 = 5.4 and with VAT 20 % 6.48, matching ORDER's totals.
		exec("insert into CRM_OBJP (IDOBJ, KPROD, MNOZS, KMJ, CENMJ, CSZAK, CSDM, MENA) values (1, 'P001', 12, 'KS', 0.45, 5.4, 6.48, 'EUR')");
		return list("obj");
	}

	/** Taps $opradok and the operation whose Opradok method is given. */
	private static void operation(SubfileView orders, String method) {
		action(orders, "$opradok");
		// The operations dialog lists its items in the same order as opradok_values, so the
		// method's index there is the item to click; an unknown method gives -1.
		int which = Arrays.asList(orders.getResources().getStringArray(R.array.opradok_values)).indexOf(method);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// Operations finish through posted work, so the looper is drained before the test reads
		// messages, rows or intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The picked customer's PSALDO decides whether a question, a block message or nothing follows
	 * the OK.
	 */
	private DetailView newOrder(SubfileView orders) {
		DetailView form = open(orders, "$insert");
		pick(form, R.id.fetch_kponaz, 0);
		ok(form);
		return form;
	}

	/** The product list opens by itself on a new item; the user shows all products and picks P001. */
	private static void pickProduct(DetailView item) {
		// next() returns the product list the new item opened; the filter is cleared so P001
		// appears at row 0.
		SubfileView products = next(item);
		action(products, "$no_filter");
		pick(item, products, 0);
	}

	/** The form's own OK button (submit without closing). */
	private static void ok(DetailView form) {
		// The OK button is found by its text among the window's touchables, since onSubmit is not
		// what the user taps here.
		for (View button : form.getWindow().getDecorView().getTouchables()) {
			if (button instanceof Button && form.getString(R.string.ok).equals(((Button) button).getText().toString())) {
				button.performClick();
				// Idling lets any message or save posted by the click take effect before the
				// caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when the form has no button labelled with R.string.ok.
		throw new AssertionError("no OK button");
	}

	private static boolean visible(SubfileView list, String actionId) {
		// A toolbar action counts as offered only when its view is VISIBLE.
		return toolbar(list, actionId).getVisibility() == View.VISIBLE;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> variables(Intent print) {
		// The print variables travel as one serialized HashMap extra, so one cast reads them all.
		return (HashMap<String, String>) print.getSerializableExtra("com.zebra.printconnect.PrintService.VARIABLE_DATA");
	}
}
