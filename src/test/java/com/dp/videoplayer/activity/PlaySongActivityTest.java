/*
 * Tests PlaySongActivity under Robolectric: its song list, the "set songs" broadcasts it sends,
 * and the two player fragments that show and drive MusicPlayerService. setUp registers three fake
 * mp3 files with artist, duration and MediaPlayer info in Robolectric's shadows, and collects
 * every MediaPlayer created so player() can inspect the newest. Time moves only when idle advances
 * the main looper, so the 500 ms send delay and the one-second progress ticks are checked by
 * stepping the clock. intentFromAudioTab gets the launch intent by driving MainActivity's Audio
 * tab. openWithService creates the service first and passes the songs directly.
 */
package com.dp.videoplayer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.dp.videoplayer.R;
import com.dp.videoplayer.TestUtils;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.media_controller.MusicPlayerService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** The song screen and the player panel, with three songs of 1:01 by Ann in Music/. */
@RunWith(RobolectricTestRunner.class)
public class PlaySongActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer created during a test, oldest first.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Built in setUp for the same three files, and passed by openWithService under KEY_SONGS_LIST.
	 */
	private final ArrayList<VideoLocal> songs = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestUtils.resetSingletons();
		File dir = TestUtils.storage();
		// The listener runs once per new MediaPlayer, so the list's last entry is the newest
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (int i = 0; i < 3; i++) {
			File f = TestUtils.file(dir, "Music/song" + i + ".mp3");
			// Metadata is keyed by file path; the artist and the 61000 ms duration feed the "Ann"
			// and "1:01" shown in each list row.
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
			// ShadowMediaPlayer needs a MediaInfo for each data source: here 61000 ms long,
			// prepared after 10 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(f)), new ShadowMediaPlayer.MediaInfo(61000, 10));
			songs.add(new VideoLocal(null, f.getName(), f.getPath(), 0L, 61000, null, 0L));
		}
	}

	@Test
	public void songScreenListsTheGivenSongsAndSendsThemAfter500msOrWithoutAListOnlyToasts() throws Exception {
		PlaySongActivity activity = Robolectric.buildActivity(PlaySongActivity.class, intentFromAudioTab()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvSongs);
		assertEquals(3, list.getAdapter().getCount());
		// getChildAt works because setup() laid out the list and its first visible row is 0.
		View row = list.getChildAt(1);
		assertEquals("song1.mp3", text(row, R.id.song_title));
		assertEquals("Ann", text(row, R.id.song_artist));
		// The list writes 61000 ms as "1:01", while the player panel below writes it as "01:01".
		assertEquals("1:01", text(row, R.id.song_duration));
		assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());

		// Clearing first means setSongs only finds broadcasts sent from here on.
		shadowOf(app).clearBroadcastIntents();
		idle(400);
		// No broadcast after 400 ms but one after 500 ms, so the activity sends its list with a
		// delay.
		assertNull(setSongs());
		idle(100);
		assertEquals(0, setSongs().getIntExtra("songPosition", -1));
		assertEquals(3, setSongs().getParcelableArrayListExtra("songsList").size());
		// A row tap sends the list again at once, with the tapped position.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(2, setSongs().getIntExtra("songPosition", -1));

		// Home does not leave at once but asks whether to stop the music.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertEquals("Do you want to stop playing music?", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());

		shadowOf(app).clearBroadcastIntents();
		// Started with no songs extra, the activity only shows a toast, leaves the list without an
		// adapter and sends nothing even after a second.
		activity = Robolectric.buildActivity(PlaySongActivity.class).setup().get();
		idle(1000);
		assertEquals("Unexpected error. Please restart this application", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) activity.findViewById(R.id.lvSongs)).getAdapter());
		assertNull(setSongs());
	}

	@Test
	public void playerPanelShowsTheServiceSongAndSendsItsControls() {
		PlaySongActivity activity = openWithService();
		// The panel is the parent of containerPlayer and stays hidden until the service has a song
		// to show.
		View panel = (View) activity.findViewById(R.id.containerPlayer).getParent();
		View drag = player(activity, R.id.containerPlayer), bottom = player(activity, R.id.containerPlayerBottom);
		assertEquals(View.GONE, panel.getVisibility());
		idle(600);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("song0.mp3", text(drag, R.id.tvName));
		assertEquals("01:01", text(drag, R.id.tvTotalTime));
		// One more second of playback moves the time to "00:01" and the seek bar to 1000, so
		// progress counts milliseconds.
		idle(1000);
		SeekBar bar = (SeekBar) drag.findViewById(R.id.sbProgress);
		assertEquals("00:01", text(drag, R.id.tvCurrentTime));
		assertEquals(1000, bar.getProgress());

		// Play/pause on either fragment changes the player and the drag fragment's icon, so both
		// fragments act on one playback state.
		click(drag, R.id.btnPlayPause);
		assertEquals(R.drawable.ic_play_arrow_black_36dp, icon(drag, R.id.btnPlayPauseImg));
		assertFalse(player().isPlaying());
		click(bottom, R.id.btnPlayPause);
		assertEquals(R.drawable.ic_pause_black_36dp, icon(drag, R.id.btnPlayPauseImg));
		assertTrue(player().isPlaying());
		click(drag, R.id.btnNext);
		assertEquals("song1.mp3", text(drag, R.id.tvName));
		click(bottom, R.id.btnPrevious);
		assertEquals("song0.mp3", text(drag, R.id.tvName));
		click(drag, R.id.btnShuffle);
		assertEquals(R.drawable.ic_media_shuffled_song, icon(bottom, R.id.btnShuffleImg));
		// Turning repeat on resets the shuffle icon to unshuffled and sets the player looping.
		click(drag, R.id.btnRepeat);
		assertEquals(R.drawable.ic_media_repeated_song, icon(bottom, R.id.btnRepeatImg));
		assertEquals(R.drawable.ic_media_shuffle_song, icon(drag, R.id.btnShuffleImg));
		assertTrue(player().isLooping());

		// x is the middle of the seek bar's track, excluding padding; DOWN lands at 0 and the MOVE
		// and UP at x, dragging to half of 61000, about 30500 ms.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : x, 1, 0));
		}
		idle(100);
		assertEquals(30500, player().getCurrentPosition(), 500);

		// Closing hides the panel and pauses the player but keeps the song list.
		click(drag, R.id.btnClosePlayer);
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(player().isPlaying());
		assertEquals(3, ((ListView) activity.findViewById(R.id.lvSongs)).getAdapter().getCount());

		// After a restore exactly two non-null fragments exist, the two player fragments, so
		// recreation does not add copies; getFragments can hold null entries, hence the filter.
		activity = Robolectric.buildActivity(PlaySongActivity.class, activity.getIntent()).setup().recreate().get();
		assertEquals(2, activity.getSupportFragmentManager().getFragments().stream().filter(Objects::nonNull).count());
	}

	@Test
	public void aTapExpandsThePanelItsListMarksTheSongAndBackAsksToStop() {
		PlaySongActivity activity = openWithService();
		View drag = player(activity, R.id.containerPlayer), root = activity.getWindow().getDecorView();
		idle(600);
		// The first tap on the panel expands it and hides the close button; the second collapses
		// it and shows the button again.
		click(root, R.id.containerPlayer);
		assertEquals(View.INVISIBLE, closeButton(drag));
		click(root, R.id.containerPlayer);
		assertEquals(View.VISIBLE, closeButton(drag));

		ListView playing = (ListView) activity.findViewById(R.id.lvList);
		int mainColor = activity.getResources().getColor(R.color.main_color);
		// main_color marks the title of the playing song only: row 0 now, row 2 after the tap
		// below.
		assertEquals(mainColor, titleColor(playing, 0));
		assertNotEquals(mainColor, titleColor(playing, 2));
		playing.performItemClick(playing.getChildAt(2), 2, 2);
		idle(100);
		assertEquals("song2.mp3", text(drag, R.id.tvName));
		assertEquals(mainColor, titleColor(playing, 2));

		// Expanded again: the first back only collapses the panel, with no dialog, and only the
		// second back asks to stop.
		click(root, R.id.containerPlayer);
		activity.onBackPressed();
		assertEquals(View.VISIBLE, closeButton(drag));
		assertNull(ShadowAlertDialog.getLatestDialog());
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to stop playing music?", shadowOf(dialog).getMessage());
		// The neutral button sends the user to the home screen without finishing.
		click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The positive button finishes the activity and stops playback.
		click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
		assertFalse(player().isPlaying());
	}

	/** MainActivity's Audio tab, Play all: the intent it sends, delivered through a Parcel as Android does. */
	private Intent intentFromAudioTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.lvNavigation);
		// Row 1 is Audio; 300 ms covers the tab's delayed swap.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		idle(300);
		View tab = main.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
		// The Audio tab fills its list in the background, so this waits until it has rows.
		TestUtils.waitFor(() -> ((ExpandableListView) tab.findViewById(R.id.listView)).getCount() > 0);
		tab.findViewById(R.id.btnPlayAll).performClick();
		Parcel parcel = Parcel.obtain();
		shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		// Without the class loader, reading the extras could not find VideoLocal to unparcel the
		// songs list.
		intent.setExtrasClassLoader(VideoLocal.class.getClassLoader());
		return intent;
	}

	private PlaySongActivity openWithService() {
		// Creates the service before the activity, so the panel has a running MusicPlayerService
		// to report its song.
		Robolectric.buildService(MusicPlayerService.class).create();
		Intent intent = new Intent(app, PlaySongActivity.class).putParcelableArrayListExtra(PlaySongActivity.KEY_SONGS_LIST, songs);
		return Robolectric.buildActivity(PlaySongActivity.class, intent).setup().get();
	}

	private MediaPlayer player() {
		// Throws if no player has been created yet.
		return players.get(players.size() - 1);
	}

	private static int closeButton(View player) {
		return player.findViewById(R.id.btnClosePlayer).getVisibility();
	}

	private static View player(PlaySongActivity activity, int container) {
		return activity.getSupportFragmentManager().findFragmentById(container).getView();
	}

	private static void click(View parent, int id) {
		click(parent.findViewById(id));
	}

	private static void click(View view) {
		view.performClick();
		// 100 ms lets updates the click posted run before the caller checks the views.
		idle(100);
	}

	private static int icon(View player, int id) {
		return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int titleColor(ListView list, int row) {
		// A row built fresh from the adapter, so its colour reflects the adapter's current playing
		// position.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.song_title)).getCurrentTextColor();
	}

	private Intent setSongs() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Searches from the newest broadcast, so the latest set-songs intent wins; null if none
		// was sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("action.media.controller.set.songs".equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
