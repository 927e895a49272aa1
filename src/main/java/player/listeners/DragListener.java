/*
 * Callbacks for dragging a list row: on start, on each move, and on stop.
 */
package player.listeners;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	void onDrag(int x, int y, ListView listView);

    void onStartDrag(View itemView);

    void onStopDrag(View itemView);
}
