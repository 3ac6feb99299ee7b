/*
 * Closes the detail view without setting a result; it needs no data transfer and reports no
 * exception.
 */
package sk.galsato.esocrm.detail.handlers;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

public class CloseDTH implements DTHandler {

	@Override
	public void handle(DataTransfer transfer, DetailView view) {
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
