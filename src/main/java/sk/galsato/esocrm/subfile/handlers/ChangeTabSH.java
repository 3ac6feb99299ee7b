/*
 * Handler that selects, on the view's desktop, the tab whose id it was given at construction.
 */
package sk.galsato.esocrm.subfile.handlers;

import sk.galsato.esocrm.views.SubfileView;

/**
 * Prepne tab
 *
 */
public class ChangeTabSH implements SubfileHandler {

	private String subfileId;
	
	public ChangeTabSH(String subfileId) {
		this.subfileId = subfileId;
	}
	
	@Override
	public void handle(SubfileView view) {
		view.getDesktop().setTabSelected(subfileId);
	}
}
