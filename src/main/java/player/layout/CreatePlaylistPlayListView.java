/*
 * A ListView that adds no behaviour; both constructors pass through, the attribute one letting XML
 * layouts inflate it.
 */
package player.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CreatePlaylistPlayListView extends ListView{
	
	
	public CreatePlaylistPlayListView(Context context) {
		super(context);
	}
	public CreatePlaylistPlayListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
	}
	
	
	
}
