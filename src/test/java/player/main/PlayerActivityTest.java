/*
 * Tests PlayerActivity together with its PlayerService on a fake phone holding songs A and B in
 * folder Rock and C in Jazz. start() launches the screen and wraps the service's binder as
 * IPlayerService, so each test can check what the service does after clicks, seek bar changes,
 * activity results, menu items and settings. The create listener collects every ShadowMediaPlayer,
 * so a volume set on the player can be read back.
 */
package player.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import device.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import player.Utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	private Phone phone;
	private PlayerActivity activity;
	private IPlayerService service;
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		// The listener is installed before the phone starts, so the service's first player is
		// captured too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		phone = new Phone();
		phone.addSong("A", "/music/Rock/a.mp3", "Rocks", "Band", 60000);
		phone.addSong("B", "/music/Rock/b.mp3", "Rocks", "Band", 60000);
		phone.addSong("C", "/music/Jazz/c.mp3", "Jazz", "Trio", 60000);
	}

	private void start() {
		activity = phone.start();
		// onBind gives the service's binder; asInterface turns it into the interface the screen
		// also uses.
		service = IPlayerService.Stub.asInterface(phone.service.get().onBind(null));
	}

	private String shown() {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void startShowsTheRestoredSongAndNextChangesIt() throws Exception {
		// Stored index 1 is B in the order A, B, C.
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putInt("index", 1).commit();
		start();
		assertEquals("B", shown());
		activity.findViewById(R.id.next).performClick();
		// Idling delivers the service's broadcasts, so the title on screen updates.
		phone.idle();
		assertEquals("C", shown());
		assertTrue(service.isPlayling());
		activity.findViewById(R.id.repeat).performClick();
		phone.idle();
		assertEquals(activity.getString(R.string.repeat_on), ((TextView) activity.findViewById(R.id.repeat)).getText());
	}

	@Test
	public void seekBarMovesThePlayer() throws Exception {
		start();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar);
		// not playing: the service starts the song and converts the percent itself
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
		phone.idle();
		assertTrue(service.isPlayling());
		// 50 percent of a 60,000 ms song is 30,000 ms, and 25 percent is 15,000 ms.
		assertEquals(30000, service.getPlayerCurrentPosition());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 25, true);
		phone.idle();
		assertEquals(15000, service.getPlayerCurrentPosition());
	}

	@Test
	public void playlistResultPlaysTheFolder() throws Exception {
		start();
		activity.findViewById(R.id.playlists).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PlaylistActivity.class.getName(), started.intent.getComponent().getClassName());
		// After a fresh start all songs play as type 3, and the request carries that type.
		assertEquals(3, started.intent.getIntExtra("type", 0));
		Intent result = new Intent().putExtra("type", 6).putExtra("index", "Jazz");
		// Type 6 with Jazz answers as a folder choice, so C, the only Jazz song, plays.
		shadowOf(activity).receiveResult(started.intent, Constants.PLAYLIST_ACTIVITY, result);
		phone.idle();
		assertEquals("C", shown());
		assertEquals(6, service.getPlaylistType());
	}

	private void enterUrl(String url) {
		shadowOf(activity).clickMenuItem(Constants.MENU_URL);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(url);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.idle();
	}

	@Test
	public void urlMenuPlaysAStreamAndIgnoresAnEmptyUrl() throws Exception {
		// no songs on the phone: a stream plays all the same
		phone.app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		start();
		enterUrl("");
		// An empty URL changes nothing: the type stays 3.
		assertEquals(3, service.getPlaylistType());
		// a stream that cannot be opened: the screen shows the service's ERROR_URL, and asking
		// for the song again, as the screen does when it binds, is answered with nothing
		enterUrl("http://localhost/none.mp3");
		assertEquals(activity.getString(R.string.error_url), ShadowToast.getTextOfLatestToast());
		phone.app.sendBroadcast(new Intent("UPDATE_ACTIVITY"));
		phone.idle();
		String url = "http://localhost/stream.mp3";
		// Registering media info lets the shadow player prepare this URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		enterUrl(url);
		assertEquals(7, service.getPlaylistType());
		assertTrue(service.isPlayling());
		// A stream plays as type 7, and its URL stands in as the title.
		assertEquals(url, shown());
	}

	@Test
	public void exitMenuStopsTheServiceAndFinishes() {
		start();
		shadowOf(activity).clickMenuItem(Constants.MENU_EXIT);
		phone.idle();
		assertTrue(activity.isFinishing());
		// Exit leaves a recorded stopService call.
		assertNotNull(shadowOf(phone.app).getNextStoppedService());
	}

	@Test
	public void settingsChangeWhatTheServiceReads() throws Exception {
		start();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference volume = (ListPreference) settings.findPreference("volume");
		assertEquals("8", volume.getValue());
		// Calling the listener directly acts as a user change: "5" is stored as the int 5, and the
		// player's volume becomes 5 / 10 = 0.5.
		volume.getOnPreferenceChangeListener().onPreferenceChange(volume, "5");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(phone.app);
		assertEquals(5, preferences.getInt("volume", 0));
		assertEquals(0.5f, players.get(0).getLeftVolume(), 0.001);
		// previous goes back instead of restarting the song once "previous_where" is off
		((CheckBoxPreference) settings.findPreference("previous_where")).setChecked(false);
		assertFalse(preferences.getBoolean("previous_where", true));
		service.setNewPlaylist(3, "1");
		// Type 3 with "1" starts B; 6000 ms of play goes past the point where previous would
		// restart the song.
		phone.play(6000);
		service.previousSong();
		phone.idle();
		assertEquals("A", shown());
	}
}
