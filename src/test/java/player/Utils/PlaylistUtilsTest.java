package player.Utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import device.Phone;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {
	private final Phone phone = new Phone();
	private final ContentResolver cr = phone.app.getContentResolver();

	@Before
	public void setUp() {
		String[][] songs = { { "a", "/music/Rock/a.mp3", "Zeta", "Mia" }, { "b", "/old/Rock/b.mp3", "Alpha", "Zed" },
				{ "c", "/c.mp3", "Mid", "Abba" }, { "d", "/music/Pop/d.mp3", "Alpha", "Mia" },
				{ "e", "/music/Pop/e.mp3", "Zeta", "Abba" } };
		for (String[] s : songs)
			phone.addSong(s[0], s[1], s[2], s[3], 1000);
	}

	/** "audio_id:play_order ..." of the playlist's members, in play order. */
	private String members(long id) {
		Cursor c = cr.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
				new String[] { "audio_id", "play_order" }, null, null, null);
		String s = "";
		while (c.moveToNext())
			s += c.getString(0) + ":" + c.getInt(1) + " ";
		c.close();
		return s.trim();
	}

	private long id(String name) {
		return PlaylistUtils.idForplaylist(name, cr);
	}

	private Set<String> playlists() {
		return new HashSet<>(PlaylistUtils.getListOfPlaylists(cr));
	}

	@Test
	public void addCreatesThePlaylistAndNumbersSongsAfterItsMembers() {
		PlaylistUtils.addSongsToPlaylist("Mix", asList("1", "2", "3"), cr);
		PlaylistUtils.addSongsToPlaylist("Mix", asList("5", "4"), cr);
		assertEquals("1:1 2:2 3:3 5:4 4:5", members(id("Mix")));
		assertEquals(Set.of("Mix"), playlists());
	}

	@Test
	public void reorderRenameAndRemove() {
		PlaylistUtils.addSongsToPlaylist("Mix", asList("1", "2", "3"), cr);
		PlaylistUtils.addSongsToPlaylist("Other", asList("4"), cr);
		long mix = id("Mix");
		PlaylistUtils.createNewPlayOrder("Mix", asList("3", "1", "2"), cr);
		assertEquals("3:1 1:2 2:3", members(mix));
		assertEquals(asList("c", "a", "b"), PlaylistUtils.getListStringForPlaylist("Mix", null, cr));

		PlaylistUtils.renamePlaylist("Mix", cr, "Best");
		assertEquals(Set.of("Best", "Other"), playlists());
		assertEquals(mix, id("Best"));

		PlaylistUtils.removePlaylist("Best", cr);
		assertEquals(Set.of("Other"), playlists());
		assertEquals("", members(mix));
		assertEquals("4:1", members(id("Other")));
	}

	@Test
	public void foldersArtistsAndAlbumsOfTheLibrary() {
		assertEquals(Set.of("Rock", "Pop", "root"), new HashSet<>(PlaylistUtils.getListOfFolders(cr)));
		assertEquals(3, PlaylistUtils.getListOfFolders(cr).size());
		assertEquals(asList("Abba", "Mia", "Zed"), PlaylistUtils.getListOfArtists(cr));
		assertEquals(asList("Alpha", "Mid", "Zeta"), PlaylistUtils.getListOfAlbum(cr));
	}
}
