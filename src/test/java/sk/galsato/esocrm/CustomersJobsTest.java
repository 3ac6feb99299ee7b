/*
 * Drives the customer screens end to end under Robolectric. Rows are seeded with SQL through the
 * JobsTestSupport helpers, and the kpo list and the detkpo card are opened through toolbar
 * actions. Results are checked both in the database and in the views. Location is faked per test
 * through ShadowLocationManager, and dialogs are answered by clicking a button and then draining
 * the main looper, so the handlers' work has run before the next assertion.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Arrays;
import java.util.List;

import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.SubfileView;

/**
 * Customers from Menu: the list kpo, its form detkpo with the customer's lists in tabs, the GPS and map buttons.
 * The location comes from Robolectric's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomersJobsTest {

	@Test
	public void newCustomerIsSavedValidAndListed() {
		SubfileView list = list("kpo");
		// $insert opens an empty form from the list, and the saved row only shows in the list
		// after back returns to it.
		DetailView form = open(list, "$insert");
		type(form, "kpo_ici", "35712345");
		type(form, "kpo_naz", "Potraviny U Jána");
		type(form, "adr", "Hlavná 12, Senec");
		((Spinner) form.findViewById(R.id.kpo_fn)).setSelection(2);
		((Spinner) form.findViewById(R.id.kpo_spuhr)).setSelection(1);
		save(form);
		back(form, list);

		screen(list, "kpo-list");
		assertEquals(Arrays.asList("35712345", "Potraviny U Jána", "", "Hlavná 12, Senec", "", ""), rows(list).get(0));
		// The spinner indexes chosen above are stored as codes, and the new row gets STAV N, the
		// same state the seeded customers have.
		assertEquals("N|M|DO", string("select STAV || '|' || FN || '|' || SPUHR from CRM_KPO"));
	}

	@Test
	public void customerCardShowsTheCustomersListsInTabs() {
		customers();
		// CRM_STAT rows are told apart by KOD: FAPOSPL feeds the invoice tab, S1 the product tab
		// and REP the statistics tab. Customer 4's rows and the REP row without IDKPO must not
		// reach customer 3's card.
		exec("insert into CRM_STAT (KOD, IDKPO, NAZ, DATUM1, DATUM2, HOD1, HOD2) values ('FAPOSPL', 3, 'FA-2025-17', '2025-01-02', '2025-01-16', 120, 120)");
		exec("insert into CRM_STAT (KOD, IDKPO, NAZ, DATUM2) values ('FAPOSPL', 4, 'FA-2025-18', '2025-01-16')");
		exec("insert into CRM_STAT (KOD, IDKPO, KPROD, NAZ, HOD1, HOD2) values ('S1', 3, 'A-100', 'Mlieko', 240, 196.8)");
		exec("insert into CRM_STAT (KOD, IDKPO, POPIS, HOD1) values ('REP', 3, 'Obrat 2025', 1520)");
		exec("insert into CRM_STAT (KOD, POPIS, HOD1) values ('REP', 'Obrat všetkých', 9800)");
		// IDKPO 0 is a general discount that also shows on customer 3's card, while row 14 belongs
		// to customer 4 and stays out.
		exec("insert into CRM_ZLA (_ID, IDKPO, KOD, NAZ, KPROD, PLOD) values (11, 0, 'AK-KAVA', 'Akcia káva', 'A-105', '2024-01-01')");
		exec("insert into CRM_ZLA (_ID, IDKPO, KOD, NAZ, KPROD, PLOD) values (13, 3, 'CENA-MLIEKO', 'Cena mlieka', 'A-100', '2024-01-01')");
		exec("insert into CRM_ZLA (_ID, IDKPO, KOD, NAZ, KPROD, PLOD) values (14, 4, 'INY', 'Iný zákazník', 'A-100', '2024-01-01')");
		// Row 1 of the list sorted by name is customer 3, the middle of the three listed names,
		// because the STAV A customer is not listed.
		DetailView card = card(1, "$update");
		screen(card, "kpo-card");

		// the customer's discounts and the general ones (idkpo 0, also the app's own row 2 without a code)
		assertEquals(Arrays.asList("AK-KAVA", "CENA-MLIEKO", ""), column(tab(card, R.string.kpo_tab_zla), 0));
		// Only customer 3's FAPOSPL row appears, so the tab is filtered by the card's customer.
		assertEquals(Arrays.asList("FA-2025-17"), column(tab(card, R.string.kpo_tab_faPoSpl), 0));
		assertEquals(Arrays.asList("Mlieko"), column(tab(card, R.string.kpo_tab_S1), 1));
		assertEquals(Arrays.asList("Obrat 2025"), column(tab(card, R.string.kpo_tab_statistika), 0));
	}

	@Test
	public void gpsButtonStoresThePositionAndLongPressRemovesIt() {
		customers();
		location(true, 48.2196, 17.4003);
		DetailView card = card(1, "$update");
		// The click asks for confirmation first, and answer(true) accepts it so that the position
		// is stored.
		card.findViewById(R.id.gps_button).performClick();
		answer(true);

		assertEquals("48.2196|17.4003", string("select LATITUDE || '|' || LONGITUDE from CRM_KPO where _ID = 3"));
		// Besides updating CRM_KPO, the click logs a KPOGPS row in CRM_UNIVERSAL with the customer
		// id, its address, the longitude in DEC1 and the latitude in DEC2.
		assertEquals("KPOGPS|3|Hlavná 12, Senec|17.4003|48.2196", string("select IDTZAV || '|' || IDP || '|' || STR1 || '|' || DEC1 || '|' || DEC2 from CRM_UNIVERSAL"));
		assertEquals("48.2196", text(card, "kpo_latitude"));
		// Once a position is stored, the GPS button is locked and the map button is enabled.
		assertFalse(card.findViewById(R.id.gps_button).isEnabled());
		assertTrue(card.findViewById(R.id.map_button).isEnabled());

		// the handler disabled the button; performLongClick still reaches its listener (a device's touch would not)
		card.findViewById(R.id.gps_button).performLongClick();
		// The confirmed long press clears the coordinates both in the table and in the card's
		// fields.
		answer(true);
		assertNull(string("select LATITUDE from CRM_KPO where _ID = 3"));
		assertEquals("", text(card, "kpo_longitude"));
	}

	@Test
	public void withoutLocationServicesOrAFixNothingIsStored() {
		customers();
		location(false, 48.2196, 17.4003);
		DetailView card = card(1, "$update");
		card.findViewById(R.id.gps_button).performClick();
		answer(true);
		// the user is asked to switch the location services on
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Confirming the prompt starts the system location settings screen instead of storing
		// anything.
		answer(true);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(card).getNextStartedActivity().getAction());
		// Services are now on, but with latitude 0 location() sets no last known fix, so this
		// second attempt also stores nothing.
		location(true, 0, 0);
		card.findViewById(R.id.gps_button).performClick();
		answer(true);

		assertNull(string("select LATITUDE from CRM_KPO where _ID = 3"));
		assertEquals(0, count("select count(*) from CRM_UNIVERSAL"));
	}

	@Test
	public void knownPositionOpensTheMapAndLocksTheGpsButton() {
		customers();
		exec("update CRM_KPO set LATITUDE = 48.2196, LONGITUDE = 17.4003 where _ID = 3");
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addDataScheme("geo");
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName maps = new ComponentName("maps", "maps.Map");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
		// The package manager gets an activity for geo view intents, so the map intent can
		// resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, geo);
		// Coordinates already in the table are enough to disable the GPS button when the card
		// opens with $show.
		DetailView card = card(1, "$show");
		assertFalse(card.findViewById(R.id.gps_button).isEnabled());

		card.findViewById(R.id.map_button).performClick();
		Intent started = shadowOf(card).getNextStartedActivity();
		// The map is not started directly: StartActivityForResult is started with the map intent
		// in its OPRADOK_INTENT extra.
		assertEquals(StartActivityForResult.class.getName(), started.getComponent().getClassName());
		Intent map = started.getParcelableExtra(StartActivityForResult.OPRADOK_INTENT);
		// The geo URI repeats latitude then longitude in its path and in its q query.
		assertEquals("geo:48.2196,17.4003?q=48.2196,17.4003", map.getDataString());
	}

	@Test
	public void neplaticToggleShowsCustomersWithInvoicesPastDue() {
		customers();
		// Customer 4's invoice fell due long ago and customer 3's falls due far ahead, so only
		// customer 4 is past due.
		exec("insert into CRM_STAT (KOD, IDKPO, DATUM2) values ('FAPOSPL', 4, '2000-01-31')");
		exec("insert into CRM_STAT (KOD, IDKPO, DATUM2) values ('FAPOSPL', 3, '2999-01-31')");
		SubfileView list = list("kpo");
		// filterNeplatic toggles: the first call narrows the list to customers with past-due
		// invoices, and the second restores the full list sorted by name.
		action(list, "filterNeplatic");
		assertEquals(Arrays.asList("Supermarket Hviezda"), column(list, 1));
		action(list, "filterNeplatic");
		assertEquals(Arrays.asList("Kaviareň Centrum", "Potraviny U Jána", "Supermarket Hviezda"), column(list, 1));
	}

	/** Three valid customers (one with stav A, not shown), as sync brings them. */
	private static void customers() {
		menu();
		exec("insert into CRM_KPO (_ID, ICI, NAZ, ADR, STAV) values (3, '35712345', 'Potraviny U Jána', 'Hlavná 12, Senec', 'N')");
		exec("insert into CRM_KPO (_ID, ICI, NAZ, ADR, STAV) values (4, '36789012', 'Supermarket Hviezda', 'Holubyho 3, Pezinok', 'N')");
		exec("insert into CRM_KPO (_ID, ICI, NAZ, ADR, STAV) values (5, '44556677', 'Kaviareň Centrum', 'Hlavná 1, Trnava', 'N')");
		// Customer 6 has STAV A and no address, and none of the lists checked in these tests
		// contains it.
		exec("insert into CRM_KPO (_ID, ICI, NAZ, STAV) values (6, '11223344', 'Zrušený zákazník', 'A')");
	}

	/** The customer card of the list's row (sorted by name) opened with the toolbar action. */
	private static DetailView card(int row, String actionId) {
		SubfileView list = list("kpo");
		select(list, row);
		action(list, actionId);
		return next(list);
	}

	/** The list in the card's tab titled by the string (started from its Intent, as Robolectric's TabHost starts none). */
	private static SubfileView tab(DetailView card, int titleId) {
		ShadowTabHost host = shadowOf((TabHost) card.findViewById(android.R.id.tabhost));
		TabHost.TabSpec spec = host.getSpecByTag(card.getString(titleId));
		// The Intent is read from the shadow spec found by its title tag and started by hand.
		// Idling the main looper then lets the list load before its rows are read.
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		SubfileView list = Robolectric.buildActivity(SubfileView.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static List<String> column(SubfileView list, int index) {
		List<String> values = new java.util.ArrayList<String>();
		for (List<String> row : rows(list)) {
			// Takes the cell at the index from each row in list order; for example, index 1 gives
			// the customer names.
			values.add(row.get(index));
		}
		return values;
	}

	private static void location(boolean servicesOn, double latitude, double longitude) {
		// Both location permissions are granted, so only the provider state and the fix differ
		// between calls.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(manager);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, servicesOn);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, servicesOn);
		Location fix = null;
		// A latitude of 0 leaves fix null, so the GPS provider reports no last known location.
		if (latitude != 0) {
			fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setTime(System.currentTimeMillis());
		}
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static void answer(boolean yes) {
		// The newest dialog is answered, so a chain of dialogs is handled one call at a time.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted to the main looper before the caller's next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
