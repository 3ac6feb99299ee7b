/*
 * Drives the price, discount, report and stock-issue screens from the menu through the
 * JobsTestSupport helpers, and checks the rows they save and the van stock in CRM_SKLAD. Each test
 * first calls data(), which opens the menu and seeds two products, one customer row and 48 units
 * of A-100 in stock. The issue tests trace the stock through insert, change and delete, and check
 * that wrong quantities are refused with nothing saved. date() turns ISO dates into the text the
 * date fields expect.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.os.Looper;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.SubfileView;

/**
 * From Menu: the price list lokpc with its form, the discounts zla, the reports statistika and the stock issue vydaj
 * with its form (the van stock goes down; wrong quantities are refused).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PricesStockJobsTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the gallery's native BitmapFactory.decodeFile needs java.io opened to it
	public void priceIsEnteredWithItsValidityAndShownWithTheProductPhotos() throws Exception {
		data();
		// IDP 1 is the _ID of A-100 with IDTZAV kprod, so the price's detail gallery shows this
		// one photo.
		exec("insert into CRM_IMAGES (IDUSER, IDTZAV, IDP, PATH, TO_SYNC) values (1, 'kprod', 1, '/photos/A-100.jpg', 'S')");
		SubfileView prices = list("lokpc");
		DetailView form = open(prices, "$insert");
		// Row 1 of the product picker is A-100, as the saved KPROD shows.
		pick(form, R.id.fetch_lokpckprod, 1);
		type(form, "lokpc_kpc", "MO");
		type(form, "lokpc_cena", "0.82");
		type(form, "lokpc_cenaBezDPH", "0.82");
		type(form, "lokpc_cenaSDPH", "0.98");
		type(form, "lokpc_mena", "EUR");
		type(form, "lokpc_dtod", date("2024-01-01"));
		// without the end of validity the price is refused
		form.onSubmit(null);
		assertEquals(0, count("select count(*) from CRM_LOKPC"));
		type(form, "lokpc_dtdo", date("2099-12-31"));
		save(form);
		back(form, prices);

		// KMJ ks is taken from the product, not typed on the form.
		assertEquals("A-100|ks|MO|0.82|2024-01-01|2099-12-31", string("select KPROD || '|' || KMJ || '|' || KPC || '|' || CENABEZDPH || '|' || DTOD || '|' || DTDO from CRM_LOKPC"));
		assertEquals(Arrays.asList("A-100", "Mlieko polotučné", "MO"), rows(prices).get(0).subList(0, 3));
		select(prices, 0);
		form = open(prices, "$show");
		assertEquals(1, ((Gallery) form.findViewById(R.id.gallery)).getCount());
	}

	@Test
	public void discountsAndReportsFromMenu() {
		data();
		exec("insert into CRM_ZLA (_ID, IDKPO, KOD, NAZ, KPROD, TYPZLA, ZLA, PLOD, PLDO) values (11, 0, 'AK-KAVA', 'Akcia káva -10 %', 'A-105', 'Z', 10, '2024-01-01', '2099-12-31')");
		exec("insert into CRM_STAT (KOD, POPIS, NAZ, HOD1) values ('REP', 'Obrat 2025', 'Všetci zákazníci', 9800)");
		exec("insert into CRM_STAT (KOD, IDKPO, POPIS, HOD1) values ('REP', 3, 'Obrat zákazníka', 1520)");
		exec("insert into CRM_STAT (KOD, NAZ) values ('S1', 'Mlieko')");
		SubfileView discounts = list("zla");
		screen(discounts, "zla-list");
		assertEquals(Arrays.asList("AK-KAVA", "Akcia káva -10 %", "A-105"), rows(discounts).get(0).subList(0, 3));

		SubfileView reports = list("statistika");
		// Of the three CRM_STAT rows only one is listed, the one opened and checked below.
		assertEquals(1, rows(reports).size());
		select(reports, 0);
		DetailView report = open(reports, "$show");
		screen(report, "statistika-form");
		assertEquals("Obrat 2025", text(report, "statistika_popis"));
		assertEquals("9800", text(report, "statistika_hod1"));
	}

	@Test
	public void stockIssueTakesTheQuantityFromTheVanStock() {
		data();
		SubfileView issues = list("vydaj");
		DetailView form = open(issues, "$insert");
		pick(form, R.id.fetch_vydajici, 0);
		pick(form, R.id.fetch_vydajkprod, 1);
		assertEquals("Mlieko polotučné", text(form, "vydaj_kprodnaz"));
		type(form, "vydaj_mn", "8");
		save(form);
		back(form, issues);
		screen(issues, "vydaj-list");
		// 48 in stock less the issued 8 leaves 40.
		assertEquals("40", string("select AKTSTAV from CRM_SKLAD where KPROD = 'A-100'"));
		// The issue row has STS_EXP N and today's date in DT.
		assertEquals("35712345|A-100|ks|8|N|" + DateTimeUtil.getTodayAsString(), string("select ICI || '|' || KPROD || '|' || KMJ || '|' || MN || '|' || STS_EXP || '|' || DT from CRM_VYDAJ"));

		// a changed quantity takes only the difference
		select(issues, 0);
		form = open(issues, "$update");
		type(form, "vydaj_mn", "10");
		save(form);
		back(form, issues);
		// From 8 to 10 takes only the 2 more: 40 - 2 = 38.
		assertEquals("38", string("select AKTSTAV from CRM_SKLAD where KPROD = 'A-100'"));

		// a deleted issue (not yet sent, STS_EXP N) gives its quantity back
		select(issues, 0);
		action(issues, "$delete");
		yes();
		// After yes the list opens another screen; back() returns from it before the counts are
		// read.
		back(next(issues), issues);
		assertEquals(0, count("select count(*) from CRM_VYDAJ"));
		// The deleted issue returns its 10: 38 + 10 = 48.
		assertEquals("48", string("select AKTSTAV from CRM_SKLAD where KPROD = 'A-100'"));
	}

	@Test
	public void stockWithATenthStaysExactAfterAnIssue() {
		data();
		exec("update CRM_SKLAD set AKTSTAV = 4.8 where KPROD = 'A-100'");
		DetailView form = open(list("vydaj"), "$insert");
		pick(form, R.id.fetch_vydajici, 0);
		pick(form, R.id.fetch_vydajkprod, 1);
		type(form, "vydaj_mn", "0.1");
		save(form);
		// 4.8 - 0.1 must read exactly 4.7.
		assertEquals("4.7", string("select AKTSTAV from CRM_SKLAD where KPROD = 'A-100'"));
	}

	@Test
	public void stockIssueRefusesWrongQuantitiesAndUnknownProducts() {
		data();
		SubfileView issues = list("vydaj");
		DetailView form = open(issues, "$insert");
		type(form, "vydaj_ici", "35712345");
		type(form, "vydaj_kprod", "A-100");
		// Each entry is quantity, product code and the toast it must raise; 49 is one more than
		// the 48 in stock, and A-999 is no known product.
		List<String[]> refused = Arrays.asList(new String[] {"", "A-100", form.getString(R.string.empty_mn)},
				new String[] {"0", "A-100", form.getString(R.string.non_positive_mn)},
				new String[] {"-2", "A-100", form.getString(R.string.non_positive_mn)},
				new String[] {"49", "A-100", form.getString(R.string.wrong_kprod_mn)},
				new String[] {"1", "A-999", form.getString(R.string.wrong_kprod)});
		for (String[] entry : refused) {
			type(form, "vydaj_mn", entry[0]);
			type(form, "vydaj_kprod", entry[1]);
			// the form's OK button
			form.onSubmit(null);
			shadowOf(Looper.getMainLooper()).idle();
			// The quantity is the assertion message, so a failure names the case.
			assertEquals(entry[0], entry[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, count("select count(*) from CRM_VYDAJ"));
		// None of the refused entries changed the stock.
		assertEquals("48", string("select AKTSTAV from CRM_SKLAD where KPROD = 'A-100'"));
	}

	/** Customers, products and the van stock as sync brings them. */
	private static void data() {
		// The menu is opened before the rows are seeded.
		menu();
		exec("insert into CRM_KPO (_ID, ICI, NAZ, STAV) values (3, '35712345', 'Potraviny U Jána', 'N')");
		exec("insert into CRM_KPROD (_ID, KPROD, NAZ, KMJ, STS) values (1, 'A-100', 'Mlieko polotučné', 'ks', 'N')");
		exec("insert into CRM_KPROD (_ID, KPROD, NAZ, KMJ, STS) values (3, 'A-105', 'Káva zrnková', 'ks', 'N')");
		exec("insert into CRM_SKLAD (KOD, NAZ, KPROD, KMJ, AKTSTAV) values ('S01', 'Sklad vozidla', 'A-100', 'ks', 48)");
	}

	/** The date as the form shows it. */
	private static String date(String iso) throws Exception {
		// Parses yyyy-MM-dd and formats it with the app's date format, so the typed text reads as
		// the form shows its dates.
		return GlobalSettings.getFormats().getDateFormat().format(new SimpleDateFormat("yyyy-MM-dd").parse(iso));
	}
}
