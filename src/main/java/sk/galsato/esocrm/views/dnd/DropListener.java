/*
 * Callback reporting that a list item moved from one position to another.
 */
package sk.galsato.esocrm.views.dnd;

public interface DropListener {
	
	void onDrop(int from, int to);
	
}
