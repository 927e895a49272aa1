/*
 * Shows the songs from one source, chosen by the "type" and "index" intent extras, with an ad
 * banner and a search box that filters the rows. onCreate loads the titles, and for some sources
 * the song ids, then keeps an unfiltered copy of the titles. A click maps the chosen row back to
 * that copy and returns it to the parent activity as a result, then both activities finish. A long
 * press opens a dialog that acts on the song's id, and it is only wired when ids were loaded.
 */
package player.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import player.Utils.Constants;
import player.Utils.PlaylistUtils;
import player.Utils.Utils;
import player.layout.PlaylistAdapter;

public class ActualPlaylistActivity extends ListActivity {
	private MusicRetriever retr;
	
	private AdView mAdView;
	private EditText filterText = null;
	private ArrayAdapter<String> adapter = null;
	/**
	 * Each edit of the search box refilters the adapter; the watcher is added in onCreate and
	 * removed in onDestroy.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			adapter.getFilter().filter(s);
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_list_view);
		mAdView = (AdView) findViewById(R.id.ad);
		mAdView.setAdListener(new AdListener() {
		});

		// Requests an ad for the banner, tagged with the keyword playlist.
		AdRequest.Builder adRequest =  new AdRequest.Builder();
		adRequest.addKeyword("playlist");
		mAdView.loadAd(adRequest.build());
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		retr = new MusicRetriever(this.getContentResolver());
		List<String> listData;
		// The long press reads this at a title's loaded index, so it must line up with the titles.
		final List<String> listIds = new ArrayList<String>();
		boolean flagURL = false;
		
		List<String> artistData = null;
		switch (this.getIntent().getIntExtra("type", 0)) {
		case Constants.ARTIST_PLAYLIST:
			listData = PlaylistUtils.getListStringArtist(this.getIntent().getStringExtra("index"), this.getContentResolver());
			listIds.addAll(PlaylistUtils.getListIdsArtist(this.getIntent().getStringExtra("index"), this.getContentResolver()));
			break;
		case Constants.ALBUM_PLAYLIST:
			listData = PlaylistUtils.getListStringAlbum(this.getIntent().getStringExtra("index"), this.getContentResolver());
			listIds.addAll(PlaylistUtils.getListIdsAlbum(this.getIntent().getStringExtra("index"), this.getContentResolver()));
			break;
		case Constants.PLAY_PLAYLIST:
			// In this case the helper fills listIds itself through the list passed to it.
			listData = PlaylistUtils.getListStringForPlaylist(this.getIntent().getStringExtra("index"), listIds, this.getContentResolver());
			break;
		case Constants.FOLDER_PLAYLIST:
			listData = PlaylistUtils.getListStringForFolder(this.getIntent().getStringExtra("index"), this.getContentResolver());
			break;
		case Constants.URL_PLAYLIST:
			// A stream is a single row holding the address given as index.
			listData = new ArrayList<String>();
			listData.add(this.getIntent().getStringExtra("index"));
			flagURL = true;
			break;
		default:

			// Only this branch fills artistData and uses the two-row PlaylistAdapter; the other
			// types get the plain adapter below. The folder and stream lists have no listIds.
			listData = retr.getListOfSong(listIds,artistData = new ArrayList<String>());

			adapter = new PlaylistAdapter(this,R.drawable.playlist_item_two_rows,listData,this.getSystemService(Context.LAYOUT_INFLATER_SERVICE),artistData);
		}
		// Taken before filtering can shrink or reorder the rows, so clicks resolve against the
		// list as it was loaded.
		final List<String> copyData = new ArrayList<String>(listData);
		
		// Every case but the default reaches this point with no adapter and gets a one-line row
		// per title.
		if (adapter == null) {
			adapter = new ArrayAdapter<String>(this,
					R.drawable.playlist_item, listData);
		}
		
		setListAdapter(adapter);

		ListView lv = getListView();
		final boolean online = flagURL;
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent in = new Intent(getApplicationContext(),
						PlayerActivity.class);
				// Filtered positions differ from loaded ones: with A, B, C filtered down to C,
				// position 0 maps back to index 2. Duplicate titles resolve to the first one.
				int pos = copyData.indexOf(parent.getItemAtPosition(position)
						.toString());
				
				// A stream sends only its type; every other source sends its loaded position as a
				// string.
				if (online){
					in.putExtra("type", Constants.URL_PLAYLIST);
				} else {
					in.putExtra("type", Constants.ACTUAL_PLAYLIST);
					in.putExtra("index", String.valueOf(pos));
				}
				// Because getParent() is used, this activity must run as a child of another; the
				// parent receives the result and is finished along with this one.
				getParent().setResult(Constants.PLAYLIST_ACTIVITY, in);
				finishFromChild(getParent());
				finish();
			}
		});
		final Activity activity = this;
		if (!listIds.isEmpty())
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// mapped back to the unfiltered list, as the click does
				final int pos = copyData.indexOf(parent.getItemAtPosition(position).toString());
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setItems(R.array.playlist_dialog_items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the chosen entry in playlist_dialog_items; the id
						// is looked up at the loaded position.
						Utils.clickInDialogPlaylist(which, activity, listIds.get(pos),getContentResolver(),Constants.SONG_PLAYLIST);
						
					}
				});
				builder.create().show();
				// The long press is consumed, so lifting the finger is no click.
				return true;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher so later text changes no longer reach the adapter.
		filterText.removeTextChangedListener(filterTextWatcher);
	}

}
