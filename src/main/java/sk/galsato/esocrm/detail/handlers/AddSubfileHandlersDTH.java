/*
 * Appends subfile handlers to the "subfileHandlers" list kept as a serializable extra on the
 * detail view's intent, creating and storing an empty list first when none is there. A handler
 * built from a list appends that whole list, and one built from a single handler appends just that
 * handler, after any entries already in the list.
 */
package sk.galsato.esocrm.detail.handlers;

import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.subfile.handlers.SubfileHandler;
import sk.galsato.esocrm.views.DetailView;

public class AddSubfileHandlersDTH implements DTHandler {
	
	private List<SubfileHandler> handlers;
	private SubfileHandler handler;
	
	public AddSubfileHandlersDTH(SubfileHandler handler) {
		this.handler = handler;
	}
	
	public AddSubfileHandlersDTH(List<SubfileHandler> handlers) {
		this.handlers = handlers;
	}
	
	/**
	 * Handlers are used in passed order. The list of handlers is added before
	 * the single handler.
	 */
	@Override
	public void handle(DataTransfer transfer, DetailView view) {
		@SuppressWarnings("unchecked")
		ArrayList<SubfileHandler> handlers = (ArrayList<SubfileHandler>)view.getIntent().getSerializableExtra("subfileHandlers");
		
		if(handlers == null) {
			handlers = new ArrayList<SubfileHandler>();
			view.getIntent().putExtra("subfileHandlers", handlers);
		}
		
		// Each constructor sets only one of the two fields and leaves the other null, so at most
		// one of these two branches adds anything.
		if (this.handlers != null) {
			handlers.addAll(this.handlers);
		}
		
		if (this.handler != null) {
			handlers.add(this.handler);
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
