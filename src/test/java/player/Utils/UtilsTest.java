/*
 * Checks three Utils helpers under Robolectric: reading an int from a cursor, turning seek
 * progress and auto-off minutes into times without int overflow, and loading a song's album art
 * from the fake phone's media store.
 */
package player.Utils;

import static org.junit.Assert.*;

import android.database.MatrixCursor;
import android.graphics.Bitmap;
import device.Phone;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void intFromCursorReadsTheFirstRowOrGivesMinusOne() {
		MatrixCursor c = new MatrixCursor(new String[] { "_id" });
		// A cursor with no rows gives -1.
		assertEquals(-1, Utils.intFromCursor(c));
		c.addRow(new Object[] { 7 });
		c.addRow(new Object[] { 9 });
		// The cursor sits on the last row, yet 7 is expected, so the helper reads the first row
		// whatever the position.
		c.moveToLast();
		assertEquals(7, Utils.intFromCursor(c));
	}

	@Test
	public void progressAndAutoOffTimesDoNotOverflow() {
		// 75 percent of 40,000,000 is 30,000,000, but the product 75 * 40,000,000 = 3,000,000,000
		// is past the int range, so only long arithmetic gives the right answer.
		assertEquals(30_000_000, Utils.progressToTimer(75, 40_000_000));
		// 100,000 minutes is 6,000,000,000 ms, which does not fit in an int; the result must lie
		// between the bounds taken before and after the call.
		long before = System.currentTimeMillis() + 100_000 * 60_000L;
		long at = Utils.addMinutesToCurretnDate(100_000).getTime();
		assertTrue(at >= before && at <= System.currentTimeMillis() + 100_000 * 60_000L);
	}

	@Test
	public void songImageIsTheAlbumArtOrNull() {
		Phone phone = new Phone();
		long song = phone.addSong("a", "/m/a.mp3", "Art", "X", 1000);
		long bare = phone.addSong("b", "/m/b.mp3", "Bare", "X", 1000);
		phone.addAlbumArt("Art", new File("src/test/resources/music/Test Artist/Sine Album/cover.png"));
		Bitmap art = Utils.getSongImage(phone.app, song, phone.albumId("Art"));
		assertEquals(64, art.getWidth());
		assertNull(Utils.getSongImage(phone.app, bare, phone.albumId("Bare")));
	}
}
