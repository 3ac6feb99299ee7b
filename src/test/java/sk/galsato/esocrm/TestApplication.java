package sk.galsato.esocrm;

import android.app.Application;

import java.lang.reflect.Field;

import sk.galsato.esocrm.db.Singleton;

/**
 * The application of every test (robolectric.properties): Robolectric makes one for each test, as a
 * device makes one for each process. The statics a process keeps for its life are reset here, so no
 * test sees another test's database (Login stores its DBAccess in db.Singleton only once).
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Clearing the static instance makes the next Login store a DBAccess for this test's
			// database. Renaming the field breaks every test at startup.
			Field instance = Singleton.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
