/*
 * A list whose rows are reordered by dragging. A press within the horizontal span of a row's
 * grabber takes over the gesture in onInterceptTouchEvent, records the start row and x, and tints
 * the row. From then on, onTouchEvent consumes every event until up or cancel. On up, it either
 * removes the row, when the finger travelled far enough sideways and removal is on, or reports a
 * drop.
 */
package syrelix.Diaro.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import syrelix.Diaro.R;

/**
 * The categories list: a row dragged by its grabber is dropped on another row's place. The grabber is
 * the row's view named by the "grabber" attribute. A row flung aside in "remove_mode" is removed.
 */
public class CategoriesTouchListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private final int grabberId;
	private final int removeMode;
	private final int dragBackground;
	/**
	 * INVALID_POSITION means no drag is running, and touches go to the normal list handling.
	 */
	private int dragFrom = INVALID_POSITION;
	private View dragRow;
	private float downX;

	public CategoriesTouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
		grabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
		// When the attribute is absent this is -1, which turns removal off.
		removeMode = a.getInt(R.styleable.TouchListView_remove_mode, -1);
		dragBackground = a.getColor(R.styleable.TouchListView_dragndrop_background, 0x40000000);
		a.recycle();
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag can start only on a press, and only once a drop listener is set.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(grabberId);
				// Only the x position is compared with the grabber's left and right edges, so any
				// height within that column of the row counts.
				if (grabber != null && ev.getX() >= grabber.getLeft() && ev.getX() <= grabber.getRight()) {
					dragFrom = position;
					dragRow = row;
					downX = ev.getX();
					dragRow.setBackgroundColor(dragBackground);
					// Returning true takes the rest of the gesture from the row's children, so the
					// following events arrive in onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) return super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragRow.setBackgroundColor(0);
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A release outside any row drops at 0 when above the list, and otherwise at the last
			// row.
			if (to == INVALID_POSITION) to = ev.getY() < 0 ? 0 : getCount() - 1;
			if (action == MotionEvent.ACTION_UP) {
				// Removal is chosen over a drop when sideways travel exceeds half the width, e.g.
				// more than 240 px on a 480 px list.
				if (removeMode >= 0 && removeListener != null && Math.abs(ev.getX() - downX) > getWidth() / 2) {
					removeListener.remove(dragFrom);
				} else if (to != dragFrom) {
					dropListener.drop(dragFrom, to);
				}
			}
			// A cancel only ends the drag; neither listener is called.
			dragFrom = INVALID_POSITION;
		}
		return true;
	}
}
