/*
 * Runs today's route (dnes), its visit actions, meetings, tasks and the calendar from Menu, over a
 * database that setUp seeds with two customers. K1 has monitored code M1, survey 1 and price
 * category A; K2 has none of these. Most visit tests go through startedVisit(), which adds a K1
 * route row started at midnight today and selects it, then open a visit action, save it and check
 * the rows written. Dates appear in two forms: today is the database form from DateTimeUtil, while
 * date() formats a Date as the forms show it. textColours maps each row's first-cell colour back
 * to one of four colour resources.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import sk.galsato.esocrm.adapters.CalendarAdapter;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.EntityTableRow;
import sk.galsato.esocrm.views.SubfileView;

/**
 * Today's route (dnes) with its visit forms, meetings (stret), tasks (ulohy) and the calendar, each
 * run from Menu. What the back office sends (customers, the monitored products, surveys, the
 * customer's products and prices) is put into the database as a sync would leave it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitsJobsTest {

	/**
	 * Stored dates are compared against this string, and start and end times are built from it, as
	 * in today + " 00:00:00".
	 */
	private final String today = DateTimeUtil.getTodayAsString();

	@Before
	public void setUp() {
		exec("INSERT INTO CRM_KPO (ICI, NAZ, STAV, CRMONKOD, SURVEY_ID, KPC) VALUES ('K1', 'Potraviny Jana', 'N', 'M1', 1, 'A')");
		exec("INSERT INTO CRM_KPO (ICI, NAZ, STAV) VALUES ('K2', 'Zelovoc Ema', 'N')");
	}

	private SubfileView startedVisit() {
		// A set ZAC marks the visit as started. The midnight start lets any end time later today
		// satisfy KON >= ZAC.
		exec("INSERT INTO CRM_DNES (ICI, DATUM, ZAC) VALUES ('K1', ?, ?)", today, today + " 00:00:00");
		SubfileView list = list("dnes");
		select(list, 0);
		return list;
	}

	private static String date(Date date) {
		return GlobalSettings.getFormats().format(date);
	}

	@Test
	public void visitIsEnteredAndOpensTheTasksOfItsCustomer() {
		// IDKPO 1 is K1, the first customer inserted in setUp.
		exec("INSERT INTO CRM_ULOHY (IDKPO, POPIS) VALUES (1, 'Poslať cenník')");
		SubfileView list = list("dnes");
		DetailView form = open(list, "$insert");
		// The form takes the displayed date format; the save stores the database form, as the
		// DATUM assertion below checks.
		type(form, "dnes_datum", date(new Date()));
		type(form, "dnes_ici", "K1");
		type(form, "dnes_mesto", "Nitra");
		save(form);
		back(form, list);
		// The row shows date, customer name and city, followed by two empty cells for this new
		// visit.
		assertEquals(Arrays.asList(date(new Date()), "Potraviny Jana", "Nitra", "", ""), rows(list).get(0));
		assertEquals(today, string("SELECT DATUM FROM CRM_DNES WHERE ICI = 'K1'"));

		select(list, 0);
		DetailView visit = open(list, "$show");
		assertEquals("Potraviny Jana", text(visit, "dnes_kponaz"));
		visit.findViewById(R.id.dnes_ulohy).performClick();
		SubfileView tasks = next(visit);
		assertEquals("Poslať cenník", rows(tasks).get(0).get(2));
		// a new task of the visit's customer, bound to the visit
		DetailView task = open(tasks, "$insert");
		assertEquals("K1", text(task, "ulohy_ici"));
		assertEquals("Potraviny Jana", text(task, "ulohy_naz"));
		// A task opened from the visit's task list gets the route row's _ID as ulohy_idstret.
		assertEquals(string("SELECT _ID FROM CRM_DNES"), text(task, "ulohy_idstret"));
	}

	@Test
	public void onlyOneVisitIsOpenAtATime() {
		exec("INSERT INTO CRM_DNES (ICI, DATUM) VALUES ('K1', ?)", today);
		exec("INSERT INTO CRM_DNES (ICI, DATUM) VALUES ('K2', ?)", today);
		SubfileView list = list("dnes");
		select(list, 0);
		// Starting a visit finishes the action activity at once, after writing ZAC and showing a
		// toast.
		assertTrue(open(list, "$actionZac").isFinishing());
		assertEquals("Návšteva bola začatá.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("SELECT COUNT(*) FROM CRM_DNES WHERE ICI = 'K1' AND ZAC IS NOT NULL"));

		select(list, 1);
		open(list, "$actionZac");
		// K1's visit is open, so starting K2 is refused and its ZAC stays null.
		assertEquals("Prebieha iná návšteva, najprv ju ukončite.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT COUNT(*) FROM CRM_DNES WHERE ICI = 'K2' AND ZAC IS NOT NULL"));
	}

	@Test
	public void visitActionsWaitForTheStart() {
		exec("INSERT INTO CRM_DNES (ICI, DATUM) VALUES ('K1', ?)", today);
		SubfileView list = list("dnes");
		select(list, 0);
		for (String action : new String[] {"$actionForm", "$actionFor", "$actionMonitor", "$actionAnketa", "$actionObj", "$actionKon"}) {
			// Resetting the toasts means each check reads this action's toast, not one left by the
			// previous action.
			ShadowToast.reset();
			// The action name is the assertion message, so a failure names the action that did not
			// refuse.
			assertTrue(action, open(list, action).isFinishing());
			assertEquals(action, "Návšteva nebola začatá.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void productFormRecordsWhatTheCustomerHas() {
		exec("INSERT INTO CRM_KPROD (KPROD, NAZ, SKU, EAN) VALUES ('P1', 'Mlieko', 'S1', '858001')");
		// KODM F1 and PCEN 'N' put P1 on the product form, not the price monitor.
		exec("INSERT INTO CRM_MONITOR (KOD, NAZ, SPEC, PCEN, DTOD, KODM) VALUES ('P1', 'Mlieko', 'MLIEČNE', 'N', ?, 'F1')", today);
		DetailView form = open(startedVisit(), "$actionForm");
		((CheckBox) form.findViewById(1)).performClick();
		save(form);
		assertEquals("Y", string("SELECT PBOL FROM CRM_FOR WHERE ICI = 'K1' AND KPROD = 'P1' AND DTSTRET = ?", today));
		// Saving the product form also sets the route row's STAV to 'C'.
		assertEquals("C", string("SELECT STAV FROM CRM_DNES"));
	}

	@Test
	public void productValuesAreStored() {
		DetailView form = open(startedVisit(), "$actionFor");
		((CheckBox) form.findViewById(R.id.dnes_cbDnes1)).performClick();
		save(form);
		// The form is saved twice; GROUP_CONCAT would show FOR1,FOR1 if the second save added a
		// duplicate row.
		save(form);
		assertEquals("FOR1", string("SELECT GROUP_CONCAT(KPROD) FROM CRM_FOR WHERE ICI = 'K1' AND HODNOTA = 'Y' AND DTSTRET = ?", today));
	}

	@Test
	public void pricesAreMonitored() {
		// The monitor row is valid only today, and its KODM M1 matches K1's CRMONKOD.
		exec("INSERT INTO CRM_MONITOR (KOD, NAZ, SPEC, PCEN, DTOD, DTDO, KODM, TYP, NAZM) VALUES ('P1', 'Mlieko 1l', 'MLIEČNE', 'Y', ?, ?, 'M1', 'R', 'Ceny mlieka')", today, today);
		DetailView form = open(startedVisit(), "$actionMonitor");
		((CheckBox) form.findViewById(3001)).performClick();
		((TextView) form.findViewById(1001)).setText("1.35");
		save(form);
		// The ticked box and the typed price land in one row, with PMPULT left at 'N'.
		assertEquals("1.35|Y|N", string("SELECT CENA || '|' || PBOL || '|' || PMPULT FROM CRM_MON_CENY WHERE ICI = 'K1' AND DTSTRET = ?", today));
	}

	@Test
	public void surveyIsAnswered() {
		// Survey _ID 1 is the SURVEY_ID of K1 and is valid only today.
		exec("INSERT INTO CRM_SURVEYS (_ID, NAZ, PLOD, PLDO) VALUES (1, 'Spokojnosť', ?, ?)", today, today);
		exec("INSERT INTO CRM_QUESTIONS (IDS, QUESTION, PTYP) VALUES (1, 'Ste spokojný?', 'B')");
		exec("INSERT INTO CRM_QUESTIONS (IDS, QUESTION, PTYP) VALUES (1, 'Čo zlepšiť?', 'T')");
		DetailView form = open(startedVisit(), "$actionAnketa");
		((CheckBox) form.findViewById(1)).performClick();
		((TextView) form.findViewById(2)).setText("Viac akcií");
		save(form);
		// Answers are joined in question order: the ticked yes/no question gives 'Y', the text
		// question its text.
		assertEquals("Y;Viac akcií", string("SELECT GROUP_CONCAT(ANSWER, ';') FROM (SELECT ANSWER FROM CRM_ANSWERS WHERE ICI = 'K1' AND DTSTRET = ? ORDER BY IDQ)", today));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w640dp")
	public void quickOrderOfTheCustomersProducts() {
		exec("INSERT INTO CRM_KPROD (KPROD, NAZ, SKU, EAN, KMJ, MNPRED) VALUES ('P1', 'Mlieko', 'S1', '858001', 'ks', 1)");
		exec("INSERT INTO CRM_KPRODSAD (ICI, KPROD) VALUES ('K1', 'P1'), ('K2', 'P1')");
		// P1 costs 1.2 in category A from today. K2 is moved to category A below, so both orders
		// use that price.
		exec("INSERT INTO CRM_LOKPC (KPROD, KPC, CENA, KMJ, DTOD) VALUES ('P1', 'A', 1.2, 'ks', ?)", today);
		exec("UPDATE CRM_KPO SET KPC = 'A' WHERE ICI = 'K2'");
		SubfileView list = startedVisit();
		DetailView form = open(list, "$actionObj");
		((TextView) form.findViewById(1)).setText("12");
		save(form);
		assertEquals(today, string("SELECT DTVYS FROM CRM_OBJ WHERE ICI = 'K1'"));
		assertEquals("P1|12|1.2", string("SELECT KPROD || '|' || MNOZS || '|' || CENMJ FROM CRM_OBJP"));

		// a second visit's quick order has its own items and totals
		exec("INSERT INTO CRM_DNES (ICI, DATUM, ZAC) VALUES ('K2', ?, ?)", today, today + " 10:00:00");
		back(form, list);
		// Row 1 is K2's route row; its order gets 2 × 1.2 = 2.4.
		select(list, 1);
		form = open(list, "$actionObj");
		((TextView) form.findViewById(1)).setText("2");
		save(form);
		back(form, list);
		assertEquals("K1 12 14.4, K2 2 2.4", string("SELECT GROUP_CONCAT(I, ', ') FROM (SELECT O.ICI || ' ' || P.MNOZS || ' ' || ROUND(O.CSZAK, 2) AS I"
				+ " FROM CRM_OBJ O JOIN CRM_OBJP P ON P.IDOBJ = O._ID ORDER BY O._ID)"));

		// the reopened order shows its delivery date as the form reads it, so saving keeps it
		exec("UPDATE CRM_OBJ SET DTROZ = '2026-12-14' WHERE ICI = 'K1'");
		select(list, 0);
		form = open(list, "$actionObj");
		screen(form, "objkpo");
		// DTROZ 2026-12-14 is shown as 14.12.2026. Saving without changes must write back the same
		// date.
		assertEquals("14.12.2026", ((TextView) form.findViewById(999)).getText().toString());
		save(form);
		assertEquals("2026-12-14", string("SELECT DTROZ FROM CRM_OBJ WHERE ICI = 'K1'"));
	}

	@Test
	public void quickOrderLeavesOutPricesNotValidToday() {
		exec("INSERT INTO CRM_KPROD (KPROD, NAZ, SKU, KMJ, MNPRED) VALUES ('P1', 'Mlieko', 'S1', 'ks', 1), ('P2', 'Syr', 'S2', 'ks', 1)");
		exec("INSERT INTO CRM_KPRODSAD (ICI, KPROD) VALUES ('K1', 'P1'), ('K1', 'P2')");
		// P1 has a 2020 price that has expired and a current price of 1.2; P2 has a current price
		// of 3.
		exec("INSERT INTO CRM_LOKPC (KPROD, KPC, CENA, KMJ, DTOD, DTDO) VALUES ('P1', 'A', 1.1, 'ks', '2020-01-01', '2020-12-31'),"
				+ " ('P1', 'A', 1.2, 'ks', ?, NULL), ('P2', 'A', 3, 'ks', ?, NULL)", today, today);
		DetailView form = open(startedVisit(), "$actionObj");
		((TextView) form.findViewById(2)).setText("5");
		save(form);
		// Only field 2 was filled, and the stored line is P2 with 5; there is no line for P1.
		assertEquals("P2|5", string("SELECT KPROD || '|' || MNOZS FROM CRM_OBJP"));
	}

	@Test
	public void quickOrderQuantityLeftAsAPointForAProductWithoutEan() {
		exec("INSERT INTO CRM_KPROD (KPROD, NAZ, SKU, KMJ, MNPRED) VALUES ('P1', 'Mlieko', 'S1', 'ks', 1)");
		exec("INSERT INTO CRM_KPRODSAD (ICI, KPROD) VALUES ('K1', 'P1')");
		exec("INSERT INTO CRM_LOKPC (KPROD, KPC, CENA, KMJ, DTOD) VALUES ('P1', 'A', 1.2, 'ks', ?)", today);
		DetailView form = open(startedVisit(), "$actionObj");
		((TextView) form.findViewById(1)).setText(".");
		// Moving the focus off field 1 is what updates field 1001. A lone "." leaves it empty,
		// while 12 turns it to "0.0".
		form.findViewById(1).requestFocus();
		form.findViewById(1001).requestFocus();
		assertEquals("", ((TextView) form.findViewById(1001)).getText().toString());
		((TextView) form.findViewById(1)).setText("12");
		form.findViewById(1).requestFocus();
		assertEquals("0.0", ((TextView) form.findViewById(1001)).getText().toString());
	}

	@Test
	public void customerCardOfTheVisitIsReadOnly() {
		DetailView card = open(startedVisit(), "$actionDnesZak");
		assertEquals("Potraviny Jana", text(card, "kpo_naz"));
		// The card opened from the visit shows K1's data with its fields disabled.
		assertFalse(card.findViewById(R.id.kpo_naz).isEnabled());
	}

	@Test
	public void endingAVisitShowsWhatWasDoneAndSetsKon() {
		SubfileView list = startedVisit();
		// The order is written directly, so only the order box of the end form should be ticked.
		exec("INSERT INTO CRM_OBJ (ICI, DTVYS) VALUES ('K1', ?)", today);
		DetailView form = open(list, "$actionKon");
		screen(form, "dneskon");
		assertFalse(((CheckBox) form.findViewById(R.id.dnes_formExists)).isChecked());
		assertTrue(((CheckBox) form.findViewById(R.id.dnes_objExists)).isChecked());
		assertFalse(((CheckBox) form.findViewById(R.id.dnes_monExists)).isChecked());
		assertFalse(((CheckBox) form.findViewById(R.id.dnes_anketaExists)).isChecked());
		save(form);
		back(form, list);
		// Saving sets KON on the started row, at or after its midnight ZAC.
		assertEquals(1, count("SELECT COUNT(*) FROM CRM_DNES WHERE KON >= ZAC AND ZAC = ? AND DATUM = ?", today + " 00:00:00", today));

		// A visit that has already ended cannot end again; the action finishes at once with a
		// toast.
		assertTrue(open(list, "$actionKon").isFinishing());
		assertEquals("Návšteva už bola ukončená.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeFromTodayAndRowColours() {
		// The rows are one unstarted and one exported finished visit from 2020, plus today's
		// started and finished visits.
		exec("INSERT INTO CRM_DNES (ICI, DATUM) VALUES ('K2', '2020-01-02')");
		exec("INSERT INTO CRM_DNES (ICI, DATUM, ZAC, KON, STS_EXP) VALUES ('K2', '2020-01-01', '2020-01-01 08:00:00', '2020-01-01 09:00:00', 'E')");
		exec("INSERT INTO CRM_DNES (ICI, DATUM, ZAC) VALUES ('K1', ?, ?)", today, today + " 08:00:00");
		exec("INSERT INTO CRM_DNES (ICI, DATUM, ZAC, KON) VALUES ('K2', ?, ?, ?)", today, today + " 10:00:00", today + " 11:00:00");
		SubfileView list = list("dnes");
		assertEquals(Arrays.asList(R.color.green, R.color.red, R.color.blue, R.color.black), textColours(list));
		action(list, "filterDnes");
		screen(list, "dnes");
		// filterDnes keeps two of the four rows: those coloured green and red.
		assertEquals(Arrays.asList(R.color.green, R.color.red), textColours(list));
	}

	private static java.util.List<Integer> textColours(SubfileView list) {
		java.util.List<Integer> colours = new java.util.ArrayList<Integer>();
		for (int i = 0; i < rows(list).size(); i++) {
			// select returns the row view; its first child's text colour is what the route colours
			// by.
			int colour = ((TextView) ((EntityTableRow) select(list, i)).getChildAt(0)).getCurrentTextColor();
			for (int id : new int[] {R.color.green, R.color.red, R.color.blue, R.color.black}) {
				// Resource colours are resolved before comparison. A row matching none of the four
				// adds nothing, so the list can be shorter than the rows.
				if (ContextCompat.getColor(list, id) == colour) {
					colours.add(id);
				}
			}
		}
		return colours;
	}

	@Test
	public void meetingThenItsTask() {
		exec("INSERT INTO CRM_KOS (ICI, MNO, PRZ) VALUES ('K1', 'Ján', 'Admin')");
		exec("INSERT INTO CRM_KOS (ICI, MNO, PRZ) VALUES ('K1', 'Eva', 'Riešiteľová')");
		Desktop desktop = desktop("stret");
		SubfileView meetings = tab(desktop, "stret");
		DetailView meeting = open(meetings, "$insert");
		type(meeting, "stret_datum", date(new Date()));
		((Spinner) meeting.findViewById(R.id.stret_sts)).setSelection(1);
		type(meeting, "stret_predmet", "Nová ponuka");
		save(meeting);
		back(meeting, meetings);
		assertEquals("Návšteva|U|Nová ponuka", string("SELECT TYP || '|' || STS || '|' || PREDMET FROM CRM_STRET WHERE DATUM = ?", today));
		// after the insert the tasks tab of the new meeting is shown
		assertEquals(1, desktop.getTabHost().getCurrentTab());

		SubfileView tasks = tab(desktop, "ulohy");
		DetailView task = open(tasks, "$insert");
		pick(task, R.id.fetch_ulohyici, 0);
		// Solver position 1 is the second contact, Eva Riešiteľová, stored with IDKOSRIES 2; the
		// assigner is Admin with IDKOSZAD 1.
		pick(task, R.id.fetch_kosnazRies, 1);
		type(task, "ulohy_popis", "Poslať cenník");
		save(task);
		back(task, tasks);
		assertEquals("1|1|1|Admin|2|Riešiteľová|Y", string("SELECT IDSTRET || '|' || IDKPO || '|' || IDKOSZAD || '|' || ZADPRZ || '|' || IDKOSRIES || '|' || RIESPRZ || '|' || TO_SYNC FROM CRM_ULOHY"));
		assertEquals("Poslať cenník", rows(tasks).get(0).get(2));
	}

	@Test
	public void unregisteredSolverIsNotPicked() {
		DetailView task = open(list("ulohy"), "$insert");
		assertEquals(View.VISIBLE, task.findViewById(R.id.fetch_kosnazRies).getVisibility());
		task.findViewById(R.id.ulohy_riesneev).performClick();
		// Ticking ulohy_riesneev hides the solver fetch as INVISIBLE, so it keeps its place in the
		// layout.
		assertEquals(View.INVISIBLE, task.findViewById(R.id.fetch_kosnazRies).getVisibility());
	}

	@Test
	public void calendarMarksMeetingAndTaskDays() {
		// The task day is the 1st of this month, or the 2nd when today is the 1st. So it always
		// differs from today and stays in the same month: 2026-03-17 gives 2026-03-01, and
		// 2026-03-01 gives 2026-03-02.
		String taskDay = today.substring(0, 8) + (today.endsWith("-01") ? "02" : "01");
		exec("INSERT INTO CRM_STRET (DATUM, PREDMET) VALUES (?, 'Porada')", today);
		exec("INSERT INTO CRM_ULOHY (DTPOZ, POPIS) VALUES (?, 'Poslať cenník')", taskDay);
		Menu menu = menu();
		AbsListView entries = (AbsListView) menu.findViewById(R.id.menu_items);
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			// The calendar entry is found by its label and clicked, as a user would tap it.
			if (menu.getString(R.string.menu_calendar).equals(((Map<?, ?>) entries.getAdapter().getItem(i)).get("label"))) {
				entries.performItemClick(null, i, i);
			}
		}
		CalendarActivity calendar = next(menu);
		screen(calendar, "calendar");
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		// dayString holds the dates in grid order, so its index is the child position of that
		// day's cell.
		View meetingCell = grid.getChildAt(CalendarAdapter.dayString.indexOf(today));
		View taskCell = grid.getChildAt(CalendarAdapter.dayString.indexOf(taskDay));
		assertEquals(View.VISIBLE, meetingCell.findViewById(R.id.date_icon_stret).getVisibility());
		assertEquals(View.GONE, meetingCell.findViewById(R.id.date_icon_ulohy).getVisibility());
		assertEquals(View.VISIBLE, taskCell.findViewById(R.id.date_icon_ulohy).getVisibility());
		assertEquals(View.GONE, taskCell.findViewById(R.id.date_icon_stret).getVisibility());
		// today's tables first, then the tables of the tapped day
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.linearLayoutStret).getVisibility());
		assertEquals(View.GONE, calendar.findViewById(R.id.linearLayoutUlohy).getVisibility());
		int position = CalendarAdapter.dayString.indexOf(taskDay);
		// Tapping the task day swaps the meetings table for the tasks table.
		grid.performItemClick(taskCell, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, calendar.findViewById(R.id.linearLayoutStret).getVisibility());
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.linearLayoutUlohy).getVisibility());
	}

	@Test
	public void calendarFirstDayStandsUnderItsWeekday() {
		Menu menu = menu();
		entry(menu, "calendar");
		CalendarActivity calendar = next(menu);
		GridView header = (GridView) calendar.findViewById(R.id.gridviewDays);
		for (String[] first : new String[][] { { "2026-11-01", "Ne" }, { "2026-12-01", "Ut" } }) {
			// Pages back or forward until calendar.month formats as the wanted first of the month;
			// the loop ends only on an exact match.
			for (int to; (to = first[0].compareTo(String.format("%tF", calendar.month))) != 0;) {
				calendar.findViewById(to < 0 ? R.id.previous : R.id.next).performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
			screen(calendar, "calendar-" + first[0]);
			// The day's index modulo 7 is its column in the week header: 2026-11-01 falls on a
			// Sunday (Ne), 2026-12-01 on a Tuesday (Ut).
			assertEquals(first[1], header.getAdapter().getItem(CalendarAdapter.dayString.indexOf(first[0]) % 7));
		}
	}
}
