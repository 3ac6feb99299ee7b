/*
 * Closes the detail view with RESULT_OK and returns its own intent with an "actionRepeat" extra
 * set to true.
 */
package sk.galsato.esocrm.detail.handlers;

import android.app.Activity;
import android.content.Intent;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

public class CloseAndReOpenDTH implements DTHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		Intent intent = view.getIntent();
		intent.putExtra("actionRepeat", true);
		// The result is set before finish() because a result set after finishing is not delivered
		// to the calling activity.
		view.setResult(Activity.RESULT_OK, intent);
		view.finish();
	}

	@Override
	public Exception getException() {
		return null;
	}

	@Override
	public boolean isDTRequired() {
		return false;
	}

}
