package player.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import player.Utils.Constants;

/**
 * Tabs of the lists. The chosen tab sets this activity's result (Constants.PLAYLIST_ACTIVITY) and
 * finishes it.
 */
public class PlaylistActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();

		// the current list gets the service's playlist type and data
		Intent actual = new Intent(this, ActualPlaylistActivity.class);
		actual.putExtra(Constants.PLAYLIST_TYPE, getIntent().getIntExtra(Constants.PLAYLIST_TYPE, 0));
		actual.putExtra(Constants.INDEX_PLAYLIST, getIntent().getStringExtra(Constants.INDEX_PLAYLIST));
		addTab(tabHost, "actual", R.string.tab_current, actual);
		addTab(tabHost, "playlists", R.string.tab_playlists, new Intent(this, PlayPlaylistActivity.class));
		addTab(tabHost, "folders", R.string.tab_folders, new Intent(this, FolderPlaylistActivity.class));
		addTab(tabHost, "artists", R.string.tab_artists, new Intent(this, FolderPlaylistActivity.class)
				.putExtra(Constants.PLAYLIST_TYPE, Constants.ARTIST_PLAYLIST));
		addTab(tabHost, "albums", R.string.tab_albums, new Intent(this, FolderPlaylistActivity.class)
				.putExtra(Constants.PLAYLIST_TYPE, Constants.ALBUM_PLAYLIST));
		addTab(tabHost, "new", R.string.tab_new, new Intent(this, CreatePlaylistActivity.class));
	}

	private void addTab(TabHost tabHost, String tag, int label, Intent content) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(content));
	}
}
