package player.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import player.listeners.DragListener;
import player.listeners.DropListener;
import player.listeners.RemoveListener;

/**
 * A list whose rows are dragged with the finger. A row released over another row is dropped
 * there; a row dragged off the side of the list is removed.
 */
public class DragNDropListView extends ListView {

	private DragListener dragListener;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private int startPosition = INVALID_POSITION;
	private View dragView;

	public DragNDropListView(Context context) {
		super(context);
	}

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startPosition = pointToPosition(x, y);
			if (startPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			dragView = getChildAt(startPosition - getFirstVisiblePosition());
			if (dragListener != null) {
				dragListener.onStartDrag(dragView);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			if (dragListener != null) {
				dragListener.onDrag(x, y, this);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (startPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			if (dragListener != null) {
				dragListener.onStopDrag(dragView);
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				drop(x, y);
			}
			startPosition = INVALID_POSITION;
			dragView = null;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void drop(int x, int y) {
		if (x < 0 || x > getWidth()) {
			if (removeListener != null) {
				removeListener.onRemove(startPosition);
			}
		} else {
			int endPosition = pointToPosition(x, y);
			if (endPosition != INVALID_POSITION && dropListener != null) {
				dropListener.onDrop(startPosition, endPosition);
			}
		}
	}
}
