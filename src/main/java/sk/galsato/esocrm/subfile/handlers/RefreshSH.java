/*
 * Stateless handler that refreshes the subfile view. The private constructor and static
 * initializer make getSingleton return one shared instance.
 */
package sk.galsato.esocrm.subfile.handlers;

import sk.galsato.esocrm.views.SubfileView;

/**
 * Natvrdo definovany refresh.
 *
 */
public class RefreshSH implements SubfileHandler {

	private static RefreshSH singleton;
	static{
		singleton = new RefreshSH();
	}
	
	private RefreshSH(){
		
	}
	
	public static RefreshSH getSingleton(){
		return singleton;
	}
	
	
	@Override
	public void handle(SubfileView view) {
		view.refresh();
	}

}
