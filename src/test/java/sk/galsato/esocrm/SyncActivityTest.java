/*
 * Runs the sync screen end to end. Each test opens SyncActivity from Menu's sync entry with a
 * session built in code, taps the start button, and polls SyncManager's sync task until it
 * finishes. It then checks the rows and statuses left in the ESOCRM database and on the screen. A
 * SyncServer starts on its default port before each test and stops after it. The database helpers
 * open and close their own connection on every call.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.detail.impl.Detobj;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.ImageDO;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.util.EsoCRMSession;
import sk.galsato.esocrm.util.Util;
import syncserver.SyncServer;

/**
 * The sync jobs as a user runs them from Menu, through SyncManager/SyncThread, against the stand-in
 * server in this JVM on the DEMO variant's port.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

	/**
	 * A new server for each test, started in startServer and stopped in stopServer.
	 */
	private SyncServer server;

	@Before
	public void startServer() throws Exception {
		server = new SyncServer();
		server.start(SyncServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstSyncBringsUsersCustomersProductsAndPrices() throws Exception {
		// A fresh database has never synced, so the last-sync line shows the "never" text.
		SyncActivity sync = openFromMenu(1L, "ADMIN");
		assertEquals(sync.getString(R.string.sync_last, sync.getString(R.string.sync_never)), text(sync, R.id.sync_last));

		run(sync);

		// After one run there are 4 users, 4 customers for user 1, and 8 products and 8 prices.
		// Every CRM_ZLA row has _IDA equal to its own _ID, and every module in CRM_SYNC ended with
		// status O.
		assertEquals(4, count("select count(*) from CRM_USER"));
		assertEquals(4, count("select count(*) from CRM_KPO where IDUSER = 1"));
		assertEquals(8, count("select count(*) from CRM_KPROD"));
		assertEquals(8, count("select count(*) from CRM_LOKPC"));
		assertEquals(0, count("select count(*) from CRM_ZLA where _IDA is null or _IDA != _ID"));
		assertEquals(0, count("select count(*) from CRM_SYNC where STATUS != 'O'"));
		assertEquals(sync.getString(R.string.ok), text(sync, R.id.sync_last_status));
		// The progress dialog is closed once the run ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void orderUploadsGetsItsExportStateAndItsServerCopyComesDown() throws Exception {
		SyncActivity sync = openFromMenu(1L, "ADMIN");
		// The first run fills the code lists that the order needs, such as the CRM_LOKTYD row with
		// KTYD CRM that the insert looks up.
		run(sync);
		// a new order with one line, stored as the order forms store it
		DBDataStorage storage = new DBDataStorage(sync);
		String cisDP = Util.getCisDP(sync.getSessionUser(), storage);
		exec("insert into CRM_OBJ (IDUSER, CISDP, ICI, DTVYS, DTROZ, IDLOKTYD, STS_EXP, STAMP)"
				+ " values (1, ?, '35712345', date('now'), date('now', '+1 day'), (select _ID from CRM_LOKTYD where KTYD = 'CRM'), 'N', datetime('now'))",
				cisDP);
		// max(_ID) is taken as the order that was just inserted.
		long id = count("select max(_ID) from CRM_OBJ");
		// One line of 10 ks of A-100 at 0.82, with CSZAK 10 × 0.82 = 8.2.
		exec("insert into CRM_OBJP (IDUSER, IDOBJ, KPROD, MNOZS, KMJ, CENMJ, CSZAK, CSDM) values (1, ?, 'A-100', 10, 'ks', 0.82, 8.2, 9.84)",
				id);
		// updateObjCS runs on the new order id after its line exists, so that line is included.
		Detobj.updateObjCS(storage, id);

		run(sync);

		// After the second run, STS_EXP has moved from N to E. DOK_EXT has the form OV, two
		// digits, then -0001.
		assertEquals("E", string("select STS_EXP from CRM_OBJ where _ID = ?", id));
		String esoId = string("select ID_ESO from CRM_OBJ where _ID = ?", id);
		String dok = string("select DOK_EXT from CRM_OBJ where _ID = ?", id);
		assertTrue(dok, dok.matches("OV\\d\\d-0001"));
		// The downloaded copy sits in CRM_OBJ_ESO under ID_ESO, with the same DOK and the line
		// A-100. CRM_OBJ_STAV holds state E under the local cisDP.
		assertEquals(dok, string("select DOK from CRM_OBJ_ESO where _ID = ?", esoId));
		assertEquals("A-100", string("select KPROD from CRM_OBJP_ESO where IDOBJ = ?", esoId));
		assertEquals("E", string("select STAV from CRM_OBJ_STAV where DOK = ? and KPROD = 'A-100'", cisDP));
	}

	@Test
	public void errorReplyStopsTheSyncWithTheServersMessage() throws Exception {
		// User 77 is refused by the server, as the error text shows.
		SyncActivity sync = openFromMenu(77L, "HOST");

		run(sync);

		assertEquals(MessageFormat.format(sync.getString(R.string.sync_detailed_error), "Neznámy používateľ: 77"), message());
		// CRM_USER got O and CRM_LOKTYD got E. No later module has a row, so the run stopped at
		// the failing module.
		assertEquals("CRM_USER O,CRM_LOKTYD E", string("select group_concat(MODULE || ' ' || STATUS) from (select * from CRM_SYNC order by _ID)"));
		assertEquals(sync.getString(R.string.error), text(sync, R.id.sync_last_status));
	}

	@Test
	public void refusedUniversalRowIsLoggedAndSentAgain() throws Exception {
		SyncActivity sync = openFromMenu(77L, "HOST");
		// A pending universal row for user 77 that the run tries to send.
		exec("insert into CRM_UNIVERSAL (IDUSER, IDTZAV, IDP, STR1, DEC1, DEC2) values (77, 'KPOGPS', 3, 'Hlavná 12, Senec', 17.4003, 48.2196)");

		run(sync);

		assertEquals(MessageFormat.format(sync.getString(R.string.sync_detailed_error), "Neznámy používateľ: 77"), message());
		// The row's SYNC_STS is F, and an error row linked by IDPARENT records CRM_UNIVERSAL with
		// ERR_USER.
		assertEquals("F CRM_UNIVERSAL ERR_USER", string("select U.SYNC_STS || ' ' || E.IDTZAV || ' ' || E.ERRCODE from CRM_UNIVERSAL U join CRM_EXPORT_ERRORS E on E.IDPARENT = U._ID"));
	}

	@Test
	public void codeListAsksForChangesSinceTheLastGoodSync() throws Exception {
		SyncActivity sync = openFromMenu(1L, "ADMIN");
		run(sync);
		String lastOk = string("select LAST_SYNC_OK from CRM_SYNC where MODULE = 'CRM_KPROD'");
		// a later run of the module that failed
		exec("insert into CRM_SYNC (LAST_SYNC, STATUS, MODULE, IDUSER) values (datetime('now', 'localtime', '+1 hour'), 'E', 'CRM_KPROD', 1)");

		SyncManager manager = SyncManager.getInstance(sync);
		manager.clearModulesForSync();
		manager.markModuleForSync("CRM_KPROD");
		// Only CRM_KPROD is marked. Its request text at index 0 must carry the last good stamp,
		// not the failed run's later time.
		String request = manager.getModulesMarkedForSync().get(0).getSyncRequestData().getXmlRequest(0);
		assertTrue(request, request.contains("<Stamp>" + lastOk + "</Stamp>"));
	}

	@Test
	public void unreachableServerGivesErrOffline() throws Exception {
		// The server is stopped before anything opens, so the first request cannot connect.
		server.stop();
		SyncActivity sync = openFromMenu(1L, "ADMIN");

		run(sync);

		String url = SyncManager.getInstance(sync).getSyncURL().toString();
		// The message names the sync URL, and no CRM_SYNC row is written.
		assertEquals(MessageFormat.format(sync.getString(R.string.err_offline), url), message());
		assertEquals(0, count("select count(*) from CRM_SYNC"));
	}

	@Test
	public void imagePagesEnd() throws Exception {
		SyncActivity sync = openFromMenu(1L, "ADMIN");

		run(sync);
		run(sync);

		// the first run pages the 5 images in, the second finds none new and ends at once
		assertEquals(5, count("select count(*) from CRM_IMAGES"));
		assertEquals("O,O", string("select group_concat(STATUS) from CRM_SYNC where MODULE = 'CRM_IMAGES'"));
	}

	@Test
	public void imageNamedWithAnApostropheIsStored() throws Exception {
		SyncActivity sync = openFromMenu(1L, "ADMIN");
		ImageDO image = new ImageDO();
		image.idtzav = "kprod";
		image.idp = 1L;
		image.kod = "A-100";
		image.naz = "Kid's";
		image.path = "Kid's.png";
		image.size = 64;
		image.content = "AAAA";

		// decodeImage returns true, and the name with its apostrophe is stored unchanged next to
		// the code.
		assertTrue(Util.decodeImage(image, sync));
		assertEquals("Kid's|A-100", string("select NAZ || '|' || KOD from CRM_IMAGES"));
	}

	@Test
	public void cancelStopsTheRun() throws Exception {
		SyncActivity sync = openFromMenu(1L, "ADMIN");
		// the stand-in answers under its own lock: holding it keeps the run at its first request
		synchronized (server) {
			// The click starts the run. The loop waits up to 3000 × 10 ms, about 30 s, for a
			// dispatcher thread to block on the held lock.
			sync.findViewById(R.id.sync_start).performClick();
			for (int i = 0; !serverWaiting(); i++) {
				assertTrue("no request reached the server", i < 3000);
				Thread.sleep(10);
			}
			Dialog progress = ShadowDialog.getLatestDialog();
			((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(progress.isShowing());
		}
		// Once the lock is released, the blocked request finishes and the task can end.
		waitForEnd(sync);

		// Only CRM_USER has a row, with status C. No customers arrived, and the orientation is
		// unspecified after the cancel.
		assertEquals("CRM_USER C", string("select group_concat(MODULE || ' ' || STATUS) from CRM_SYNC"));
		assertEquals(0, count("select count(*) from CRM_KPO"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, sync.getRequestedOrientation());
	}

	/** Logged in (the session Login hands on), the user picks the sync entry of Menu. */
	private static SyncActivity openFromMenu(long userId, String kod) {
		// Only the id, the code and organisation 1 are set. The session travels in the "session"
		// extra of Menu's intent.
		UserDO user = new UserDO();
		user.recordId = userId;
		user.kod = kod;
		user.idOrg = 1L;
		Intent login = new Intent(RuntimeEnvironment.getApplication(), Menu.class).putExtra("session", new EsoCRMSession(user));
		Menu menu = Robolectric.buildActivity(Menu.class, login).setup().get();
		AbsListView items = (AbsListView) menu.findViewById(R.id.menu_items);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (menu.getString(R.string.menu_sync).equals(((Map<?, ?>) items.getAdapter().getItem(i)).get("label"))) {
				// Every entry whose label is the sync text gets clicked. The activity Menu started
				// is then built as SyncActivity.
				items.performItemClick(null, i, i);
			}
		}
		return Robolectric.buildActivity(SyncActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** The user taps the sync button; the run ends. */
	private static void run(SyncActivity sync) throws Exception {
		sync.findViewById(R.id.sync_start).performClick();
		waitForEnd(sync);
	}

	/**
	 * Polls the task every 10 ms, at most 6000 times, about 60 s. The main looper is idled on each
	 * pass because an AsyncTask only turns FINISHED on the main thread, so without idling the
	 * status would never change.
	 */
	private static void waitForEnd(SyncActivity sync) throws Exception {
		AsyncTask<?, ?, ?> thread = SyncManager.getInstance(sync).getSyncThread();
		for (int i = 0; thread.getStatus() != AsyncTask.Status.FINISHED; i++) {
			assertTrue("sync still running", i < 6000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * True when any thread named HTTP-Dispatcher is BLOCKED. In cancelStopsTheRun that means it is
	 * waiting for the server lock the test holds.
	 */
	private boolean serverWaiting() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("HTTP-Dispatcher") && t.getState() == Thread.State.BLOCKED) {
				return true;
			}
		}
		return false;
	}

	private static String text(SyncActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the app's ESOCRM database file directly in read-write mode. Each helper closes it
	 * after one statement, so no connection stays open during a run.
	 */
	private static SQLiteDatabase db() {
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ESOCRM").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static void exec(String sql, Object... args) {
		SQLiteDatabase db = db();
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	private static long count(String sql, Object... args) {
		// Parses the first column of the first row as a long. A null result, such as max over no
		// rows, makes parseLong throw.
		return Long.parseLong(string(sql, args));
	}

	/**
	 * Binds every argument as its String.valueOf text. stringForQuery returns the first column of
	 * the first row and throws when there is no row.
	 */
	private static String string(String sql, Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		SQLiteDatabase db = db();
		try {
			return DatabaseUtils.stringForQuery(db, sql, values);
		} finally {
			db.close();
		}
	}
}
