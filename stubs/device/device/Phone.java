/*
 * The phone's part in runs under Robolectric (stand-in for the device, not the program): it lays
 * out the media store stand-in, tells the player stand-in each song's length, and starts
 * PlayerActivity and PlayerService the way the launcher and the system do.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import player.main.PlayerActivity;
import player.main.PlayerService;

public class Phone {

	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<PlayerService> service;
	public ActivityController<PlayerActivity> player;
	private final Map<String, Long> albumIds = new HashMap<String, Long>();

	public Phone() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/**
	 * One media row; the player stand-in learns the song's length. Returns the song's id.
	 */
	public long addSong(String title, String path, String album, String artist, int durationMs) {
		Long albumId = albumIds.get(album);
		if (albumId == null) {
			albumId = (long) albumIds.size() + 1;
			albumIds.put(album, albumId);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return ContentUris.parseId(uri);
	}

	public long albumId(String album) {
		return albumIds.get(album);
	}

	public void addAlbumArt(String album, File image) {
		ContentValues values = new ContentValues();
		values.put("album_id", albumId(album));
		values.put(MediaStore.Audio.Media.DATA, image.getAbsolutePath());
		app.getContentResolver().insert(MediaStoreProvider.ALBUM_ART_URI, values);
	}

	/**
	 * Each MP3 under dir becomes a song: title from its file name, album from its folder, artist
	 * from the folder above; a cover.png or cover.jpg in the folder is the album's art.
	 */
	public void addMusicFolder(File dir) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				addMusicFolder(file);
			} else if (name.toLowerCase().endsWith(".mp3")) {
				addSong(name.substring(0, name.length() - 4), file.getAbsolutePath(), dir.getName(),
						dir.getParentFile().getName(), lengthOf(file));
			}
		}
		for (String cover : new String[] { "cover.png", "cover.jpg" }) {
			if (new File(dir, cover).isFile() && albumIds.containsKey(dir.getName())) {
				addAlbumArt(dir.getName(), new File(dir, cover));
			}
		}
	}

	/**
	 * The length of an MP3 in milliseconds, summed over its frames.
	 */
	private static int lengthOf(File mp3) throws IOException {
		InputStream in = new FileInputStream(mp3);
		Bitstream bitstream = new Bitstream(in);
		float length = 0;
		try {
			Header header;
			while ((header = bitstream.readFrame()) != null) {
				length += header.ms_per_frame();
				bitstream.closeFrame();
			}
		} catch (BitstreamException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
		return (int) length;
	}

	/**
	 * Starts PlayerActivity as the launcher does. The real PlayerService stands behind its
	 * startService and bindService, as the system would give it.
	 */
	public PlayerActivity start() {
		service = Robolectric.buildService(PlayerService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				service.get().onBind(null));
		player = Robolectric.buildActivity(PlayerActivity.class).setup();
		deliverStartedServices();
		return player.get();
	}

	/**
	 * Hands each intent started for PlayerService to its onStartCommand, then runs what is due on
	 * the main looper.
	 */
	public void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
				service.withIntent(intent).startCommand(0, 1);
			}
		}
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets ms of the main looper's time pass (the player plays on in that time).
	 */
	public void play(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
