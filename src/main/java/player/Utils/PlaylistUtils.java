/*
 * Static helpers over the Android MediaStore audio tables, reached through a ContentResolver: they
 * look up a playlist by name, list playlists, artists, albums and folders, list the track titles
 * or ids that belong to one of them, and create, fill, reorder, rename and delete playlists. Each
 * getCursor helper runs one query and returns a cursor already on its first row, or null when the
 * query gives no cursor or no rows; the list methods read it with do/while from that row and then
 * close it. Writing methods first turn a playlist name into its id with idForplaylist, then work
 * on that playlist's Members URI. For an artist or an album, the title list and the id list come
 * from separate queries with the same sort, so callers can pair them by index. No state is kept
 * between calls.
 */
package player.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaylistUtils {

	private static final String TAG="";
	
	/**
	 * Asks only for the _ID of playlists whose NAME equals playlistName and hands the cursor to
	 * Utils.intFromCursor for the number; the methods below treat -1 as meaning no playlist has
	 * that name.
	 */
	public static long idForplaylist(String playlistName, ContentResolver mContentResolver) {
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		Cursor c = mContentResolver.query(uri, new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?", new String[] { playlistName },
				MediaStore.Audio.Playlists.NAME);

		long result = Utils.intFromCursor(c);
		c.close();
		return result;
	}

	/**
	 * Returns the titles of the music members of the named playlist, or an empty list when there
	 * is no such playlist. If listIds is not null, each member's AUDIO_ID is added to it in the
	 * same order, so both lists line up by index.
	 */
	public static List<String> getListStringForPlaylist(String playlist, List<String> listIds, ContentResolver mContentResolver){
		List<String> result = new ArrayList<String>();
		int titleColumn, idColumn;
		
		Cursor cur = getCursorPlaylist(playlist, mContentResolver);
		if (cur == null) {
			return result;
		}
		// Only the first matching playlist row is used, so if several playlists share the name,
		// only the first one's members are read.
		cur.moveToFirst();
		idColumn = cur.getColumnIndex(MediaStore.Audio.Playlists._ID);
		Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(cur.getLong(idColumn)));
		cur.close();
		// Keeps only members flagged as music, so both the titles and the ids cover just those
		// rows.
		Cursor cursor = mContentResolver.query(membersUri, null, MediaStore.Audio.Media.IS_MUSIC + " != 0 ", null,null);
		titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		// idColumn is reused for the members cursor, where it now points at AUDIO_ID, the track's
		// id in the media table rather than the member row's own id.
		idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		if (cursor.moveToFirst()) {
			do {
				Log.i(TAG, "ID: " + cursor.getString(idColumn) + " Title: " + cursor.getString(titleColumn));
				if(listIds!=null)
					listIds.add(cursor.getString(idColumn));
				result.add(cursor.getString(titleColumn));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
		
	}
	
	/**
	 * With a null name, it returns only the NAME column of every playlist, sorted by name; with a
	 * name, it returns all columns of the playlists with that name, unsorted. The caller owns the
	 * returned cursor and must close it.
	 */
	public static Cursor getCursorPlaylist(String playlist, ContentResolver mContentResolver){
		String[] projection = null;
		String SELECTION = null;
		String[] paramsSelection = null;
		String orderBy = null;
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		Log.i(TAG, "Querying media...");
		Log.i(TAG, "URI: " + uri.toString());
		

		if (playlist == null){
			projection = new String[]{MediaStore.Audio.Playlists.NAME};
			SELECTION = null;
			paramsSelection = null;
			 orderBy = MediaStore.Audio.Playlists.NAME;
		}else{
			  SELECTION = MediaStore.Audio.Playlists.NAME + " =?";
			  paramsSelection = new String[]{playlist};
			  orderBy = null;
			  Log.i(TAG, playlist);
		}
		Cursor cur = mContentResolver.query(uri, projection, SELECTION,  paramsSelection, orderBy);
		Log.i(TAG, "Query finished. " + (cur == null ? "Returned NULL." : "Returned a cursor."));

		if (cur == null) {
			Log.e(TAG, "Failed to retrieve music: cursor is null :-(");
			return null;
		}
		// An empty result is closed here and reported as null, so callers need only one null check
		// and can read the current row straight away.
		if (!cur.moveToFirst()) {
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cur.close();
			return null;
		}
		Log.i(TAG, "Listing...");


		return cur;
	}
	
	
	public static List<String> getListOfPlaylists(ContentResolver mContentResolver) {
		Set<String> results = new HashSet<String>();
		List<String> result ;
		Cursor cur = getCursorPlaylist( null, mContentResolver);
		if (cur == null) {
			return new ArrayList<String>();
		} 
		do {
			// Column 0 is NAME, because the null-name query projects only that column. The HashSet
			// merges duplicate names, and the returned order is the set's iteration order; unlike
			// artists and albums, the list is not sorted afterwards.
			results.add(cur.getString(0));
		} while (cur.moveToNext());
		cur.close();

		result = new ArrayList<String>();
		for (String playlist : results) {
			result.add(playlist);
		}
		
		return result;
	}


	/**
	 * Returns how many member rows the named playlist has, counting every member with no music
	 * filter, or -1 when no playlist has that name; for example, a playlist with 3 members gives
	 * 3.
	 */
	@SuppressWarnings("deprecation")
	private static int getNumberOfSongsInPlaylist(String playlist, ContentResolver mContentResolver) {
		int result = -1;
		String[] projection = { MediaStore.Audio.Playlists._ID };
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Audio.Playlists.NAME + "=?";
		@SuppressWarnings("deprecation")
		Cursor cur = mContentResolver.query(uri, projection, selection, new String[] { playlist }, null);
		if (!cur.moveToFirst()) {
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cur.close();
			return -1;
		}
		cur.moveToFirst();
		// Column 0 is _ID, because the projection asks only for that column.
		Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(cur.getLong(0)));
		Cursor songsWithingAPlayList = mContentResolver.query(membersUri, new String[] { MediaStore.Audio.Playlists.Members._ID }, null, null, null);
		songsWithingAPlayList.moveToFirst();
		result = songsWithingAPlayList.getCount();
		Log.i(TAG, "Plaulist has row: " + result);

		cur.close();
		songsWithingAPlayList.close();
		Log.i(TAG, "Plaulist has row: " + result);
		return result;
	}

	/**
	 * Creates the playlist when idForplaylist gives -1, then adds one member row per list entry.
	 * Each entry is stored as the member's AUDIO_ID, so entries must be audio ids.
	 */
	public static void addSongsToPlaylist(String playlist, List<String> pathsOfSongs, ContentResolver mContentResolver) {
		Uri membersUri = null;

		long idPlaylist = idForplaylist(playlist, mContentResolver);
		if (idPlaylist == -1) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, playlist);
			values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
			values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());

			mContentResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
			// The id is read back by name after the insert; the Uri that insert returns is not
			// used.
			idPlaylist = idForplaylist(playlist, mContentResolver);
			// songs go to the members of the newly created playlist
			membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", idPlaylist);
		} else
			membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", idPlaylist);
		Log.d("UTILS", String.format("Writing playlist %s", membersUri));
		ContentValues[] values = null;
		int size = pathsOfSongs.size();
		values = new ContentValues[size];
		// New rows continue the existing play order: with 4 members already present and 2 added,
		// the new rows get PLAY_ORDER 5 and 6, and a freshly created playlist starts at 1.
		int position = getNumberOfSongsInPlaylist(playlist, mContentResolver);
		for (int i = 0; i < size; i++) {
			values[i] = new ContentValues();
			values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, position + i + 1);
			values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, pathsOfSongs.get(i));
			Log.i("UTILS", "Id track:" + pathsOfSongs.get(i));
			// Rows are inserted one at a time; the values array only holds each row as it is
			// built.
			mContentResolver.insert(membersUri, values[i]);

		}

	}

	
	
	/**
	 * Replaces the whole membership with ids in list order, giving PLAY_ORDER 1 to n. For example,
	 * [42, 7] gives 42 order 1 and 7 order 2. Any member not in ids is dropped.
	 */
	public static void createNewPlayOrder(String playlist, List<String> ids, ContentResolver mContentResolver){
		 Uri membersUri = null;
		 long idPlaylist = idForplaylist(playlist, mContentResolver);
		 membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", idPlaylist);
		 Log.d("UTILS", String.format("Writing new order playlist %s", membersUri));
		
		 ContentValues values[] = null;
		 int size = ids.size();
		 values = new ContentValues[ids.size()];
		 // The delete has to come before the inserts; otherwise the old member rows would stay
		 // alongside the new ones.
		 mContentResolver.delete(membersUri, null, null);
			for (int i = 0; i < size; i++) {
				values[i] = new ContentValues();
				values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i+1);
				values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids.get(i));
				Log.i("UTILS", "Id track:" + ids.get(i));
				mContentResolver.insert(membersUri, values[i]);
		 }
		
	}
	
	
	/**
	 * Does nothing when no playlist has the name. Otherwise it deletes the member rows first and
	 * then the playlist row, matched by its _ID.
	 */
	public static void removePlaylist(String playlist, ContentResolver mContentResolver) {
		Uri membersUri = null;

		
		long idPlaylist = idForplaylist(playlist, mContentResolver);
		if (idPlaylist == -1) 
		 {
			return;
		} else
			membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", idPlaylist);
		Log.d(TAG, String.format("Deleting playlist %s", membersUri));
		mContentResolver.delete(membersUri, null, null);
		
		String where = MediaStore.Audio.Playlists._ID + "=?";
		String[] whereVal = {String.valueOf(idPlaylist)};
		mContentResolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
	}

	
	public static void removeSongFromPlaylist(String playlist, String song, ContentResolver mContentResolver){
		 Uri membersUri = null;
		 long idPlaylist = idForplaylist(playlist, mContentResolver);
		 if (idPlaylist == -1) 
		 {
			return;
		 } else
		 membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", idPlaylist);
		 Log.d(TAG, String.format("Deleting song: %s from playlist %s", song, membersUri));
		 
		// song is matched against the _id column of this playlist's members table, that is, each
		// member row's own id.
		String where = MediaStore.Audio.Playlists._ID + "=?";
		String[] whereVal = {song};
		mContentResolver.delete(membersUri, where, whereVal);
		
		
	}
	
	/*
	 *	ARTIST
	 */
	
	public static Cursor getCursorArtist(String artist, ContentResolver mContentResolver){
		String[] projection = null;
		String SELECTION = null;
		String[] paramsSelection = null;
		String orderBy = null;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Log.i(TAG, "Querying media...");
		Log.i(TAG, "URI: " + uri.toString());
		

		// With a null artist, the query returns only the ARTIST column of every track, sorted by
		// artist; with an artist, it returns all columns of that artist's tracks, sorted by title.
		if (artist == null){
			projection = new String[]{MediaStore.Audio.Media.ARTIST};
			SELECTION = null;
			paramsSelection = null;
			orderBy = MediaStore.Audio.Media.ARTIST;
		}else{
			  SELECTION = MediaStore.Audio.Media.ARTIST + " =?";
			  paramsSelection = new String[]{artist};
			  orderBy = MediaStore.Audio.Media.TITLE;
			  Log.i(TAG, artist);
		}
		Cursor cur = mContentResolver.query(uri, projection, SELECTION,  paramsSelection, orderBy);
		Log.i(TAG, "Query finished. " + (cur == null ? "Returned NULL." : "Returned a cursor."));

		if (cur == null) {
			Log.e(TAG, "Failed to retrieve music: cursor is null :-(");
			return null;
		}
		if (!cur.moveToFirst()) {
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cur.close();
			return null;
		}
		Log.i(TAG, "Listing...");


		return cur;
	}
	
	public static List<String> getListOfArtists(ContentResolver mContentResolver) {
		Set<String> results = new HashSet<String>();
		List<String> result = new ArrayList<String>();
		Cursor cur = getCursorArtist(null, mContentResolver);
		if (cur == null) {
			return result;
		}
		do {
			// The cursor holds one row per track, so an artist with five tracks appears five
			// times; the set reduces that to one entry, and the result is then sorted by name.
			results.add(cur.getString(0));
		} while (cur.moveToNext());

		
		for (String artis : results) {
			result.add(artis);
		}
		cur.close();
		Collections.sort(result);
		
		return result;
	}
	
	
	/**
	 * An artist with no tracks gives an empty list. Ordered by title, so it lines up by index
	 * with getListIdsArtist for the same artist.
	 */
	public static List<String> getListStringArtist(String artist, ContentResolver mContentResolver){
		Cursor cur = getCursorArtist(artist, mContentResolver);
		if (cur == null) {
			return new ArrayList<String>();
		}
		// Columns are looked up by name because the query for a single artist projects all
		// columns; the id column is read here only for logging.
		int  titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int  idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
		Log.i(TAG, "ID column index: " + String.valueOf(idColumn));
		List<String> results = new ArrayList<String>();
		do {
			Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
			results.add(cur.getString(titleColumn));
		} while (cur.moveToNext());
		cur.close();
		return results;
		
	}
	
	/**
	 * Returns the media _ID of each track by the artist, in the same title order as
	 * getListStringArtist. The two lists come from separate queries, so they line up only if the
	 * library does not change between the calls.
	 */
	public static List<String> getListIdsArtist(String artist, ContentResolver mContentResolver){
		Cursor cur = getCursorArtist(artist, mContentResolver);
		if (cur == null) {
			return new ArrayList<String>();
		}
		int  titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int  idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
		Log.i(TAG, "ID column index: " + String.valueOf(idColumn));
		List<String> results = new ArrayList<String>();
		do {
			Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
			results.add(cur.getString(idColumn));
		} while (cur.moveToNext());
		cur.close();
		return results;
		
	}
	
	
	
	/*
	 * ALBUM
	 */
	
	public static List<String> getListStringAlbum(String album, ContentResolver mContentResolver){
		// Returns the titles of tracks whose ALBUM equals album, in title order, or an empty list
		// when there are none; it pairs by index with getListIdsAlbum.
		Cursor cur = getCursorAlbum(album, mContentResolver);
		if (cur == null) {
			return new ArrayList<String>();
		}
		int  titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int  idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
		Log.i(TAG, "ID column index: " + String.valueOf(idColumn));
		List<String> results = new ArrayList<String>();
		do {
			Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
			results.add(cur.getString(titleColumn));
		} while (cur.moveToNext());
		cur.close();
		return results;
		
	}
	
	public static List<String> getListIdsAlbum(String album, ContentResolver mContentResolver){
		// Returns the media _ID of each track in the album, in the same title order as
		// getListStringAlbum.
		Cursor cur = getCursorAlbum(album, mContentResolver);
		if (cur == null) {
			return new ArrayList<String>();
		}
		int  titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int  idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
		Log.i(TAG, "ID column index: " + String.valueOf(idColumn));
		List<String> results = new ArrayList<String>();
		do {
			Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
			results.add(cur.getString(idColumn));
		} while (cur.moveToNext());
		cur.close();
		return results;
		
	}
	
	
	public static Cursor getCursorAlbum(String album, ContentResolver mContentResolver){
		String[] projection = null;
		String SELECTION = null;
		String[] paramsSelection = null;
		String orderBy = null;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Log.i(TAG, "Querying media...");
		Log.i(TAG, "URI: " + uri.toString());
		

		// Same shape as getCursorArtist: with a null album, only the ALBUM column of every track,
		// sorted by album; otherwise all columns of that album's tracks, sorted by title.
		if (album == null){
			projection = new String[]{MediaStore.Audio.Media.ALBUM};
			SELECTION = null;
			paramsSelection = null;
			orderBy = MediaStore.Audio.Media.ALBUM;
		}else{
			  SELECTION = MediaStore.Audio.Media.ALBUM + " =?";
			  paramsSelection = new String[]{album};
			  orderBy = MediaStore.Audio.Media.TITLE;
			  Log.i(TAG, album);
		}
		Cursor cur = mContentResolver.query(uri, projection, SELECTION,  paramsSelection, orderBy);
		Log.i(TAG, "Query finished. " + (cur == null ? "Returned NULL." : "Returned a cursor."));

		if (cur == null) {
			Log.e(TAG, "Failed to retrieve music: cursor is null :-(");
			return null;
		}
		if (!cur.moveToFirst()) {
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cur.close();
			return null;
		}
		Log.i(TAG, "Listing...");


		return cur;
	}
	
	public static List<String> getListOfAlbum(ContentResolver mContentResolver) {
		Set<String> results = new HashSet<String>();
		List<String> result = null;
		Cursor cur = getCursorAlbum(null, mContentResolver);
		// Unlike the other list methods, this returns null rather than an empty list when there
		// are no media rows, so callers must check for null.
		if (cur == null) {
			return result;
		}
		do {
			results.add(cur.getString(0));
		} while (cur.moveToNext());

		 result = new ArrayList<String>();
		for (String album : results) {
			// Tracks with no album name give null here; these are dropped before the sort.
			if(album != null)
				result.add(album);
		}
		cur.close();
		Collections.sort(result);
		
		return result;
	}
	
	/**
	 * Updates the row whose _ID matches the id resolved from the old name, and sets DATE_ADDED as
	 * well as DATE_MODIFIED to the current time in milliseconds.
	 */
	public static void renamePlaylist(String playlistName, ContentResolver resolver, String newName){
		long idPlaylist = idForplaylist(playlistName, resolver);
		String where = MediaStore.Audio.Playlists._ID + "=?";
		String[] whereVal = {String.valueOf(idPlaylist)};
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, newName);
		values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());

		resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, where, whereVal);
	}

	/**
	 * Scans the DATA path of every track and collects the name of each containing folder once, in
	 * set order. Only the last folder name is kept, so "/a/Rock/x.mp3" and "/b/Rock/y.mp3" both
	 * give a single "Rock".
	 */
	public static List<String> getListOfFolders(ContentResolver resolver){
		List<String> result = new ArrayList<String>();
		Set<String> tmpResult = new HashSet<String>();
		String tmp;
		int index;
		Cursor cur=getCursorSongs(resolver);
		if(cur!=null){
			int dataColum = cur.getColumnIndex(MediaStore.Audio.Media.DATA);

			// the cursor is already on its first row
			do{
				 // Paths with no "/" are skipped.
				 index=cur.getString(dataColum).lastIndexOf("/");
				 if(index != -1){
					 tmp = getFolderName(cur.getString(dataColum));
					 Log.d("add folder", tmp);
					 tmpResult.add(tmp);
				 }
			} while(cur.moveToNext());
			cur.close();
		}
		for (String temp : tmpResult) {
			result.add(temp);
		}
		return result;
	}
	
	/**
	 * The name of the folder that directly holds the file at path: "/storage/music/Rock/a.mp3"
	 * gives "Rock", and a file directly under "/" gives Constants.ROOT. The path must hold a "/".
	 */
	public static String getFolderName(String path) {
		// Removes the file name; "/a.mp3" leaves "", which then comes back as Constants.ROOT.
		String folder = path.substring(0, path.lastIndexOf("/"));
		// When no "/" remains, lastIndexOf gives -1 and the +1 starts the substring at 0, so
		// "Rock/a.mp3" trims to "Rock" and stays "Rock".
		folder = folder.substring(folder.lastIndexOf("/") + 1);
		return "".equals(folder) ? Constants.ROOT : folder;
	}

	/**
	 * Returns, in title order, the titles of tracks whose containing folder name equals folder.
	 * Folders are compared by name only, so same-named folders in different places are merged, and
	 * passing Constants.ROOT matches files directly under "/". folder must not be null, since
	 * equals is called on it.
	 */
	public static List<String> getListStringForFolder(String folder, ContentResolver resolver){
		List<String> result = new ArrayList<String>();
		int titleColumn, dataColumn;
		Cursor cur=getCursorSongs(resolver);
		if(cur!=null){
			titleColumn = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
			dataColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
			 do {
					if(folder.equals(getFolderName(cur.getString(dataColumn)))){
						 Log.i("Folder", " Title: " + cur.getString(titleColumn));
						 result.add(cur.getString(titleColumn)); 
					}
			 } while (cur.moveToNext());
			cur.close();
		}
		
		
		return result;
	}

	/**
	 * Returns all columns of every track in the external audio table, sorted by title, with the
	 * cursor on its first row; it returns null when there is no cursor or no rows, and closes the
	 * empty cursor first.
	 */
	private static Cursor getCursorSongs(ContentResolver resolver){

		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Log.i(TAG, "Querying media...");
		Log.i(TAG, "URI: " + uri.toString());
		Cursor cur = resolver.query(uri, null, null, null, MediaStore.Audio.Media.TITLE);
		Log.i(TAG, "Query finished. " + (cur == null ? "Returned NULL." : "Returned a cursor."));

		if (cur == null) {
			Log.e(TAG, "Failed to retrieve music: cursor is null :-(");

		} else if (!cur.moveToFirst()) {
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cur.close();
		}else{
			Log.i(TAG, "Listing...");
			return cur;
		}

		return null;
	}

	
	
}
