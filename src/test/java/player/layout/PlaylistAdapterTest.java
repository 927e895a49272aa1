/*
 * Tests the filter of PlaylistAdapter: titles match the query ignoring case, each row's
 * description stays paired with its title, and empty text brings the whole list back.
 */
package player.layout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import player.main.R;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

	/**
	 * Idling the main looper delivers the published filter result before the caller reads the
	 * adapter.
	 */
	private static void filter(PlaylistAdapter a, String text) {
		a.getFilter().filter(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void filterIgnoresCaseKeepsDescriptionsAndEmptyTextGivesAllBack() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		PlaylistAdapter a = new PlaylistAdapter(c, R.drawable.playlist_item_two_rows,
				new ArrayList<>(List.of("Alpha", "beta", "Gamma Beta")),
				c.getSystemService(Context.LAYOUT_INFLATER_SERVICE), List.of("A1", "B1", "G1"));
		// On a phone, the filtering runs on its own thread and its result is shown later on the UI
		// thread; in between, the rows still match the adapter's count.
		Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		filtering.setAccessible(true);
		// Only performFiltering runs here, with nothing published, so position 2 must still show
		// the third original title.
		filtering.invoke(a.getFilter(), "BET");
		assertEquals("Gamma Beta", text(a.getView(2, null, null), R.id.songTitle));
		filter(a, "BET");
		// "beta" and "Gamma Beta" both contain "BET" ignoring case, so two rows remain, and "Gamma
		// Beta" moves to position 1.
		assertEquals(2, a.getCount());
		View row = a.getView(1, null, null);
		assertEquals("Gamma Beta", text(row, R.id.songTitle));
		// The description G1 follows its title to the new position.
		assertEquals("G1", text(row, R.id.songArtist));
		filter(a, "");
		// With all three rows back, position 1 again shows B1.
		assertEquals(3, a.getCount());
		assertEquals("B1", text(a.getView(1, null, null), R.id.songArtist));
	}
}
