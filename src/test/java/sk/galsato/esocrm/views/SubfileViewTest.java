/*
 * Drives the list screens end to end under Robolectric with native graphics. Each test seeds rows
 * with SQL and acts through the real views, using statically imported helpers that open a list,
 * start an action, type, save and go back. It then checks both what the table shows and what the
 * database holds. Spinner selections, group expands and drags post their work to the main looper,
 * so the looper is idled before each assert reads the settled screen. The private helpers at the
 * end read the table layout, whose rows and cells alternate with separator views.
 */
package sk.galsato.esocrm.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.Desktop;
import sk.galsato.esocrm.ExpandableListActivity;
import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.R;
import sk.galsato.esocrm.exp.Operator;

/**
 * The list jobs, each from Menu through Desktop to the list: on the code lists open, refresh, add, edit,
 * view, delete, search, paging, columns, filter and a value picked from another list; the rules they rest
 * on (required field, demo limit); and on lists with their own class the toolbar's quick filters
 * (toggle, spinner, activity), action buttons following the selected row, and a bound items tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubfileViewTest {

	@Test
	public void openListShowsHeadersRowsAndColours() {
		// Rows go in as B then A, yet the asserts expect A first, so the list orders its rows
		// itself rather than by insertion.
		exec("insert into CRM_KPC (IDUSER, KPC, NAZ, POZ) values (1, 'B', 'Veľkoobchod', null), (1, 'A', 'Maloobchod', 'základná')");
		SubfileView list = list("kpc");
		screen(list, "kpc-list");
		assertEquals(Arrays.asList("Kód kategórie", "Názov", "Poznámka"), header(list));
		// A null Poznámka must show as an empty cell, not as the text null.
		assertEquals(Arrays.asList(Arrays.asList("A", "Maloobchod", "základná"), Arrays.asList("B", "Veľkoobchod", "")), rows(list));
		// the first row is selected on open; the others have the subfile's row colours
		TextView selected = cell(list, 0, 0);
		TextView other = cell(list, 1, 0);
		assertEquals(ContextCompat.getColor(list, android.R.color.holo_orange_light), ((ColorDrawable) selected.getBackground()).getColor());
		assertFalse(other.getBackground() instanceof ColorDrawable);
		assertEquals(ContextCompat.getColor(list, R.color.tableText), other.getCurrentTextColor());
		// The selected row id is the database _ID of the row shown first, compared as a string.
		assertEquals(string("select _ID from CRM_KPC where KPC = 'A'"), list.getSelectedRowId());
		// rows written meanwhile (e.g. by a sync) show on refresh, as Desktop's refresh calls it
		exec("insert into CRM_KPC (IDUSER, KPC, NAZ) values (1, 'C', 'Sieť')");
		list.refresh();
		assertEquals(Arrays.asList("A", "B", "C"), column(list, 0));
	}

	@Test
	public void newCurrencyIsSavedAndTheListRefreshedOnReturn() {
		SubfileView list = list("mena");
		// $insert opens an empty DetailView. Going back must reload the list, or the new row would
		// not show.
		DetailView form = open(list, "$insert");
		type(form, "mena_mena", "EUR");
		type(form, "mena_naz", "Euro");
		save(form);
		back(form, list);
		assertEquals(Arrays.asList(Arrays.asList("EUR", "Euro")), rows(list));
		// The saved row is expected to carry IDUSER 1, the same user as the rows seeded in the
		// other tests.
		assertEquals(1, count("select count(*) from CRM_MENA where MENA = 'EUR' and NAZ = 'Euro' and IDUSER = 1"));
	}

	@Test
	public void reasonWithoutNameIsRefused() {
		SubfileView list = list("krek");
		DetailView form = open(list, "$insert");
		type(form, "krek_krek", "R1");
		// Submitting with the name left empty must show the required-field toast built from the
		// field's label. The form stays open and nothing is written.
		form.onSubmit(null);
		assertEquals(MessageFormat.format(form.getString(R.string.required_field_name), form.getString(R.string.krek_naz)),
				ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(0, count("select count(*) from CRM_KREK"));
	}

	@Test
	public void saveFromTheActionBarKeepsAFormThatFailed() {
		DetailView form = open(list("krek"), "$insert");
		type(form, "krek_krek", "R1");
		// Saving through the action bar with the same missing name must keep the form open and
		// keep the typed code, so no input is lost.
		save(form);
		assertFalse(form.isFinishing());
		assertEquals("R1", text(form, "krek_krek"));
	}

	@Test
	public void demoVariantRefusesTheEleventhUnit() {
		// Ten units fill the demo limit, so the eleventh is refused with a toast and the count
		// stays at 10.
		for (int i = 1; i <= 10; i++) {
			exec("insert into CRM_KMJ (IDUSER, KMJ, NAZ) values (1, ?, ?)", "J" + i, "jednotka " + i);
		}
		SubfileView list = list("kmj");
		DetailView form = open(list, "$insert");
		type(form, "kmj_kmj", "KG");
		type(form, "kmj_naz", "kilogram");
		form.onSubmit(null);
		assertEquals(form.getString(R.string.demo_variant_max_no_of_rows), ShadowToast.getTextOfLatestToast());
		assertEquals(10, count("select count(*) from CRM_KMJ"));
	}

	@Test
	public void selectedUnitIsEditedShownAndDeleted() {
		exec("insert into CRM_KMJ (IDUSER, KMJ, NAZ) values (1, 'KS', 'kus'), (1, 'M', 'meter')");
		SubfileView list = list("kmj");
		// Index 1 is the second table row, M with meter.
		select(list, 1);
		DetailView form = open(list, "$update");
		assertEquals("meter", text(form, "kmj_naz"));
		type(form, "kmj_naz", "bežný meter");
		save(form);
		back(form, list);
		assertEquals(Arrays.asList("M", "bežný meter"), rows(list).get(1));

		DetailView shown = open(list, "$show");
		assertEquals("bežný meter", text(shown, "kmj_naz"));
		// $show opens the same form read-only, so its fields are disabled.
		assertFalse(shown.findViewById(R.id.kmj_naz).isEnabled());

		action(list, "$delete");
		// The delete is confirmed first. The activity started after yes is expected to finish by
		// itself, and the row is gone on return.
		yes();
		DetailView deleting = next(list);
		assertTrue(deleting.isFinishing());
		back(deleting, list);
		assertEquals(Arrays.asList(Arrays.asList("KS", "kus")), rows(list));
		assertEquals(0, count("select count(*) from CRM_KMJ where KMJ = 'M'"));
	}

	@Test
	public void pagingMovesByRowsPerPage() {
		persons(40);
		SubfileView list = list("kos");
		// With 18 per page, 40 rows give pages 1–18, 19–36 and 37–40, so the third page holds only
		// four rows.
		rowsPerPage(list, 18);
		assertEquals(18, rows(list).size());
		assertEquals("Osoba01", rows(list).get(0).get(1));
		list.findViewById(R.id.subfile_next).performClick();
		assertEquals("Osoba19", rows(list).get(0).get(1));
		list.findViewById(R.id.subfile_next).performClick();
		assertEquals(Arrays.asList("Osoba37", "Osoba38", "Osoba39", "Osoba40"), column(list, 1));
		list.findViewById(R.id.subfile_previous).performClick();
		assertEquals("Osoba19", rows(list).get(0).get(1));
		// At 25 per page there are two pages, and the second starts at Osoba26.
		rowsPerPage(list, 25);
		assertEquals(Arrays.asList("1 of 2", "2 of 2"), pages(list));
		assertEquals(25, rows(list).size());
		((Spinner) list.findViewById(R.id.subfile_page)).setSelection(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Osoba26", rows(list).get(0).get(1));
		rowsPerPage(list, 18);
	}

	@Test
	public void searchFindsRowsFromTheFirstPageAndEmptyTextShowsAllAgain() {
		persons(40);
		exec("update CRM_KOS set PRZ = 'Novák' where MNO in ('Osoba05', 'Osoba30')");
		SubfileView list = list("kos");
		rowsPerPage(list, 18);
		// The search starts from page two, yet both matches are expected, so searching covers the
		// whole table.
		list.findViewById(R.id.subfile_next).performClick();
		// what Desktop's search view calls on the list in the current tab
		list.filterTable("novák");
		// Lowercase novák still matches Novák, and the other 38 rows are hidden.
		assertEquals(Arrays.asList("Osoba05", "Osoba30"), column(list, 1));
		list.filterTable("");
		assertEquals(18, rows(list).size());
		// With the search cleared, the two rows whose surname became Novák sort ahead of
		// Priezvisko01 and lead the first page.
		assertEquals(Arrays.asList("Osoba05", "Osoba30", "Osoba01"), column(list, 1).subList(0, 3));
	}

	@Test
	public void columnsAreChosenAndOrderedInSettings() {
		persons(1);
		SubfileView list = list("kos");
		SubfileSettingsView settings = open(list, "$settings");
		ListView columns = (ListView) settings.findViewById(R.id.settingsColumnList);
		// shown columns first (prz, mno, kponaz, tel1), then the others
		checkBox(columns, 3).performClick();
		// Position 3 (tel1) was unchecked, and dragging row 1 (mno) onto row 0 puts Meno before
		// Priezvisko. That leaves three columns in that order.
		drag(columns, 1, 0);
		screen(settings, "kos-settings");
		// The new columns are expected only after the settings screen returns to the list.
		settings.onSubmit(null);
		back(settings, list);
		assertEquals(Arrays.asList("Meno", "Priezvisko", "Zákazník"), header(list));
		assertEquals(Arrays.asList(Arrays.asList("Osoba01", "Priezvisko01", "")), rows(list));
	}

	@Test
	public void filterKeepsTheMatchingRows() {
		exec("insert into CRM_KREK (IDUSER, KREK, NAZ) values (1, 'P', 'poškodený tovar'), (1, 'E', 'po expirácii'), (1, 'Z', 'zlý tovar')");
		SubfileView list = list("krek");
		FilterView filter = open(list, "$filter");
		// onAdd adds the item as group 0. The group is expanded and the looper idled before its
		// child view is built from the adapter.
		filter.onAdd(null);
		ExpandableListView items = (ExpandableListView) filter.findViewById(R.id.subfileFilter_items);
		items.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		View item = items.getExpandableListAdapter().getChildView(0, 0, false, null, items);
		Spinner column = (Spinner) item.findViewById(R.id.filterItem_columns);
		// Each spinner is followed by an idle, so its posted listener runs before the next spinner
		// or the value field is used.
		column.setSelection(indexOf(column, "naz"));
		shadowOf(Looper.getMainLooper()).idle();
		Spinner operation = (Spinner) item.findViewById(R.id.filterItem_operations);
		operation.setSelection(indexOf(operation, Operator.CONTAINS));
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) item.findViewById(R.id.filterItem_val)).setText("tovar");
		screen(filter, "krek-filter");
		filter.onSubmit(null);
		back(filter, list);
		// Only P and Z contain tovar in their name, so E is dropped.
		assertEquals(Arrays.asList("P", "Z"), column(list, 0));
	}

	@Test
	public void filterJoinsItsRowsWithTheChosenOperator() {
		exec("insert into CRM_KREK (IDUSER, KREK, NAZ) values (1, 'P', 'poškodený tovar'), (1, 'E', 'po expirácii'), (1, 'X', 'iné')");
		SubfileView list = list("krek");
		FilterView filter = open(list, "$filter");
		ExpandableListView items = (ExpandableListView) filter.findViewById(R.id.subfileFilter_items);
		String[] values = { "tovar", "expir" };
		// Each pass adds group i, expands it and fills its item. Both items test naz with
		// CONTAINS.
		for (int i = 0; i < values.length; i++) {
			filter.onAdd(null);
			items.expandGroup(i);
			shadowOf(Looper.getMainLooper()).idle();
			View item = items.getExpandableListAdapter().getChildView(i, 0, false, null, items);
			Spinner column = (Spinner) item.findViewById(R.id.filterItem_columns);
			column.setSelection(indexOf(column, "naz"));
			shadowOf(Looper.getMainLooper()).idle();
			Spinner operation = (Spinner) item.findViewById(R.id.filterItem_operations);
			operation.setSelection(indexOf(operation, Operator.CONTAINS));
			// Only the items after the first get a join operator. Here the second is joined with
			// OR, so a row matching either value stays.
			if (i > 0) {
				Spinner join = (Spinner) item.findViewById(R.id.filterItem_aggOp);
				join.setSelection(indexOf(join, Operator.OR));
			}
			shadowOf(Looper.getMainLooper()).idle();
			((EditText) item.findViewById(R.id.filterItem_val)).setText(values[i]);
		}
		filter.onSubmit(null);
		back(filter, list);
		// X matches neither value, so only E and P remain, listed in that order.
		assertEquals(Arrays.asList("E", "P"), column(list, 0));
	}

	@Test
	public void toggleShowsOnlyCustomersWithOverdueInvoices() {
		exec("insert into CRM_KPO (_ID, IDUSER, ICI, NAZ, STAV) values (1, 1, '111', 'Alfa', 'N'), (2, 1, '222', 'Beta', 'N')");
		// Only customer 2 has a FAPOSPL row, dated 2000, so the toggle leaves Beta alone.
		exec("insert into CRM_STAT (IDUSER, KOD, IDKPO, DATUM2) values (1, 'FAPOSPL', 2, '2000-01-31')");
		SubfileView list = list("kpo");
		assertEquals(2, rows(list).size());
		action(list, "filterNeplatic");
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).contains("Beta"));
		// A second press turns the filter off and both customers show again.
		action(list, "filterNeplatic");
		assertEquals(2, rows(list).size());
	}

	@Test
	public void spinnerFiltersDeliveryNotesAndRowsTakeTheirStateColours() {
		// The delivery-note list is only offered in that app, so the setting is stored before the
		// list is opened.
		edelApk();
		exec("insert into EDEL_LODL (IDUSER, DOK, KRT, DTROZ, SYNCHSTS) values (1, 'D1', 'T1', '2024-05-02', 'N'), (1, 'D2', 'T2', '2024-05-01', 'E')");
		SubfileView list = list("lodl_edel");
		assertEquals(Arrays.asList("D1", "D2"), column(list, 0));
		// Row 1 is D2, whose SYNCHSTS is E, and it is expected to have a green background.
		assertEquals(ContextCompat.getColor(list, R.color.green), ((ColorDrawable) cell(list, 1, 0).getBackground()).getColor());
		Spinner krt = (Spinner) toolbar(list, "filterKRT");
		// Position 2 keeps only D2, and position 0 shows all rows again. Each selection is posted,
		// so the looper is idled first.
		krt.setSelection(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("D2"), column(list, 0));
		krt.setSelection(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("D1", "D2"), column(list, 0));
	}

	@Test
	public void skuTreeActivityFiltersThePriceList() {
		exec("insert into CRM_KPROD (IDUSER, KPROD, NAZ, SKUNAZ, SKUNAZPAR) values (1, 'P1', 'Mlieko', 'Mliečne', 'Potraviny'), (1, 'P2', 'Chlieb', 'Pečivo', 'Potraviny')");
		exec("insert into CRM_LOKPC (IDUSER, KPROD, KPC, DTOD, DTDO) values (1, 'P1', 'A', '2000-01-01', '2099-12-31'), (1, 'P2', 'A', '2000-01-01', '2099-12-31')");
		SubfileView list = list("lokpc");
		assertEquals(Arrays.asList("P1", "P2"), column(list, 0));
		ExpandableListActivity tree = open(list, "$kprodSku_filter");
		ExpandableListView groups = (ExpandableListView) tree.findViewById(R.id.expandable_list);
		// group "Potraviny" expanded: its children "Mliečne", "Pečivo"
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		back(tree, list);
		assertEquals(Arrays.asList("P2"), column(list, 0));
		// The picked group also shows in the list's title.
		assertTrue(((TextView) list.findViewById(R.id.subfile_title)).getText().toString().contains("Pečivo"));
	}

	@Test
	public void editActionShowsOnlyWithASelectedDeliveryNote() {
		edelApk();
		exec("insert into EDEL_LODL (IDUSER, DOK, KRT, DTROZ) values (1, 'D1', 'T1', '2024-05-02'), (1, 'D2', 'T2', '2024-05-01')");
		SubfileView list = list("lodl_edel");
		// The action is visible on open because the first row is selected then.
		assertEquals(View.VISIBLE, toolbar(list, "$actionEdit").getVisibility());
		list.filterTable("nič také");
		assertEquals(0, rows(list).size());
		// With no rows there is no selected row, so the edit action is hidden.
		assertEquals(View.GONE, toolbar(list, "$actionEdit").getVisibility());
		list.filterTable("");
		select(list, 1);
		// Selecting the second row shows the action again and makes D2 the selected row.
		assertEquals(View.VISIBLE, toolbar(list, "$actionEdit").getVisibility());
		assertEquals(string("select _ID from EDEL_LODL where DOK = 'D2'"), list.getSelectedRowId());
	}

	@Test
	public void itemsTabFollowsTheSelectedOrder() {
		exec("insert into CRM_OBJ (_ID, IDUSER, CISDP, DTVYS) values (1, 1, 'O1', '2024-05-02'), (2, 1, 'O2', '2024-05-01')");
		exec("insert into CRM_OBJP (IDUSER, IDOBJ, KPROD, MNOZS) values (1, 1, 'P1', 1), (1, 2, 'P2', 2), (1, 2, 'P3', 3)");
		// Both lists are tabs of one Desktop. The bound items tab first shows the items of the
		// selected order O1.
		Desktop desktop = desktop("obj");
		SubfileView orders = tab(desktop, "obj");
		SubfileView items = tab(desktop, "objp");
		assertTrue(items instanceof BoundSubfileView);
		assertEquals(Arrays.asList("P1"), column(items, 0));
		select(orders, 1);
		// The items tab is resumed after the order selection changes, since that is when it
		// follows the new order. Order 2 has two items.
		resume(items);
		assertEquals(Arrays.asList("P2", "P3"), column(items, 0));
	}

	@Test
	public void personTakesTheCustomerPickedFromTheCustomerList() {
		exec("insert into CRM_KPO (IDUSER, ICI, NAZ, STAV) values (1, '111', 'Alfa', 'N'), (1, '222', 'Beta', 'N')");
		SubfileView list = list("kos");
		DetailView form = open(list, "$insert");
		// The fetch button opens the customer list as a FetchView on top of the form.
		form.findViewById(R.id.fetch_kosici).performClick();
		FetchView customers = next(form);
		// The first select only marks Beta. Selecting the same row again picks it and closes the
		// list.
		select(customers, 1);
		assertFalse(customers.isFinishing());
		select(customers, 1);
		assertTrue(customers.isFinishing());
		back(customers, form);
		// The picked customer's ICI, 222, is copied into the form.
		assertEquals("222", text(form, "kos_ici"));
		type(form, "kos_mno", "Ján");
		type(form, "kos_prz", "Horák");
		save(form);
		back(form, list);
		// The Zákazník column shows Beta for the picked customer, and the empty TEL1 shows as an
		// empty cell.
		assertEquals(Arrays.asList(Arrays.asList("Horák", "Ján", "Beta", "")), rows(list));
	}

	/** The delivery-note app: its Menu offers lodl_edel. */
	private static void edelApk() {
		Map<GlobalSettings.PARAM_KEYS, String> apk = new HashMap<GlobalSettings.PARAM_KEYS, String>();
		apk.put(GlobalSettings.PARAM_KEYS.APK, "EDEL");
		// Stored in the application's settings before any list is opened, so the menu can read it.
		GlobalSettings.storeSettings(RuntimeEnvironment.getApplication(), apk);
	}

	private static void persons(int count) {
		for (int i = 1; i <= count; i++) {
			// Names are zero-padded, Osoba01 to Osoba40, so text order equals number order, which
			// the paging asserts rely on.
			exec("insert into CRM_KOS (IDUSER, ICI, MNO, PRZ, TEL1) values (1, null, ?, ?, null)", String.format("Osoba%02d", i),
					String.format("Priezvisko%02d", i));
		}
	}

	private static void rowsPerPage(SubfileView list, int rows) {
		Spinner spinner = (Spinner) list.findViewById(R.id.subfile_rowsPerPage);
		// The spinner item is matched by equals against the Integer, and setSelection is called
		// without animation. The idle then runs the posted listener before the table is read.
		spinner.setSelection(indexOf(spinner, rows), false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> pages(SubfileView list) {
		Spinner spinner = (Spinner) list.findViewById(R.id.subfile_page);
		List<String> pages = new ArrayList<String>();
		// Labels such as 1 of 2 are read straight from the adapter, not from the shown view.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			pages.add((String) spinner.getAdapter().getItem(i));
		}
		return pages;
	}

	private static List<String> header(SubfileView list) {
		TableRow header = (TableRow) ((TableLayout) list.findViewById(R.id.subfile_table)).getChildAt(0);
		List<String> labels = new ArrayList<String>();
		// Labels alternate with separator views, so only the even children are read.
		for (int i = 0; i < header.getChildCount(); i += 2) {
			labels.add(((TextView) header.getChildAt(i)).getText().toString());
		}
		return labels;
	}

	private static List<String> column(SubfileView list, int index) {
		List<String> values = new ArrayList<String>();
		for (List<String> row : rows(list)) {
			values.add(row.get(index));
		}
		return values;
	}

	private static TextView cell(SubfileView list, int row, int column) {
		// Row r is child 2 + 2r, so row 1 is child 4, after header, line, row 0 and line. Cell c
		// is child 2c.
		TableLayout table = (TableLayout) list.findViewById(R.id.subfile_table);
		// header, line, then row, line ...
		return (TextView) ((TableRow) table.getChildAt(2 + 2 * row)).getChildAt(2 * column);
	}

	private static CheckBox checkBox(ListView columns, int position) {
		// The check box is the first child of the row's dnd_listline layout. getChildAt counts
		// only the rows laid out on screen.
		return (CheckBox) ((ViewGroup) columns.getChildAt(position).findViewById(R.id.dnd_listline)).getChildAt(0);
	}

	/** A long press on the row at from, moved onto the row at to, released. */
	private static void drag(ListView list, int from, int to) {
		View source = list.getChildAt(from);
		View target = list.getChildAt(to);
		// x stays fixed at a quarter of the width, so only y moves, from the middle of one row to
		// the middle of the other.
		float x = list.getWidth() / 4f;
		touch(list, MotionEvent.ACTION_DOWN, x, (source.getTop() + source.getBottom()) / 2f);
		// Holding down for a second lets the long press fire before the move, so the move drags
		// the row instead of scrolling.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		touch(list, MotionEvent.ACTION_MOVE, x, (target.getTop() + target.getBottom()) / 2f);
		touch(list, MotionEvent.ACTION_UP, x, (target.getTop() + target.getBottom()) / 2f);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float x, float y) {
		// The event is recycled right after dispatch, so no view may keep it.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int indexOf(Spinner spinner, Object item) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Matching uses equals, so the item must have the adapter's own type, for example an
			// Integer 18 or Operator.CONTAINS.
			if (item.equals(spinner.getAdapter().getItem(i))) {
				return i;
			}
		}
		// A value not in the spinner fails the test here, rather than selecting a wrong position.
		throw new AssertionError("no " + item);
	}
}
