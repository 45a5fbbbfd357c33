/*
 * Tests PlayVideoActivity under Robolectric: opening a video from the Video grid or a view intent,
 * the play, seek, speed and lock controls, auto-hiding controls, subtitles, and vertical swipes
 * for brightness and volume. setUp resets singletons, prepares a storage folder and keeps the
 * newest MediaPlayer in player. video() creates a file and registers its duration and preparation
 * delay with ShadowMediaPlayer, play() builds the intent the Video tab sends, and open() starts
 * the activity and runs looper work that is due. Time passes only through idle, and every touch is
 * a synthetic MotionEvent sent to a view.
 */
package com.dp.videoplayer.activity;

import static android.content.Context.AUDIO_SERVICE;
import static com.dp.videoplayer.TestUtils.file;
import static com.dp.videoplayer.TestUtils.resetSingletons;
import static com.dp.videoplayer.TestUtils.storage;
import static com.dp.videoplayer.TestUtils.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.utils.MyDatabaseHelper;
import com.dp.videoplayer.utils.MySharedPreferences;
import com.dp.videoplayer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** Opening a video, the player controls, and brightness and volume, in PlayVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

	private File dir;
	/**
	 * Set by the create listener, so it always holds the player of the latest opened activity.
	 */
	private MediaPlayer player;

	@Before
	public void setUp() throws Exception {
		resetSingletons();
		dir = storage();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	@Test
	public void tapInTheVideoGridOpensThePlayerAtTheStoredPosition() throws Exception {
		File clip = video("clip.mp4", 90000, 0);
		// The row saved for the file holds 30000 ms, the position the player must resume from.
		MyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getmSession().getVideoLocalDao()
				.insert(new VideoLocal(null, "clip.mp4", clip.getPath(), 30000L, 90000, null, 1L));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.listView);
		// The grid loads in the background, so this waits until it shows the one stored video.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// A null view is enough, since the click handler is only given the position.
		grid.performItemClick(null, 0, 0);

		PlayVideoActivity activity = open(shadowOf(main).getNextStartedActivity());
		assertEquals("clip.mp4", text(activity, R.id.text_view_title));
		// 90000 ms reads "01:30", and the seek bar's max equals the duration in milliseconds.
		assertEquals("01:30", text(activity, R.id.textview_total_time));
		assertEquals("00:30", text(activity, R.id.textview_current_time));
		assertEquals(90000, seekBar(activity).getMax());
		assertEquals(30000, seekBar(activity).getProgress());
		assertTrue(player.isPlaying());
	}

	@Test
	public void viewIntentOpensAFileAndNoVideoOrAMissingFileToastsAndFinishes() throws Exception {
		Uri uri = Uri.fromFile(video("shared.mp4", 5000, 0));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
		// The manifest routes a file URI of type video/mp4 to PlayVideoActivity; the content URI
		// below resolves to nothing.
		assertEquals(PlayVideoActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		view.setDataAndType(Uri.parse("content://media/external/video/media/1"), "video/mp4");
		assertNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0));
		view.setDataAndType(uri, "video/mp4");
		PlayVideoActivity activity = open(view);
		assertEquals("shared.mp4", text(activity, R.id.text_view_title));
		assertEquals("00:05", text(activity, R.id.textview_total_time));
		assertFalse(activity.isFinishing());

		// An intent with no data toasts "Unexpected error!" and finishes; a view intent for a
		// missing file toasts "Cant open file!" and finishes.
		activity = open(new Intent());
		assertEquals("Unexpected error!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, "gone.mp4"))));
		assertEquals("Cant open file!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonsSwipesAndSeekBarDragMoveThePlayback() throws Exception {
		PlayVideoActivity activity = open(play(video("clip.mp4", 120000, 0)));
		ImageView icon = (ImageView) activity.findViewById(R.id.btnPlayPauseImg);
		click(activity, R.id.button_play_pause);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.ic_play_circle_fill_white, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(activity, R.id.button_play_pause);
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.ic_pause_circle_fill_white, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Forward and backward step 10 s; backward from 10000 lands on 0.
		click(activity, R.id.button_forward);
		assertAt(10000);
		click(activity, R.id.button_backward);
		assertAt(0);
		View video = activity.findViewById(R.id.video_view);
		TextView hint = (TextView) activity.findViewById(R.id.textview_autohide);
		// A 100 px swipe to the right seeks 10 s forward and shows "=> 10s"; the same swipe to the
		// left seeks back and shows "10s <=".
		swipe(video, 100, 100, 200, 100);
		assertAt(10000);
		assertEquals("=> 10s", hint.getText().toString());
		swipe(video, 200, 100, 100, 100);
		assertAt(0);
		assertEquals("10s <=", hint.getText().toString());

		SeekBar bar = seekBar(activity);
		// Pressing at x=1 and moving to the middle puts progress between 30000 and 90000 of the
		// 120000 ms clip.
		touch(bar, MotionEvent.ACTION_DOWN, 1, 0);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2, 0);
		int dragged = bar.getProgress();
		assertTrue(dragged > 30000 && dragged < 90000);
		// While the finger is down, 2 s of playback leave the bar and time text at the dragged
		// value, so the bar follows the finger, not the player.
		idle(2000);
		assertEquals(dragged, bar.getProgress());
		assertEquals(Utils.getDuration(dragged), text(activity, R.id.textview_current_time));
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2, 0);
		idle(1000);
		// Only on release does the player seek, after which it plays on: one second later it
		// stands at dragged + 1000.
		assertAt(dragged + 1000);
		assertEquals(player.getCurrentPosition(), bar.getProgress());
	}

	@Test
	public void speedCyclesAndIsAppliedAlsoWhenChosenBeforeThePlayerIsReady() throws Exception {
		// The 500 ms preparation delay lets the speed be chosen before the player is ready.
		PlayVideoActivity activity = open(play(video("clip.mp4", 60000, 500)));
		click(activity, R.id.btnPlayBackSpeed);
		assertEquals("2.0x", text(activity, R.id.text_view_playback_speed));
		// After preparation the chosen 2.0x is applied, so a speed set early is not lost.
		idle(500);
		assertEquals(2.0f, speed(activity), 0);
		// Each click moves to the next speed: 2.0, 0.5, 1.0, then 2.0 again.
		for (String expected : new String[] { "0.5x", "1.0x", "2.0x" }) {
			click(activity, R.id.btnPlayBackSpeed);
			assertEquals(expected, text(activity, R.id.text_view_playback_speed));
			assertEquals(Float.parseFloat(expected.replace("x", "")), speed(activity), 0);
		}

		ImageView lock = (ImageView) activity.findViewById(R.id.btnLockImg);
		// Lock fixes portrait orientation; unlocking returns it to unspecified, each with its own
		// icon.
		click(activity, R.id.button_lock_screen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(R.drawable.ic_screen_lock_rotation_white, shadowOf(lock.getDrawable()).getCreatedFromResId());
		click(activity, R.id.button_lock_screen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertEquals(R.drawable.ic_screen_rotation_white, shadowOf(lock.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void controlsHide3sAfterTheLastTouchAndLandscapeIsFullscreen() throws Exception {
		ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class,
				play(video("clip.mp4", 60000, 0))).setup();
		PlayVideoActivity activity = controller.get();
		View controls = activity.findViewById(R.id.view_bottom_controller);
		// With no touch, the controls hide after 3 s.
		idle(3000);
		assertEquals(View.GONE, controls.getVisibility());
		View video = activity.findViewById(R.id.video_view);
		touch(video, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.VISIBLE, controls.getVisibility());
		touch(video, MotionEvent.ACTION_UP, 10, 10);

		// Switching the qualifiers to landscape and delivering the change makes the window
		// fullscreen with the navigation bar hidden.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		View decor = activity.getWindow().getDecorView();
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		// In fullscreen the system takes a touch: it shows the bars, and the activity hears of it.
		for (int touches = 0; touches < 2; touches++) {
			idle(2000);
			decor.setSystemUiVisibility(0);
			decor.dispatchSystemUiVisibilityChanged(0);
			assertEquals(View.VISIBLE, controls.getVisibility());
		}
		// Each simulated bar reveal restarts the 3 s timer: 2.9 s after the last one controls and
		// bars are still shown, and by 3.1 s both are hidden again.
		idle(2900);
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(0, decor.getSystemUiVisibility());
		idle(200);
		assertEquals(View.GONE, controls.getVisibility());
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void subtitlesBesideTheVideoReachTheSubtitleLine() throws Exception {
		File clip = video("clip.mp4", 60000, 0);
		try (FileWriter srt = new FileWriter(new File(dir, "clip.srt"))) {
			// Two cues: "Hello\nthere" from 1 s to 3 s, and "Bye" from 4 s to 5 s.
			srt.write("1\n00:00:01,000 --> 00:00:03,000\nHello\nthere\n\n2\n00:00:04,000 --> 00:00:05,000\nBye\n");
		}
		PlayVideoActivity activity = open(play(clip));
		TextView subtitle = (TextView) activity.findViewById(R.id.tvSubtitle);
		idle(500);
		// Sampled at 0.5, 1.5, 2.5, 3.5, 4.5 and 5.5 s: empty, the first cue twice, empty, "Bye",
		// then empty once the last cue ends.
		String[] shown = { "", "Hello\nthere", "Hello\nthere", "", "Bye", "" };
		for (String expected : shown) {
			assertEquals(expected, subtitle.getText().toString());
			idle(1000);
		}
	}

	@Test
	public void verticalSwipesStepBrightnessAndVolumeThatTheNextVideoApplies() throws Exception {
		Intent intent = play(video("clip.mp4", 60000, 0));
		// System brightness 102 is 0.4 of the 255 scale, the start for the swipe below.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		PlayVideoActivity activity = open(intent);
		AudioManager audio = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// The window overrides no brightness until the user swipes.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0);

		View video = activity.findViewById(R.id.video_view);
		// One step is 5% of the video view's height; a zero height would make the moves
		// meaningless, hence the check.
		float step = 0.05f * video.getHeight();
		assertTrue(step > 0);
		// An upward swipe at the left edge raises brightness from 0.4 to 0.55 and saves 140, that
		// is 0.55 × 255 rounded down.
		touch(video, MotionEvent.ACTION_DOWN, 40, 300);
		touch(video, MotionEvent.ACTION_MOVE, 40, 240);
		touch(video, MotionEvent.ACTION_MOVE, 40, 240 - step / 2);
		touch(video, MotionEvent.ACTION_MOVE, 40, 239 - step);
		touch(video, MotionEvent.ACTION_MOVE, 40, 238 - 2 * step);
		touch(video, MotionEvent.ACTION_UP, 40, 238 - 2 * step);
		assertEquals(0.55f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(140, MySharedPreferences.getInstance().getBrightness());
		// A downward swipe on the right lowers the volume; it ends in CANCEL, and the horizontal
		// swipe after it must still seek, so the gesture state resets.
		touch(video, MotionEvent.ACTION_DOWN, 300, 100);
		touch(video, MotionEvent.ACTION_MOVE, 300, 200);
		touch(video, MotionEvent.ACTION_CANCEL, 300, 200);
		swipe(video, 100, 100, 200, 100);
		assertEquals("=> 10s", ((TextView) activity.findViewById(R.id.textview_autohide)).getText().toString());
		// The volume drops by 10% of the stream maximum, rounded: with a maximum of 15, 7 − 2 = 5.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), lower = 7 - Math.round(max * 0.1f);
		assertEquals(lower, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(lower, MySharedPreferences.getInstance().getVolume());

		// Reopening after the volume is forced to max shows both saved values are applied on
		// start: brightness 140/255 and the lowered volume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		activity = open(intent);
		assertEquals(140 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		audio = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
		assertEquals(lower, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private File video(String name, int durationMs, int preparationDelayMs) throws Exception {
		File video = file(dir, name);
		// ShadowMediaPlayer matches this MediaInfo by path and waits preparationDelayMs before
		// reporting the player prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
				new ShadowMediaPlayer.MediaInfo(durationMs, preparationDelayMs));
		return video;
	}

	/** The intent the Video tab sends for that file. */
	private static Intent play(File video) {
		VideoLocal extra = new VideoLocal();
		extra.setName(video.getName());
		extra.setPath(video.getPath());
		return new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("video_file", extra);
	}

	private static PlayVideoActivity open(Intent intent) {
		PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		// idle(0) runs only tasks due now, such as a preparation with no delay.
		idle(0);
		return activity;
	}

	/** The playing position, give or take the few ms the looper's frames take. */
	private void assertAt(int ms) {
		assertEquals(ms, player.getCurrentPosition(), 100);
	}

	private static float speed(PlayVideoActivity activity) {
		// Reads the private speed field of the activity's private mediaPlayer; renaming either
		// breaks this helper.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mediaPlayer"), "speed");
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void click(PlayVideoActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
		idle(0);
	}

	private static void touch(View view, int action, float x, float y) {
		// Every event has down time and event time 0 and no meta state; handlers here see only the
		// action and coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static SeekBar seekBar(PlayVideoActivity activity) {
		return (SeekBar) activity.findViewById(R.id.seek_bar_progress);
	}

	private static String text(PlayVideoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
