/*
 * Exercises the tabs of PlaylistActivity on a fake phone with three songs in /m/Rock (album R,
 * artist X) and a playlist p. tab() builds the tab host, then the chosen tab's child activity with
 * the host as its parent, so results the child sets land on the host. fromMain() and choose()
 * carry that result back through PlayerActivity, so the tests can see what the service then plays.
 * The long-press and dialog helpers use real touch events and the latest AlertDialog.
 */
package player.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import device.Phone;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import player.Utils.Constants;
import player.Utils.PlaylistUtils;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	Phone phone = new Phone();
	ContentResolver r = phone.app.getContentResolver();
	Activity tabs;
	ListView lv;
	PlayerActivity main;
	/**
	 * The intent that main last started for a result; choose() answers it.
	 */
	Intent request;

	@Before
	public void songs() {
		for (String t : new String[] { "Apple", "Banana", "Cherry" })
			phone.addSong(t, "/m/Rock/" + t + ".mp3", "R", "X", 60000);
		// Song id "1" is Apple, the first song added, as the later playlist contents show.
		PlaylistUtils.addSongsToPlaylist("p", Arrays.asList("1"), r);
	}

	<T extends Activity> T tab(Class<T> c, String tag, Intent in) {
		// Each call builds a fresh tab host and replaces tabs, so result() reads the newest one.
		tabs = Robolectric.buildActivity(PlaylistActivity.class, in).setup().get();
		ShadowTabHost sth = Shadow.extract(((TabActivity) tabs).getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(sth.getSpecByTag(tag));
		ActivityController<T> ch = Robolectric.buildActivity(c, spec.getContentAsIntent());
		// The parent is set before setup, so the child has the tab host as its parent from
		// onCreate on.
		shadowOf(ch.get()).setParent(tabs);
		T a = ch.setup().get();
		lv = a.findViewById(android.R.id.list);
		// Without a layout the list has no children for getChildAt.
		layout();
		return a;
	}

	void layout() {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
	}

	void search(Activity a) throws Exception {
		((EditText) a.findViewById(R.id.search_box)).setText("ch");
		// Polls up to 200 times at 10 ms, about 2 s, while the adapter still holds all three
		// songs, idling the main looper so the filter result arrives; "ch" matches only Cherry.
		for (int i = 0; i < 200 && lv.getAdapter().getCount() == 3; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		layout();
		assertEquals(1, lv.getChildCount());
	}

	/** Presses "playlists" on the main screen, starting the program first: the tab host's intent. */
	Intent fromMain() {
		// The main screen is started once and reused by later calls in the same test.
		if (main == null)
			main = phone.start();
		main.findViewById(R.id.playlists).performClick();
		return request = shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** Clicks row i of the tab; the tab host's result goes back to the main screen. */
	void choose(int i) {
		lv.performItemClick(lv.getChildAt(i), i, 0);
		// Hands the tab host's result code and intent to main as its activity result; phone.idle
		// lets the service act on it.
		shadowOf(main).receiveResult(request, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
		phone.idle();
	}

	List<String> items() {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++)
			items.add(lv.getItemAtPosition(i).toString());
		return items;
	}

	void result(int type, String index) {
		// Checks the host's result code, then the type and index extras it returns.
		assertEquals(69, shadowOf(tabs).getResultCode());
		Intent res = shadowOf(tabs).getResultIntent();
		assertEquals(type, res.getIntExtra("type", 0));
		assertEquals(index, res.getStringExtra("index"));
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Holds a finger on row 0 past the long-press time, lifts it, then picks item of the dialog. */
	void longPress(int item) {
		View row = lv.getChildAt(0);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the clock twice the long-press timeout lets the pending long-press callback
		// run while the finger is down.
		ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// the lifted finger is no click: the list stays open under the dialog
		assertFalse(((Activity) lv.getContext()).isFinishing());
		shadowOf(dialog()).clickOnItem(item);
	}

	void positive(String text) {
		if (text != null) {
			View v = shadowOf(dialog()).getView();
			((EditText) (v instanceof EditText ? v : ((ViewGroup) v).getChildAt(1))).setText(text);
		}
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the button click posted.
		ShadowLooper.idleMainLooper();
	}

	List<String> playlists() {
		return PlaylistUtils.getListOfPlaylists(r);
	}

	@Test
	public void currentListSearchNarrowsAndClickReturnsUnfilteredIndex() throws Exception {
		Activity a = tab(ActualPlaylistActivity.class, "actual", new Intent());
		search(a);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The only row left is Cherry, but the returned index "2" is its place in the unfiltered
		// Apple, Banana, Cherry list; type 4 comes with it.
		result(4, "2");
	}

	@Test
	public void albumLongPressAddsTheSongToAChosenPlaylist() throws Exception {
		// Type 2 with index "R" shows album R, which holds all three songs.
		Activity a = tab(ActualPlaylistActivity.class, "actual", new Intent().putExtra("type", 2).putExtra("index", "R"));
		search(a);
		longPress(0);
		// Item 0 of the second dialog is playlist p, so Cherry joins Apple there.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(Arrays.asList("Apple", "Cherry"), PlaylistUtils.getListStringForPlaylist("p", null, r));
	}

	@Test
	public void playlistsTabReturnsNameEditsRenamesAndRemoves() {
		tab(PlayPlaylistActivity.class, "playlists", new Intent());
		longPress(0);
		// Item 0 of the long-press dialog opens EditPlaylistActivity for the pressed playlist.
		Intent edit = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(EditPlaylistActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("p", edit.getStringExtra("index"));
		longPress(1);
		// An empty name leaves the playlist named p.
		positive("");
		assertEquals(Arrays.asList("p"), playlists());
		longPress(1);
		positive("q");
		assertEquals(Arrays.asList("q"), playlists());
		longPress(2);
		// Item 2 only asks for confirmation, with no text to enter; the positive button removes
		// the playlist.
		positive(null);
		assertEquals(Arrays.asList(), playlists());
	}

	@Test
	public void playlistsAndFoldersTabsReturnTheirChoice() {
		tab(PlayPlaylistActivity.class, "playlists", new Intent());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Playlists return type 5 with the name, and folders return type 6 with the folder name
		// taken from the path /m/Rock.
		result(5, "p");
		tab(FolderPlaylistActivity.class, "folders", new Intent());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		result(6, "Rock");
	}

	@Test
	public void newPlaylistStoresTheTickedSongsUnderTheName() {
		Activity a = tab(CreatePlaylistActivity.class, "new", new Intent());
		lv.getChildAt(0).findViewById(R.id.checkbox01).performClick();
		// Ticks rows 0 and 2, Apple and Cherry.
		lv.getChildAt(2).findViewById(R.id.checkbox01).performClick();
		a.findViewById(R.id.confirmButton).performClick();
		assertEquals(a.getString(R.string.negative_button), dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		positive("");
		// An empty name shows a toast and creates nothing, so only p exists; a second confirm with
		// "n" then stores the ticked songs.
		assertEquals(a.getString(R.string.error_empty_name), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("p"), playlists());
		a.findViewById(R.id.confirmButton).performClick();
		positive("n");
		assertEquals(new HashSet<>(Arrays.asList("Apple", "Cherry")),
				new HashSet<>(PlaylistUtils.getListStringForPlaylist("n", null, r)));
	}

	@Test
	public void artistsAndAlbumsTabsPlayTheChosenOne() {
		phone.addSong("Date", "/m/Pop/Date.mp3", "Q", "Y", 60000);
		// Each case gives the tab, the type the current tab is then opened with, the two sorted
		// entries, and the song that row 1 plays: artist Y plays Date, and album R plays Apple.
		String[][] cases = { { "artists", "1", "X", "Y", "Date" }, { "albums", "2", "Q", "R", "Apple" } };
		for (String[] c : cases) {
			tab(FolderPlaylistActivity.class, c[0], fromMain());
			assertEquals(Arrays.asList(c[2], c[3]), items());
			choose(1);
			assertEquals(c[4], phone.service.get().getTitle());
			tab(ActualPlaylistActivity.class, "actual", fromMain());
			// The intent main sends to open the lists carries the type of the source now playing.
			assertEquals(Integer.parseInt(c[1]), request.getIntExtra("type", 0));
			assertEquals(c[4], items().get(0));
		}
		// After the albums case, the current tab lists album R's three songs.
		assertEquals(3, lv.getCount());
		// the album's songs are gone from the phone: its Current tab is empty
		r.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM + " = ?", new String[] { "R" });
		tab(ActualPlaylistActivity.class, "actual", fromMain());
		assertEquals(0, lv.getCount());
	}

	@Test
	public void currentTabOfARenamedPlaylistIsEmpty() {
		tab(PlayPlaylistActivity.class, "playlists", fromMain());
		// Row 0 is playlist p, whose first song is Apple.
		choose(0);
		assertEquals("Apple", phone.service.get().getTitle());
		tab(PlayPlaylistActivity.class, "playlists", fromMain());
		longPress(1);
		positive("q");
		tab(ActualPlaylistActivity.class, "actual", fromMain());
		// The source stored for playing is still named p, which no longer exists after the rename,
		// so the tab lists nothing.
		assertEquals(0, lv.getCount());
	}

	@Test
	public void rootFolderPlaysItsSong() {
		phone.addSong("Root Tune", "/Root Tune.mp3", "R", "X", 60000);
		tab(FolderPlaylistActivity.class, "folders", fromMain());
		// The root entry is looked up by Constants.ROOT rather than by a fixed row.
		choose(items().indexOf(Constants.ROOT));
		assertEquals("Root Tune", phone.service.get().getTitle());
		tab(ActualPlaylistActivity.class, "actual", fromMain());
		assertEquals(Arrays.asList("Root Tune"), items());
	}
}
