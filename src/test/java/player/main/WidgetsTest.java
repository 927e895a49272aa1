package player.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;
import device.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	Phone phone = new Phone();

	void start() {
		for (String t : new String[] { "A", "B", "C" })
			phone.addSong(t, "/m/r/" + t + ".mp3", "R", "X", 60000);
		phone.start();
	}

	@Test
	public void songChangeRedrawsBothWidgetsAndMediaNextSkips() {
		ShadowAppWidgetManager m = shadowOf(AppWidgetManager.getInstance(phone.app));
		int w1 = m.createWidgets(PlayerWidgetProvider4x1.class, R.layout.widget_4x1, 1)[0];
		int w2 = m.createWidgets(PlayerWidgetProvider4x2.class, R.layout.widget_4x2, 1)[0];
		start();
		// Playback begins at A, so one next gives B.
		phone.app.sendBroadcast(new Intent(PlayerService.CMD_NEXT));
		phone.idle();
		assertEquals("B", ((TextView) m.getViewFor(w1).findViewById(R.id.widget_title)).getText().toString());
		// 60100 ms is 100 ms past B's 60000 ms length, so B completes and the service moves on to
		// C.
		phone.play(60100); // B ends, C plays
		for (int w : new int[] { w1, w2 }) {
			assertEquals("C", ((TextView) m.getViewFor(w).findViewById(R.id.widget_title)).getText().toString());
			// play/pause still reaches the service after the song change
			for (boolean playing : new boolean[] { false, true }) {
				m.getViewFor(w).findViewById(R.id.widget_play).performClick();
				phone.deliverStartedServices();
				assertEquals(playing, phone.service.get().isPlaying());
			}
		}
		// From C, next wraps around the three songs back to A.
		new RemoteControlReceiver().onReceive(phone.app, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
		phone.deliverStartedServices();
		assertEquals("A", phone.service.get().getTitle());
	}

	/**
	 * Sets unplug_headphones before start(), makes sure the song is playing, sends
	 * ACTION_AUDIO_BECOMING_NOISY, and returns whether the song is still playing.
	 */
	boolean playingAfterNoisy(boolean pref) {
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putBoolean("unplug_headphones", pref).commit();
		start();
		phone.app.sendBroadcast(new Intent(PlayerService.CMD_NEXT));
		phone.idle();
		assertEquals(true, phone.service.get().isPlaying());
		new NoisyAudio().onReceive(phone.app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		phone.idle();
		return phone.service.get().isPlaying();
	}

	@Test
	public void noisyPausesWithPrefOn() {
		assertEquals(false, playingAfterNoisy(true));
	}

	@Test
	public void noisyKeepsPlayingWithPrefOff() {
		assertEquals(true, playingAfterNoisy(false));
	}
}
