/*
 * Drives EditPlaylistActivity with synthetic touch events on a playlist of three songs. The test
 * checks that dragging a row reorders the stored playlist, and that lifting the finger past the
 * list's right edge deletes the row.
 */
package player.main;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import device.Phone;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import player.Utils.PlaylistUtils;

@RunWith(RobolectricTestRunner.class)
public class EditPlaylistActivityTest {

	ListView list;

	/**
	 * Sends DOWN on row from, then MOVE and UP on row to, all at the row's middle height; x is 10
	 * except on UP, which uses upX.
	 */
	void drag(int from, int to, int upX) {
		View d = list.getRootView();
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// A 480x800 layout gives the rows real positions, which getChildAt and getTop need.
		d.layout(0, 0, 480, 800);
		int[] a = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i == 0 ? from : to);
			// Event time i keeps the three events in order.
			list.dispatchTouchEvent(MotionEvent.obtain(0, i, a[i], i == 2 ? upX : 10, row.getTop() + row.getHeight() / 2, 0));
		}
	}

	@Test
	public void dragReordersAndDragOffTheSideRemoves() {
		Phone phone = new Phone();
		ContentResolver r = phone.app.getContentResolver();
		List<String> ids = Arrays.asList("" + phone.addSong("s1", "/m/a/1.mp3", "A", "X", 1000),
				"" + phone.addSong("s2", "/m/a/2.mp3", "A", "X", 1000), "" + phone.addSong("s3", "/m/a/3.mp3", "A", "X", 1000));
		PlaylistUtils.addSongsToPlaylist("p", ids, r);
		EditPlaylistActivity edit = Robolectric.buildActivity(EditPlaylistActivity.class,
				new Intent().putExtra("index", "p")).setup().get();
		list = edit.getListView();
		drag(0, 2, 10);
		// Moving the first row to the third place turns s1, s2, s3 into s2, s3, s1.
		assertEquals(Arrays.asList("s2", "s3", "s1"), PlaylistUtils.getListStringForPlaylist("p", null, r));
		// An x of 481 is one pixel past the 480-wide screen, so the row under the finger, now s2,
		// is removed.
		drag(0, 0, 481);
		assertEquals(Arrays.asList("s3", "s1"), PlaylistUtils.getListStringForPlaylist("p", null, r));
		// The list view drops the row as well as the stored playlist.
		assertEquals(2, list.getCount());
	}
}
