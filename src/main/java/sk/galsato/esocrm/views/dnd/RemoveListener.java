/*
 * Callback reporting the position of a list item to remove.
 */
package sk.galsato.esocrm.views.dnd;

public interface RemoveListener {
	
	void onRemove(int which);
	
}
