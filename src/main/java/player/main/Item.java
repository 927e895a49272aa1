/*
 * Holds one audio track's values, set once in the constructor and read through getters.
 */
package player.main;

import android.content.ContentUris;
import android.net.Uri;

public class Item {

	private long id;
	private String title;
	private String path;
	private long albumId;
	private String album;
	private String artist;

	public Item(long id, String title, String path, long albumId, String album,
			String artist) {
		this.id = id;
		this.title = title;
		this.path = path;
		this.albumId = albumId;
		this.album = album;
		this.artist = artist;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}
	
	/**
	 * Appends the id to the external audio media content URI, so id 42 gives that URI ending in
	 * /42.
	 */
	public Uri getURI(){
		return ContentUris.withAppendedId(
				android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	public long getAlbumId() {
		return albumId;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

}
