package sk.galsato.esocrm.detail.handlers;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

/**
 * Shows the "msg" value of the data transfer; a null or blank message shows nothing. A toast is
 * used because the detail is often closed right after (CLOSE), and a toast outlives the form.
 */
public class ShowMessageDTH implements DTHandler {

	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		// "msg" is read when the handler runs, so it must be on the transfer by then.
		DetailView.showToast(view, transfer.getStringValue("msg"));
	}

	@Override
	public Exception getException() {
		// Never fails, so there is no exception to report.
		return null;
	}

	@Override
	public boolean isDTRequired() {
		// Needs only the "msg" value, not a loaded record.
		return false;
	}

}
