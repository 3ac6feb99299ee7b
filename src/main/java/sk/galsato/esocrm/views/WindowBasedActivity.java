package sk.galsato.esocrm.views;

import android.app.Activity;
import android.view.View;

/**
 * Base activity whose onClose can be set directly as a click handler in a layout.
 */
public class WindowBasedActivity extends Activity {
	/**
	 * \return void
	 * \brief Window close handler
	 * \param view - (View) - default parameter for click handlers
	 */
	public void onClose(View view) {
		finish();
	}
}
