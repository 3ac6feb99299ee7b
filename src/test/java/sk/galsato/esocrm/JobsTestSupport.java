package sk.galsato.esocrm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.subfile.ActionInfo;
import sk.galsato.esocrm.util.ResourceUtil;
import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.EntityTableRow;
import sk.galsato.esocrm.views.SubfileView;

/**
 * Shared steps of the job tests, as a user takes them: Login -> Menu ->
 * Desktop -> the list in its tab (started from the Intent Desktop built, since Robolectric's TabHost
 * starts none) -> toolbar actions -> the form -> back with its result. Keep this API small and stable:
 * <ul>
 * <li>{@link #menu()}: the Menu that Login opens (the DEMO variant logs in as ADMIN by itself);</li>
 * <li>{@link #desktop(String)} / {@link #list(String)}: tap the Menu entry of a list; its Desktop / its tab;</li>
 * <li>{@link #entry(Menu, String)}: tap a Menu entry (a list, or user, logout, discard, backup, restore, ...);</li>
 * <li>{@link #tab(Desktop, String)}: start the tab of a list open in a Desktop (e.g. a bound tab);</li>
 * <li>{@link #next(Activity)}: start the activity that an activity started last (a form, a picker);</li>
 * <li>{@link #resume(Activity)}: pause and resume it, as going back to its tab does;</li>
 * <li>{@link #action(SubfileView, String)}: tap the toolbar component of an action id ({@link #toolbar(SubfileView, String)});
 * {@link #open(SubfileView, String)}: tap it and start what it started;</li>
 * <li>{@link #message()} / {@link #yes()}: the latest dialog's message / tap its positive button;</li>
 * <li>{@link #pick(Activity, int, int)}: tap a form's fetch button and pick a row of the list it opens;</li>
 * <li>{@link #rows(SubfileView)} / {@link #select(SubfileView, int)}: the shown rows' texts / tap a row;</li>
 * <li>{@link #type(Activity, String, String)} / {@link #text(Activity, String)}: a form field by view id name;</li>
 * <li>{@link #save(DetailView)}: the form's action-bar save; {@link #back(Activity, Activity)}: its result to the caller;</li>
 * <li>{@link #count(String, Object...)} / {@link #string(String, Object...)} / {@link #exec(String, Object...)}: the DB;</li>
 * <li>{@link #screen(Activity, String)}: a PNG in &lt;build.dir&gt;/screens (needs @GraphicsMode(NATIVE)).</li>
 * </ul>
 */
public final class JobsTestSupport {

	private JobsTestSupport() {
	}

	public static Menu menu() {
		// Login's setup() starts Menu, and next() starts that Menu here.
		return next(Robolectric.buildActivity(Login.class).setup().get());
	}

	/** Taps the Menu entry of the list; the Desktop it starts. */
	public static Desktop desktop(String subfileId) {
		Menu menu = menu();
		entry(menu, subfileId);
		return next(menu);
	}

	/** Taps the Menu entry labelled by the string "menu_&lt;id&gt;" (a list's subfile id, or user, logout, ...). */
	public static void entry(Menu menu, String id) {
		// The entry is found by its label, the string menu_<id>. Each adapter item is a map with a
		// "label" key.
		String label = menu.getString(ResourceUtil.getResId("menu_" + id, menu, R.string.class));
		AbsListView items = (AbsListView) menu.findViewById(R.id.menu_items);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (label.equals(((Map<?, ?>) items.getAdapter().getItem(i)).get("label"))) {
				// No view is passed, only position and id i.
				items.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no Menu entry " + id);
	}

	/** The list as its Desktop tab shows it. */
	public static SubfileView list(String subfileId) {
		return tab(desktop(subfileId), subfileId);
	}

	/** Starts the activity of the Desktop tab that shows the list subfileId (the last such tab). */
	@SuppressWarnings("unchecked")
	public static <T extends SubfileView> T tab(Desktop desktop, String subfileId) {
		ShadowTabHost host = shadowOf(desktop.getTabHost());
		// Tab tags are frame numbers. Counting down from the Desktop's frame index makes the
		// newest tab of the list win.
		for (int frame = desktop.getFrameIndex(); frame > 0; frame--) {
			TabHost.TabSpec spec = host.getSpecByTag(String.valueOf(frame));
			// A frame number with no tab, or a tab whose content is not an Intent, is skipped.
			Intent intent = spec == null ? null : ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
			if (intent != null && subfileId.equals(intent.getStringExtra(Desktop.ATTR_SUBFILE_ID))) {
				// Started with the tab's own intent, not parcelled, since a device's TabHost
				// starts it in-process.
				return (T) start(intent);
			}
		}
		throw new AssertionError("no tab " + subfileId);
	}

	/** Starts (create, start, resume) the activity that from started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// requests to the system (e.g. EsoCRMActivity's permission request) are not activities here
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("nothing started by " + from.getClass().getSimpleName(), intent);
		return (T) start(delivered(intent));
	}

	/**
	 * The intent as Android hands it to a started activity: written to a parcel and read back, so
	 * its Serializable extras are copies (a tab's intent, started in-process by the TabHost, is not).
	 * {@link #back(Activity, Activity)} still finds the request by the original intent.
	 */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// Looked up later by the started activity's own intent. back() then hands the caller
			// the original, which its request was made with.
			STARTED.put(copy, intent);
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * back() and resume() need the caller's controller, so they work only for activities started
	 * through start(). Weak keys let finished activities go.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<Activity, ActivityController<? extends Activity>>();

	/** Pauses and resumes an activity started here, as going back to its tab or screen does. */
	public static void resume(Activity activity) {
		CONTROLLERS.get(activity).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keyed by identity: each parcelled copy is its own key, whatever its content.
	 */
	private static final Map<Intent, Intent> STARTED = new java.util.IdentityHashMap<Intent, Intent>();

	private static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start and resume before the activity is returned.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			shadowOf(Looper.getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the toolbar component of the action; the activity it started (a form, a picker, ...). */
	public static <T extends Activity> T open(SubfileView list, String actionId) {
		action(list, actionId);
		return next(list);
	}

	/** Taps a form's fetch button and picks a row of the list it opens. */
	public static void pick(Activity form, int fetchButton, int row) {
		form.findViewById(fetchButton).performClick();
		pick(form, (SubfileView) next(form), row);
	}

	/** Picks a row of a list that the form opened (a second tap on the selected row returns it). */
	public static void pick(Activity form, SubfileView list, int row) {
		select(list, row);
		select(list, row);
		back(list, form);
	}

	public static void action(SubfileView list, String actionId) {
		toolbar(list, actionId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The toolbar component of an action id. */
	public static View toolbar(SubfileView list, String actionId) {
		ViewGroup toolbar = (ViewGroup) list.findViewById(R.id.subfile_toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			// Every toolbar child is expected to carry its ActionInfo as its tag.
			if (actionId.equals(((ActionInfo) toolbar.getChildAt(i).getTag()).getId())) {
				return toolbar.getChildAt(i);
			}
		}
		throw new AssertionError("no toolbar action " + actionId);
	}

	/** The message of the latest dialog. */
	public static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the positive button (yes, OK) of the latest dialog. */
	public static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Texts of the shown rows, cell by cell (the vertical lines left out). */
	public static List<List<String>> rows(SubfileView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (EntityTableRow row : tableRows(list)) {
			List<String> cells = new ArrayList<String>();
			// Text cells alternate with vertical-line views, so only even children are read.
			for (int i = 0; i < row.getChildCount(); i += 2) {
				cells.add(((TextView) row.getChildAt(i)).getText().toString());
			}
			rows.add(cells);
		}
		return rows;
	}

	public static EntityTableRow select(SubfileView list, int index) {
		// index counts EntityTableRow children only. An index past the shown rows throws
		// IndexOutOfBoundsException.
		EntityTableRow row = tableRows(list).get(index);
		row.performClick();
		return row;
	}

	private static List<EntityTableRow> tableRows(SubfileView list) {
		TableLayout table = (TableLayout) list.findViewById(R.id.subfile_table);
		List<EntityTableRow> rows = new ArrayList<EntityTableRow>();
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof EntityTableRow) {
				rows.add((EntityTableRow) table.getChildAt(i));
			}
		}
		return rows;
	}

	public static void type(Activity form, String viewId, String text) {
		view(form, viewId).setText(text);
	}

	public static String text(Activity form, String viewId) {
		return view(form, viewId).getText().toString();
	}

	private static TextView view(Activity form, String viewId) {
		TextView view = (TextView) form.findViewById(ResourceUtil.getResId(viewId, form, R.id.class));
		assertNotNull("no view " + viewId, view);
		return view;
	}

	public static void save(DetailView form) {
		// Calls onOptionsItemSelected directly, with a menu item that carries only the submit id.
		form.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * As Android does when child finishes: the caller, paused while child ran, receives the result
	 * that child set and is resumed (its onResume refreshes a form or a list).
	 */
	public static void back(Activity child, Activity caller) {
		ShadowActivity shadow = shadowOf(child);
		// A parcelled intent maps back to the one the caller started, so receiveResult matches the
		// caller's pending request. An intent not started through next() is used as is.
		Intent request = STARTED.containsKey(child.getIntent()) ? STARTED.get(child.getIntent()) : child.getIntent();
		// The result is parcelled as well, so the caller gets copies of its extras, as on a
		// device.
		Intent result = shadow.getResultIntent() == null ? null : delivered(shadow.getResultIntent());
		// The caller is paused before the result arrives and resumed after, so its onResume
		// already sees the result.
		ActivityController<? extends Activity> controller = CONTROLLERS.get(caller).pause();
		shadowOf(caller).receiveResult(request, shadow.getResultCode(), result);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static long count(String sql, Object... args) {
		return Long.parseLong(string(sql, args));
	}

	public static String string(String sql, Object... args) {
		SQLiteDatabase db = db();
		try {
			// stringForQuery reads the first column of the first row and throws
			// SQLiteDoneException when there is no row.
			return DatabaseUtils.stringForQuery(db, sql, strings(args));
		} finally {
			// Each query opens its own connection and closes it, so none is left open after the
			// call.
			db.close();
		}
	}

	public static void exec(String sql, Object... args) {
		SQLiteDatabase db = db();
		try {
			db.execSQL(sql, strings(args));
		} finally {
			db.close();
		}
	}

	private static String[] strings(Object... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = args[i] == null ? null : String.valueOf(args[i]);
		}
		return values;
	}

	/** The program's database; made by the program (schema res/xml/sql.xml) if it is not there yet. */
	private static SQLiteDatabase db() {
		File file = RuntimeEnvironment.getApplication().getDatabasePath("ESOCRM");
		if (!file.exists()) {
			DBAccess access = new DBAccess(RuntimeEnvironment.getApplication());
			// Any query makes DBAccess create the database with its schema. The cursor and
			// DBAccess are closed before the file is opened directly.
			access.executeQuery("select 1").close();
			access.close();
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	public static void screen(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// Without a layout there is nothing to draw, and Bitmap.createBitmap throws on a zero
		// size, so no screenshot is taken.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		// The build.dir system property, or "target" when it is not set.
		File dir = new File(System.getProperty("build.dir", "target"), "screens");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Robolectric's own TabActivity shadow hands out an empty TabHost of its own, so Desktop's
	 * setup() finds no tabs; this one returns the TabHost of the activity's layout (registered for
	 * all tests in src/test/resources/robolectric.properties).
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowTabActivity {

		@RealObject
		private TabActivity real;

		@Implementation
		@Override
		protected TabHost getTabHost() {
			// @Direct calls TabActivity's own method rather than this shadow, so the layout's
			// TabHost comes back.
			return reflector(TabActivityReflector.class, real).getTabHost();
		}

		@Implementation
		@Override
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, real).getTabWidget();
		}
	}

	/**
	 * A device's TabHost keeps the tab indicators in its TabWidget (Desktop's tab listener reads them);
	 * Robolectric's shadow puts them into the host (registered in robolectric.properties).
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowTabHost {

		@Implementation
		@Override
		protected void addTab(TabHost.TabSpec spec) {
			super.addTab(spec);
			View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			// the equal share of the strip that TabWidget gives an indicator (not the host's full width)
			indicator.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			getTabWidget().addView(indicator);
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {

		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}
}
