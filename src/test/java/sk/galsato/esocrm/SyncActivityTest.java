package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.util.EsoCRMSession;
import syncserver.SyncServer;

/**
 * The sync jobs from Menu, through SyncManager/SyncThread, against the stand-in server in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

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
		SyncActivity sync = openFromMenu();
		assertEquals(sync.getString(R.string.sync_last, sync.getString(R.string.sync_never)), text(sync, R.id.sync_last));

		run(sync);

		assertEquals(4, count("select count(*) from CRM_USER"));
		assertEquals(4, count("select count(*) from CRM_KPO where IDUSER = 1"));
		assertTrue(count("select count(*) from CRM_KPROD") > 0);
		assertTrue(count("select count(*) from CRM_LOKPC") > 0);
		assertEquals(sync.getString(R.string.ok), text(sync, R.id.sync_last_status));
		dump("select MODULE, STATUS, LAST_SYNC from CRM_SYNC");
		for (String t : new String[] {"CRM_USER","CRM_KPO","CRM_KPROD","CRM_LOKPC","CRM_ZLA","CRM_IMAGES","CRM_ULOHY","CRM_LOKTYD","CRM_KPRODMN","CRM_SKLAD","CRM_STAT","CRM_OBJ_ESO"}) dump("select '"+t+"', count(*) from "+t);
		System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " " + (org.robolectric.shadows.ShadowDialog.getLatestDialog()==null?"":org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
		android.view.ViewGroup t = (android.view.ViewGroup) sync.findViewById(R.id.sync_modules);
		for (int i = 0; i < t.getChildCount(); i++) { android.view.View r = t.getChildAt(i); StringBuilder b = new StringBuilder(); if (r instanceof TextView) b.append(((TextView) r).getText()); else for (int j = 0; j < ((android.view.ViewGroup) r).getChildCount(); j++) b.append(((TextView)((android.view.ViewGroup) r).getChildAt(j)).getText()).append(" | "); System.out.println("ROW " + b); }
	}

	private static void dump(String sql) {
		Cursor c = new DBAccess(RuntimeEnvironment.getApplication()).executeQuery(sql);
		while (c.moveToNext()) { StringBuilder b = new StringBuilder("DUMP "); for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append(" | "); System.out.println(b); }
		c.close();
	}

	/** Logged in as ADMIN (the device's own user), Menu's sync entry opens the sync screen. */
	private SyncActivity openFromMenu() {
		UserDO admin = new UserDO();
		admin.recordId = 1L;
		admin.kod = "ADMIN";
		admin.idOrg = 1L;
		Intent login = new Intent(RuntimeEnvironment.getApplication(), Menu.class).putExtra("session", new EsoCRMSession(admin));
		Menu menu = Robolectric.buildActivity(Menu.class, login).setup().get();
		AbsListView items = (AbsListView) menu.findViewById(R.id.menu_items);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (menu.getString(R.string.menu_sync).equals(((Map<?, ?>) items.getAdapter().getItem(i)).get("label"))) {
				items.performItemClick(null, i, i);
			}
		}
		Intent next = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(SyncActivity.class, next).setup().get();
	}

	/** The user taps the sync button; waits for the run to end. */
	private void run(SyncActivity sync) throws Exception {
		sync.findViewById(R.id.sync_start).performClick();
		SyncManager.getInstance(sync).getSyncThread().get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(SyncActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static long count(String sql) {
		Cursor c = new DBAccess(RuntimeEnvironment.getApplication()).executeQuery(sql);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}
}
