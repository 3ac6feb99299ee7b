/*
 * Checks PreferenceUtil under Robolectric. With a null Context, writes are ignored without
 * throwing and reads give null or false. A Long key reads back as null until it is written, and
 * again after null is written. A Paginator stored as an object comes back with the same cursor and
 * page indexes.
 */
package sk.galsato.esocrm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.galsato.esocrm.subfile.Paginator;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

	@Test
	public void nullContextAndNullValues() {
		PreferenceUtil.putString("objId", "5", null);
		assertNull(PreferenceUtil.getString("objId", null));
		assertNull(PreferenceUtil.getLong("user_ID", null));
		assertFalse(PreferenceUtil.getBoolean("dnesUkon", null));

		Context context = RuntimeEnvironment.getApplication();
		// A key never written reads as null, not 0, so a missing Long can be told apart from a
		// stored one.
		assertNull(PreferenceUtil.getLong("ulohyIdStret", context));
		PreferenceUtil.putLong("ulohyIdStret", 7L, context);
		assertEquals(Long.valueOf(7), PreferenceUtil.getLong("ulohyIdStret", context));
		// Writing null must make the key read as null again rather than keep 7.
		PreferenceUtil.putLong("ulohyIdStret", null, context);
		assertNull(PreferenceUtil.getLong("ulohyIdStret", context));
	}

	@Test
	public void paginatorRoundTrip() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		assertNull(PreferenceUtil.getObject("lastKprodPaginator", Paginator.class, activity));
		Paginator paginator = new Paginator(activity);
		// Five full pages of rows. After goToPage(2), the restored paginator is expected to report
		// current page index 3 and max page index 5.
		paginator.setRowsCount(Paginator.getRowsPerPage() * 5);
		paginator.goToPage(2);
		PreferenceUtil.putObject("lastKprodPaginator", paginator, activity);

		Paginator restored = (Paginator) PreferenceUtil.getObject("lastKprodPaginator", Paginator.class, activity);
		assertEquals(paginator.getCursor(), restored.getCursor());
		assertEquals(3, restored.getCurrentPageIndex());
		assertEquals(5, restored.getMaxPageIndex());

		PreferenceUtil.putObject("lastKprodPaginator", null, activity);
		assertNull(PreferenceUtil.getObject("lastKprodPaginator", Paginator.class, activity));
	}
}
