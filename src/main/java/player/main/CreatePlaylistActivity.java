/*
 * Builds a new playlist from the songs the user ticks. Every song is listed with a checkbox, ticks
 * are kept as a set of song ids, and the confirm button asks for a name in a dialog. A non-empty
 * name saves the ticked ids under that name, shows a toast and closes the screen. An empty name
 * shows an error toast and leaves the screen open. The back button closes the screen without
 * saving.
 */
package player.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import player.Utils.PlaylistUtils;

public class CreatePlaylistActivity extends ListActivity {
	
	private Button confirmEdit;
	private Button back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newplaylist);
		MusicRetriever retr = new MusicRetriever(this.getContentResolver());
		final List<String> listIds = new ArrayList<String>();
		// listIds is filled alongside the titles; the adapter reads ids.get(position) next to
		// list.get(position), so both lists must stay aligned.
		List<String> songs = retr.getListOfSong(listIds, null);
		// The titles are copied into an Object list because the adapter is typed on Object.
		final List<Object> listData = new ArrayList<Object>();
		for (String s : songs) {
			listData.add(s);
		}
		final CreatePlaylistAdapter adapter = new CreatePlaylistAdapter(
				this.getApplicationContext(),
				R.drawable.playlist_item, listData,listIds);
		setListAdapter(adapter);
		confirmEdit = (Button) findViewById(R.id.confirmButton);
		final Activity activity = this;
		confirmEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final EditText input = new EditText(activity);
				builder.setView(input);
				builder.setPositiveButton(R.string.positive_button,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString();
						// Only the empty string is refused; a name made of blanks passes.
						if(name != null && !"".equals(name))
						{
							// The ids come back in set order, not list order.
							List<String> selectedSongs = adapter.getSelectedItems();
							PlaylistUtils.addSongsToPlaylist(name, selectedSongs, getContentResolver());
							Toast.makeText(activity, R.string.playlist_saved, Toast.LENGTH_LONG).show();
							finish();

						}
						else
						{
							Toast.makeText(activity, R.string.error_empty_name, Toast.LENGTH_LONG).show();
						}
						
					}
				});
				builder.setNegativeButton(R.string.negative_button,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						
					}
				});
				builder.show();
			}
		});
		back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
	
	/**
	 * Draws each title with a checkbox and remembers ticks by song id, so they survive row
	 * recycling while scrolling.
	 */
	private class CreatePlaylistAdapter extends ArrayAdapter<Object> {

		private List<Object> list;
		private List<String> ids;
		/**
		 * Ids of the ticked songs; as a set, ticking the same song again still keeps a single
		 * entry.
		 */
		private Set<String> checkedList;
		
		
		public CreatePlaylistAdapter(Context context, int textViewResourceId,
				List<Object> objects,List<String> ids) {
			super(context, textViewResourceId, objects);
			this.checkedList =new HashSet<String>();
			this.ids = ids;
			this.list = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				// When no recycled view is given, the row is inflated without a parent.
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.newplaylist_item, null);
			}
			Object item = list.get(position);
			if (item != null) {
				final CheckBox check = (CheckBox) v.findViewById(R.id.checkbox01);
				String tmp = ids.get(position);
				// The tag must be set before setChecked. A recycled box still carries the previous
				// row's listener, which then reads the new id and the state it already has in the
				// set, so it adds or removes nothing.
				check.setTag(tmp);
				check.setChecked(checkedList.contains(tmp));
				// The listener reads the tag rather than tmp, so it acts on whatever id the row
				// currently shows.
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked)
						{
							checkedList.add((String) check.getTag());
						}
						else
						{
							checkedList.remove(check.getTag());
						}
						
					}
				});
				TextView textField = (TextView) v.findViewById(R.id.TextView01);
				textField.setText(item.toString());
			}
			return v;
		}
		
		public List<String> getSelectedItems()
		{
			// Returns a fresh list, so callers can change it without touching the ticks.
			List<String> result =new ArrayList<String>();
			result.addAll(checkedList);
			return result;		
		}

	}

}
