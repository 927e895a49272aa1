package player.main;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import player.Utils.PlaylistUtils;
import player.layout.DragNDropListView;
import player.listeners.DragListener;
import player.listeners.DropListener;
import player.listeners.RemoveListener;

/**
 * Edits the playlist named by "index": a row dragged to another place moves the song there, a row
 * dragged off the side removes it. The stored play order follows each change at once.
 */
public class EditPlaylistActivity extends ListActivity implements DragListener, DropListener, RemoveListener {

	private String playlist;
	private List<String> titles;
	/**
	 * Audio ids of the songs, lined up with titles.
	 */
	private List<String> ids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DragNDropListView list = new DragNDropListView(this);
		list.setId(android.R.id.list);
		setContentView(list);
		playlist = getIntent().getStringExtra("index");
		titles = PlaylistUtils.getListStringForPlaylist(playlist, ids, getContentResolver());
		adapter = new ArrayAdapter<String>(this, R.drawable.playlist_item, titles);
		setListAdapter(adapter);
		list.setDragListener(this);
		list.setDropListener(this);
		list.setRemoveListener(this);
	}

	@Override
	public void onStartDrag(View itemView) {
		itemView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDrag(int x, int y, ListView listView) {
		// the row stays hidden under the finger until it is dropped
	}

	@Override
	public void onStopDrag(View itemView) {
		itemView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDrop(int from, int to) {
		titles.add(to, titles.remove(from));
		ids.add(to, ids.remove(from));
		storeOrder();
	}

	/**
	 * The whole order is stored again: removeSongFromPlaylist matches the members' own _ID, which
	 * these audio ids are not.
	 */
	@Override
	public void onRemove(int which) {
		titles.remove(which);
		ids.remove(which);
		storeOrder();
	}

	private void storeOrder() {
		adapter.notifyDataSetChanged();
		PlaylistUtils.createNewPlayOrder(playlist, ids, getContentResolver());
	}
}
