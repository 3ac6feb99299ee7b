/*
 * Runs the EDEL delivery-note screens end to end against a SyncServer started on
 * SyncServer.DEFAULT_PORT before each test and stopped after it. Each test first runs a full sync
 * from Menu through syncedList, so EDEL_LODL and EDEL_LODLP hold the synced notes. The tests then
 * act on the lodl_edel list and the Detlodledel form. Results are checked in the database, in
 * toasts and dialogs, in row colours and in toolbar visibility. The private helpers wrap
 * JobsTestSupport's steps for editing a row, the confirmation tab, signing and reading cells.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sk.galsato.esocrm.detail.impl.Detlodledel;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.EntityTableRow;
import sk.galsato.esocrm.views.SubfileView;
import syncserver.SyncServer;

/**
 * Delivery notes of the EDEL apk (setting APK = EDEL), synced in from the stand-in server: the list
 * with its route filter, the note's items, its confirmation by signature or PIN, its cancellation,
 * sending one note, a photo of a note, and the refusals of an incomplete confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sk-rSK-w600dp-h960dp")
public class EdelLodlTest {

	private SyncServer server;

	@Before
	public void edelApkAndServer() throws Exception {
		// Stored before any activity is built, so the Login and Menu each test builds run as the
		// EDEL apk.
		GlobalSettings.storeSettings(RuntimeEnvironment.getApplication(), Collections.singletonMap(GlobalSettings.PARAM_KEYS.APK, Apks.EDEL));
		server = new SyncServer();
		// Stopping in stopServer after every test frees the port for the next test's start.
		server.start(SyncServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void menuOffersSyncedNotesFilteredByRoute() throws Exception {
		Menu menu = menu();
		List<Object> labels = new ArrayList<Object>();
		AbsListView items = (AbsListView) menu.findViewById(R.id.menu_items);
		// Menu's adapter items are maps whose label key holds the shown text, the same key entry()
		// matches on.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			labels.add(((Map<?, ?>) items.getAdapter().getItem(i)).get("label"));
		}
		assertTrue(labels.contains(menu.getString(R.string.menu_lodl_edel)));
		assertFalse(labels.contains(menu.getString(R.string.menu_kpo)));

		SubfileView list = syncedList();
		screen(list, "lodl_edel-list");
		// Columns 0, 3 and 5 of each shown row, in row order: two synced notes.
		assertEquals("[[DL25-0001, Senec, T1], [DL25-0002, Pezinok, T2]]", cells(list, 0, 3, 5));
		Spinner route = (Spinner) toolbar(list, "filterKRT");
		// Position 2 of the route filter narrows the list to the second note; idling the main
		// looper runs any work the selection posted before rows are read.
		route.setSelection(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[[DL25-0002, Pezinok, T2]]", cells(list, 0, 3, 5));
		route.setSelection(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(list).size());
	}

	@Test
	public void itemsChangedWithReasonFromListApprovedAndSigned() throws Exception {
		SubfileView list = syncedList();
		DetailView form = edit(list, 0);
		// Item fields are found by Detlodledel's base ids plus 1; the values saved from them are
		// read back from EDEL_LODLP row 7101.
		field(form, Detlodledel.NEW_MNMJSKU_ET_RESID + 1).setText("20");
		// Row 2 of the reason picker is the one that saves as POS in the check below.
		pick(form, Detlodledel.NEW_KREK_IB_RESID + 1, 2);
		field(form, Detlodledel.NEW_POZ_ET_RESID + 1).setText("regál 3");
		((CheckBox) form.findViewById(Detlodledel.CHEK_BOX_ALL)).setChecked(true);
		// Idling lets the check-all box apply to every item before the screenshot and the save.
		shadowOf(Looper.getMainLooper()).idle();
		screen(form, "detlodledel-changed");
		save(form);
		assertEquals("20|POS|regál 3|D", string("select MNMJSKU||'|'||KREK||'|'||POZ||'|'||STSEXPD from EDEL_LODLP where _ID = 7101"));
		// Item 7102 was not edited, yet it is also D: the check-all box approved every item.
		assertEquals("D", string("select STSEXPD from EDEL_LODLP where _ID = 7102"));

		// Tab 1 holds the confirmation controls: approval person, signature pad, PIN, and the sign
		// and cancel buttons.
		confirmTab(form);
		((Spinner) form.findViewById(R.id.approvalKos)).setSelection(1);
		sign(form);
		screen(form, "detlodledel-signed");
		form.findViewById(R.id.detlodledel_buttonSignDoc).performClick();
		assertTrue(form.isFinishing());
		// Note 7001 records the chosen approval person position 1 along with D and SCHVAL_LODL.
		assertEquals("D|SCHVAL_LODL|1", string("select STSEXPD||'|'||OPERATION||'|'||APPROVALKOS from EDEL_LODL where _ID = 7001"));
		String png = string("select PATH from CRM_IMAGES where IDTZAV = 'lodl_edel' and IDP = 7001 and TO_SYNC = 'Y'");
		Bitmap signature = BitmapFactory.decodeStream(new java.io.FileInputStream(png));
		// The stroke runs from (20,20) to (100,80), so at x = 60 it passes y = 20 + 60 × 40 / 80 =
		// 50, a pixel drawn black.
		assertEquals(Color.BLACK, signature.getPixel(60, 50));

		back(form, list);
		DetailView finished = edit(list, 0);
		// The approved note hides the sign button and tab 1's indicator, and its gallery shows the
		// one stored signature.
		assertEquals(View.GONE, finished.findViewById(R.id.detlodledel_buttonSignDoc).getVisibility());
		assertEquals(View.GONE, ((TabHost) finished.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).getVisibility());
		assertEquals(1, ((Gallery) finished.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void pinConfirmsNoteAfterWrongPinThenNoteIsSentAlone() throws Exception {
		SubfileView list = syncedList();
		// Row 1 is note 7002.
		DetailView form = edit(list, 1);
		((CheckBox) form.findViewById(Detlodledel.CHEK_BOX_ALL)).setChecked(true);
		confirmTab(form);
		// PIN 1111 is refused with the wrong-pin dialog and the note stays N; 4321 is accepted
		// below.
		field(form, R.id.editTextPin).setText("1111");
		form.findViewById(R.id.detlodledel_buttonSignDoc).performClick();
		assertEquals(form.getString(R.string.error_edel_lodl_wrong_pin), message());
		assertEquals("N", string("select STSEXPD from EDEL_LODL where _ID = 7002"));

		field(form, R.id.editTextPin).setText("4321");
		form.findViewById(R.id.detlodledel_buttonSignDoc).performClick();
		back(form, list);
		assertEquals("D|SCHVAL_LODL", string("select STSEXPD||'|'||OPERATION from EDEL_LODL where _ID = 7002"));
		// The approved note's first cell turns green, and $sync appears for it.
		assertEquals(ContextCompat.getColor(list, R.color.green), cell(list, 1).getCurrentTextColor());
		assertEquals(View.VISIBLE, toolbar(list, "$sync").getVisibility());

		action(list, "$sync");
		// $sync sends only the selected note: 7001 stays N while 7002 becomes E.
		assertEquals("N|E", string("select group_concat(SYNCHSTS, '|') from (select SYNCHSTS from EDEL_LODL order by _ID)"));
		assertEquals(View.GONE, toolbar(list, "$sync").getVisibility());
		// A sent note hides both $sync and camera.
		assertEquals(View.GONE, toolbar(list, "camera").getVisibility());
		select(list, 0);
		// With row 0 selected, the sent row keeps a green background, and $sync stays hidden for
		// row 0 too.
		assertEquals(ContextCompat.getColor(list, R.color.green), ((ColorDrawable) cell(list, 1).getBackground()).getColor());
		assertEquals(View.GONE, toolbar(list, "$sync").getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		screen(list, "lodl_edel-sent");

		// the next full sync sends the approved note again: it stays sent
		syncedList();
		// Sending the approved note again leaves both statuses as they were.
		assertEquals("N|E", string("select group_concat(SYNCHSTS, '|') from (select SYNCHSTS from EDEL_LODL order by _ID)"));
	}

	@Test
	public void cancelledNoteIsClosedAsStorno() throws Exception {
		SubfileView list = syncedList();
		// Cancelling needs only the PIN; the check-all box is left unset.
		DetailView form = edit(list, 1);
		confirmTab(form);
		field(form, R.id.editTextPin).setText("4321");
		form.findViewById(R.id.detlodledel_buttonCancelDoc).performClick();
		assertTrue(form.isFinishing());
		// The join on IDLODL = ESOID pairs the note with its items: the note closes as STORNO_LODL
		// while its items keep STSEXPD N.
		assertEquals("D|STORNO_LODL|N", string("select L.STSEXPD||'|'||OPERATION||'|'||P.STSEXPD from EDEL_LODL L join EDEL_LODLP P on P.IDLODL = L.ESOID where L._ID = 7002"));
	}

	@Test
	public void photoOfNoteIsStoredForSync() throws Exception {
		SubfileView list = syncedList();
		// The camera action acts on the selected row, so the photo belongs to note 7002.
		select(list, 1);
		Activity store = open(list, "camera");
		// Only the request is captured; no camera app runs, so the test writes the file and sends
		// the result itself.
		Intent camera = shadowOf(store).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// EXTRA_OUTPUT carries the file Uri where the store expects the photo.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(store).receiveResult(camera, Activity.RESULT_OK, new Intent());
		back(store, list);
		// The photo is recorded once, as a .jpg marked TO_SYNC for note 7002.
		assertEquals(1, count("select count(*) from CRM_IMAGES where IDTZAV = 'lodl_edel' and IDP = 7002 and TO_SYNC = 'Y' and PATH like '%.jpg'"));
	}

	@Test
	public void confirmationRefusedWithoutReasonApprovalPersonOrSignature() throws Exception {
		SubfileView list = syncedList();
		DetailView form = edit(list, 0);
		field(form, Detlodledel.NEW_MNMJSKU_ET_RESID + 1).setText("20");
		// Each signDoc meets the next missing condition in this order: reason required, reason
		// unknown, items not all approved, no approval person, no signature. Only the last is a
		// dialog instead of a toast.
		signDoc(form);
		assertEquals(form.getString(R.string.error_edel_required_krek), ShadowToast.getTextOfLatestToast());
		// Here the reason is typed into its text field rather than picked.
		field(form, Detlodledel.NEW_KREK_ET_RESID + 1).setText("XYZ");
		signDoc(form);
		assertEquals(form.getString(R.string.error_edel_wrong_krek), ShadowToast.getTextOfLatestToast());
		field(form, Detlodledel.NEW_KREK_ET_RESID + 1).setText("POS");
		signDoc(form);
		assertEquals(form.getString(R.string.error_edel_notAllItemsApproved), ShadowToast.getTextOfLatestToast());
		((CheckBox) form.findViewById(Detlodledel.CHEK_BOX_ALL)).setChecked(true);
		signDoc(form);
		assertEquals(form.getString(R.string.error_edel_notSelectedApprovalKos), ShadowToast.getTextOfLatestToast());
		((Spinner) form.findViewById(R.id.approvalKos)).setSelection(1);
		signDoc(form);
		assertEquals(form.getString(R.string.error_edel_lodl_wrong_sign), message());
		assertEquals("N", string("select STSEXPD from EDEL_LODL where _ID = 7001"));
		// None of the refused attempts stored a signature image.
		assertEquals(0, count("select count(*) from CRM_IMAGES"));
	}

	@Test
	public void amountIsCheckedAsEditedAndALonePointIsNotSaved() throws Exception {
		SubfileView list = syncedList();
		DetailView form = edit(list, 0);
		EditText amount = field(form, Detlodledel.NEW_MNMJSKU_ET_RESID + 1);
		amount.setText("1.");
		// 91. is above the 24 delivered
		amount.getText().insert(0, "9");
		// The edit is checked as typed, so the insert is undone and the text stays 1.
		assertEquals("1.", amount.getText().toString());
		// deleting the digit leaves the decimal point alone
		amount.getText().delete(0, 1);
		// A lone point saves nothing: no item gets a MNMJSKU.
		save(form);
		assertEquals(0, count("select count(*) from EDEL_LODLP where MNMJSKU is not null"));
	}

	/** Menu's sync as the user runs it (the EDEL modules), then the delivery notes from Menu. */
	private static SubfileView syncedList() throws Exception {
		Menu menu = menu();
		entry(menu, "sync");
		SyncActivity sync = next(menu);
		sync.findViewById(R.id.sync_start).performClick();
		// Waits on the sync thread's future; it fails the test with a TimeoutException after 60
		// seconds, and the idle afterwards runs the work the sync posted to the main thread.
		SyncManager.getInstance(sync).getSyncThread().get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// Builds a fresh Login and Menu to open the list, so it can be called again mid-test for
		// another full sync.
		return list("lodl_edel");
	}

	private static DetailView edit(SubfileView list, int row) {
		// The edit action opens the form for the selected row.
		select(list, row);
		return open(list, "$actionEdit");
	}

	private static void confirmTab(DetailView form) {
		((TabHost) form.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A stroke on the signature pad. */
	private static void sign(DetailView form) {
		View pad = form.findViewById(R.id.signature_view);
		// Arguments are down time, event time, action, x and y; the stroke goes down at (20,20),
		// moves to (100,80) and lifts there.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 80, 0));
	}

	private static void signDoc(DetailView form) {
		form.findViewById(R.id.detlodledel_buttonSignDoc).performClick();
		// Idling shows the toast or dialog that the click raised before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText field(Activity form, int id) {
		return (EditText) form.findViewById(id);
	}

	/** The first cell of a shown row (its colours are those of the whole row). */
	private static TextView cell(SubfileView list, int row) {
		ViewGroup table = (ViewGroup) list.findViewById(R.id.subfile_table);
		for (int i = 0, n = 0; i < table.getChildCount(); i++) {
			// Because of &&, n counts only EntityTableRow children, so row matches the index that
			// rows() and select() use.
			if (table.getChildAt(i) instanceof EntityTableRow && n++ == row) {
				return (TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(0);
			}
		}
		// Thrown when fewer than row + 1 rows are shown.
		throw new AssertionError("no row " + row);
	}

	private static String cells(SubfileView list, int... columns) {
		List<List<String>> result = new ArrayList<List<String>>();
		for (List<String> row : rows(list)) {
			List<String> picked = new ArrayList<String>();
			for (int c : columns) {
				// Column numbers index rows()'s text cells, which skip the vertical lines.
				picked.add(row.get(c));
			}
			result.add(picked);
		}
		return result.toString();
	}
}
