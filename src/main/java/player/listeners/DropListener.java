/*
 * Callback for a dropped row, given its start and end positions.
 */
package player.listeners;

public interface DropListener {
	void onDrop(int from, int to);
}
