/*
 * Stand-in for the phone's media store (authority "media"), for runs under Robolectric, whose own
 * fake refuses the _data column and keeps no playlist members. A small SQLite database answers
 * external audio media, playlists, the members of a playlist (with the member song's columns
 * joined in) and the album art of an album. Every row comes from an insert.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

	private static final int MEDIA = 1;
	private static final int PLAYLISTS = 2;
	private static final int MEMBERS = 3;
	private static final int ALBUM_ART = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/audio/media", MEDIA);
		MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
		MATCHER.addURI("media", "external/audio/albumart", ALBUM_ART);
		MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART);
	}

	/**
	 * Album art: insert _data (an image file) for album_id on audio/albumart.
	 */
	public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// With a null name, SQLiteOpenHelper keeps the database in memory, so every row is lost
		// with this provider, unlike the device's media store, which persists.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT,"
						+ " album_id INTEGER, album TEXT, artist TEXT, is_music INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " date_added INTEGER, date_modified INTEGER)");
				db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
						+ " playlist_id INTEGER, play_order INTEGER)");
				db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
				db.execSQL("CREATE VIEW member_songs AS SELECT m._id AS _id, m.audio_id AS audio_id,"
						+ " m.playlist_id AS playlist_id, m.play_order AS play_order, a.title AS title,"
						+ " a._data AS _data, a.album_id AS album_id, a.album AS album, a.artist AS artist,"
						+ " a.is_music AS is_music FROM members m JOIN audio a ON a._id = m.audio_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	private static String table(Uri uri, boolean forQuery) {
		switch (MATCHER.match(uri)) {
		case MEDIA:
			return "audio";
		case PLAYLISTS:
			return "playlists";
		case MEMBERS:
			return forQuery ? "member_songs" : "members";
		case ALBUM_ART:
			return "album_art";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * A members URI adds "playlist_id = ?" to the selection, with the playlist id as its argument.
	 */
	private static String where(Uri uri, String selection) {
		if (MATCHER.match(uri) != MEMBERS) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "playlist_id = ?" : "playlist_id = ? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != MEMBERS) {
			return selectionArgs;
		}
		String playlist = uri.getPathSegments().get(3);
		if (selectionArgs == null) {
			return new String[] { playlist };
		}
		String[] result = new String[selectionArgs.length + 1];
		result[0] = playlist;
		System.arraycopy(selectionArgs, 0, result, 1, selectionArgs.length);
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (sortOrder == null && MATCHER.match(uri) == MEMBERS) {
			sortOrder = "play_order";
		}
		return db.query(table(uri, true), projection, where(uri, selection), args(uri, selectionArgs), null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (MATCHER.match(uri) == MEMBERS) {
			row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		}
		long id = db.insert(table(uri, false), null, row);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri, false), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri, false), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the platform's media provider, which reports a MIME
		// type for its audio URIs.
		return null;
	}

	/**
	 * The image of audio/albumart/ID, or FileNotFoundException when the album has none.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor cur = db.query("album_art", new String[] { "_data" }, "album_id = ?",
				new String[] { uri.getLastPathSegment() }, null, null, null);
		try {
			if (MATCHER.match(uri) != ALBUM_ART || !cur.moveToFirst()) {
				throw new FileNotFoundException("No album art for " + uri);
			}
			return ParcelFileDescriptor.open(new File(cur.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			cur.close();
		}
	}
}
