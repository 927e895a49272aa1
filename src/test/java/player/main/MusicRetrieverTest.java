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
		assertNull(r.getNextItem());
		r.setRepeatPlaylist(true);
		r.goToSong(2);
		assertEquals("a", r.getNextItem().getTitle());
	}

	@Test
	public void previousFromTheFirstWrapsToTheLast() {
		r.setRepeatPlaylist(false);
		assertEquals("c", r.getPreviousItem(false).getTitle());
		assertEquals(2, r.getCurrentIndex());
	}

	@Test
	public void goToSongPastTheEndKeepsTheCurrentSong() {
		assertEquals("b", r.goToSong(1).getTitle());
		assertEquals("b", r.goToSong(3).getTitle());
		assertEquals(1, r.getCurrentIndex());
	}
}
