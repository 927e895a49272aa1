/*
 * Backs a searchable song list whose rows show a title with the description stored at the same
 * index below it. The constructor takes a private copy of the titles and getView draws from the
 * filtered array. The filter runs on a background thread and keeps titles that contain the typed
 * text, ignoring case, then publishResults swaps that array and refills the adapter.
 */
package player.layout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import player.main.R;

public class PlaylistAdapter  extends ArrayAdapter<String>  {
	
	/**
	 * Entries drawn by getView, indexed by row position and replaced by each filter result.
	 */
	private Object[] filtered;
	/**
	 * A copy of the titles given at construction, so clearing and refilling the adapter leaves it
	 * whole.
	 */
	private List<String> title;
	/**
	 * Kept by reference and read at a title's index in title, so both lists must stay aligned.
	 */
	private List<String> description;
	/**
	 * Cast to LayoutInflater in getView, so callers must pass the layout inflater service.
	 */
	private Object systemService;
	private Filter myFilter;
	
	public PlaylistAdapter(Context context, int textViewResourceId,List<String> objects,Object systemService, List<String> description) {
		super(context, textViewResourceId, objects);
		this.systemService =systemService;
		this.title = new ArrayList<String>(objects);
		this.filtered = title.toArray();
		this.description =description;	
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent){
		View v = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)systemService;
			v = vi.inflate(R.drawable.playlist_item_two_rows, null);
		}
		String tmp =((String)filtered[position]) ;
		
		Log.i("filter",tmp);
		{
			// Maps the shown title to its first index in title to find its description; with
			// duplicate titles, every copy gets the first one's description.
			int tmpPosition = title.indexOf(tmp);
			if(tmpPosition >= 0)
			{
				TextView textField = (TextView) v.findViewById(R.id.songTitle);
				textField.setText(tmp);
				TextView textField02 = (TextView) v.findViewById(R.id.songArtist);
				textField02.setText(description.get(tmpPosition));
			}
		}
		return v;
	}
	
	/**
	 * Built on the first call and reused after that.
	 */
	public Filter getFilter(){
		if(myFilter == null)
		{
			myFilter = new MyFilter();
		}
		
		return myFilter;
	}
	
	private class MyFilter extends Filter {

		@Override   
		protected FilterResults performFiltering(CharSequence constraint) {
			//NOTE: this function is *always* called from a background thread, and
            //not the UI thread.
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			// With titles Help, Hello and Yes, typing HEL is lowered to hel and keeps Help and
			// Hello, count 2.
			if (constraint != null && constraint.toString().length() > 0)   
			{
				ArrayList<String> filt = new ArrayList<String>();
				List<String> lItems;
				// The titles are copied under the lock so the loop reads a stable snapshot off the
				// UI thread.
				synchronized (title) {
					lItems = new ArrayList<String>(title);
				}
				for(int i = 0, l = lItems.size(); i < l; i++)
				{
					String m = lItems.get(i);
					if(m.toLowerCase().contains(constraint.toString()))
						{
							filt.add(m); 
							Log.i("filter","match "+ m);
						}				}
				result.count = filt.size();
				result.values = filt.toArray(new String[filt.size()]);
			}
			else
			{
				synchronized(title)
				{
					// This gives an Object[], not a String[], which is how publishResults tells
					// the unfiltered case apart.
					result.values = title.toArray();
					result.count = title.size();
				}
			}
			Log.i("filter",String.valueOf(result.count));
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {

			// The rows drawn change here, on the UI thread, together with the adapter's count. Only
			// the String[] built from a non-empty constraint is used as is; any other result re-adds
			// the full title list.
			filtered = (Object[]) results.values;
			final String [] tmpFiltered = (results.values instanceof String[]) ? (String[]) results.values : null ;

			PlaylistAdapter.this.notifyDataSetChanged();
			PlaylistAdapter.this.clear();
			if(tmpFiltered != null)
			{
				for(int i = 0, l = tmpFiltered.length; i < l; i++)
				{
					String tmp = tmpFiltered[i];
					PlaylistAdapter.this.add(tmp);
				}
			}else
			{
				for (String tmp : title) {
					PlaylistAdapter.this.add(tmp);	
				}
			}
			PlaylistAdapter.this.notifyDataSetInvalidated();

		}

	}
}
