/*
 * Builds the menu from the static ENTRIES table and keeps the chosen rows in the same order as the
 * adapter's data, so a clicked position finds its entry. Rows are dropped in select mode when they
 * are not lists, and for any mode when Apks.isApk rejects their apk. A click is dispatched on the
 * entry id: "$" ids open a screen or run a maintenance action, and any other id opens that list.
 * Discarding all data and restoring the database both pass through confirm() first; backup runs at
 * once.
 */
package sk.galsato.esocrm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.actions.LogoutAction;
import sk.galsato.esocrm.asynctask.DiscardDataCallbackListner;
import sk.galsato.esocrm.asynctask.DiscardDataTask;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.db.Singleton;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.util.ui.MessageDialog;

/**
 * Home screen after login: one entry per list, opened in a Desktop, and the entries of the other
 * screens and tasks. Started by Desktop for a result (extra "desktop"), it offers only the lists
 * and hands the chosen one back. Setting TYP_MENU "G" shows a grid, any other value a list.
 */
public class Menu extends EsoCRMActivity {

	/**
	 * Map keys of each adapter row; they must match the from-array given to the SimpleAdapter,
	 * which binds them to menu_label and menu_icon.
	 */
	private static final String ATTR_LABEL = "label";
	private static final String ATTR_ICON = "icon";

	// entries that are not lists start with "$"
	private static final String NO_SUBFILE = "$";
	/**
	 * Each "$" id is matched by equals in onEntry; a "$" id with no branch there would fall
	 * through to openSubfile.
	 */
	private static final String SYNC = "$sync";
	private static final String CALENDAR = "$calendar";
	private static final String USER = "$user";
	private static final String DISCARD = "$discard";
	private static final String BACKUP = "$backup";
	private static final String RESTORE = "$restore";
	private static final String LOGOUT = "$logout";

	/**
	 * subfile id (or $entry), label string name, icon drawable name, apks (Apks.isApk)
	 */
	private static final String[][] ENTRIES = {
		{"dnes", "menu_dnes", "menu_dnes", Apks.CRM},
		{"kpo", "menu_kpo", "menu_kpo", Apks.CRM},
		{"kprod_basic", "menu_kprod_basic", "menu_kprod_basic", Apks.CRM},
		{"lokpc", "menu_lokpc", "menu_lokpc", Apks.CRM},
		{"obj", "menu_obj", "menu_obj", Apks.CRM},
		{"rek", "menu_rek", "menu_rek", Apks.CRM},
		{"stret", "menu_stret", "menu_stret", Apks.CRM},
		{"ulohy", "menu_ulohy", "menu_ulohy", Apks.CRM},
		{"statistika", "menu_statistika", "menu_statistika", Apks.CRM},
		{"zla", "menu_zla", "menu_zla", Apks.CRM},
		{"vydaj", "menu_vydaj", "menu_vydaj", Apks.CRM},
		{"kmj", "menu_kmj", "menu_kmj", Apks.CRM},
		{"mena", "menu_mena", "menu_mena", Apks.CRM},
		{"kpc", "menu_kpc", "menu_kpc", Apks.CRM},
		{"krek", "menu_krek", "menu_krek", Apks.CRM},
		{"kos", "menu_kos", "menu_kos", Apks.CRM},
		{"lodl_edel", "menu_lodl_edel", "menu_lodl_edel", Apks.EDEL},
		{SYNC, "menu_sync", "menu_sync", "ALL"},
		{CALENDAR, "menu_calendar", "menu_calendar", Apks.CRM},
		{USER, "menu_user", "menu_user", "ALL"},
		{DISCARD, "menu_discard", "menu_discard", "ALL"},
		{BACKUP, "menu_backup", "menu_backup", "ALL"},
		{RESTORE, "menu_restore", "menu_restore", "ALL"},
		{LOGOUT, "menu_logout", "menu_logout", "ALL"}
	};

	/**
	 * Parallel to the adapter's data list: both get a row in the same loop step, so index i of the
	 * list view is entries.get(i).
	 */
	private List<String[]> entries = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than "G", including null, gives the list layout.
		boolean grid = "G".equals(GlobalSettings.getTypMenu(this));
		setContentView(grid ? R.layout.menu : R.layout.menu_list);

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (String[] entry : ENTRIES) {
			// In select mode only lists are offered, since the result must be a subfile Desktop
			// can open as a tab.
			if (isSelectMode() && entry[0].startsWith(NO_SUBFILE)) {
				continue;
			}
			// Column 3 holds either an Apks constant or "ALL"; the check is left to Apks.isApk.
			if (!Apks.isApk(this, entry[3])) {
				continue;
			}
			Map<String, Object> item = new HashMap<String, Object>();
			// Columns 1 and 2 are resource names, turned into ids by reflection on the R classes;
			// a name with no resource fails here.
			item.put(ATTR_LABEL, getString(ResourceUtil.getResId(entry[1], this, R.string.class)));
			item.put(ATTR_ICON, ResourceUtil.getResId(entry[2], this, R.drawable.class));
			data.add(item);
			entries.add(entry);
		}

		// Both layouts must hold an AbsListView (grid or list) with id menu_items, so one cast
		// serves both.
		AbsListView items = (AbsListView) findViewById(R.id.menu_items);
		items.setAdapter(new SimpleAdapter(this, data, grid ? R.layout.menu_item : R.layout.menu_list_item,
				new String[] {ATTR_LABEL, ATTR_ICON}, new int[] {R.id.menu_label, R.id.menu_icon}));
		items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEntry(entries.get(position));
			}
		});
	}

	/**
	 * Started by Desktop.showMenu to pick the list of a new tab.
	 */
	private boolean isSelectMode() {
		// Only the presence of the extra counts, not its value.
		return getIntent().hasExtra(Desktop.ATTR_DESKTOP);
	}

	private void onEntry(String[] entry) {
		String id = entry[0];
		if (SYNC.equals(id)) {
			startActivity(new Intent(this, SyncActivity.class));
		} else if (CALENDAR.equals(id)) {
			startActivity(new Intent(this, CalendarActivity.class));
		} else if (USER.equals(id)) {
			startActivity(new Intent(this, Detuser.class));
		} else if (DISCARD.equals(id)) {
			discardData();
		} else if (BACKUP.equals(id)) {
			backupDatabase();
		} else if (RESTORE.equals(id)) {
			importDatabase();
		} else if (LOGOUT.equals(id)) {
			// LogoutAction takes its argument as null here.
			new LogoutAction(this).execute(null);
		} else {
			openSubfile(entry);
		}
	}

	/**
	 * The extras carry the string and drawable names, not resolved ids, so the receiver resolves
	 * them again.
	 */
	private void openSubfile(String[] entry) {
		Intent intent = new Intent();
		intent.putExtra(Desktop.ATTR_SUBFILE_ID, entry[0]);
		intent.putExtra(Desktop.ATTR_TAB_LABEL_ID, entry[1]);
		intent.putExtra(Desktop.ATTR_TAB_ICON_ID, entry[2]);
		if (isSelectMode()) {
			// Select mode returns the choice to the Desktop that asked for it and closes the menu;
			// otherwise a new Desktop is started.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			intent.setClass(this, Desktop.class);
			startActivity(intent);
		}
	}

	/**
	 * Vymazanie lokalnych udajov: do zvoleneho datumu alebo vsetky
	 */
	private void discardData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_discard);
		builder.setItems(R.array.menu_discard_modes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 of menu_discard_modes is the to-date mode; any other index discards
				// everything, after a confirmation.
				if (which == 0) {
					discardDataToDate();
				} else {
					confirm(R.string.menu_discard_all_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A null date is what selects discarding all data.
							runDiscardDataTask(null);
						}
					});
				}
			}
		});
		builder.show();
	}

	private void discardDataToDate() {
		// The picker opens on today's date; the final variable is shared with the listener, which
		// overwrites its year, month and day.
		final Calendar date = DateTimeUtil.getSystemCalendarClearTime();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// DatePicker's month is zero-based like Calendar.MONTH, so it passes straight
				// through, e.g. March arrives as 2.
				date.set(year, month, dayOfMonth);
				runDiscardDataTask(date);
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * The record id is null when there is no session user; the done message is shown only from the
	 * task's onPostExecute.
	 */
	private void runDiscardDataTask(Calendar date) {
		UserDO user = getSessionUser();
		new DiscardDataTask(this, new DiscardDataCallbackListner() {

			@Override
			public void onPostExecute() {
				MessageDialog.show(Menu.this, R.string.menu_discard_done, MessageDialog.MessageDialogType.INFO);
			}
		}, user == null ? null : user.recordId, date, null).execute();
	}

	/**
	 * Runs on the calling thread; an IOException is shown as an error dialog instead of the done
	 * message.
	 */
	private void backupDatabase() {
		try {
			DBAccess.backupDatabase(this);
			MessageDialog.show(this, R.string.menu_backup_done, MessageDialog.MessageDialogType.INFO);
		} catch (IOException e) {
			MessageDialog.show(this, e);
		}
	}

	private void importDatabase() {
		confirm(R.string.menu_restore_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// importDatabase overwrites the database file, so the shared connection is closed first
				if (Singleton.getDBAccess() != null) {
					Singleton.getDBAccess().close();
				}
				try {
					// The done message is shown only when the import returns without an
					// IOException.
					DBAccess.importDatabase(Menu.this);
					MessageDialog.show(Menu.this, R.string.menu_restore_done, MessageDialog.MessageDialogType.INFO);
				} catch (IOException e) {
					MessageDialog.show(Menu.this, e);
				}
			}
		});
	}

	/**
	 * The negative button has no listener, so No only dismisses the dialog and onYes is never
	 * called.
	 */
	private void confirm(int messageId, DialogInterface.OnClickListener onYes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageId);
		builder.setPositiveButton(android.R.string.yes, onYes);
		builder.setNegativeButton(android.R.string.no, null);
		builder.show();
	}
}
