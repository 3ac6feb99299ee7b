/*
 * Handler that selects, in the given subfile view, the row whose id it was given at construction.
 */
package sk.galsato.esocrm.subfile.handlers;

import sk.galsato.esocrm.views.SubfileView;

/**
 * Selektne zadane Id.
 *
 */
public class SetRowSelectedSH implements SubfileHandler {

	private Object rowId;
	
	public SetRowSelectedSH(Object rowId) {
		this.rowId = rowId;
	}
	
	@Override
	public void handle(SubfileView view) {
		view.setSelectedRowId(rowId);
	}

}
