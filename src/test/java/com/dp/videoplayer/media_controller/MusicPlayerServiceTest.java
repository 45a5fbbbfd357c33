/*
 * Tests MusicPlayerService as Robolectric creates it, driving it only through broadcasts,
 * media-button intents and notification clicks. setUp records each MediaPlayer the shadow creates,
 * so player() returns the newest one. It also writes three files with 60 s of fake media each and
 * sends the song list with position 1, so each test starts with song1 playing. send() and click()
 * run 100 ms of the main looper after each step so the service can handle it. last() and extra()
 * read the newest broadcast of an action to check the service's replies. The notification and
 * lock-screen client are read through their views and by reflection on fields.
 */
package com.dp.videoplayer.media_controller;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.dp.videoplayer.R;
import com.dp.videoplayer.TestUtils;
import com.dp.videoplayer.activity.MainActivity;
import com.dp.videoplayer.data.VideoLocal;
import com.example.android.musicplayer.MusicIntentReceiver;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/**
 * The music service, its notification and lock screen, media buttons and phone calls: the
 * service as Android creates it, playing song1 of three 60 s files.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest implements MusicConstants {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every player created, in order; the checks rely on the last one being the current song's
	 * player.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * uris.get(i) is the source of song i, as compared by assertPlaying.
	 */
	private final List<Uri> uris = new ArrayList<>();
	private MusicPlayerService service;

	@Before
	public void setUp() throws Exception {
		TestUtils.resetSingletons();
		// Registered before the service is created, so its first player is recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		service = Robolectric.buildService(MusicPlayerService.class).create().get();
		ArrayList<VideoLocal> songs = new ArrayList<>();
		File dir = TestUtils.storage();
		for (int i = 0; i < 3; i++) {
			File f = TestUtils.file(dir, "song" + i + ".mp3");
			uris.add(Uri.fromFile(f));
			// 60000 ms of media with a 10 ms preparation delay, keyed by the same data source the
			// player uses for the file's URI.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uris.get(i)), new ShadowMediaPlayer.MediaInfo(60000, 10));
			songs.add(new VideoLocal(null, f.getName(), f.getPath(), 0L, 60000, null, 0L));
		}
		send(new Intent(ACTION_CONTROLLER_SET_SONGS).putParcelableArrayListExtra(KEY_SONGS, songs).putExtra(KEY_SONG_POSITION, 1));
	}

	@Test
	public void everyActionWorksOnTheFilesAndIsAnswered() {
		assertPlaying(1);
		assertNotNull(last(ACTION_MEDIA_WAITING_FOR_LOADING));
		assertNotNull(last(ACTION_MEDIA_READY_TO_PLAY));
		assertEquals(1, extra(ACTION_SONG_INFORMATION, KEY_SONG_POSITION));
		assertEquals(MediaState.STARTED.ordinal(), state());
		idle(2000);
		// Progress reports the position after 2000 ms of fake play.
		assertEquals(2000, extra(ACTION_MEDIA_PROGRESS_UPDATED, KEY_PROGRESS_UPDATE));
		// Buffering is fed straight into the service's listener and relayed as a percent.
		service.onBufferingUpdate(player(), 40);
		assertEquals(40, extra(ACTION_MEDIA_BUFFERING_UPDATED, KEY_PERCENT_UPDATE));

		send(ACTION_CONTROLLER_PAUSE_SONG);
		assertFalse(player().isPlaying());
		send(ACTION_CONTROLLER_PLAY_PAUSE_SONG);
		assertTrue(player().isPlaying());
		// The second toggle pauses, then PLAY resumes.
		send(ACTION_CONTROLLER_PLAY_PAUSE_SONG);
		send(ACTION_CONTROLLER_PLAY_SONG);
		assertTrue(player().isPlaying());
		seek(30000);
		// The 100 ms delta allows for play during the idle after the seek.
		assertEquals(30000, player().getCurrentPosition(), 100);
		send(ACTION_CONTROLLER_NEXT_SONG);
		assertPlaying(2);
		send(ACTION_CONTROLLER_PREIOUS_SONG);
		assertPlaying(1);
		playAt(0);
		assertPlaying(0);
		// Cleared so the replies to the next two requests are the only broadcasts.
		shadowOf(app).clearBroadcastIntents();
		send(ACTION_CONTROLLER_GET_MEDIA_STATE);
		send(ACTION_GET_SONG_INFORMATION);
		assertEquals(MediaState.STARTED.ordinal(), state());
		assertEquals("song0.mp3", ((VideoLocal) last(ACTION_SONG_INFORMATION).getParcelableExtra(KEY_SONG)).getName());

		MediaPlayer closed = player();
		send(ACTION_CONTROLLER_CLOSE_PLAYER);
		// Closing releases the player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(closed).getState());
		send(ACTION_SERVICE_CONTROLLER_STOP_SERVICE);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theEndsOfTheListToastAndAnInvalidPositionOrUnreadableSongMovesOnByMode() {
		// From song1 the first next reaches song2; the second finds no next song, toasts and keeps
		// song2 playing.
		send(ACTION_CONTROLLER_NEXT_SONG);
		send(ACTION_CONTROLLER_NEXT_SONG);
		assertEquals("There's no next song.", ShadowToast.getTextOfLatestToast());
		assertPlaying(2);
		playAt(0);
		send(ACTION_CONTROLLER_PREIOUS_SONG);
		assertEquals("There's no previous song.", ShadowToast.getTextOfLatestToast());
		assertPlaying(0);
		ShadowToast.reset();
		// Position 3 is past the end of three songs: the service toasts and does not play.
		playAt(3);
		assertEquals("There's no next song.", ShadowToast.getTextOfLatestToast());
		assertFalse(player().isPlaying());
		// Preparing song1 now throws, so the service moves on to song2.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, uris.get(1)), new java.io.IOException());
		playAt(1);
		assertPlaying(2);
	}

	@Test
	public void aSongEndPlaysTheNextOrARandomOtherOneAndRepeatLoops() {
		// 61000 ms covers the 60 s song and its preparation, so completion starts song2 in normal
		// mode.
		idle(61000);
		assertPlaying(2);
		send(ACTION_CONTROLLER_SHUFFLE_SONG);
		// In shuffle mode each completion starts a song other than the current one, checked five
		// times.
		for (int i = 0; i < 5; i++) {
			Uri before = shadowOf(player()).getSourceUri();
			idle(61000);
			assertNotEquals(before, shadowOf(player()).getSourceUri());
			assertTrue(player().isPlaying());
		}
		// Repeat sets looping on the current player; normal clears it.
		send(ACTION_CONTROLLER_REPEAT_SONG);
		assertTrue(player().isLooping());
		send(ACTION_CONTROLLER_NORMAL_SONG);
		assertFalse(player().isLooping());
	}

	@Test
	public void progressGoesOnAfterAPausedSeekAndAPickedSongPlaysAfterAPause() {
		send(ACTION_CONTROLLER_PAUSE_SONG);
		// While paused, a seek and 1500 ms of waiting do not advance the position.
		seek(20000);
		idle(1500);
		send(ACTION_CONTROLLER_PLAY_SONG);
		idle(1000);
		// 20000 ms from the seek plus 1000 ms of play gives 21000 ms, within 100 ms.
		assertEquals(21000, extra(ACTION_MEDIA_PROGRESS_UPDATED, KEY_PROGRESS_UPDATE), 100);
		send(ACTION_CONTROLLER_PAUSE_SONG);
		// Picking a song while paused starts it playing.
		playAt(2);
		assertPlaying(2);
	}

	@Test
	public void notificationAndLockScreenShowTheSongAndGoOnClose() throws Exception {
		Notification notification = notifications().get(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Inflates the notification's remote views into a real view so they can be read and
		// clicked.
		View view = notificationView();
		assertEquals("song1.mp3", ((TextView) view.findViewById(R.id.tvName)).getText().toString());
		assertNotNull(((ImageView) view.findViewById(R.id.ivNotifyImage)).getDrawable());
		assertEquals(R.drawable.pb_pause, playPauseIcon());
		// The lock-screen client keeps its metadata in a private bundle keyed by the retriever's
		// key numbers as strings.
		Bundle metadata = (Bundle) field(client(), "mMetadata");
		assertEquals("song1.mp3", metadata.getString("" + MediaMetadataRetriever.METADATA_KEY_TITLE));
		assertEquals(60000, metadata.getLong("" + MediaMetadataRetriever.METADATA_KEY_DURATION));
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, field(client(), "mPlaybackState"));

		click(view, R.id.btnNext);
		assertPlaying(2);
		click(view, R.id.btnPrevious);
		assertPlaying(1);
		click(view, R.id.btnPlayPause);
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.pb_play, playPauseIcon());
		assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, field(client(), "mPlaybackState"));
		// A fresh view is taken from the current notification before clicking again.
		click(notificationView(), R.id.btnPlayPause);
		assertTrue(player().isPlaying());
		// Pausing by broadcast also switches the notification icon to play.
		send(ACTION_CONTROLLER_PLAY_PAUSE_SONG);
		assertEquals(R.drawable.pb_play, playPauseIcon());
		send(ACTION_CONTROLLER_CLOSE_PLAYER);
		// Closing removes the notification and drops the remote control client.
		assertTrue(notifications().isEmpty());
		assertNull(service.mRemoteControlClientCompat);
	}

	@Test
	public void mediaKeysFromTheManifestReceiverReachTheService() {
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
		assertTrue(shadowOf(app).getReceiversForIntent(button).get(0) instanceof MusicIntentReceiver);
		// A key-up event changes nothing and song1 keeps playing; key() sends key-down events.
		send(button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(ACTION_UP, KEYCODE_MEDIA_NEXT)));
		assertPlaying(1);
		key(KEYCODE_MEDIA_NEXT);
		assertPlaying(2);
		key(KEYCODE_MEDIA_PREVIOUS);
		assertPlaying(1);
		key(KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(player().isPlaying());
		key(KEYCODE_MEDIA_PLAY);
		assertTrue(player().isPlaying());
		key(KEYCODE_MEDIA_PAUSE);
		assertFalse(player().isPlaying());
		// Stop releases the player.
		key(KEYCODE_MEDIA_STOP);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
	}

	@Test
	public void callsFromTheManifestReceiverPauseAndResumeTheMusic() {
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)).get(0) instanceof MyPhonecallReceiver);
		String ring = TelephonyManager.EXTRA_STATE_RINGING, idle = TelephonyManager.EXTRA_STATE_IDLE, offHook = TelephonyManager.EXTRA_STATE_OFFHOOK;
		// The outgoing call is announced before its state changes.
		send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "123"));
		// a missed call, an outgoing one, an answered incoming one
		for (String state : new String[] { ring, idle, offHook, idle, ring, offHook, idle }) {
			send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
			// Music plays only in the idle state: ringing and off-hook pause it, and idle resumes
			// it, even after a missed call.
			assertEquals(state, idle.equals(state), player().isPlaying());
		}
	}

	private void assertPlaying(int song) {
		assertEquals(uris.get(song), shadowOf(player()).getSourceUri());
		assertTrue(player().isPlaying());
	}

	private int state() {
		return extra(ACTION_MEDIA_RELOAD_CONTROLLER, KEY_MEDIA_STATE);
	}

	private MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private View notificationView() {
		// Applies the remote views with a plain FrameLayout as the parent.
		return notifications().get(0).contentView.apply(app, new FrameLayout(app));
	}

	private int playPauseIcon() {
		// The resource id the play/pause image was created from.
		return shadowOf(((ImageView) notificationView().findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
	}

	private Object client() throws Exception {
		return field(service.mRemoteControlClientCompat, "mClient");
	}

	private static Object field(Object object, String name) throws Exception {
		// Looks only at fields declared on the object's own class, not on its superclasses.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Scans newest first; returns null when the action was never broadcast.
	 */
	private Intent last(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	private int extra(String action, String key) {
		// -1 when the extra is missing; throws if no such broadcast was sent, since last() then
		// returns null.
		return last(action).getIntExtra(key, -1);
	}

	private void seek(int position) {
		send(new Intent(ACTION_CONTROLLER_SEEK_TO_POSITION).putExtra(KEY_SEEK_TO, position));
	}

	private void playAt(int position) {
		send(new Intent(ACTION_CONTROLLER_PLAY_SONG_AT_POSITION).putExtra(KEY_SONG_POSITION, position));
	}

	private void key(int code) {
		send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(ACTION_DOWN, code)));
	}

	private void send(String action) {
		send(new Intent(action));
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		idle(100);
	}

	private static void click(View view, int id) {
		view.findViewById(id).performClick();
		idle(100);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
