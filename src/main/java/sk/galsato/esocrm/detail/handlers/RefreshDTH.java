package sk.galsato.esocrm.detail.handlers;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

/**
 * Shows the values of the data transfer on the detail's form again; a submit or refresh does not
 * repaint the form by itself.
 */
public class RefreshDTH implements DTHandler {

	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		// Every field is filled again from the given transfer, including values set on it after
		// the form was last shown.
		view.setValuesFromDt(transfer);
	}

	@Override
	public Exception getException() {
		// Never fails, so there is no exception to report.
		return null;
	}

	@Override
	public boolean isDTRequired() {
		// Works with whatever transfer it is handed.
		return false;
	}

}
