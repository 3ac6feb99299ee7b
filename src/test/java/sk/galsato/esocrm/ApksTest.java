/*
 * Checks how Apks matches comma-separated apk lists against the apk held in the settings. It first
 * uses the default, then stores EDEL through GlobalSettings and checks again. It also checks that
 * a fresh database holds the build's apk as an immutable seed row.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Apk lists ("EDEL,CRM", "-EDEL", "ALL") against the APK setting in CRM_SETTINGS (default CRM).
 */
@RunWith(RobolectricTestRunner.class)
public class ApksTest {

	@Test
	public void apkListsFollowTheApkSetting() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(Apks.CRM, Apks.getApk(context));
		assertTrue(Apks.isApk(context, "EDEL,CRM"));
		assertTrue(Apks.isApk(context, "ALL"));
		assertFalse(Apks.isApk(context, "EDEL"));
		// a leading "-" inverts the whole list
		assertTrue(Apks.isApk(context, "-EDEL"));
		assertFalse(Apks.isApk(context, "-EDEL,-CRM"));

		// Storing the setting changes what getApk returns in the same test, so the assertions
		// below run against EDEL.
		GlobalSettings.storeSettings(context, Collections.singletonMap(GlobalSettings.PARAM_KEYS.APK, Apks.EDEL));
		assertEquals(Apks.EDEL, Apks.getApk(context));
		assertTrue(Apks.isApk(context, "EDEL"));
		assertFalse(Apks.isApk(context, "CRM"));
		assertFalse(Apks.isApk(context, "-EDEL"));
	}

	@Test
	public void freshDatabaseIsTheApkOfTheBuild() {
		// the build writes its apk (-Dapk, default CRM) into sql.xml's seed row
		assertEquals(System.getProperty("apk"), Apks.getApk(RuntimeEnvironment.getApplication()));
		assertEquals(1, JobsTestSupport.count("select count(*) from CRM_SETTINGS where KEY = 'APK' and IMMUTABLE = 'Y'"));
	}

	@Test
	public void evaluateApkMatchesWholeEntries() {
		assertTrue(Apks.evaluateApk("CRM,EDEL", "EDEL"));
		// EDELX does not match EDEL, so entries are compared whole rather than as substrings.
		assertFalse(Apks.evaluateApk("CRM,EDELX", "EDEL"));
		assertFalse(Apks.evaluateApk("CRM,EDEL", " "));
		// A null list matches nothing.
		assertFalse(Apks.evaluateApk(null, "CRM"));
	}
}
