package sk.galsato.esocrm.views.dnd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose rows are moved by dragging: a long press on a row starts the drag, releasing it drops
 * the row where the finger is (DropListener.onDrop), releasing it after moving it sideways by more
 * than half the width removes it (RemoveListener.onRemove). A short tap still reaches the row's
 * own views (the column check boxes). The adapter, when it implements the listeners, is them.
 */
public class DragNDropListView extends ListView {

	private DropListener dropListener;
	private RemoveListener removeListener;

	private boolean dragging;
	private int startPosition = INVALID_POSITION;
	private View dragView;
	private int downX;
	private int downY;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A new adapter replaces both listeners. An adapter that implements neither leaves them
		// null, and then a release calls no listener.
		dropListener = adapter instanceof DropListener ? (DropListener) adapter : null;
		removeListener = adapter instanceof RemoveListener ? (RemoveListener) adapter : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// once the drag has started, the rest of the gesture is the drag's and the row's own views
		// get a cancel, so the long press does not toggle them
		if (dragging) {
			onDragEvent(ev);
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			startPosition = pointToPosition(downX, downY);
			if (startPosition != INVALID_POSITION) {
				// Only a press on a row arms the drag. It starts after the long-press timeout
				// unless an up, a cancel or a vertical move past the touch slop removes it first.
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// scrolling the list is not a long press
			if (Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				removeCallbacks(startDrag);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragging) {
			onDragEvent(ev);
			return true;
		}
		// a short tap or a scroll on a row without a consuming child ends here, not in the intercept
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || (action == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
			removeCallbacks(startDrag);
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag() {
		// Child indexes count from the first shown row: position 12 with row 10 at the top is
		// child 2. A row scrolled out of view gives null, and then no drag starts.
		dragView = getChildAt(startPosition - getFirstVisiblePosition());
		if (dragView == null) {
			return;
		}
		dragging = true;
		dragView.setAlpha(0.5f);
	}

	private void onDragEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// This runs before the listeners, so the row's alpha is restored and dragView is
			// cleared before they change the data.
			stopDrag(ev);
			// A sideways release removes the row: on a list 1080 px wide, a release more than 540
			// px left or right of the press.
			if (Math.abs(x - downX) > getWidth() / 2) {
				if (removeListener != null) {
					removeListener.onRemove(startPosition);
				}
			} else if (dropListener != null) {
				dropListener.onDrop(startPosition, getDropPosition(y));
			}
			if (getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(ev);
			break;
		}
	}

	/**
	 * The row under the finger; above the rows the first shown, below them the last shown.
	 */
	private int getDropPosition(int y) {
		// Uses the x of the press, so only the height of the release picks the row.
		int position = pointToPosition(downX, y);
		if (position == INVALID_POSITION) {
			position = (getChildCount() > 0 && y < getChildAt(0).getTop()) ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		return position;
	}

	private void stopDrag(MotionEvent ev) {
		dragging = false;
		// the list's own touch handling saw the press; it ends with a cancel
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (dragView != null) {
			dragView.setAlpha(1f);
			dragView = null;
		}
	}
}
