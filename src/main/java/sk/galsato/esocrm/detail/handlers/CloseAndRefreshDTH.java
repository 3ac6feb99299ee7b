/*
 * Closes the detail view with RESULT_OK and appends the shared refresh subfile handler to the
 * intent's "subfileHandlers" list, creating that list when absent, as AddSubfileHandlersDTH also
 * does.
 */
package sk.galsato.esocrm.detail.handlers;

import android.app.Activity;

import java.util.ArrayList;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.subfile.handlers.RefreshSH;
import sk.galsato.esocrm.subfile.handlers.SubfileHandler;
import sk.galsato.esocrm.views.DetailView;

public class CloseAndRefreshDTH implements DTHandler {

	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		view.setResult(Activity.RESULT_OK, view.getIntent());
		
		//add refresh subfile handler
		@SuppressWarnings("unchecked")
		ArrayList<SubfileHandler> handlers = (ArrayList<SubfileHandler>)view.getIntent().getSerializableExtra("subfileHandlers");
		
		if(handlers == null) {
			handlers = new ArrayList<SubfileHandler>();
			view.getIntent().putExtra("subfileHandlers", handlers);
		}
		
		// The list is not checked for duplicates, so running this handler twice queues the refresh
		// singleton twice.
		handlers.add(RefreshSH.getSingleton());
		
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
