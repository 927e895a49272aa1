/*
 * Shared string keys and numeric codes that other classes refer to by name, so a key is spelled in
 * one place and a code has one value wherever these names are used.
 */
package player.Utils;

import android.view.Menu;

public class Constants {

	public static final String FILE_TO_SAVE="Player";
	public static final String FILE_TO_SAVE_CUSTOM_EQ="Player_custom";
	
	public static final String SAVING_CURRENT_POSITION="save_current_position";
	
	public static final String EMPTY="";
	public static final String REPEAT_PLAYLIST = "repeat_playlist";	
	
	public static final String ARTIST="artist";
	/**
	 * LOCK_SCREEN_ARTIST holds the same text as ARTIST, and LOCK_SCREEN_ALBUM the same as ALBUM,
	 * so in any keyed store the two names of a pair address one and the same entry.
	 */
	public static final String LOCK_SCREEN_ARTIST="artist";
	public static final String ALBUM="album";
	public static final String LOCK_SCREEN_ALBUM="album";
	public static final String LOCK_SCREEN_TRACK="track";
	public static final String LOCK_SCREEN_PLAYING="playing";
	public static final String LOCK_SCREEN_ALBUMID="albumid";
	public static final String LOCK_SCREEN_SONGID="songid";
	public static final String TITLE="title";
	public static final String ID="id";
	
	public static final String STATE="state";
	public static final String IS_REPEAT="ISREPEAT";
	public static final String IS_SHUFFLE="ISSHUFFLE";
	
	public static final String CUSTOM_EQ="custom_eq";
	public static final String RESULT_PLAYLIST="RESULT_PLAYLIST";
	public static final String AFFECT_AUTO_EQ_PREF="affect_auto";
	public static final String INDEX_PLAYLIST="index";
	public static final String IS_AUTO_EQ="AUTO_EQ";
	public static final String IS_CUSTOM_EQ="CUSTOMEQ";
	public static final String IS_CUSTOM_DEFINED_EQ="CUSTOMDEFINEDEQ";
	public static final String UNPLUG_HEADPHONES_PREF="unplug_headphones";

	public static final String TIME_TOTAL="total_time";
	public static final String TIME_CURRENT="current_time";
	
	public static final String ROOT="root";
	
	public static final String NEXT_ID_SONG="next_id_song";
	public static final String NEXT_ID_ALBUM="next_id_album";
	public static final String PREVIOUS_ID_SONG="previous_id_song";
	public static final String PREVIOUS_ID_ALBUM="previous_id_album";
	public static final String PREVIOUS_WHERE="previous_where";
	public static final String PLAYER_VOLUME="volume";
	/**
	 * Declared as short, so the value must stay within the short range (up to 32767); a larger
	 * literal would not compile here without a cast.
	 */
	public static final short TIME_TO_PREVIOUS_TO_START=5000;
	
	public static final int MAXIMUM_FRAMES_FOR_PROCCESSING=8000;
	public static final int MINIMUM_COEFICIENT=1;
	public static final int MAXIMUM_COEFICIENT=10;
	public static final double SMERNICE_HEIGHTS=28;
	public static final double SMERNICE_AVERAGE_GAIN=0.3;
	public static final int timeBeforeEndCalculatePower=7000;
	
	public static final int REMOVE_FROM_CURRENT_PLAY=100;

	//Type play list
	public static final int PLAYLIST_ACTIVITY=69;
	/**
	 * The playlist type codes 1 to 7 are told apart by value, presumably when read back under the
	 * PLAYLIST_TYPE key, so each must stay distinct from the others and from PLAYLIST_ACTIVITY.
	 */
	public static final int PLAY_PLAYLIST=5;
	public static final int ACTUAL_PLAYLIST=4;
	public static final String PLAYLIST_TYPE="type";
	public static final int SONG_PLAYLIST=3;
	public static final int ALBUM_PLAYLIST=2;
	public static final int ARTIST_PLAYLIST=1;
	public static final int URL_PLAYLIST=7;
	public static final int FOLDER_PLAYLIST=6;
	
	/**
	 * Offsets from Menu.FIRST give three consecutive, distinct menu item ids; a further item would
	 * need Menu.FIRST + 3 to avoid clashing with these.
	 */
	public final static int MENU_OPTIONS = Menu.FIRST;
	public final static int MENU_EXIT = Menu.FIRST + 1;
	public final static int MENU_URL = Menu.FIRST+2;
}
