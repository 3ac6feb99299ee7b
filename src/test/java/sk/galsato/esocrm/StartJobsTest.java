/*
 * Drives the app's start screens under Robolectric the way a user does: each test builds or
 * reaches an activity, types into fields, clicks buttons found by their visible label, and idles
 * the main looper so posted work runs. It then checks the shown message, the rows in the app's
 * database, or the activity that was started next. The JobsTestSupport helpers read and write the
 * database and follow started activities. users() replaces the user table before Login is built,
 * so logins resolve against known accounts and passwords.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.count;
import static sk.galsato.esocrm.JobsTestSupport.entry;
import static sk.galsato.esocrm.JobsTestSupport.exec;
import static sk.galsato.esocrm.JobsTestSupport.message;
import static sk.galsato.esocrm.JobsTestSupport.next;
import static sk.galsato.esocrm.JobsTestSupport.string;
import static sk.galsato.esocrm.JobsTestSupport.text;
import static sk.galsato.esocrm.JobsTestSupport.type;
import static sk.galsato.esocrm.JobsTestSupport.yes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.util.Util;

/**
 * The start jobs, each from its start as a user takes it: Login, the DEMO auto-login, the user
 * profile, logout, discarding local data, database backup and restore, and Menu picking a list for
 * Desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void typedLoginSaysWhatIsWrongAndIsRememberedWhenAsked() throws Exception {
		// The accounts go in before Login is built, because building Login is already enough to
		// log in on its own, as demoLogsInAsAdminByItself shows.
		users();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The bad attempts are checked in this order: an empty name, then an empty password, then
		// a wrong password for a known name. Each attempt has its own message.
		login(login, "", "");
		assertEquals(login.getString(R.string.login_user_missing), message());
		login(login, "NOVAK", "");
		assertEquals(login.getString(R.string.login_pwd_missing), message());
		login(login, "NOVAK", "zle");
		assertEquals(login.getString(R.string.login_invalid_login), message());

		((CheckBox) login.findViewById(R.id.chkRememberLogin)).setChecked(true);
		login(login, "NOVAK", "novak");
		// next follows the activity that Login started. The session user is NOVAK's row with _ID
		// 2, and Login finishes itself.
		UserDO user = JobsTestSupport.<Menu>next(login).getSessionUser();
		assertEquals("NOVAK", user.kod);
		assertEquals(Long.valueOf(2), user.recordId);
		assertTrue(login.isFinishing());

		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("NOVAK", text(again, "userName"));
		// the password is remembered only encrypted, and logs in as it stands
		assertEquals(Util.encryptPassword("novak"), text(again, "userPassword"));
		assertTrue(((CheckBox) again.findViewById(R.id.chkRememberLogin)).isChecked());
		click(again.getWindow().getDecorView(), again.getString(R.string.login_button));
		// Idling lets the posted login work run before next looks for the started Menu.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NOVAK", JobsTestSupport.<Menu>next(again).getSessionUser().kod);
	}

	@Test
	public void loginMatchingTwoOrganisationsAsksWhich() throws Exception {
		users();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// KOVAC with the password kovac matches rows 3 and 4, in organisations 1 and 2. So Login
		// shows a choice dialog instead of starting Menu.
		login(login, "KOVAC", "kovac");
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(login.getString(R.string.login_org_selection), choice.getTitle());
		assertEquals("Sever", choice.getItems()[1]);
		// Picking item 1, Sever, gives a session for row 4: idOrg 2 and orgNaz Sever.
		choice.clickOnItem(1);
		UserDO user = JobsTestSupport.<Menu>next(login).getSessionUser();
		assertEquals(Long.valueOf(2), user.idOrg);
		assertEquals("Sever", user.orgNaz);
	}

	@Test
	public void demoLogsInAsAdminByItself() {
		// Nothing is typed: building Login is enough to reach Menu as ADMIN.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Menu menu = next(login);
		assertEquals("ADMIN", menu.getSessionUser().kod);
		assertTrue(login.isFinishing());
	}

	@Test
	public void userProfileChangesNamesAndPasswordOnlyWhenBothPasswordsMatch() throws Exception {
		Menu menu = JobsTestSupport.menu();
		entry(menu, "user");
		Detuser profile = next(menu);
		assertEquals("ADMIN", text(profile, "user_kod"));
		type(profile, "user_mno", "Ján");
		type(profile, "user_prz", "Horák");
		type(profile, "user_pwd", "nove");
		// The two passwords differ, nove against ine, so the save must be refused.
		type(profile, "user_repwd", "ine");
		click(profile.getWindow().getDecorView(), profile.getString(R.string.ok));
		assertEquals(profile.getString(R.string.login_pwd_equal), message());
		// MNO is still null for _ID 1. This shows that the names were not saved either while the
		// passwords differed.
		assertNull(string("select MNO from CRM_USER where _ID = 1"));

		type(profile, "user_repwd", "nove");
		click(profile.getWindow().getDecorView(), profile.getString(R.string.ok));
		// One query joins the first name, the last name and the stored password. The password is
		// kept in Util.encryptPassword form, not as it was typed.
		assertEquals("Ján Horák " + Util.encryptPassword("nove"), string("select MNO || ' ' || PRZ || ' ' || PWD from CRM_USER where _ID = 1"));
		assertTrue(profile.isFinishing());
	}

	@Test
	public void logoutAsksThenStartsLoginAndEndsTheProcess() {
		Menu menu = JobsTestSupport.menu();
		entry(menu, "logout");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.logout_message), shadowOf(ask).getMessage());
		// Yes calls System.exit(0): a security manager (JDK 17) turns it into an exception here
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {

			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reaching this line means that Yes did not call exit.
			fail("no System.exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// After the exit is refused, the session is cleared and Login is the started activity.
		assertNull(menu.getSession());
		assertEquals(Login.class, next(menu).getClass());
	}

	@Test
	public void discardRemovesOrdersUpToTheChosenDate() {
		Menu menu = JobsTestSupport.menu();
		// There are two orders, dated January 10 and March 10, each with one line.
		exec("insert into CRM_OBJ (_ID, CISDP, DTROZ) values (?, ?, ?)", 1, "O1", "2024-01-10");
		exec("insert into CRM_OBJ (_ID, CISDP, DTROZ) values (?, ?, ?)", 2, "O2", "2024-03-10");
		exec("insert into CRM_OBJP (IDOBJ, KPROD) values (?, ?)", 1, "P1");
		exec("insert into CRM_OBJP (IDOBJ, KPROD) values (?, ?)", 2, "P2");
		entry(menu, "discard");
		// Item 0 of the discard choice opens a date picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// DatePicker months count from zero, so 1 is February. The cutoff is February 15, 2024,
		// which falls between the two order dates.
		picker.updateDate(2024, 1, 15);
		// the task's background work runs at once; its result comes through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(menu.getString(R.string.menu_discard_done), message());
		// Only O2 and its line P2 remain. The join shows that P1 went together with O1.
		assertEquals("O2 P2", string("select CISDP || ' ' || KPROD from CRM_OBJ o, CRM_OBJP p where p.IDOBJ = o._ID"));
		assertEquals(1, count("select count(*) from CRM_OBJ"));
	}

	@Test
	public void restoreBringsBackTheBackedUpDatabase() {
		// a device's shared storage, where the OBB directory is
		ShadowEnvironment.addExternalDir("sdcard");
		Menu menu = JobsTestSupport.menu();
		// This row marks the backup. It is deleted after the backup, so only the restore can bring
		// ks back.
		exec("insert into CRM_KMJ (KMJ) values (?)", "ks");
		entry(menu, "backup");
		assertEquals(menu.getString(R.string.menu_backup_done), message());
		exec("delete from CRM_KMJ");
		entry(menu, "restore");
		// yes() confirms the restore's question.
		yes();
		assertEquals(menu.getString(R.string.menu_restore_done), message());
		assertEquals("ks", string("select KMJ from CRM_KMJ"));
	}

	@Test
	public void menuForDesktopHandsTheChosenListBack() {
		Desktop desktop = JobsTestSupport.desktop("kpo");
		// Selecting the next frame is what opens Menu from Desktop.
		desktop.selectNextFrame();
		Menu menu = next(desktop);
		// A Menu opened from Desktop has no logout entry.
		assertFalse(labels(menu).contains(menu.getString(R.string.menu_logout)));
		entry(menu, "obj");
		assertTrue(menu.isFinishing());
		JobsTestSupport.back(menu, desktop);
		// The chosen list becomes tab 2. Its intent carries obj as the subfile id, and menu_obj as
		// both the label id and the icon id.
		TabHost.TabSpec spec = shadowOf(desktop.getTabHost()).getSpecByTag("2");
		Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		assertEquals("obj", tab.getStringExtra(Desktop.ATTR_SUBFILE_ID));
		assertEquals("menu_obj", tab.getStringExtra(Desktop.ATTR_TAB_LABEL_ID));
		assertEquals("menu_obj", tab.getStringExtra(Desktop.ATTR_TAB_ICON_ID));
	}

	/**
	 * Users to log in with, passwords in the crypter's form: NOVAK once, KOVAC in two organisations.
	 * ADMIN goes, since alone in CRM_USER it logs in by itself in the DEMO variant.
	 */
	private static void users() throws Exception {
		// The delete runs through DBAccess, and that connection is closed before exec opens its
		// own. The rows get fixed _IDs, 2 to 4, so the tests can assert on them.
		DBAccess db = new DBAccess(RuntimeEnvironment.getApplication());
		db.executeUpdate("delete from CRM_USER");
		db.close();
		String sql = "insert into CRM_USER (_ID, KOD, PWD, IDORG, ORGNAZ, ISACTIVE) values (?, ?, ?, ?, ?, 'Y')";
		exec(sql, 2, "NOVAK", Util.encryptPassword("novak"), 1, "Juh");
		exec(sql, 3, "KOVAC", Util.encryptPassword("kovac"), 1, "Juh");
		exec(sql, 4, "KOVAC", Util.encryptPassword("kovac"), 2, "Sever");
	}

	/**
	 * Types both fields and clicks the button labelled with the login text. It then idles the main
	 * looper so any message or next activity is ready when the caller checks.
	 */
	private static void login(Login login, String user, String password) {
		type(login, "userName", user);
		type(login, "userPassword", password);
		click(login.getWindow().getDecorView(), login.getString(R.string.login_button));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the "label" value of every adapter item of the menu list, in adapter order. Each
	 * item must be a Map.
	 */
	private static List<Object> labels(Menu menu) {
		AbsListView items = (AbsListView) menu.findViewById(R.id.menu_items);
		List<Object> labels = new ArrayList<Object>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			labels.add(((Map<?, ?>) items.getAdapter().getItem(i)).get("label"));
		}
		return labels;
	}

	/**
	 * Searches depth-first from view for a TextView whose text equals text, ignoring case, and
	 * returns its performClick result. A match whose click returns false does not end the search,
	 * and false comes back when nothing matches.
	 */
	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

}
