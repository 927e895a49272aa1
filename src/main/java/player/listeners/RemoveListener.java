/*
 * Callback for removing the list entry at the given index.
 */
package player.listeners;

public interface RemoveListener {
	void onRemove(int which);
}
