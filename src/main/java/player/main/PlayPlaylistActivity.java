/*
 * Shows the device's playlist names in a list. Tapping one hands its name back through the parent
 * activity's result with type PLAY_PLAYLIST; a long tap offers edit, rename and remove. listData
 * is both the adapter's data and the lookup for row positions, and actualize replaces both after a
 * rename or removal. After the screen has been paused, onResume re-runs onCreate so the list
 * reloads from the content resolver.
 */
package player.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import player.Utils.Constants;
import player.Utils.PlaylistUtils;

public class PlayPlaylistActivity extends ListActivity {
	List<String> listData;
	private boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listData = PlaylistUtils.getListOfPlaylists(getContentResolver());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.playlist_item, listData);
		setListAdapter(adapter);

		ListView lv = getListView();

		lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(getApplicationContext(), PlayerActivity.class);
				in.putExtra("type", Constants.PLAY_PLAYLIST);
				in.putExtra("index", listData.get(position));
				// The result is set on the parent, so this activity must run inside one; the
				// playlist name travels in the "index" extra.
				PlayPlaylistActivity.this.getParent().setResult(Constants.PLAYLIST_ACTIVITY, in);
				PlayPlaylistActivity.this.finishFromChild(PlayPlaylistActivity.this.getParent());
				PlayPlaylistActivity.this.finish();
			}
		});
		final Activity activity = this;
		lv.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setItems(R.array.playlist_dialog, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The cases follow the item order of R.array.playlist_dialog: edit,
						// rename, remove.
						switch (which) {
						case 0:
							PlayPlaylistActivity.this.startEditPlayList(listData.get(position));
							break;
						case 1:
							renamePlaylistDialog(activity, listData.get(position), getContentResolver());
							break;
						case 2:
							removePlaylistDialog(activity, listData.get(position), getContentResolver());
							break;
						}

					}
				});

				AlertDialog al = builder.create();
				al.show();
				// Returning true consumes the long tap, so the click handler does not also fire
				// and start playback.
				return true;
			}
		});
	}

	/**
	 * Rebuilds listData and a new adapter. The listeners read the field, so later taps resolve
	 * positions against the new list.
	 */
	private void actualize() {
		listData = PlaylistUtils.getListOfPlaylists(getContentResolver());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.playlist_item, listData);
		setListAdapter(adapter);
	}

	public void removePlaylistDialog(Activity activity, final String playlist, final ContentResolver resolver) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		TextView text = new TextView(activity);
		text.setText(R.string.realy_want_remove_playlist);

		// Set up the buttons
		builder.setView(text);
		builder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				PlaylistUtils.removePlaylist(playlist, resolver);
				Toast.makeText(getApplicationContext(), R.string.playlist_removed, Toast.LENGTH_SHORT).show();
				actualize();
			}
		});
		builder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void renamePlaylistDialog(Activity activity, final String playlist, final ContentResolver resolver) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		TextView text = new TextView(activity);
		text.setText(R.string.newname_playlist);

		final EditText input = new EditText(activity);
		input.setWidth(200);
		input.setText(playlist);

		LinearLayout layoutV = new LinearLayout(activity);
		layoutV.setOrientation(LinearLayout.VERTICAL);

		layoutV.addView(text);
		layoutV.addView(input);

		builder.setView(layoutV);

		builder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newName = input.getText().toString();
				// An empty name leaves the playlist and the list unchanged.
				if (newName != null && !"".equals(newName)) {
					PlaylistUtils.renamePlaylist(playlist, resolver, newName);
					actualize();
				}
			}
		});
		builder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void startEditPlayList(String playListName) {
		Intent intent = new Intent(getApplicationContext(), EditPlaylistActivity.class);
		intent.putExtra("index", playListName);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (paused) {
			paused = false;
			// Re-running onCreate reloads playlists that changed while another screen, such as
			// EditPlaylistActivity, was in front. The first resume after creation skips this,
			// because paused is still false.
			this.onCreate(null);
		}
		super.onResume();
	}

}
