/*
 * Runs music playback in a background service: one MediaPlayer is driven by intents, which arrive
 * through a broadcast receiver or onStartCommand and go to executeIntentReceiver, and by
 * ServiceStub calls from bound clients. Playlist kind, song index, resume position, play modes and
 * equalizer flags are kept in shared preferences, and LoadPlaylistOnStart restores the playlist on
 * its own thread while onStartCommand waits briefly for it. Each track start goes through
 * playSong, which prepares the source and applies equalizer and automatic volume. It then sends
 * sticky broadcasts and updates the widgets, the foreground notification and a lock-screen
 * broadcast. Automatic volume uses per-song power coefficients computed on CalculateSoundPower
 * threads, and per-song band levels are also kept; both maps are read from private files in
 * onCreate and written in onDestroy. An AutoOff thread broadcasts PLAYER_AUTO_OFF after a set
 * number of minutes.
 */
package player.main;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import player.Utils.Constants;
import player.Utils.Utils;
import player.main.soundFile.SoundFile;

/**
 * Registers itself as a preference listener in onCreate, so every committed change reaches
 * refreshPreferences, including the service's own commits.
 */
public class PlayerService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Bitmaps handed to the last notification; updateNotification recycles both before making new
	 * ones and then keeps the new pair here.
	 */
	private Bitmap tmpSmall;
	private Bitmap tmpLarge;

	/**
	 * The actions from COMAND to CMD_SHUFFLE, plus NOISY_AUDIO and PHONECALL, are added to the
	 * receiver's filter in onCreate; the same strings can also arrive through onStartCommand, and
	 * both paths end in executeIntentReceiver.
	 */
	public static final String COMAND = "comand";
	public static final String CMD_NEXT = "cmd_next";
	public static final String CMD_PAUSE = "cmd_pause";
	public static final String CMD_EXIT = "cmd_exit";
	public static final String CMD_PREVIOUS = "cmd_previous";
	public static final String CMD_REPEAT = "cmd_repeat";
	public static final String CMD_SHUFFLE = "cmd_shuffle";
	/**
	 * PHONECALL is the incoming action that pauses playback; PHONE_CALL is the sticky action sent
	 * back out to report that pause.
	 */
	public static final String PHONECALL = "PHONECALL";
	/**
	 * These strings also serve as the what argument of playSong and notifyChange: NEXT_TRACK and
	 * PREVIOUS_TRACK drop any pending resume position, and notifyChange broadcasts with the string
	 * as its action.
	 */
	public static final String NEXT_TRACK = "NEXT_TRACK";
	public static final String PREVIOUS_TRACK = "PREVIOUS_TRACK";
	public static final String PLAYER_PLAY = "PLAYER_PLAY";
	public static final String PHONE_CALL = "PHONE_CALL";
	public static final String PLAYER_AUTO_OFF = "PLAYER_AUTO_OFF";
	public static final String CUSTOM_DEFINED_EQ = "CUSTOM_DEFINED_EQ";
	public static final String SERVICE_IS_READY = "SERVICE_IS_READY";
	public static final String SERVICE_IS_RUNNING = "SERVICE_IS_RUNNING";
	public static final String EQ_DONT_SUPPORT = "EQ_DONT_SUPPORT";
	/**
	 * Notification buttons use these private actions; they are not in the receiver filter, so they
	 * reach the service only through PendingIntents that target onStartCommand.
	 */
	private static final String CMD_NEXT_NOTIF = "cmd_nex";
	private static final String CMD_PREVIOUS_NOTIF = "cmd_prev";
	public static final String NOISY_AUDIO = "noisy";
	/**
	 * Error actions go out as sticky broadcasts via sendErrorToActivity.
	 */
	public static final String ERROR_FOLDER = "ERROR_FOLDER";
	public static final String ERROR_NO_CURSOR = "NO_CURSOR";
	public static final String ERROR_URL = "ERROR_URL";

	/**
	 * One stub serves all clients; it reaches the service through a weak reference.
	 */
	private final IBinder mBinder = new ServiceStub(this);
	
	/**
	 * Source of Items and of the playlist position that next, previous and shuffle move.
	 */
	private MusicRetriever playlist;
	private MediaPlayer player;
	private AudioManager mAudioManager;
	/**
	 * Partial wake lock held while audio plays: acquired in playSong, playPlayer and firstPlay,
	 * released in showPause and onDestroy, each call guarded by isHeld.
	 */
	private PowerManager.WakeLock mWakeLock;

	// manage playlist
	private Item currentSong;

	/**
	 * Play modes restored from ISREPEAT and ISSHUFFLE; with repeat on, completion keeps
	 * currentSong, so the same track plays again.
	 */
	private boolean isShuffle = false;
	private boolean isRepeat = false;
	/**
	 * True until playSong starts a track, and true again after its first-song fallback; CMD_PAUSE
	 * uses it to choose firstPlay, which reloads the song, over a plain resume.
	 */
	private boolean stoped = true;
	private Equalizer equalizer;
	/**
	 * The toggles keep customEqualizer and customDefinedEqualizer from both being on: the first
	 * only enables the equalizer with whatever band levels clients set, and the second also loads
	 * per-song levels from savedPowers.
	 */
	private boolean customEqualizer;

	/**
	 * Power coefficient per song id, used by automatic volume; it is loaded from and saved to the
	 * private file Player and filled by CalculateSoundPower threads.
	 */
	private Map<Long, Double> calculatePowers = null;
	/**
	 * Offset added in nastavitVolume; getAffectConstantFromPref derives it from affect_auto and
	 * never sets it above 1.
	 */
	private double affectConst = 0.5;
	/**
	 * Per-song equalizer band levels, keyed by song id and stored in the file Player_custom.
	 */
	private Map<Long, List<Short>> savedPowers = null;
	private SharedPreferences sPreference;
	private SharedPreferences.Editor editor;

	/**
	 * Stream address set by setURLforPlay or restored from RESULT_PLAYLIST; playSong reads it
	 * while onlinePlay is true.
	 */
	private String urlToPlay;
	private PlayerWidgetProvider4x1 mPlayerWidgetProvider4x1 = PlayerWidgetProvider4x1
			.getInstance();
	private PlayerWidgetProvider4x2 mPlayerWidgetProvider4x2 = PlayerWidgetProvider4x2
			.getInstance();
	/**
	 * While true, track navigation, completion handling, automatic volume and per-song equalizer
	 * levels are skipped.
	 */
	private boolean onlinePlay = false;

	/**
	 * Kind of playlist from Constants and the argument it was built from; persisted as type and
	 * RESULT_PLAYLIST and restored by LoadPlaylistOnStart.
	 */
	private int playlistType;
	private String playData;
	private boolean customDefinedEqualizer;
	private LoadPlaylistOnStart loadPlaylist;
	/**
	 * Current auto-off timer thread, replaced whenever AUTOOFF or duration changes while auto-off
	 * is enabled.
	 */
	private AutoOff autoOff;
	private boolean autoVolume;
	/**
	 * Base volume, the volume preference divided by 10; the default 8 gives 0.8.
	 */
	private float volumeFromPref;
	/**
	 * When true, previous restarts the current track once its position passes
	 * Constants.TIME_TO_PREVIOUS_TO_START.
	 */
	private boolean previousToStart = true;
	/**
	 * When false, setCurrentTimeSongIntoPref stores 0 instead of the real position; playSong also
	 * clears it briefly for its fallback pause.
	 */
	private boolean savingCurrentPosition = true;

	private boolean unplugHeadPhones = true;
	/**
	 * Set when the Equalizer can't be created; equalizer then stays null, and other methods check
	 * this flag before using it.
	 */
	private boolean unsupportEx = false;


	/**
	 * Runs when a track ends. Shuffle draws a random item, repeat keeps currentSong so the track
	 * restarts, and otherwise the list advances; a null next item sends playSong into its
	 * first-song-and-pause branch. Streams do not advance.
	 */
	private MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {  
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (!onlinePlay){
				
				if (isShuffle) {
					currentSong = playlist.getRandomItem();
					playSong("NEXT_TRACK");
	
				} else if (isRepeat) {
					playSong("NEXT_TRACK");
	
				} else {
					currentSong = playlist.getNextItem();
					playSong("NEXT_TRACK");
				}
			}
		}
	};
	public static final String TAG = "SERVICE";

	
	/**
	 * Receives the actions registered in onCreate and hands them to the same handler that
	 * onStartCommand uses.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "mIntentReceiver Receive " );
			executeIntentReceiver(intent);
		}
	};
	/**
	 * Position in ms that the next playSong seeks to; 0 or below means no seek. It is loaded from
	 * current_time, where a missing value gives -10, and it is reset to -1 after use or on a track
	 * change.
	 */
	private long currentDuration = -1;
	/**
	 * Set while a CalculateSoundPower runs; configureEqualizer checks it, so it starts no second
	 * analysis during one.
	 */
	private boolean nowCalculating = false;

	@Override
	public void onCreate() {
		super.onCreate();
	
		Log.d(TAG, "service created");
		// The partial wake lock keeps the CPU running while music plays with the screen off.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Media button presses go to RemoteControlReceiver; onStartCommand registers it again on
		// each command.
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(
				this.getPackageName(), RemoteControlReceiver.class.getName())); 
		
		player = new MediaPlayer();
		player.setOnCompletionListener(listener);
		
		playlist = new MusicRetriever(this.getContentResolver());
		
		// Both maps are loaded before anything reads them; a missing or unreadable file leaves an
		// empty map, so both are non-null from here on.
		loadMapFromFile("Player");
		loadMapFromFile("Player_custom");
		
		sPreference = PreferenceManager.getDefaultSharedPreferences(this);  
		sPreference.registerOnSharedPreferenceChangeListener(this); 
		
		editor = sPreference.edit();  

		// Reads play modes, equalizer flags, volume and the stored resume position; currentSong is
		// still null here, so no automatic volume is applied yet.
		refreshPreferencesOnStart();
		
		// Restores the saved playlist on another thread; onStartCommand waits on its running flag.
		loadPlaylist = new LoadPlaylistOnStart();
		loadPlaylist.start(); 	
				
		// The notification's private next and previous actions are left out of this filter.
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(COMAND);
		commandFilter.addAction(CMD_NEXT);
		commandFilter.addAction(CMD_PAUSE);
		commandFilter.addAction("UPDATE_ACTIVITY");
		commandFilter.addAction(CMD_EXIT);
		commandFilter.addAction(CMD_PREVIOUS);
		commandFilter.addAction(CMD_REPEAT);
		commandFilter.addAction(CMD_SHUFFLE);
		
		commandFilter.addAction(NOISY_AUDIO);			
		commandFilter.addAction(PHONECALL);	
		commandFilter.addAction("UPDATE"); 
		registerReceiver(mIntentReceiver, commandFilter);
		createOtherServices();
		// Needs the audio session id of the player created above, so it has to come after it.
		initializeEqualizer();
		}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("onStart", "on start command");		
			if (intent != null) {
				// wait a while for the playlist loading thread
				if (loadPlaylist.running) {
					int num = 0;
					// At most 21 sleeps of 75 ms, about 1.6 s; after that the command runs even if
					// loading has not finished.
					while (loadPlaylist.running && num <= 20) {
						try {
							Thread.sleep(75);
						} catch (InterruptedException e) {
							// nothing
						}
						num=num+1;
					}
				}
				
				// This also reloads current_time into currentDuration, so a play after a start
				// command resumes at the stored position.
				refreshPreferencesOnStart();

				executeIntentReceiver(intent);
				mAudioManager.registerMediaButtonEventReceiver(new ComponentName(
						this.getPackageName(), RemoteControlReceiver.class.getName()));
				
				return START_STICKY;
			} else {
				return START_STICKY;

			}
	}

	private void createOtherServices() {
	}

	@Override
	public void onDestroy() {
		// Service is being killed, so make sure we release our resources
		Log.d(TAG, "service destroy");
		// Removes the foreground notification.
		stop();
		// Preferences are written while player still exists, because the current position is
		// read from it. The change listener is still registered at this point, and auto-off is now
		// false, so the running timer stops and no new one starts.
		setAllIntoPrefef();
		sPreference.unregisterOnSharedPreferenceChangeListener(this);
		unregisterReceiver(mIntentReceiver);
		// The maps are written after the other state; a failed write is only logged.
		saveHashMapToFile("Player", calculatePowers);
		saveHashMapToFile("Player_custom", savedPowers);
		if (equalizer != null)
			equalizer.release();
		player.release();
		// Cleared so that vynulovatVolume and getVolumeForPlayer skip the released player.
		player = null;
		if (mWakeLock.isHeld())
			mWakeLock.release();

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients bound through any intent get the same stub.
		return mBinder;
	}
	
	/**
	 * Shuffle picks a random item and plain mode advances, while repeat leaves currentSong as it
	 * is, so next replays the current track; in each case the track starts from 0 through
	 * NEXT_TRACK.
	 */
	private void nextSong() {
		if (!onlinePlay) {
			if (isShuffle) {
				currentSong = playlist.getRandomItem(); 

			} else if ((!isRepeat)) {
				currentSong = playlist.getNextItem();
			}
			playSong("NEXT_TRACK");
		}
	}

	private void previousSong() {
		if (!onlinePlay) {
			// Example: with previousToStart on and the position past
			// Constants.TIME_TO_PREVIOUS_TO_START, the track rewinds to 0; earlier in the track,
			// or with the option off, the previous item loads.
			if(previousToStart && player.getCurrentPosition()> Constants.TIME_TO_PREVIOUS_TO_START) {
				player.seekTo(0);
			} else {
				currentSong = playlist.getPreviousItem(isShuffle);
				playSong("PREVIOUS_TRACK");
			}
		}
	}
	
	/**
	 * Like previousSong without the rewind check, so for local play it always loads the previous
	 * item.
	 */
	private void previousSongForce() {
		if (!onlinePlay) {
				currentSong = playlist.getPreviousItem(isShuffle);
				playSong("PREVIOUS_TRACK");
		}
	}
	
	/**
	 * Sticky, so a receiver registered later still gets the last value; besides errors it also
	 * carries PHONE_CALL and EQ_DONT_SUPPORT.
	 */
	private void sendErrorToActivity(final String ERROR){
		final Intent i = new Intent(ERROR);
		sendStickyBroadcast(i);
	}

	private void playSong(String what) {
		// With no current song and no stream to open, the player moves to the first song of the
		// list and pauses, also when the last track has already ended. Position saving is switched
		// off for that pause, so 0 is stored instead of the position of the track that was
		// playing. Play then loads the first song (stoped) instead of resuming the old track.
		if (currentSong == null && !onlinePlay) {
			savingCurrentPosition = false;
			currentSong = playlist.goToSong(0);
			if (player.isPlaying())
				player.pause();
			setCurrentTimeSongIntoPref();
			savingCurrentPosition = true;
			stoped = true;
			showPause();
		} else {
			// The player is reused across tracks, so it has to return to idle before a new data
			// source can be set.
			player.reset();
	
			if(onlinePlay){
				
				// A failure here sends ERROR_URL and returns before the wake lock, start and
				// stoped are touched, leaving the player without a prepared source.
				try {
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setDataSource(urlToPlay);
					player.prepare();
					// Broadcasts and the notification need an Item, so one is built from the URL
					// with id 0.
					currentSong = new Item(0, urlToPlay, null,
							0, null, null);
				} catch (IllegalArgumentException e) {
					Log.e("SERVICE", "Url",  e);
					sendErrorToActivity(ERROR_URL);
					return;
				} catch (SecurityException e) {
					Log.e("SERVICE", "url security",  e);
					sendErrorToActivity(ERROR_URL);
					return;
				} catch (IllegalStateException e) {
					Log.e("SERVICE", "url",  e);
					sendErrorToActivity(ERROR_URL);
					return;
				} catch (IOException e) {
					Log.e("SERVICE", "url",  e);
					sendErrorToActivity(ERROR_URL);
					return;
				}
			}else{
				// Only IOException is caught here; prepare is synchronous, so this call waits
				// until the file is ready.
				try {
					player.setDataSource(getApplicationContext(),
							currentSong.getURI());
					player.prepare();
				} catch (IOException e) {
					Log.e("SERVICE", "Nepovedlo se otevrit soubor");
					sendErrorToActivity(ERROR_FOLDER);
					return;
				}
			}
			
			if (!mWakeLock.isHeld())
				mWakeLock.acquire();
			
			// Runs after prepare so the equalizer state and volume match the new track.
			configureEqualizer();
		
			// A track change discards the pending position. Otherwise a positive one is used once:
			// a stored 42000 seeks to 42 s and is then cleared to -1, so a later restart begins at
			// 0.
			if (NEXT_TRACK.equals(what) || PREVIOUS_TRACK.equals(what)){
				currentDuration = -1;
			}else if (currentDuration > 0) {
				player.seekTo((int) currentDuration);
				currentDuration = -1;
			}
						
			// Started before notifyChange, so the broadcast's state extra reports playing.
			player.start();
			notifyChange(what);
			updateNotification();
			createUpdateForLockScreen();
			stoped = false;
		}
	}
	
    /**
     * Publishes the play state and track data under the com.android.music.playstatechanged action;
     * without a current song only the playing flag is sent.
     */
    private void createUpdateForLockScreen() {
    	final Intent mMusicServiceIntent = new Intent("com.android.music.playstatechanged");
    	mMusicServiceIntent.putExtra("playing", player.isPlaying());
    	if (currentSong != null) {
	    	mMusicServiceIntent.putExtra("track",currentSong.getTitle());
	        mMusicServiceIntent.putExtra("album", currentSong.getAlbum());
	        mMusicServiceIntent.putExtra("artist", currentSong.getArtist());
	        mMusicServiceIntent.putExtra("songid", currentSong.getId());
	        mMusicServiceIntent.putExtra("albumid", currentSong.getAlbumId());
		}     
        sendBroadcast(mMusicServiceIntent);
    }
	

	/**
	 * Chooses one equalizer mode: the custom equalizer as clients left it, per-song levels (local
	 * play only), or off.
	 */
	private void configureEqualizer() {
		if (!unsupportEx) {
			if (customEqualizer) {
				equalizer.setEnabled(true);
	
			} else if (customDefinedEqualizer && !onlinePlay) {
				equalizer.setEnabled(true);			
				nastavitCustomEQ();
	
			} else {
				equalizer.setEnabled(false);
	
			}
		}
		
		// Automatic volume starts from the base volume. When no coefficient is stored yet,
		// nastavitVolume returns true, and an analysis thread starts that applies the volume when
		// done if this song is still current.
		if (autoVolume && !onlinePlay) {
			vynulovatVolume();
			if (nastavitVolume(calculatePowers.get(currentSong.getId()))	&& !nowCalculating) {
				CalculateSoundPower thread = new CalculateSoundPower(currentSong.getPath(), currentSong.getId(),true);
				thread.start();
			}
		}
	}


	private void notifyChange(String what) {
		// Nothing is sent without a current song.
		if (currentSong != null) {

			// Sticky broadcast whose action is the what argument, so receivers can tell track
			// changes, play, ready and auto-off apart.
			Intent i = new Intent(what);
			i.putExtra("title", currentSong.getTitle());
			i.putExtra("state", player.isPlaying());
			i.putExtra("album", currentSong.getAlbum());
			i.putExtra("artist", currentSong.getArtist());
			i.putExtra("id", currentSong.getId());
			if (customDefinedEqualizer) {
				List<Short> values =  savedPowers.get(currentSong.getId());
				if (values != null) {
					// Intent extras take a short array, not a List, so the stored levels are
					// copied into one.
					short[] tmp = new short[values.size()];
					int j = 0;
					for (short temp : values) {
						tmp[j] = temp;
						j++;
					}
					i.putExtra("custom_eq", tmp);
				}				
			}
			// After a track change, ids from getDoubleNextItemWithoutChanges or
			// getDoublePreviousItemWithoutChanges are added when that call returns an item.
			if (NEXT_TRACK.equals(what)) {				
					Item item = playlist.getDoubleNextItemWithoutChanges(isShuffle);
					if (item != null){
						i.putExtra("next_id_song", item.getId());
						i.putExtra("next_id_album", item.getAlbumId());
					}
			}else if (PREVIOUS_TRACK.equals(what)) {
					Item item = playlist.getDoublePreviousItemWithoutChanges(isShuffle);
					if (item != null){
						i.putExtra("previous_id_song", item.getId());
						i.putExtra("previous_id_album", item.getAlbumId());
					}
			}
			sendStickyBroadcast(i);
			updateWidgets(what);
		}
	}
	
	/**
	 * Both widget sizes get the action; repeat and shuffle pass null.
	 */
	private void updateWidgets(final String WHAT){
		mPlayerWidgetProvider4x1.notifyChange(this, WHAT);
		mPlayerWidgetProvider4x2.notifyChange(this, WHAT);
	}
	
	/**
	 * Builds the foreground notification for the current song and starts foreground with it;
	 * without a song it does nothing.
	 */
	private void updateNotification(){
		if (currentSong != null) {
			// The previous pair belongs to the notification being replaced; it is recycled only
			// when both bitmaps are set.
			if ((tmpSmall != null) && tmpLarge != null) {
				tmpSmall.recycle();
				tmpLarge.recycle();
				tmpSmall = null;
				tmpLarge = null;
			}
			
			Resources resources = getResources();

			Bitmap tmp = Utils.getSongImage(getApplicationContext(),
					currentSong.getId(), currentSong.getAlbumId());

			// When the song has no image, a bundled drawable is used.
			if (tmp == null) {
				tmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.adele);
			}

			// The expanded view uses a 256×256 copy. The collapsed view and the large icon use the
			// system's large-icon size. A picture that already has the size is handed back itself,
			// so the source is recycled only when neither uses it.
			Bitmap largeAlbumArt = Bitmap.createScaledBitmap(tmp, 256, 256, false);
			Bitmap smallAlbumArt = Bitmap.createScaledBitmap(tmp,
					resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width), resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
					false);

			if (tmp != largeAlbumArt && tmp != smallAlbumArt)
				tmp.recycle();
			tmpSmall = smallAlbumArt;
			tmpLarge = largeAlbumArt;

			// All four PendingIntents use request code 0, but their actions differ, so the system
			// keeps them apart; FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
			// They target this service, so taps arrive in onStartCommand.
			Intent previousIntent = new Intent(CMD_PREVIOUS_NOTIF, null, this, PlayerService.class);
			PendingIntent previousPendingIntent = PendingIntent.getService(this, 0,
					previousIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			Intent nextIntent = new Intent(CMD_NEXT_NOTIF, null, this, PlayerService.class);

			PendingIntent nextPendingIntent = PendingIntent.getService(this, 0,
					nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			Intent playPauseIntent = new Intent(CMD_PAUSE, null, this, PlayerService.class);

			PendingIntent playPausePendingIntent = PendingIntent.getService(this, 0,
					playPauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			Intent exitIntent = new Intent(CMD_EXIT, null, this, PlayerService.class);

			PendingIntent exitPendingIntent = PendingIntent.getService(this, 0,
					exitIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder builder;
			RemoteViews contentView;
			// Jelly Bean and later show album art in the collapsed layout; older versions use the
			// compat layout without it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				contentView = new RemoteViews(getPackageName(),
						R.layout.notification_small);
				contentView.setImageViewBitmap(R.id.notification_small_imageview_albumart,
						smallAlbumArt);
			} else {
				contentView = new RemoteViews(getPackageName(),
						R.layout.notification_small_compat);
			}
			contentView.setTextViewText(R.id.notification_small_textview,
					currentSong.getTitle());

			// An empty album leaves only the artist on the second line.
			if (!"".equals(currentSong.getAlbum())) {
				contentView
						.setTextViewText(R.id.notification_small_textview2,
								currentSong.getArtist() + " - " + currentSong.getAlbum());
			} else {
				contentView.setTextViewText(R.id.notification_small_textview2,
						currentSong.getArtist());
			}
			// The icon reflects the player state at this moment; showPause calls this after
			// pausing, so it shows play.
			if (isPlaying()) {
				contentView.setImageViewResource(
						R.id.notification_small_imageview_playpause,
						R.drawable.btn_widget_pause);
			} else {
				contentView.setImageViewResource(
						R.id.notification_small_imageview_playpause,
						R.drawable.btn_widget_play);
			}

			contentView.setOnClickPendingIntent(R.id.notification_small_imageview_playpause,
					playPausePendingIntent);

			contentView.setOnClickPendingIntent(R.id.notification_small_imageview_next,
					nextPendingIntent);
			contentView.setOnClickPendingIntent(R.id.notification_small_imageview_previous,
					previousPendingIntent);

			builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(currentSong.getArtist())
					.setContentText(currentSong.getTitle())
					.setLargeIcon(smallAlbumArt)
					.setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX)
					.setContent(contentView);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(PlayerActivity.class);
			Intent notificationIntent = new Intent(this, PlayerActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			stackBuilder.addNextIntent(notificationIntent);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 1);
			builder.setContentIntent(resultPendingIntent);

			Notification notification = builder.build();
			// The expanded layout, with the album, the 256-pixel art and an exit button, exists
			// only from Jelly Bean on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				RemoteViews contentViewBig = new RemoteViews(getPackageName(),
						R.layout.notification_large);
				contentViewBig.setImageViewBitmap(
						R.id.notification_large_imageview_albumart, largeAlbumArt);
				contentViewBig.setTextViewText(R.id.notification_large_textview,
						currentSong.getTitle());
				contentViewBig.setTextViewText(R.id.notification_large_textview2,
						currentSong.getArtist());
				contentViewBig.setTextViewText(R.id.notification_large_textview3,
						currentSong.getAlbum());

				if (isPlaying()) {
					contentViewBig.setImageViewResource(
							R.id.notification_large_imageview_playpause,
							R.drawable.btn_widget_pause);
				} else {
					contentViewBig.setImageViewResource(
							R.id.notification_large_imageview_playpause,
							R.drawable.btn_widget_play);
				}

				contentViewBig.setOnClickPendingIntent(R.id.notification_large_imageview_previous,
						previousPendingIntent);
				contentViewBig.setOnClickPendingIntent(
						R.id.notification_large_imageview_playpause, playPausePendingIntent);
				contentViewBig.setOnClickPendingIntent(R.id.notification_large_imageview_next,
						nextPendingIntent);
				contentViewBig.setOnClickPendingIntent(R.id.notification_large_imageview_exit,
						exitPendingIntent);
				notification.bigContentView = contentViewBig;
			}
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// Each call reposts under id 1, replacing the previous notification.
			startForeground(1, notification);
		}
	}
	
	/**
	 * Only leaves the foreground and removes the notification; playback and the service go on.
	 */
	private void stop() {
		Log.w(getClass().getName(), "Got to stop()!");
		stopForeground(true);
	}

	/**
	 * Attaches at priority 0 to the player's session. Devices without equalizer support throw
	 * here; the flag and the EQ_DONT_SUPPORT broadcast tell the rest of the code and the activity.
	 */
	private void initializeEqualizer() {
		try {
			equalizer = new Equalizer(0, player.getAudioSessionId());
		} catch (UnsupportedOperationException e) {
			equalizer = null;
			unsupportEx = true;			
			sendErrorToActivity(EQ_DONT_SUPPORT);
		}
	}

	/**
	 * Toggles and persists the mode; the commit comes back through onSharedPreferenceChanged,
	 * which does not reread the play modes.
	 */
	private void clickRepeat() {
		isRepeat = !isRepeat;
		setPlayModeIntoPref();
		updateWidgets(null);
	}

	private void clickShuffle() {
		isShuffle = !isShuffle;
		setPlayModeIntoPref();
		updateWidgets(null);
	}

	public boolean getShuffle() {
		return isShuffle;
	}

	public boolean getRepeat() {
		return isRepeat;
	}
	
	/**
	 * While playing, position goes to seekTo unchanged. Otherwise firstPlay loads and starts the
	 * current song, and position is first converted by Utils.progressToTimer against the new
	 * duration.
	 */
	private void playerSeekTo(final int position) {
		if (player.isPlaying()) {
			player.seekTo(position);

		} else {
			firstPlay();
			int currentPosition = Utils.progressToTimer(position, player.getDuration());
			player.seekTo(currentPosition);
		}
	}

	
	/**
	 * Switches to a playlist built from TYPE and DATA and starts it, returning false for an
	 * unknown type. The old type and data are kept so the cases that only pick a song or only save
	 * state can put them back.
	 */
	private boolean setNewPlaylist(final int TYPE, final String DATA){
		String tempData = playData;
		int tempType = playlistType;
		playlistType = TYPE;
		playData = DATA;
		onlinePlay = false;
		playlist.resetPlayData();
		// Clearing the pending position makes the new playlist start at 0.
		currentDuration = -1;
		Log.i("TAG", String.valueOf(playlistType) + " " + String.valueOf(DATA));
		switch (playlistType) {
		case Constants.ARTIST_PLAYLIST:
			currentSong = playlist.setArtistForPlay(DATA);
			playSong(SERVICE_IS_RUNNING);
			break;
		case Constants.ALBUM_PLAYLIST:
			currentSong = playlist.setAlbumForPlay(DATA);
			playSong(SERVICE_IS_RUNNING);
			break;
		case Constants.SONG_PLAYLIST:
			currentSong = playlist.prepare();
			// DATA is the song index here, so a non-numeric string throws NumberFormatException.
			currentSong = playlist.goToSong(Integer.valueOf(DATA));
			playSong(SERVICE_IS_RUNNING);
			break;
		case Constants.ACTUAL_PLAYLIST:
			// select a song from the whole list, keep the previous playlist
			currentSong = playlist.goToSong(Integer.valueOf(DATA));
			playData = tempData;
			playlistType = tempType;
			playSong(SERVICE_IS_RUNNING);
			break;
		case Constants.PLAY_PLAYLIST:
			currentSong = playlist.setPlaylistForPlay(DATA);
			playSong(SERVICE_IS_RUNNING);
			break;
		case Constants.FOLDER_PLAYLIST:
			currentSong = playlist.setFolderForPlay(DATA);
			playSong(SERVICE_IS_RUNNING);
			break;
		// Plays urlToPlay, which setURLforPlay sets beforehand; playData keeps whatever DATA was
		// passed.
		case Constants.URL_PLAYLIST:
			onlinePlay = true;
			playSong(SERVICE_IS_RUNNING);
			break;

		case 100:
			// only stores the current state
			playData = tempData;
			playlistType = tempType;
			break;

		// Unknown types put the old values back and return before anything is saved.
		default:
			playData = tempData;
			playlistType = tempType;
			return false;
		}
		// These commits trigger onSharedPreferenceChanged, which rereads volume and the related
		// preferences.
		setCurrentSongIntoPref();
		setCurrentPlaylistIntoPref(playlistType, playData);
		return true;
	}

	/**
	 * These getters return null or -1 when there is no current song.
	 */
	public String getTitle() {
		return currentSong == null ? null : currentSong.getTitle();

	}

	public String getArtist() {
		return currentSong == null ? null : currentSong.getArtist();
	}

	public String getAlbum() {
		return currentSong == null ? null : currentSong.getAlbum();
	}
	
	public long getSongId() {
		return currentSong == null ? -1 : currentSong.getId();
	}
	
	public long getAlbumId() {
		return currentSong == null ? -1 : currentSong.getAlbumId();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	
	/**
	 * Turning it on switches the per-song equalizer off; configureEqualizer applies the new mode
	 * before the flags are persisted.
	 */
	private void setCustomEqualizer() {
		customEqualizer = !customEqualizer;
		if (customEqualizer) {
			customDefinedEqualizer = false;
		}
		configureEqualizer();
		setEqualizerIntoPref();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		refreshPreferences(key);
	}

	/**
	 * Saves the position while the player still reports it, then pauses; when nothing is playing
	 * it does nothing, so no pause broadcast goes out.
	 */
	private void pausePlayer() {
		if (player.isPlaying()) {
			setCurrentTimeSongIntoPref();
			player.pause();
			showPause();
		}
	}

	/**
	 * Shows and stores the paused state, and leaves the foreground.
	 */
	private void showPause() {
		if (mWakeLock.isHeld())
			mWakeLock.release();
		createUpdateForLockScreen();
		updateNotification();
		notifyChange(SERVICE_IS_RUNNING);
		setCurrentPlaylistIntoPref(playlistType, playData);
		setCurrentSongIntoPref();
		stop();
	}

	/**
	 * Resumes the prepared track where it paused, without reset or seek; notifyChange comes after
	 * start so the state extra is true.
	 */
	private void playPlayer() {
		player.start();
		if (!mWakeLock.isHeld())
			mWakeLock.acquire();
		updateNotification();
		createUpdateForLockScreen();
		notifyChange(PLAYER_PLAY);
	}

	/**
	 * Loads the current song through playSong with PLAYER_PLAY, so a positive pending position
	 * from preferences is used, as after a restart.
	 */
	private void firstPlay() {
		if (!mWakeLock.isHeld())
			mWakeLock.acquire();
		playSong(PLAYER_PLAY);
	}

	private void stopAndExit(){
		// stopSelf does not destroy the service at once, so player is still usable for the
		// broadcast that follows.
		stopSelf();
		notifyChange(PLAYER_AUTO_OFF);
	}
	
	/**
	 * These lookups return 0 when the playlist gives no item.
	 */
	private long getNextAlbumId(){
		Item temp = playlist.getNextItemWithoutChanges(isShuffle);

		return temp != null ? temp.getAlbumId() : 0;
	}
	
	private long getNextSongId(){
		Item temp = playlist.getNextItemWithoutChanges(isShuffle);

		return temp != null ? temp.getId() : 0;
	}
	
	private long getPreviousSongId(){
		Item temp = playlist.getPreviousItemWithoutChanges(isShuffle);

		return temp != null ? temp.getId() : 0;
	}

	private long getPreviousAlbumId(){
		Item temp = playlist.getPreviousItemWithoutChanges(isShuffle);

		return temp != null ? temp.getAlbumId() : 0;
	}
	
	/**
	 * Only records the stream; nothing plays until setNewPlaylist with URL_PLAYLIST or play, and
	 * nothing is persisted here.
	 */
	private void setURLforPlay(String URL){
		urlToPlay = URL;
		onlinePlay = true;
		playlistType = Constants.URL_PLAYLIST;
		playData = URL;
	}
	
	/**
	 * Each int is narrowed to short, so values outside -32768..32767 wrap: 40000 becomes -25536.
	 * The list replaces any earlier one for the current song and takes effect at the next
	 * configureEqualizer.
	 */
	private void addNewValueToSavedPower(final int[] VALUES){
		List<Short> newValues = new ArrayList<Short>();
		for (int value : VALUES) {
			newValues.add((short)value);
		}
		savedPowers.put(currentSong.getId(), newValues);
	}
	
	/**
	 * Toggles per-song levels, and turning them on turns the custom equalizer off. The enable
	 * state is set directly, then configureEqualizer loads the song's levels.
	 */
	private void setCustomDefinedEqualizer() {
		customDefinedEqualizer = !customDefinedEqualizer;
		if (customDefinedEqualizer) {
			customEqualizer = false;
		}
		if (!unsupportEx) {
			equalizer.setEnabled(customDefinedEqualizer);
		}
		setEqualizerIntoPref();
		configureEqualizer();
	}

	private boolean getEnableCustomEqualizer(){
		return sPreference.getBoolean("CUSTOMEQ", false);
	}
	
	private boolean getEnableAutoEqualizer(){
		return sPreference.getBoolean("AUTO_EQ", false);
	}

	private boolean getCustomDefinedEqualizer(){
		return sPreference.getBoolean("CUSTOMDEFINEDEQ", false);
	}	

	private void refreshPreferences(final String KEY) {
		// Of the equalizer flags, only autoVolume is reread on a change; the two custom flags are
		// read only by refreshPreferencesOnStart.
		autoVolume = getEnableAutoEqualizer();
		// This runs on every committed preference change, including the service's own commits.
		// Only a change of auto-off or its duration stops the running timer and, while auto-off
		// is enabled, starts a new one, counted from now.
		if ("AUTOOFF".equals(KEY) || "duration".equals(KEY)) {
			if (autoOff != null)
				autoOff.setRunning(false, 0);
			if (getEnableAutoOff()) {
				autoOff = new AutoOff();
				autoOff.setRunning(true, getAutoOffTime());
				autoOff.start();
			}
		}
		// the strength comes first, as the volume is worked out with it
		getAffectConstantFromPref();
		getVolumeForPlayer();
		getWherePrevious();
		getSavingCurrentPositionFromPref();
		getUnplugHeadphonesFromPref();
		if (playlist != null)
			playlist.setRepeatPlaylist(getRepeatPlaylistFromPref());
	}
	
	private void getWherePrevious(){
		previousToStart = sPreference.getBoolean("previous_where", true);

	}

	private boolean getEnableAutoOff(){
		return sPreference.getBoolean("AUTOOFF", false);
	}

	/**
	 * Commits, so the change returns through refreshPreferences with key AUTOOFF.
	 */
	private void setEnableAutoOff(boolean on){		
		editor.putBoolean("AUTOOFF", on);
		editor.commit();
	}
	
	/**
	 * Minutes, 15 by default.
	 */
	private int getAutoOffTime(){
		return sPreference.getInt("duration", 15);
	}
	
	private void getUnplugHeadphonesFromPref(){
		unplugHeadPhones = sPreference.getBoolean("unplug_headphones", true);
	}
	
	/**
	 * Maps an affect_auto value n to 4 / n, capped at 1. The default 6 gives 1 / 1.5 ≈ 0.667; any
	 * n from 1 to 4 gives 1, and 0 gives infinity, which is also capped to 1.
	 */
	private void getAffectConstantFromPref(){
		affectConst = (double)1/(sPreference.getInt("affect_auto", 6)/(double)4);
		if (affectConst > 1) {
			affectConst = 1;
		}
	}

	
	/**
	 * Called from onCreate and from each onStartCommand, so every start command reloads the play
	 * modes, equalizer flags and resume position from storage.
	 */
	private void refreshPreferencesOnStart() {
		customEqualizer = getEnableCustomEqualizer();
		autoVolume = getEnableAutoEqualizer();
		customDefinedEqualizer = getCustomDefinedEqualizer();
		getPlayModeFromPref();
		getVolumeForPlayer();
		getWherePrevious();
		getCurrentTimeFromPref();
		getSavingCurrentPositionFromPref();
		getUnplugHeadphonesFromPref();
		getAffectConstantFromPref();
		if (playlist != null)
			playlist.setRepeatPlaylist(getRepeatPlaylistFromPref());

	}	
	
	private void getSavingCurrentPositionFromPref(){
		savingCurrentPosition = sPreference.getBoolean("save_current_position", true);
	}

	private boolean getRepeatPlaylistFromPref(){
		return sPreference.getBoolean("repeat_playlist", true);
	}

	private void getPlayModeFromPref(){
		isRepeat = sPreference.getBoolean("ISREPEAT", false);
		isShuffle = sPreference.getBoolean("ISSHUFFLE", false);
	}
	
	/**
	 * A missing current_time yields -10, which playSong ignores because it is not positive.
	 */
	private void getCurrentTimeFromPref(){
		currentDuration = sPreference.getLong("current_time", -10);
	}
	
	private void setPlayModeIntoPref(){
		SharedPreferences.Editor editor = sPreference.edit();
		editor.putBoolean("ISREPEAT", isRepeat);
		editor.putBoolean("ISSHUFFLE", isShuffle);
		editor.commit();
	}

	/**
	 * Applies the new base volume at once when a player exists.
	 */
	private void getVolumeForPlayer() {
		volumeFromPref = (float) sPreference.getInt("volume", 8) / 10;		
		if (player != null)
			vynulovatVolume();
		// the automatic volume of the current song stays on top of the new base volume
		if (autoVolume && !onlinePlay && currentSong != null)
			nastavitVolume(calculatePowers.get(currentSong.getId()));
	}	

	/**
	 * Index within the current playlist, read back by LoadPlaylistOnStart.
	 */
	private void setCurrentSongIntoPref(){
		editor.putInt("index", playlist.getCurrentIndex());
		editor.commit();
	}
	
	/**
	 * Stores position and duration only when the position lies in [0, duration): at the end of a
	 * 180000 ms track, a position of 180000 is skipped and the old values stay. With saving off,
	 * both are stored as 0.
	 */
	private void setCurrentTimeSongIntoPref(){
		if (!savingCurrentPosition) {
			editor.putLong("current_time", 0);
			editor.putLong("total_time", 0);	
			editor.commit();
		} else{
			long temp = player.getCurrentPosition();
			long tempDuration = player.getDuration();
			if (temp >= 0 && temp < tempDuration) {
				editor.putLong("current_time", temp);
				editor.putLong("total_time", tempDuration);	
				editor.commit();
			}
		}
	}
	
	private void setCurrentPlaylistIntoPref(final int TYPE, final String PLAYER_NAME){
		editor.putInt("type", TYPE);	
		editor.putString("RESULT_PLAYLIST", PLAYER_NAME);
		editor.commit();
	}

	private void setEqualizerIntoPref(){		
		editor.putBoolean("AUTO_EQ",autoVolume);
		editor.putBoolean("CUSTOMEQ",customEqualizer);
		editor.putBoolean("CUSTOMDEFINEDEQ", customDefinedEqualizer);
		editor.commit();
	}	
	
	private void setAllIntoPrefef() {
//		store current playlist
		setCurrentPlaylistIntoPref(playlistType, playData);
//		store index of current song
		setCurrentSongIntoPref();
//		store current time of playing song
		setCurrentTimeSongIntoPref();
		setEqualizerIntoPref();
		setEnableAutoOff(false);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Handles a command from the receiver or from onStartCommand. Each known action removes its
	 * sticky copy so that registering again does not replay it; afterwards both widgets are told
	 * the action, known or not.
	 */
	private void executeIntentReceiver(final Intent INTENT) {
		final String ACTION = INTENT.getAction();
		Log.d(TAG, "executeIntentReceiver Receive " +  ACTION);
		if (CMD_NEXT.equals(ACTION)) {
			nextSong();
			removeStickyBroadcast(INTENT);
		} else if (CMD_PREVIOUS.equals(ACTION)) {
			previousSong();
			removeStickyBroadcast(INTENT);
		} else if (CMD_PAUSE.equals(ACTION)) {
			// Play/pause toggle: pause when playing, load the song afresh when stopped, otherwise
			// resume.
			if (player.isPlaying()) {
				pausePlayer();

			} else if (stoped) {
				firstPlay();
			} else {
				playPlayer();
			}
			removeStickyBroadcast(INTENT);
		} else if ("UPDATE_ACTIVITY".equals(ACTION)) {
			notifyChange(SERVICE_IS_RUNNING);
			removeStickyBroadcast(INTENT);
		} else if ("UPDATE".equals(ACTION)) {
			mPlayerWidgetProvider4x1.notifyChange(this, ACTION);
			removeStickyBroadcast(INTENT);
		}else if (CMD_REPEAT.equals(ACTION)) {
			clickRepeat();
			removeStickyBroadcast(INTENT);
		} else if (CMD_SHUFFLE.equals(ACTION)) {
			clickShuffle();
			removeStickyBroadcast(INTENT);
		} else if (CMD_EXIT.equals(ACTION)) {
			// Removed first because stopAndExit ends the service.
			removeStickyBroadcast(INTENT);
			stopAndExit();
		} else if (CMD_NEXT_NOTIF.equals(ACTION)) {
			// The notification buttons set 0, so no stored position is used; nextSong and
			// previousSong then proceed as for the plain actions.
			currentDuration = 0;
			nextSong();
			removeStickyBroadcast(INTENT);
		} else if (CMD_PREVIOUS_NOTIF.equals(ACTION)) {
			currentDuration = 0;
			previousSong();
			removeStickyBroadcast(INTENT);
		} else if (NOISY_AUDIO.equals(ACTION)) {
			// Becoming noisy pauses playback and reports PHONE_CALL, as a phone call does, but
			// only while the "unplug_headphones" preference is on.
			if (unplugHeadPhones) {
				pausePlayer();
				sendErrorToActivity(PHONE_CALL);
			}
			removeStickyBroadcast(INTENT);
		}else if (PHONECALL.equals(ACTION)) {			
				// A call pauses regardless of the headphone preference.
				pausePlayer();
				sendErrorToActivity(PHONE_CALL);
				removeStickyBroadcast(INTENT);
		} 
		mPlayerWidgetProvider4x1.notifyChange(this, ACTION);
		mPlayerWidgetProvider4x2.notifyChange(this, ACTION);
	}

	/**
	 * Timer thread that sends PLAYER_AUTO_OFF once the set time passes. It sleeps for the whole
	 * remaining time, so setRunning(false, 0) takes effect when it wakes, and it then exits
	 * without broadcasting.
	 */
	private class AutoOff extends Thread {
		private boolean running = false;
		private Date timeOff;

		@Override
		public void run() {
			while (running) {
				// Checked against the clock after each sleep, so an early wake from an interrupt
				// just sleeps again for what is left.
				if (new Date().compareTo(timeOff) >= 0) {
					// notifyChange sends nothing without a current song, and the thread ends
					// either way.
					notifyChange(PlayerService.PLAYER_AUTO_OFF);
					running = false;
				} else {
					try {
						sleep(timeOff.getTime() - (new Date()).getTime());
					} catch (InterruptedException e) {
						Log.d("AUTOOFF", "Interupt: ", e);
					}
				}
			}
		}

		/**
		 * timeOff is DURATION minutes after this call, so the timer counts from here; 15 gives a
		 * time 15 minutes later.
		 */
		public void setRunning(final boolean RUN, final int DURATION) {
			running = RUN;
			timeOff = Utils.addMinutesToCurretnDate(DURATION);
		}

	}
	/**
	 * Serializes the object into an app-private file, replacing earlier content; failures are only
	 * logged.
	 */
	private void saveHashMapToFile(final String FILENAME, Object fileToSave) {
		try {
			FileOutputStream fStream = null;
			ObjectOutputStream oStream = null;
			Log.d("Saving map", "try saving map");
			fStream = openFileOutput(FILENAME, Context.MODE_PRIVATE);
			oStream = new ObjectOutputStream(fStream);
			
			oStream.writeObject(fileToSave);

			oStream.flush();
			oStream.close();
			fStream.close();

		} catch (FileNotFoundException e) {
			Log.e("Saving map", "Error when saving map into file - not found");
		} catch (IOException e) {
			Log.e("Saving map", "Error when saving map into file");
		} 
	}
	
	@SuppressWarnings("unchecked")
	private void loadMapFromFile(final String FILENAME) {
		FileInputStream fStream = null;
		ObjectInputStream oStream = null;
		try {
			Log.d("Load map", "try loading map");
			fStream = openFileInput(FILENAME);
			oStream = new ObjectInputStream(fStream);
			if ("Player".equals(FILENAME)) {
				calculatePowers = (Map<Long, Double>) oStream.readObject();
				
			} else {
				savedPowers = (Map<Long, List<Short>>) oStream.readObject();

			}
			Log.d("Load map", "map loaded");
			
		} catch (OptionalDataException e) {
			Log.e("Loading map", "Error when loading map from file");
			if ("Player".equals(FILENAME)) {
				calculatePowers = new HashMap<Long, Double>();
				
			} else {
				savedPowers = new HashMap<Long, List<Short>>();

			}
		} catch (IOException e) {
			Log.e("Loading map", "Error when loading map from file");
			if ("Player".equals(FILENAME)) {
				calculatePowers = new HashMap<Long, Double>();
				
			} else {
				savedPowers = new HashMap<Long, List<Short>>();

			}
		} catch (ClassNotFoundException e) {
			Log.e("Loading map", "Error when loading map from file");
			if ("Player".equals(FILENAME)) {
				calculatePowers = new HashMap<Long, Double>();
				
			} else {
				savedPowers = new HashMap<Long, List<Short>>();

			}
		} finally {
			try {
				if (oStream != null)
					oStream.close();
				if (fStream != null)
					fStream.close();
			} catch (IOException e) {
				// nothing
			}
		}
	}
	
	/**
	 * Binder interface for clients. A static class with a weak reference, so the binder does not
	 * keep the service alive; each call goes through mService.get().
	 */
	static class ServiceStub extends IPlayerService.Stub {
		WeakReference<PlayerService> mService;

		ServiceStub(PlayerService service) {
			mService = new WeakReference<PlayerService>(service);
		}

		
		
		@Override
		public int getAudioSessionId() throws RemoteException {
			return mService.get().player.getAudioSessionId();
		}
		
		@Override
		public int getNumberEqualizerBand() throws RemoteException {
			// Equalizer queries return -1 when the device has no equalizer.
			return mService.get().unsupportEx ? - 1 : mService.get().equalizer.getNumberOfBands();
		}

		@Override
		public int getEqualizerMinLevelRange() throws RemoteException {
			return mService.get().unsupportEx ? - 1 : mService.get().equalizer.getBandLevelRange()[0];
		}

		@Override
		public int getEqualizerMaxLevelRange() throws RemoteException {
			return mService.get().unsupportEx ? - 1 : mService.get().equalizer.getBandLevelRange()[1];
		}

		@Override
		public int getEqualizerCenterFreq(final int BAND) throws RemoteException {
			return mService.get().unsupportEx ? - 1 : mService.get().equalizer.getCenterFreq((short)BAND);
		}

		@Override
		public int getEqualizerBandLevel(final int BAND) throws RemoteException {
			return mService.get().unsupportEx ? - 1 : mService.get().equalizer.getBandLevel((short)BAND);
		}

		/**
		 * Level writes are skipped silently without equalizer support.
		 */
		@Override
		public void setEqualizerBandLevel(final int BAND, final int PROGRESS) throws RemoteException {
			if (!mService.get().unsupportEx) {
				mService.get().equalizer.setBandLevel((short)BAND, (short)PROGRESS);
			}
		}
		
		@Override
		public boolean isPlayling() throws RemoteException {
			return mService.get().isPlaying();
		}

		@Override
		public void playerPause() throws RemoteException {
			mService.get().pausePlayer();
		}

		@Override
		public void playerStart() throws RemoteException {
			mService.get().playPlayer();
		}

		/**
		 * Duration and position are given only while playing; otherwise a RemoteException is
		 * thrown, which callers have to handle.
		 */
		@Override
		public int getPlayerDuration() throws RemoteException {
			if (mService.get().player.isPlaying()) 
				return mService.get().player.getDuration();
			else 
				throw new RemoteException();
		}

		@Override
		public int getPlayerCurrentPosition() throws RemoteException {
			if (mService.get().player.isPlaying())
				return mService.get().player.getCurrentPosition();
			else {
				throw new RemoteException();
			}
		}

		@Override
		public void playerSeekTo(final int POSITION) throws RemoteException {
			mService.get().playerSeekTo(POSITION);
		}

		@Override
		public void nextSong() throws RemoteException {
			mService.get().nextSong();
		}

		@Override
		public void previousSong() throws RemoteException {
			mService.get().previousSong();
		}

		@Override
		public void clickShuffle() throws RemoteException {
			mService.get().clickShuffle();
		}

		@Override
		public void clickRepeat() throws RemoteException {
			mService.get().clickRepeat();
		}

		@Override
		public boolean setNewPlaylist(final int TYPE, final String DATA)
				throws RemoteException {
			return mService.get().setNewPlaylist(TYPE, DATA);
		}

		@Override
		public int getPlaylistType() throws RemoteException {
			return mService.get().playlistType;
		}

		@Override
		public String getPlaylistData() throws RemoteException {
			return mService.get().playData;
		}

		@Override
		public void setCustomEqualizer() throws RemoteException {
			mService.get().setCustomEqualizer();
		}

		/**
		 * Loads and starts the current song through firstPlay.
		 */
		@Override
		public void play() throws RemoteException {
			mService.get().firstPlay();
		}

		/**
		 * Lets the client ask ahead for the next song's power coefficient, so automatic volume has
		 * it when that song starts.
		 */
		@Override
		public void endSongIsSoon() throws RemoteException {
			mService.get().manageAutoEqualizer();
		}
		
		/**
		 * Empty list without equalizer support.
		 */
		@Override
		public List<String> getEqualizerPresets() throws RemoteException {
			List<String> result = new ArrayList<String>();
			if (!mService.get().unsupportEx) {
				short preset = mService.get().equalizer.getNumberOfPresets();
				for (short i = 0; i < preset; i++) {
					result.add(mService.get().equalizer.getPresetName(i));
				}
			}
			return result;
		}

		@Override
		public void setEqualizerPreset(final int PRESET) throws RemoteException {
			if (!mService.get().unsupportEx) {
				mService.get().equalizer.usePreset((short)PRESET);
			}
		}

		@Override
		public void stopAndExit() throws RemoteException {
			mService.get().stopAndExit();
		}

		/**
		 * These return 0 without a current song, unlike the service getters, which return -1.
		 */
		@Override
		public long getCurrentSongId() throws RemoteException {
			Item tmp = mService.get().currentSong;
			return tmp != null ? tmp.getId() : 0;
		}

		@Override
		public long getCurrentSongAlbumId() throws RemoteException {
			Item tmp = mService.get().currentSong;
			return tmp != null ? tmp.getAlbumId() : 0;
		}
		
		@Override
		public long getNextSongId() throws RemoteException {
			return mService.get().getNextSongId();
		}
		
		@Override
		public long getNextSongAlbumId() throws RemoteException {
			return mService.get().getNextAlbumId();
		}

		@Override
		public long getPreviousSongId() throws RemoteException {
			return mService.get().getPreviousSongId();
		}
		
		@Override
		public long getPreviousAlbumId() throws RemoteException {
			return mService.get().getPreviousAlbumId();
		}

		@Override
		public void setURLforPlay(final String URL) throws RemoteException {
			mService.get().setURLforPlay(URL);
		}

		@Override
		public void setCustomDefinedEqualizer() throws RemoteException {
			mService.get().setCustomDefinedEqualizer();
		}

		@Override
		public void setCustomDefinedEQvalues(final int[] VALUES) throws RemoteException {
			mService.get().addNewValueToSavedPower(VALUES);
		}

		@Override
		public void previousSongForce() throws RemoteException {
			mService.get().previousSongForce();
		}

		/**
		 * Returns nothing itself; the levels reach clients as the custom_eq extra of a
		 * CUSTOM_DEFINED_EQ sticky broadcast, present only while per-song levels are on and stored
		 * for the song.
		 */
		@Override
		public void getCustomDefinedEQvalues() throws RemoteException {
			mService.get().notifyChange(CUSTOM_DEFINED_EQ);
		}

	}
	
	/**
	 * Decodes a song file with SoundFile, computes its coefficient with
	 * Utils.computePowerCoefficient and stores it in calculatePowers; with EQ_LEVELS it also
	 * applies the volume.
	 */
	public class CalculateSoundPower extends Thread {

		private String pathOfSongAnalyze = null;
		private boolean setEqLevels = false;
		private Long id;

		public CalculateSoundPower(final String PATH, final Long ID) {
			pathOfSongAnalyze = PATH;
			id = ID;

		}

		public CalculateSoundPower(final String PATH, final Long ID, final boolean EQ_LEVELS) {
			this(PATH, ID);
			setEqLevels = EQ_LEVELS;
		}

		@Override
		public void run() {
			// Cleared on every return path below, so configureEqualizer can start an analysis
			// again.
			nowCalculating = true;
			Log.d("calculate", "Start");
			SoundFile soundFile;
			try {
				Log.d("paht", pathOfSongAnalyze);
				soundFile = SoundFile.create(pathOfSongAnalyze);
			} catch (FileNotFoundException e) {
				Log.e("CALCULATE POWER", "File not found");
				nowCalculating = false;
				return;
			} catch (IOException e) {
				Log.e("CALCULATE POWER", "I/O exception");
				nowCalculating = false;
				return;
			}
			if (soundFile == null) {
				Log.e("CALCULATE POWER", "Neznama chyba");
				nowCalculating = false;
				return;
			}

			Double result = Utils.computePowerCoefficient(soundFile);
			Log.d("calculateCoeficient", String.valueOf(result));
			calculatePowers.put(id, result);
			Log.d("calculate", "STOP");

			if (setEqLevels) {
				// Applied only if the same song is still current; id unboxes, so this compares
				// values.
				if (currentSong.getId() == id) {
					nastavitVolume(result);
				}
			}
			nowCalculating = false;
		}
	}

	/**
	 * Looks up the next item through getNextItemPath and, when it has no coefficient yet, analyses
	 * it in the background without touching the volume.
	 */
	private void manageAutoEqualizer() {
		if (!onlinePlay) {
			Item item = playlist.getNextItemPath(isShuffle);
			Double result = calculatePowers.get(item.getId());
			if (result == null) {
				CalculateSoundPower thread = new CalculateSoundPower(item.getPath(), item.getId());
				thread.start();

			}
		}
	}
	
	/**
	 * Band i gets element i of the stored list; for a song with no stored list, vynulovatEQ sets
	 * all bands to 0.
	 */
	private void nastavitCustomEQ() {
		if (!unsupportEx) {
			List<Short> values =  savedPowers.get(currentSong.getId());
			if (values != null) {
				for (short i = 0; i < values.size(); i++) {
					equalizer.setBandLevel(i, values.get(i));
				}
			} else {
				vynulovatEQ();
				
			}
			
		}
	}
		
	/**
	 * Returns true when POWER is null, leaving the volume untouched, so the caller knows an
	 * analysis is needed. Otherwise volume = base × (log10(POWER) / 3.3 + affectConst), capped at
	 * 1. With base 0.8 and affectConst 0.667: POWER 1 gives 0.533, POWER 0.01 gives 0.8 × (−0.606
	 * + 0.667) ≈ 0.048, and POWER 100 gives about 1.02, which is capped to 1.
	 */
	private boolean nastavitVolume(final Double POWER) {
		boolean needsPower = false;

		float volume = 0;
		if (POWER == null) {
			needsPower = true;

		} else {
			double tmpPower = (Math.log10(POWER) / 3.3) + affectConst;
			Log.d("Volume", "tmpPower " + String.valueOf(tmpPower));
			volume = (float) (volumeFromPref * tmpPower);
			Log.d("Volume", "set new auto volume: " + String.valueOf(volume));
			if (volume > 1) {
				volume = 1;
			}

			player.setVolume(volume, volume);
			needsPower = false;

		}
		return needsPower;
	}
	
	private void vynulovatEQ(){
		if (!unsupportEx) {
			for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
				equalizer.setBandLevel(i, (short) 0);
			}
		}
	}	

	/**
	 * Sets both channels to the base volume, which also undoes any automatic adjustment.
	 */
	private void vynulovatVolume() {
		if (player != null)
			player.setVolume(volumeFromPref, volumeFromPref);
	}
	
	/**
	 * Restores the saved playlist and song index at startup, then announces SERVICE_IS_READY.
	 */
	private class LoadPlaylistOnStart extends Thread {
		/**
		 * Starts true at construction, so onStartCommand waits even before the thread is
		 * scheduled; each return path sets it false.
		 */
		public boolean running = true;
		
		@Override
		public void run() {
			// With nothing saved, this defaults to SONG_PLAYLIST with empty data.
			playlistType = sPreference.getInt("type",
					Constants.SONG_PLAYLIST);

			playData = sPreference.getString("RESULT_PLAYLIST",
					"");
			switch (playlistType) {
			case Constants.ARTIST_PLAYLIST:
				currentSong = playlist
						.setArtistForPlay(playData);
				break;
			case Constants.ALBUM_PLAYLIST:
				currentSong = playlist
						.setAlbumForPlay(playData);
				break;
			case Constants.SONG_PLAYLIST:
				currentSong = playlist.prepare();
				break;
			case Constants.PLAY_PLAYLIST:
				// An empty name is not handed to setPlaylistForPlay; goToSong below still runs.
				if (!"".equals(playData)) {
					currentSong = playlist
							.setPlaylistForPlay(playData);
				}
				break;
			case Constants.FOLDER_PLAYLIST:
				currentSong = playlist
						.setFolderForPlay(playData);
				break;
			// No stream is opened here; only the Item and flags are set up, so play can start it.
			case Constants.URL_PLAYLIST:
				onlinePlay = true;
				
				urlToPlay = playData;
				currentSong = new Item(0, urlToPlay, null,
						0, null, null);
				notifyChange(SERVICE_IS_READY);
				running = false;
				return;
			
			// Unknown types restore nothing and send no ready broadcast.
			default:
				running = false;
				return;
			}
			// Moves to the saved index within the restored list.
			currentSong = playlist
					.goToSong(sPreference.getInt("index", 0));
			// If the index gives no song, fall back to the full song list and drop the resume
			// position, which belonged to the old list.
			if (currentSong == null) {
				currentSong = playlist.prepare();
				playlistType= Constants.SONG_PLAYLIST;
				playData= "";
				currentDuration = -1;
			}
			// With no songs at all, the activity gets ERROR_NO_CURSOR.
			if (currentSong == null) {
				sendErrorToActivity(ERROR_NO_CURSOR);
			}
			
			// notifyChange returns at once when currentSong is null, so in that case the ready
			// broadcast does not go out.
			notifyChange(SERVICE_IS_READY);
			
			running = false;
		}
		
	}

}
