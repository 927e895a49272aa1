/*
 * Tests PlayerService through its binder on a fake phone: restoring the last source at start,
 * choosing new sources, previous and track-end rules, repeat and shuffle, the notification and
 * lock-screen broadcasts, phone calls, auto-off, the equalizer, auto volume, and the state kept
 * across exit and start. Sticky broadcasts, the default SharedPreferences and the ShadowService
 * record what the service did. exit() destroys the screen and the service, so the next start() has
 * to restore from what was stored.
 */
package player.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import device.Phone;
import player.Utils.Constants;
import player.Utils.PlaylistUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private final Phone phone = new Phone();
	private final Application app = phone.app;
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private IPlayerService s;

	/** Songs A, B, C of 60 s: folders Rock, Pop, Jazz; albums Al1..Al3; artists X, Y, X. */
	private List<String> songs() {
		List<String> ids = new ArrayList<String>();
		String[] folder = { "Rock", "Pop", "Jazz" }, artist = { "X", "Y", "X" };
		for (int i = 0; i < 3; i++) {
			// The titles are A, B and C in turn, and each id is kept as a string for playlist and
			// index use.
			String t = "ABC".substring(i, i + 1);
			ids.add("" + phone.addSong(t, "/music/" + folder[i] + "/" + t + ".mp3", "Al" + (i + 1), artist[i], 60000));
		}
		return ids;
	}

	private void start() {
		phone.start();
		s = IPlayerService.Stub.asInterface(phone.service.get().onBind(null));
	}

	private void exit() {
		// Destroying the screen before the service, as a real exit would, lets onDestroy store the
		// state.
		phone.player.destroy();
		phone.service.destroy();
	}

	private String title() {
		return phone.service.get().getTitle();
	}

	private Intent sticky(String action) {
		// Registering a null receiver returns the last sticky broadcast for the action, or null if
		// there is none.
		return app.registerReceiver(null, new IntentFilter(action));
	}

	@Test
	public void startRestoresStoredPlaylistElseAllSongs() throws Exception {
		List<String> ids = songs();
		// Mix holds C then B, so the stored index 1 points at B.
		PlaylistUtils.addSongsToPlaylist("Mix", Arrays.asList(ids.get(2), ids.get(1)), app.getContentResolver());
		prefs.edit().putInt(Constants.PLAYLIST_TYPE, 5).putString(Constants.RESULT_PLAYLIST, "Mix").putInt("index", 1)
				.commit();
		start();
		assertEquals("B", sticky(PlayerService.SERVICE_IS_READY).getStringExtra("title"));
		assertEquals(5, s.getPlaylistType());
		prefs.edit().putString(Constants.RESULT_PLAYLIST, "Gone").commit();
		start();
		// A stored playlist name that no longer exists falls back to all songs: A plays, as type
		// 3.
		assertEquals("A", sticky(PlayerService.SERVICE_IS_READY).getStringExtra("title"));
		assertEquals(3, s.getPlaylistType());
		// a stored stream: the start command does not wait out the restore's time limit
		prefs.edit().putInt(Constants.PLAYLIST_TYPE, 7).putString(Constants.RESULT_PLAYLIST, "http://localhost/s.mp3").commit();
		long t = System.currentTimeMillis();
		start();
		// A stored stream of type 7 must return from start within 1.5 s.
		assertTrue(System.currentTimeMillis() - t < 1500);
		assertEquals("http://localhost/s.mp3", sticky(PlayerService.SERVICE_IS_READY).getStringExtra("title"));
	}

	@Test
	public void startWithItsSourceGonePlaysAllSongsOrTellsThereIsNoMusic() throws Exception {
		songs();
		start();
		// Each row gives the type, the media column and the value: artist Y is song B and album
		// Al3 is song C. After their songs are deleted, the next start falls back to all songs.
		String[][] gone = { { "1", MediaStore.Audio.Media.ARTIST, "Y" }, { "2", MediaStore.Audio.Media.ALBUM, "Al3" } };
		for (String[] g : gone) {
			s.setNewPlaylist(Integer.parseInt(g[0]), g[2]);
			exit();
			app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, g[1] + " = ?", new String[] { g[2] });
			start();
			assertEquals("A", title());
			assertEquals(3, s.getPlaylistType());
		}
		// a folder with no songs left on the phone: the screen is told there is no music
		s.setNewPlaylist(6, "Rock");
		exit();
		// Deleting every song leaves folder Rock empty and gives the no-music toast.
		app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		start();
		assertEquals(app.getString(R.string.error_no_cursor), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setNewPlaylistPlaysTheFirstSongOfEachSource() throws Exception {
		List<String> ids = songs();
		PlaylistUtils.addSongsToPlaylist("Mix", Arrays.asList(ids.get(2), ids.get(0)), app.getContentResolver());
		start();
		// Each case gives the type, its data and the first title: artist Y gives B, album Al3
		// gives C, folder Rock gives A, playlist Mix gives C, index "1" of all songs gives B, and
		// type 4 with "0" gives A.
		String[][] cases = { { "1", "Y", "B" }, { "2", "Al3", "C" }, { "6", "Rock", "A" }, { "5", "Mix", "C" },
				{ "3", "1", "B" }, { "4", "0", "A" } };
		for (String[] c : cases) {
			assertTrue(s.setNewPlaylist(Integer.parseInt(c[0]), c[1]));
			// The type is passed as the message, so a failure names its case.
			assertEquals(c[0], c[2], title());
			assertTrue(s.isPlayling());
		}
		assertEquals(3, s.getPlaylistType());
		// Type 4 plays a position without replacing the stored type and data, which stay 3 and
		// "1".
		assertEquals("1", s.getPlaylistData());
	}

	@Test
	public void setNewPlaylistStoresOrRejectsWithoutReplacingTheList() throws Exception {
		songs();
		start();
		s.setNewPlaylist(3, "2");
		prefs.edit().clear().commit();
		assertTrue(s.setNewPlaylist(100, null));
		// Preferences are cleared first, so type 3 and index 2 (song C) can only come from this
		// call writing them back.
		assertEquals(3, prefs.getInt(Constants.PLAYLIST_TYPE, -1));
		assertEquals(2, prefs.getInt("index", -1));
		assertFalse(s.setNewPlaylist(99, "x"));
		// The rejected type leaves the list and song C as they were.
		assertEquals(3, s.getPlaylistType());
		assertEquals("C", title());
	}

	@Test
	public void previousRestartsPastFiveSecondsUnlessTurnedOff() throws Exception {
		songs();
		start();
		s.setNewPlaylist(3, "1");
		phone.play(6000);
		s.previousSong();
		phone.idle();
		assertEquals("B", title());
		// Past 5 s, previous restarts B near its start instead of going back.
		assertTrue(s.getPlayerCurrentPosition() < 5000);
		prefs.edit().putBoolean("previous_where", false).commit();
		phone.play(6000);
		s.previousSong();
		// With "previous_where" off, the same press goes back to A.
		assertEquals("A", title());
	}

	@Test
	public void repeatReplaysAndShuffleStepsBackThroughItsHistory() throws Exception {
		songs();
		for (int i = 0; i < 7; i++) {
			phone.addSong("S" + i, "/music/S/" + i + ".mp3", "S", "S", 60000);
		}
		start();
		s.setNewPlaylist(3, "0");
		app.sendBroadcast(new Intent(PlayerService.CMD_REPEAT));
		phone.idle();
		s.nextSong();
		assertEquals("A", title());
		// 60,100 ms is just past the 60 s song, so the track ends and, with repeat on, A plays
		// again.
		phone.play(60100);
		assertEquals("A", title());
		assertTrue(s.isPlayling());
		app.sendBroadcast(new Intent(PlayerService.CMD_SHUFFLE));
		phone.idle();
		// Ten songs give shuffle room, and the step back must return to the song first picked.
		s.nextSong();
		String first = title();
		s.nextSong();
		s.previousSong();
		assertEquals(first, title());
		// a toggle through the binder holds when a notification button is pressed
		s.clickShuffle();
		click(R.id.notification_large_imageview_next);
		assertFalse(phone.service.get().getShuffle());
	}

	@Test
	public void trackEndPlaysTheNextAndStopsAfterTheLastWithoutRepeatPlaylist() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Repeating the playlist is switched off before the service starts.
		prefs.edit().putBoolean(Constants.REPEAT_PLAYLIST, false).commit();
		List<String> ids = songs();
		start();
		s.setNewPlaylist(3, "0");
		phone.play(60100);
		phone.play(60100);
		assertEquals("C", title());
		assertTrue(s.isPlayling());
		// Each 60,100 ms step ends one track: A, then B, then C, and after C playback stops.
		phone.play(60100);
		assertFalse(s.isPlayling());
		// the first song shows paused everywhere, and Play starts it
		PlayerActivity screen = phone.player.get();
		assertEquals("A", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals(app.getString(R.string.play), ((Button) screen.findViewById(R.id.play_pause)).getText().toString());
		assertTrue(shadowOf(phone.service.get()).isForegroundStopped());
		screen.findViewById(R.id.play_pause).performClick();
		phone.idle();
		assertTrue(s.isPlayling());
		// The newest player was opened on A's content URI, so Play starts the first song again.
		assertEquals(DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				Long.parseLong(ids.get(0)))), players.get(players.size() - 1).getDataSource());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playingShowsTheSongInNotificationAndLockScreen() throws Exception {
		songs();
		start();
		s.setNewPlaylist(3, "0");
		ShadowService service = shadowOf(phone.service.get());
		Notification n = service.getLastForegroundNotification();
		assertEquals("A", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(service.isForegroundStopped());
		Intent lock = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Keeps the last play-state broadcast meant for the lock screen.
			if ("com.android.music.playstatechanged".equals(i.getAction())) {
				lock = i;
			}
		}
		assertEquals("A", lock.getStringExtra("track"));
		assertTrue(lock.getBooleanExtra("playing", false));
		click(R.id.notification_large_imageview_next);
		assertEquals("B", title());
		click(R.id.notification_large_imageview_exit);
		// The exit button makes the service call stopSelf.
		assertTrue(service.isStoppedBySelf());
		click(R.id.notification_large_imageview_playpause);
		// Play-pause pauses and takes the service out of the foreground.
		assertFalse(s.isPlayling());
		assertTrue(service.isForegroundStopped());
		String url = "http://localhost/stream.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		s.setURLforPlay(url);
		// The URL is set first and then chosen as type 7, so the notification text shows it.
		s.setNewPlaylist(7, url);
		n = service.getLastForegroundNotification();
		assertEquals(url, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the placeholder art, at the expanded view's size
		ImageView art = n.bigContentView.apply(app, null).findViewById(R.id.notification_large_imageview_albumart);
		assertEquals(256, ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth());
	}

	/** Clicks a button of the service's last notification, as the status bar would. */
	private void click(int button) {
		shadowOf(phone.service.get()).getLastForegroundNotification().bigContentView.apply(app, null)
				.findViewById(button).performClick();
		// Delivers the service intents the button's pending intent started, so the service handles
		// the press.
		phone.deliverStartedServices();
	}

	@Test
	public void phoneCallPausesAndTellsTheScreen() throws Exception {
		songs();
		start();
		s.setNewPlaylist(3, "0");
		app.sendBroadcast(new Intent(PlayerService.PHONECALL));
		phone.idle();
		assertFalse(s.isPlayling());
		// A call pauses playback, leaves the foreground, and leaves a sticky PHONE_CALL for the
		// screen.
		assertTrue(shadowOf(phone.service.get()).isForegroundStopped());
		assertNotNull(sticky(PlayerService.PHONE_CALL));
	}

	@Test
	public void autoOffBroadcastsOnceWhenTheTimeIsUp() throws Exception {
		songs();
		start();
		assertNull(sticky(PlayerService.PLAYER_AUTO_OFF));
		prefs.edit().putInt("duration", 0).commit();
		// A duration of 0 minutes is up at once when auto-off is turned on; the loop waits up to
		// 40 x 50 ms = 2 s.
		prefs.edit().putBoolean("AUTOOFF", true).commit();
		for (int i = 0; i < 40 && sticky(PlayerService.PLAYER_AUTO_OFF) == null; i++) {
			Thread.sleep(50);
			phone.idle();
		}
		assertNotNull(sticky(PlayerService.PLAYER_AUTO_OFF));
		// choosing a song (the service's own preference commits) starts no new count
		s.setNewPlaylist(3, "1");
		Thread.sleep(500);
		phone.idle();
		int offs = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			offs += PlayerService.PLAYER_AUTO_OFF.equals(i.getAction()) ? 1 : 0;
		}
		// Exactly one PLAYER_AUTO_OFF broadcast must have been sent in the whole test.
		assertEquals(1, offs);
	}

	@Test
	public void customDefinedEqualizerIsSentAppliedAndKeptAcrossRestart() throws Exception {
		songs();
		start();
		s.setCustomDefinedEqualizer();
		s.setNewPlaylist(3, "0");
		s.setCustomDefinedEQvalues(new int[] { 3, -2 });
		// Reading the values back arrives as the CUSTOM_DEFINED_EQ sticky broadcast.
		s.getCustomDefinedEQvalues();
		assertArrayEquals(new short[] { 3, -2 },
				sticky(PlayerService.CUSTOM_DEFINED_EQ).getShortArrayExtra(Constants.CUSTOM_EQ));
		s.nextSong();
		assertEquals(0, s.getEqualizerBandLevel(0));
		s.previousSong();
		// On B the first band reads 0, and back on A it reads 3 again.
		assertEquals(3, s.getEqualizerBandLevel(0));
		exit();
		start();
		s.play();
		assertEquals("A", title());
		// After the restart, the PLAYER_PLAY broadcast carries the stored values.
		assertArrayEquals(new short[] { 3, -2 }, sticky(PlayerService.PLAYER_PLAY).getShortArrayExtra(Constants.CUSTOM_EQ));
		s.setCustomEqualizer();
		assertTrue(prefs.getBoolean(Constants.IS_CUSTOM_EQ, false));
		// Switching to the custom equalizer sets IS_CUSTOM_EQ and clears IS_CUSTOM_DEFINED_EQ.
		assertFalse(prefs.getBoolean(Constants.IS_CUSTOM_DEFINED_EQ, true));
	}

	@Test
	public void autoVolumeFollowsTheSongsPowerAndIsKept() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		prefs.edit().putBoolean("AUTO_EQ", true).commit();
		// Real audio files from the test resources give the volume calculation real signal power
		// to measure.
		phone.addMusicFolder(new File("src/test/resources/music"));
		start();
		ShadowMediaPlayer mp = players.get(players.size() - 1);
		s.setNewPlaylist(3, "0");
		float loud = computed(mp);
		s.nextSong();
		float quiet = computed(mp);
		// The louder song is given the lower volume.
		assertTrue(loud < quiet);
		exit();
		// Exit writes a file named Player in the app's files directory.
		assertTrue(app.getFileStreamPath("Player").isFile());
		start();
		mp = players.get(players.size() - 1);
		s.play();
		// After the restart, the resumed second song gets exactly its earlier value, and the first
		// song's exact value comes back when it is chosen again.
		assertEquals(quiet, mp.getLeftVolume(), 0);
		s.setNewPlaylist(3, "0");
		assertEquals(loud, mp.getLeftVolume(), 0);
		// a weaker strength is heard at once
		prefs.edit().putInt(Constants.AFFECT_AUTO_EQ_PREF, 8).commit();
		// Setting the strength to 8 lowers the volume at once, without a new song.
		assertTrue(mp.getLeftVolume() < loud);
	}

	private float computed(ShadowMediaPlayer mp) throws InterruptedException {
		// 0.8 is the volume before any calculation; the loop waits up to 100 x 50 ms = 5 s for it
		// to change.
		for (int i = 0; i < 100 && mp.getLeftVolume() == 0.8f; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(100); // the calculation clears its busy flag just after setting the volume
		return mp.getLeftVolume();
	}

	@Test
	public void exitStoresTheStateAndTheNextStartResumesThere() throws Exception {
		songs();
		start();
		s.setNewPlaylist(3, "1");
		phone.play(1500);
		s.playerPause();
		exit();
		long at = prefs.getLong("current_time", 0);
		assertTrue(at >= 1500);
		// About 1.5 s into B, pause and exit store the position and index 1.
		assertEquals(1, prefs.getInt("index", -1));
		start();
		s.play();
		phone.idle();
		assertEquals("B", title());
		// The resumed song is B, at or past the stored position.
		assertTrue(s.getPlayerCurrentPosition() >= at);
	}
}
