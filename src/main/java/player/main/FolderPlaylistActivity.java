package player.main;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import player.Utils.PlaylistUtils;

/**
 * Lists folders. A click returns type 6 with the chosen folder to the parent as result 69, then
 * finishes both activities.
 */
public class FolderPlaylistActivity extends ListActivity {
		public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      final List<String> listData = PlaylistUtils.getListOfFolders(this.getContentResolver());
	      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.drawable.playlist_item,listData);
	      setListAdapter(adapter);
	      ListView lv= getListView();
	      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    		public void onItemClick(AdapterView<?> arg0, View arg1,
	    				int position, long arg3) {
	    	  	Intent in = new Intent(getApplicationContext(), PlayerActivity.class);
	    	  	in.putExtra("type",6);
	    	  	// The folder string itself is sent as "index", not its position.
	    	  	in.putExtra("index", listData.get(position));
				getParent().setResult(69, in);
				finishFromChild(getParent());
				finish();
	    	  }
	      });

	}
		
}
