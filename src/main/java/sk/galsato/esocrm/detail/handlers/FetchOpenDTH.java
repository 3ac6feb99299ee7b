/*
 * Starts a fetch on the detail view from the FetchOpen given at construction, or only logs a
 * message when that is null; it needs no data transfer.
 */
package sk.galsato.esocrm.detail.handlers;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.FetchOpen;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.views.DetailView;

public class FetchOpenDTH implements DTHandler {

	protected FetchOpen info;

	public FetchOpenDTH(FetchOpen info) {
		this.info = info;
	}

	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		if (this.info != null) {
			view.startFetch(this.info);
		}
		else {
			Util.log("FetchOpen is null...");
		}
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
