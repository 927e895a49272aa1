/*
 * Tests how MusicRetriever moves through three songs. The songs are added as c, a, b, and prepare
 * starts at a, so the list runs a, b, c at positions 0 to 2. The checks cover next and previous
 * with and without a repeating list, peeks that leave the position alone, the shuffle peek and its
 * history, and goToSong past the end.
 */
package player.main;

import static org.junit.Assert.*;

import device.Phone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicRetrieverTest {
	private final Phone phone = new Phone();
	private MusicRetriever r;

	@Before
	public void setUp() {
		for (String t : new String[] { "c", "a", "b" })
			phone.addSong(t, "/m/" + t + ".mp3", "Al", "Ar", 1000);
		r = new MusicRetriever(phone.app.getContentResolver());
		assertEquals("a", r.prepare().getTitle());
	}

	@Test
	public void nextWrapsOnlyWhenTheListRepeats() {
		r.setRepeatPlaylist(false);
		assertEquals("b", r.getNextItem().getTitle());
		assertEquals("c", r.getNextItem().getTitle());
		// Without repeat, asking for a song after the last one gives null.
		assertNull(r.getNextItem());
		// a reload starts again at the first song
		assertEquals("a", r.prepare().getTitle());
		r.setRepeatPlaylist(true);
		r.goToSong(2);
		// With repeat on, next from position 2 (c) wraps to a.
		assertEquals("a", r.getNextItem().getTitle());
	}

	@Test
	public void previousFromTheFirstWrapsToTheLast() {
		r.setRepeatPlaylist(false);
		// peeks, also past the end of a list that does not repeat, leave the current song
		assertEquals("c", r.getPreviousItemWithoutChanges(false).getTitle());
		assertEquals("b", r.getDoublePreviousItemWithoutChanges(false).getTitle());
		assertEquals(0, r.getCurrentIndex());
		r.goToSong(1);
		// From position 1, two steps ahead would be position 3, past the end, so the peek gives
		// null.
		assertNull(r.getDoubleNextItemWithoutChanges(false));
		assertEquals("c", r.getNextItem().getTitle());
		r.goToSong(0);
		assertEquals("c", r.getPreviousItem(false).getTitle());
		// Previous from position 0 really moves to position 2.
		assertEquals(2, r.getCurrentIndex());
	}

	@Test
	public void shufflePeekGivesTheSongThatPlaysNext() {
		for (int i = 0; i < 5; i++) {
			Item next = r.getNextItemPath(true);
			// assertSame needs the very object the peek returned, not just the same title.
			assertSame(next, r.getRandomItem());
		}
		r.getPreviousItem(true);
		Item next = r.getNextItemPath(true);
		// After a step back, the peek still predicts the next random song.
		assertSame(next, r.getRandomItem());
		// back through the history to the song that was playing before shuffle
		for (int i = 0; i < 4; i++)
			r.getPreviousItem(true);
		// The four steps in the loop plus this one walk back through the shuffle history to a.
		assertEquals("a", r.getPreviousItem(true).getTitle());
	}

	@Test
	public void goToSongPastTheEndKeepsTheCurrentSong() {
		assertEquals("b", r.goToSong(1).getTitle());
		// Position 3 is past the last position, 2, so b stays current at position 1.
		assertEquals("b", r.goToSong(3).getTitle());
		assertEquals(1, r.getCurrentIndex());
	}
}
