/*
 * Checks ResourceUtil's name lookups against the generated R class. A view id is found by its full
 * name, or by the name with the prefix and an underscore put in front. The reverse lookup gives
 * the name back, and an unknown or null name gives -1.
 */
package sk.galsato.esocrm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.galsato.esocrm.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

	@Test
	public void viewIdFallsBackToPrefixedName() {
		assertEquals(R.id.objp_mnozs, ResourceUtil.getResId("objp_mnozs", "objp", R.class));
		assertEquals(R.id.objp_mnozs, ResourceUtil.getResId("mnozs", "objp", R.class));
		// 'mnozs' with prefix 'kpo' has no kpo_mnozs id, so the lookup gives -1 instead of
		// throwing.
		assertEquals(-1, ResourceUtil.getResId("mnozs", "kpo", R.class));
		assertEquals("objp_mnozs", ResourceUtil.getResStringId(R.id.objp_mnozs, false));
		assertNull(ResourceUtil.getResStringId(-1, false));
	}

	@Test
	public void namedResourceOrMinusOne() {
		assertEquals(R.string.char_questionmark,
				ResourceUtil.getResId("char_questionmark", RuntimeEnvironment.getApplication(), R.string.class));
		assertEquals(-1, ResourceUtil.getResId("no_such_string", RuntimeEnvironment.getApplication(), R.string.class));
		assertEquals(-1, ResourceUtil.getResId(null, RuntimeEnvironment.getApplication(), R.string.class));
	}
}
