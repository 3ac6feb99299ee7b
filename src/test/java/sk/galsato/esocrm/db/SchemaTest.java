/*
 * Builds the app database through DBAccess on Robolectric's application context and checks it with
 * raw SQL. It verifies that every listed table can be queried, that user_version matches
 * getDBVersion, and that seed rows exist exactly once. It also checks that a database set back to
 * an older version is rebuilt, that a settings reset restores defaults, and that each download
 * module's processDataObject writes one row. The helpers number and text read the first column of
 * the first row and close the cursor in finally. filled uses reflection to give a data object a
 * value in its public fields before it is handed to a module.
 */
package sk.galsato.esocrm.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.*;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;
import sk.galsato.esocrm.sync.impl.modules.*;
import sk.galsato.esocrm.util.EsoCRMSession;

/**
 * The schema res/xml/sql.xml as DBAccess builds it: its tables, its re-run over an older
 * database, its seed rows, and one record of every download module.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

	/**
	 * Selecting from each of these names is the existence check, so a name added to the schema but
	 * missing here goes untested. CRM_ZLA_VIEW is a view, as the drop view statement below shows.
	 */
	private static final String[] TABLES = { "CRM_ANSWERS", "CRM_DNES", "CRM_EXPORT_ERRORS", "CRM_FOR",
			"CRM_IMAGES", "CRM_KMJ", "CRM_KOS", "CRM_KPC", "CRM_KPLP", "CRM_KPO", "CRM_KPROD", "CRM_KPRODMN",
			"CRM_KPRODSAD", "CRM_KPRODSAD2", "CRM_KREK", "CRM_LOKPC", "CRM_LOKTYD", "CRM_MENA", "CRM_MONITOR",
			"CRM_MON_CENY", "CRM_OBJ", "CRM_OBJP", "CRM_OBJP_ESO", "CRM_OBJ_ESO", "CRM_OBJ_STAV", "CRM_QUESTIONS",
			"CRM_SETTINGS", "CRM_SKLAD", "CRM_STAT", "CRM_STRET", "CRM_SURVEYS", "CRM_SYNC", "CRM_TRASY",
			"CRM_ULOHY", "CRM_ULOHY_UPDATE", "CRM_UNIVERSAL", "CRM_USER", "CRM_VARIANTS", "CRM_VYDAJ", "CRM_ZLA",
			"CRM_ZLA_VIEW", "EDEL_LODL", "EDEL_LODLP" };

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Assumes the query returns a row, because the result of moveToFirst is not checked. The
	 * finally block still closes the cursor if getInt throws.
	 */
	private static int number(DBAccess db, String sql) {
		Cursor cursor = db.executeQuery(sql);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns null when the query yields no row, which distinguishes a missing setting from an
	 * empty value.
	 */
	private static String text(DBAccess db, String sql) {
		Cursor cursor = db.executeQuery(sql);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void freshDatabaseHasEveryTableAtTheDatamodelVersion() {
		DBAccess db = new DBAccess(context);
		try {
			for (String table : TABLES) {
				// The select alone proves that the table exists. No rows are read, so the cursor
				// is closed at once.
				db.executeQuery("select * from " + table).close();
			}
			assertEquals(2, db.getDBVersion());
			// user_version is SQLite's header integer, and it must equal the version DBAccess
			// reports.
			assertEquals(db.getDBVersion(), number(db, "pragma user_version"));
			// The password from GlobalSettings is concatenated into the SQL literal, and exactly
			// one ADMIN row must carry it.
			assertEquals(1, number(db, "select count(*) from CRM_USER where KOD = 'ADMIN' and PWD = '"
					+ GlobalSettings.getUserPwd() + "'"));
		} finally {
			db.close();
		}
		assertEquals("http://localhost:18480/", GlobalSettings.getSyncUrl(context));
	}

	@Test
	public void syncStampsWriteMidnightAsHourZero() {
		DBAccess db = new DBAccess(context);
		// Half past midnight is the edge case here. The day must stay 5, and formatting back must
		// print hour 00 so that the text round-trips unchanged.
		java.util.Calendar c = db.getCalendarFromString("2024-03-05 00:30:00");
		assertEquals(5, c.get(java.util.Calendar.DATE));
		assertEquals("2024-03-05 00:30:00", db.formatCalendarToString(c));
		db.close();
	}

	@Test
	public void databaseOlderThanMinversionGetsTheWholeScriptAgain() {
		DBAccess db = new DBAccess(context);
		// Dropping a view and a table and then setting user_version to 1 makes the database look
		// older. Reopening it must run the script again and restore both objects.
		db.executeUpdate("drop view CRM_ZLA_VIEW");
		db.executeUpdate("drop table CRM_STRET");
		db.executeUpdate("pragma user_version = 1");
		db.close();

		db = new DBAccess(context);
		try {
			db.executeQuery("select _IDA, PLOD from CRM_ZLA_VIEW").close();
			db.executeQuery("select DATUM from CRM_STRET").close();
			assertEquals(db.getDBVersion(), number(db, "pragma user_version"));
			// seed rows are not doubled: Login's demo admin needs exactly one ADMIN row
			assertEquals(1, number(db, "select count(*) from CRM_USER where KOD = 'ADMIN'"));
			// CRM_ZLA rows with _ID below 3 are seed rows. A count of 2 shows that the rerun did
			// not insert them a second time.
			assertEquals(2, number(db, "select count(*) from CRM_ZLA where _ID < 3"));
		} finally {
			db.close();
		}
	}

	@Test
	public void resetSettingsKeepsTheImmutableVersion() {
		// DPH is stored as 10 and then reset. The reset must bring it back to 20 while VERSION
		// keeps v1.
		GlobalSettings.storeSettings(context, Collections.singletonMap(GlobalSettings.PARAM_KEYS.DPH, "10"));
		GlobalSettings.resetSettings(context);

		DBAccess db = new DBAccess(context);
		try {
			assertEquals("20", text(db, "select VALUE from CRM_SETTINGS where KEY = 'DPH'"));
			assertEquals("v1", text(db, "select VALUE from CRM_SETTINGS where KEY = 'VERSION'"));
		} finally {
			db.close();
		}
	}

	/**
	 * Each public field gets a value by its type: a String gets its own field name, a Long gets
	 * the given id, Integer or int gets 1, BigDecimal gets 1.5, Calendar gets now, and boolean
	 * gets true. Fields of other types are left as they are. getFields also returns inherited
	 * public fields, which is how recordId receives the id.
	 */
	private static BaseDO filled(BaseDO record, long id) throws IllegalAccessException {
		for (Field field : record.getClass().getFields()) {
			Class<?> type = field.getType();
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			} else if (type == String.class) {
				field.set(record, field.getName());
			} else if (type == Long.class) {
				field.set(record, id);
			} else if (type == Integer.class || type == int.class) {
				field.set(record, 1);
			} else if (type == BigDecimal.class) {
				field.set(record, new BigDecimal("1.5"));
			} else if (type == Calendar.class) {
				field.set(record, Calendar.getInstance());
			} else if (type == boolean.class) {
				field.set(record, true);
			}
		}
		// "I" is the insert operation code, the same one a parsed <Op>I</Op> turns into
		// isInsert().
		record.operation = "I";
		return record;
	}

	@Test
	public void everyDownloadModuleInsertsARecord() throws Exception {
		UserDO user = new UserDO();
		user.recordId = 1L;
		user.idOrg = 1L;
		Intent intent = new Intent().putExtra("session", new EsoCRMSession(user));
		// The session extra carries a user with a record id and an organisation id. The activity
		// is created so that SyncManager can be obtained from it.
		EsoCRMActivity activity = Robolectric.buildActivity(EsoCRMActivity.class, intent).create().get();
		SyncManager sync = SyncManager.getInstance(activity);
		// The sync URL is the base URL checked in the first test with v1 appended.
		assertEquals("http://localhost:18480/v1", sync.getSyncURL().toString());

		BaseSyncModuleCiselniky[] modules = { new SyncModulePouzivatelia(sync), new SyncModuleZakaznici(sync),
				new SyncModulePredCen(sync), new SyncModuleCeny(sync), new SyncModuleProdukty(sync),
				new SyncModuleStavSkladu(sync), new SyncModuleProdSad(sync), new SyncModuleProdSad2(sync),
				new SyncModuleTrasy(sync), new SyncModuleOsoby(sync), new SyncModuleAnkety(sync),
				new SyncModuleOtazky(sync), new SyncModuleMonitor(sync), new SyncModuleSklady(sync),
				new SyncModuleStat(sync), new SyncModuleKplp(sync), new SyncModuleKrek(sync),
				new SyncModuleUlohyESO(sync), new SyncModuleZla(sync), new SyncModuleStavObj(sync),
				new SyncModuleLoktyd(sync), new SyncModuleObjEso(sync), new SyncModuleObjpEso(sync),
				new SyncModuleEdelLodl(sync), new SyncModuleEdelLodlp(sync) };
		// Records are paired with modules by index, so record i goes to module i, and the two
		// arrays must stay in the same order.
		BaseDO[] records = { new UserDO(), new ZakaznikDO(), new PredCenDO(), new CenaDO(), new ProduktDO(),
				new StavSkladuDO(), new ProdSadDO(), new ProdSadDO2(), new TrasaDO(), new OsobaDO(), new AnketaDO(),
				new OtazkaDO(), new MonitorDO(), new SkladDO(), new StatDO(), new KplpDO(), new KrekDO(),
				new UlohyDO(), new ZlaDO(), new StavObjDO(), new LoktydDO(), new ObjEsoDO(), new ObjpEsoDO(),
				new EdelLodlDO(), new EdelLodlpDO() };
		DBAccess db = new DBAccess(activity);
		try {
			for (int i = 0; i < modules.length; i++) {
				// Ids start at 1000 so that each inserted row is distinct from the low-numbered
				// seed rows.
				long id = 1000 + i;
				modules[i].processDataObject(filled(records[i], id));
				// getModuleId is the table name. It serves both as the assertion message and as
				// the table in the count query.
				assertEquals(modules[i].getModuleId(), 1,
						number(db, "select count(*) from " + modules[i].getModuleId() + " where _ID = " + id));
			}

			// a product image: stored under a new local id for the product whose code it names
			ImageDO image = (ImageDO) filled(new ImageDO(), 2000);
			image.kod = "kprod";
			image.idtzav = "kprod";
			image.naz = "obr";
			image.path = "obr.png";
			image.content = "AAAA";
			// Unlike the download modules, this module also takes the activity.
			new SyncModuleImagesESO2CRM(sync, activity).processDataObject(image);
			assertEquals(1, number(db, "select count(*) from CRM_IMAGES I join CRM_KPROD P on P._ID = I.IDP"
					+ " where I.KOD = 'kprod' and I.IDTZAV = 'kprod'"));
		} finally {
			db.close();
		}
	}
}
