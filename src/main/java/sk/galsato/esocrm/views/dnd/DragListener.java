/*
 * Callbacks for pointer movement over a list and for an item view's drag start and end.
 */
package sk.galsato.esocrm.views.dnd;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	
	void onDrag(int x, int y, ListView listview);
	
	void onStartDrag(View itemview);
	
	void onStopDrag(View itemView);
}
