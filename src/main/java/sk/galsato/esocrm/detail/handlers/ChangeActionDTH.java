/*
 * Sets the detail view's initial action id to the value given at construction; it needs no data
 * transfer and never reports an exception.
 */
package sk.galsato.esocrm.detail.handlers;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

public class ChangeActionDTH implements DTHandler {

	String initActionId;
	
	public ChangeActionDTH(String initActionId) {
		this.initActionId = initActionId;
	}
	
	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		view.setInitActionId(initActionId);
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
