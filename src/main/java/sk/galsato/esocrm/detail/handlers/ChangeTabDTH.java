/*
 * Switches a tab host in the detail view to a given tab index and can then move focus to a field,
 * skipping either step when its view is not found.
 */
package sk.galsato.esocrm.detail.handlers;

import android.widget.TabHost;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

public class ChangeTabDTH implements DTHandler {

	int tabHostId;
	int tabIndex;
	/**
	 * -1 means no field should get focus, which is what the two-argument constructor leaves.
	 */
	int fieldIdForFocus = -1;
	
	public ChangeTabDTH(int tabHostId, int tabIndex) {
		this.tabHostId = tabHostId;
		this.tabIndex = tabIndex;
	}
	
	public ChangeTabDTH(int tabHostId, int tabIndex, int fieldIdForFocus) {
		this(tabHostId, tabIndex);
		this.fieldIdForFocus = fieldIdForFocus;
	}
	
	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		TabHost tabHost = (TabHost)view.findViewById(this.tabHostId);
		if (tabHost != null) {
			tabHost.setCurrentTab(this.tabIndex);
		}
		
		// Focus is requested only after the tab switch, so a field on the tab just shown can take
		// it.
		if ((fieldIdForFocus != -1) && view.findViewById(fieldIdForFocus) != null) {
			view.findViewById(fieldIdForFocus).requestFocus();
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
