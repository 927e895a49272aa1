package player.main;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import player.Utils.Constants;
import player.Utils.PlaylistUtils;

/**
 * Lists folders, or with the "type" extra 1 artists and 2 albums. A click returns that type (6 for
 * folders) with the chosen name to the parent as result 69, then finishes both activities.
 */
public class FolderPlaylistActivity extends ListActivity {
		public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      final int type = getIntent().getIntExtra("type", Constants.FOLDER_PLAYLIST);
	      List<String> names = type == Constants.ARTIST_PLAYLIST ? PlaylistUtils.getListOfArtists(getContentResolver())
	    		  : type == Constants.ALBUM_PLAYLIST ? PlaylistUtils.getListOfAlbum(getContentResolver())
	    		  : PlaylistUtils.getListOfFolders(this.getContentResolver());
	      // getListOfAlbum gives null when there is no media
	      final List<String> listData = names != null ? names : new ArrayList<String>();
	      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.playlist_item,listData);
	      setListAdapter(adapter);
	      ListView lv= getListView();
	      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    		public void onItemClick(AdapterView<?> parent, View view,
	    				int position, long id) {
	    	  	Intent in = new Intent(getApplicationContext(), PlayerActivity.class);
	    	  	in.putExtra("type", type == Constants.ARTIST_PLAYLIST || type == Constants.ALBUM_PLAYLIST ? type : Constants.FOLDER_PLAYLIST);
	    	  	// The name itself is sent as "index", not its position.
	    	  	in.putExtra("index", listData.get(position));
				getParent().setResult(Constants.PLAYLIST_ACTIVITY, in);
				finishFromChild(getParent());
				finish();
	    	  }
	      });

	}
		
}
