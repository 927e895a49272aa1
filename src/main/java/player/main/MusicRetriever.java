/*
 * Keeps the current play queue as a list of Item objects read from the Android media store, and
 * moves a position through it for sequential, shuffled and look-ahead navigation. The prepare and
 * set…ForPlay methods each query a cursor, rebuild mItems from its rows and reset currentIndex to
 * the first song. The navigation methods share currentIndex with a shuffle history (randomOrder
 * plus randomPosition); sequential steps discard that history, and shuffled steps grow it or
 * replay it. The …WithoutChanges methods step forward and then back again, so callers can look at
 * neighbouring songs while the current position stays where it was.
 */
package player.main;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import player.Utils.PlaylistUtils;

/**
 * This class is responsible for preparing the list of songs to play and handing
 * out song info as requested.
 */
public class MusicRetriever {

	static final String TAG = "MusicRetriever";
	private ContentResolver mContentResolver;
	// An item is a song
	private List<Item> mItems = new ArrayList<Item>();
	/**
	 * Index into mItems of the song now selected. When a non-repeating list runs out, getNextItem
	 * sets it to mItems.size(), so the following getPreviousItem lands on the last song.
	 */
	private int currentIndex = 0;
	private Random mRandom = new Random();
	/**
	 * Shuffle history of indices into mItems, so stepping back and forward in shuffle mode replays
	 * the same songs. Null means there is no history yet; it is created, seeded with currentIndex,
	 * on the first shuffled step.
	 */
	private List<Integer> randomOrder = null;
	/**
	 * Position within randomOrder of the song now playing.
	 */
	private int randomPosition = 0;
	/**
	 * When true, a sequential step past the last song wraps to the first instead of returning
	 * null.
	 */
	private boolean repeatPlaylist = true;

	public MusicRetriever(ContentResolver cr) {
		mContentResolver = cr;
	}

	/**
	 * Loads music data.
	 */
	public Item prepare() {
		// The cursor arrives on its first row, hence the do-while below. On null (failed query or
		// no music) the old list and position stay as they are.
		Cursor cur = this.getCursorSongs();
		if (cur == null)
			return null;

		int titleColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
		int idColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
		int dataColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);

		int albumIdColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
		int albumColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
		int artistColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);

		mItems.clear();
		// add each song to mItems
		do {
			Log.d(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
			mItems.add(new Item(cur.getLong(idColumn), cur.getString(titleColumn), cur.getString(dataColumn), cur
					.getLong(albumIdColumn), cur.getString(albumColumn), cur.getString(artistColumn)));
		} while (cur.moveToNext());
		Log.i(TAG, "Done querying media. MusicRetriever " + "is ready.");
		cur.close();
		// As the other loaders do, the reloaded list starts at its first song.
		currentIndex = 0;
		if (mItems.size() != 0) {
			return mItems.get(currentIndex);
		} else {
			return null;
		}
	}

	/**
	 * Extract list of song titles on the device, optionally filling the given
	 * lists with the song ids and artists.
	 */
	public List<String> getListOfSong(List<String> songsIds, List<String> interprets) {
		// The three lists grow in step, one entry per song in title order, so index i of the
		// titles matches index i of songsIds and interprets. Entries are appended, so any data
		// already in the given lists stays ahead of the new rows.
		List<String> listData = new ArrayList<String>();
		Cursor cur = this.getCursorSongs();
		if (cur == null)
			return listData;

		int titleColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
		int idColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
		int artistColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
		Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
		Log.i(TAG, "ID column index: " + String.valueOf(idColumn));
		boolean ids = songsIds != null;
		boolean arts = interprets != null;
		do {
			Log.d(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
			if (ids) {
				songsIds.add(cur.getString(idColumn));
			}
			if (arts) {
				interprets.add(cur.getString(artistColumn));
			}
			listData.add(cur.getString(titleColumn));

		} while (cur.moveToNext());
		Log.i(TAG, "Done querying media. MusicRetriever " + "is ready.");
		cur.close();
		return listData;
	}

	/**
	 * Queries all audio on external storage sorted by title and returns the cursor already moved
	 * to its first row. It returns null when the query fails or finds nothing, closing the empty
	 * cursor here. Callers read with do-while and must close the returned cursor.
	 */
	private Cursor getCursorSongs() {
		Cursor cur;
		Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Log.i(TAG, "Querying media...");
		Log.i(TAG, "URI: " + uri.toString());

		// Perform a query on the content resolver. The URI we're passing
		// specifies that we want to query for all audio media on external
		// storage (e.g. SD card)
		cur = mContentResolver.query(uri, null, null, null, android.provider.MediaStore.Audio.Media.TITLE);
		Log.i(TAG, "Query finished. " + (cur == null ? "Returned NULL." : "Returned a cursor."));

		if (cur == null) {
			// Query failed...
			Log.e(TAG, "Failed to retrieve music: cursor is null :-(");
			return null;
		}
		if (!cur.moveToFirst()) {
			// Nothing to query. There is no music on the device.
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cur.close();
			return null;
		}
		Log.i(TAG, "Listing...");
		return cur;
	}

	public Item setAlbumForPlay(String album) {
		Cursor cur = PlaylistUtils.getCursorAlbum(album, mContentResolver);
		// no such album: null, and nothing changes
		if (cur == null)
			return null;
		int titleColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
		int idColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
		int dataColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
		int albumIdColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
		int albumColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
		int artistColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
		Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
		Log.i(TAG, "ID column index: " + String.valueOf(idColumn));
		// The old queue is replaced only once a cursor exists. randomOrder is not touched here;
		// resetPlayData clears it.
		mItems.clear();
		do {
			Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
			mItems.add(new Item(cur.getLong(idColumn), cur.getString(titleColumn), cur.getString(dataColumn), cur
					.getLong(albumIdColumn), cur.getString(albumColumn), cur.getString(artistColumn)));
		} while (cur.moveToNext());
		currentIndex = 0;
		cur.close();
		if (mItems.size() == 0) {
			return null;
		} else
			return mItems.get(currentIndex);
	}

	/**
	 * Prepare a playList to be played
	 */
	public Item setPlaylistForPlay(String playlist) {
		Log.i(TAG, "setting playlist: " + playlist);
		long playlistId;
		// A result of -1 leaves the queue untouched and returns null.
		if ((playlistId = PlaylistUtils.idForplaylist(playlist, mContentResolver)) != -1) {
			// Members are read through the playlist's own content URI. AUDIO_ID is read rather
			// than the member row id, so each Item carries the song's media id.
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

			String[] projection = { MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.DATA,
					MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.ALBUM, MediaStore.Audio.Playlists.Members.ARTIST };
			Cursor cur = mContentResolver.query(uri, projection, null, null, null);

			// When the playlist has no members, the previous mItems stays, while currentIndex is
			// still reset to 0 below.
			if (cur.moveToFirst()) {
				int titleColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
				int idColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
				int dataColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
				int albumIdColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
				int albumColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
				int artistColumn = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
				mItems.clear();
				do {
					Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
					mItems.add(new Item(cur.getLong(idColumn), cur.getString(titleColumn), cur.getString(dataColumn),
							cur.getLong(albumIdColumn), cur.getString(albumColumn), cur.getString(artistColumn)));
				} while (cur.moveToNext());

			}
			currentIndex = 0;
			cur.close();
			if (mItems.size() == 0) {
				return null;
			} else
				return mItems.get(currentIndex);
		}
		return null;

	}

	public Item setArtistForPlay(String artist) {
		Cursor cur = PlaylistUtils.getCursorArtist(artist, mContentResolver);
		// no such artist: null, and nothing changes
		if (cur == null)
			return null;
		int titleColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
		int idColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
		int dataColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
		int albumIdColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
		int albumColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
		int artistColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
		Log.i(TAG, "Title column index: " + String.valueOf(titleColumn));
		Log.i(TAG, "ID column index: " + String.valueOf(idColumn));
		mItems.clear();
		do {
			Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
			mItems.add(new Item(cur.getLong(idColumn), cur.getString(titleColumn), cur.getString(dataColumn), cur
					.getLong(albumIdColumn), cur.getString(albumColumn), cur.getString(artistColumn)));
		} while (cur.moveToNext());
		currentIndex = 0;
		cur.close();
		if (mItems.size() == 0) {
			return null;
		} else
			return mItems.get(currentIndex);
	}

	public ContentResolver getContentResolver() {
		return this.mContentResolver;
	}

	/**
	 * Walks forward through randomOrder when songs that were stepped back over are still ahead;
	 * otherwise it appends a fresh random index. Example with 10 songs and currentIndex 3: the
	 * first call makes randomOrder [3], moves randomPosition to 1 and draws, say, 7, giving [3,
	 * 7]. getPreviousItem(true) then returns to position 0 (song 3), and the next call here
	 * replays 7 instead of drawing again. A draw can repeat the song just played.
	 */
	public Item getRandomItem() {
		if (mItems.size() <= 0) {
			return null;
		}
		if (randomOrder == null) {
			randomOrder = new ArrayList<Integer>();
			randomOrder.add(currentIndex);
		} else {
			if ((randomOrder.size() - 1) > randomPosition) {
				randomPosition++;
				currentIndex = randomOrder.get(randomPosition);
				return mItems.get(currentIndex);
			}
		}
		randomPosition++;
		currentIndex = mRandom.nextInt(mItems.size());
		randomOrder.add(currentIndex);
		return mItems.get(currentIndex);
	}

	public Item getNextItem() {
		if (mItems.size() <= 0) {
			return null;
		}
		// Any sequential step ends shuffle mode, so the shuffle history is dropped.
		if (randomOrder != null) {
			randomOrder = null;
			randomPosition = 0;
		}
		currentIndex++;
		// Example with 3 songs at index 2: with repeat on the index becomes 0; with repeat off it
		// becomes 3 and null is returned.
		if (repeatPlaylist && currentIndex >= mItems.size()) {
			currentIndex = 0;
		} else if (currentIndex >= mItems.size()) {
			currentIndex = mItems.size();
			return null;
		}
		return mItems.get(currentIndex);
	}

	public Item getNextItem(boolean shuffle) {
		if (shuffle) {
			return getRandomItem();
		}
		return getNextItem();
	}

	/**
	 * In shuffle mode the forward step may append a draw to randomOrder, and the back step leaves
	 * it there, so the next shuffled step plays the song returned here.
	 */
	public Item getNextItemWithoutChanges(boolean shuffle) {
		Item i = this.getNextItem(shuffle);
		this.getPreviousItem(shuffle);
		return i;
	}

	/**
	 * When the second step gives null, the position is put back and null is returned.
	 */
	public Item getDoubleNextItemWithoutChanges(boolean shuffle) {
		// The position is saved so that a failed second step can be undone; changes to the shuffle
		// history are kept.
		int index = currentIndex;
		this.getNextItem(shuffle);
		Item i = this.getNextItem(shuffle);
		if (i == null) {
			currentIndex = index;
			return null;
		}
		this.getPreviousItem(shuffle);
		this.getPreviousItem(shuffle);
		return i;
	}

	/**
	 * Stepping back wraps, but forward past the end of a list that does not repeat gives null;
	 * the position is then put back.
	 */
	public Item getDoublePreviousItemWithoutChanges(boolean shuffle) {
		// Both backward steps wrap, so i is never null while songs exist. The second forward step
		// returns null only when repeat is off and the end of the list is passed.
		int index = currentIndex;
		this.getPreviousItem(shuffle);
		Item i = this.getPreviousItem(shuffle);
		this.getNextItem(shuffle);
		if (this.getNextItem(shuffle) == null)
			currentIndex = index;
		return i;
	}

	public Item getPreviousItemWithoutChanges(boolean shuffle) {
		int index = currentIndex;
		Item i = this.getPreviousItem(shuffle);
		if (this.getNextItem(shuffle) == null)
			currentIndex = index;
		return i;
	}

	/**
	 * Looks at the next song without moving currentIndex. The shuffle branch gives the song after
	 * randomPosition in randomOrder, or appends a new pick there (seeding the history with the
	 * current song, as getRandomItem does), so the next getRandomItem plays it.
	 */
	public Item getNextItemPath(boolean random) {
		if (mItems.size() <= 0) {
			return null;
		}
		if (random) {
			if (randomOrder == null) {
				randomOrder = new ArrayList<Integer>();
				randomOrder.add(currentIndex);
			} else {
				if (randomPosition + 1 < randomOrder.size()) {
					int randomPos = randomOrder.get(randomPosition + 1);
					return mItems.get(randomPos);
				}
			}
			int randomPos = mRandom.nextInt(mItems.size());
			randomOrder.add(randomPos);
			return mItems.get(randomPos);
		} else {
			// Wraps to the first song whether or not repeatPlaylist is set, unlike getNextItem.
			int localIndex = currentIndex;
			localIndex++;
			if (localIndex >= mItems.size()) {
				localIndex = 0;
			}
			return mItems.get(localIndex);
		}
	}

	/**
	 * In shuffle mode at the start of the history, a new random index is inserted at the front of
	 * randomOrder and randomPosition stays 0, so the history grows backwards. For example, [3, 7]
	 * at position 0 becomes, say, [5, 3, 7]. Elsewhere in the history it steps back one entry.
	 * Outside shuffle mode it drops the history and steps back one song.
	 */
	public Item getPreviousItem(boolean shuffle) {
		if (mItems.size() <= 0) {
			return null;
		}
		if (shuffle) {
			if (mItems.size() > 0) {
				if (randomPosition < 1) {
					if (randomOrder == null) {
						randomOrder = new ArrayList<Integer>();
						randomOrder.add(currentIndex);
					}
					currentIndex = mRandom.nextInt(mItems.size());
					randomOrder.add(0, currentIndex);
					randomPosition = 0;
				} else {
					randomPosition--;
					currentIndex = randomOrder.get(randomPosition);
				}
				return mItems.get(currentIndex);
			}
		} else {
			randomOrder = null;
			randomPosition = 0;
		}
		// A sequential step back always wraps from 0 to the last song, regardless of
		// repeatPlaylist. From mItems.size(), left by a non-repeating end, it lands on the last
		// song.
		currentIndex--;
		if (currentIndex < 0) {
			currentIndex = mItems.size() - 1;

		}
		return mItems.get(currentIndex);
	}

	public Item goToSong(int position) {
		if (mItems.size() <= 0)
			return null;
		// A position at or past the end is ignored, and the current song is returned.
		if (position < mItems.size()) {
			currentIndex = position;
		}
		return mItems.get(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public Item setFolderForPlay(String folder) {
		Cursor cur = getCursorSongs();
		// no music at all: null, and nothing changes
		if (cur == null)
			return null;
		int titleColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
		int idColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
		int dataColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);

		int albumIdColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
		int albumColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
		int artistColumn = cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);

		// The list is cleared before filtering, so a folder with no matching songs leaves an empty
		// queue and returns null.
		mItems.clear();
		// add each song whose parent directory name matches the folder
		do {
			// Matches on the name of the song's immediate parent directory, as
			// PlaylistUtils.getListOfFolders lists it. Folders with the same name under different
			// parents are merged.
			if (folder.equals(PlaylistUtils.getFolderName(cur.getString(dataColumn)))) {
				Log.i(TAG, "ID: " + cur.getString(idColumn) + " Title: " + cur.getString(titleColumn));
				mItems.add(new Item(cur.getLong(idColumn), cur.getString(titleColumn), cur.getString(dataColumn), cur
						.getLong(albumIdColumn), cur.getString(albumColumn), cur.getString(artistColumn)));
			}
		} while (cur.moveToNext());
		Log.i(TAG, "Done querying media. MusicRetriever " + "is ready.");
		cur.close();
		currentIndex = 0;
		if (mItems.size() == 0) {
			return null;
		} else
			return mItems.get(currentIndex);

	}

	public void setRepeatPlaylist(boolean repeat) {
		repeatPlaylist = repeat;
	}

	/**
	 * Clears the shuffle history, so the next shuffled step starts a new one seeded from
	 * currentIndex.
	 */
	public void resetPlayData() {
		randomPosition = 0;
		randomOrder = null;
	}

}
