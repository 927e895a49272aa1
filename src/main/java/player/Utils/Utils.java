package player.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import player.main.R;
import player.main.soundFile.SoundFile;

public class Utils {

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * The first column of the first row, or -1 when the cursor has no row. The cursor stays open.
	 */
	public static int intFromCursor(Cursor c) {
		if (!c.moveToFirst()) {
			return -1;
		}
		return c.getInt(0);
	}

	/**
	 * Handles item which of R.array.playlist_dialog_items. A song (type SONG_PLAYLIST) offers one
	 * item, "Add to playlist": it lists the playlists, and the one picked gets the song.
	 */
	public static void clickInDialogPlaylist(int which, final Activity activity, final String songId,
			final ContentResolver resolver, int type) {
		if (type != Constants.SONG_PLAYLIST || which != 0) {
			return;
		}
		final List<String> playlists = PlaylistUtils.getListOfPlaylists(resolver);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(playlists.toArray(new String[playlists.size()]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<String> songs = new ArrayList<String>();
				songs.add(songId);
				PlaylistUtils.addSongsToPlaylist(playlists.get(which), songs, resolver);
				Toast.makeText(activity, R.string.song_added, Toast.LENGTH_SHORT).show();
			}
		});
		builder.create().show();
	}

	/**
	 * The album art of albumId from the media store, or null when it has none.
	 */
	public static Bitmap getSongImage(Context context, long songId, long albumId) {
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A progress in percent (0-100) as milliseconds of totalDuration.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}

	public static Date addMinutesToCurretnDate(int minutes) {
		return new Date(System.currentTimeMillis() + minutes * 60000L);
	}

	/**
	 * The power coefficient of a song, between MINIMUM_COEFICIENT and MAXIMUM_COEFICIENT; a quieter
	 * song gets a larger one. Over at most MAXIMUM_FRAMES_FOR_PROCCESSING frames, the coefficient
	 * falls from MAXIMUM_COEFICIENT by SMERNICE_HEIGHTS per unit of the average frame gain (0..1)
	 * and by SMERNICE_AVERAGE_GAIN per unit that the loudest frame rises above that average.
	 * Music at an average of 0.05 to 0.3 of full scale lands between about 8.5 and 1.5.
	 */
	public static double computePowerCoefficient(SoundFile soundFile) {
		double[] gains = soundFile.getFrameGains();
		int frames = Math.min(soundFile.getNumFrames(), Constants.MAXIMUM_FRAMES_FOR_PROCCESSING);
		double sum = 0;
		double loudest = 0;
		for (int i = 0; i < frames; i++) {
			sum += gains[i];
			loudest = Math.max(loudest, gains[i]);
		}
		double average = frames == 0 ? 0 : sum / frames;
		double result = Constants.MAXIMUM_COEFICIENT - Constants.SMERNICE_HEIGHTS * average
				- Constants.SMERNICE_AVERAGE_GAIN * (loudest - average);
		return Math.max(Constants.MINIMUM_COEFICIENT, Math.min(Constants.MAXIMUM_COEFICIENT, result));
	}
}
