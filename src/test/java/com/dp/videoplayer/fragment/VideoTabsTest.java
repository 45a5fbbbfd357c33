/*
 * Exercises MainActivity's video tabs under Robolectric: the video grid with its metadata and
 * thumbnails, the file scan's filtering rules, and picking a folder through FileChooserActivity
 * and remembering it. It also covers edit mode with video deletion, and the History tab as filled
 * by PlayVideoActivity. setUp resets singletons and gives each test fresh storage. Tests write
 * files, and sometimes VideoLocal rows through dao(), start activities and poll with waitFor for
 * background loads. Fake media comes from the metadata retriever and media player shadows, keyed
 * by file path. The small helpers read grid cells, text views, the edit bars and the latest
 * dialog.
 */
package com.dp.videoplayer.fragment;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static com.dp.videoplayer.TestUtils.file;
import static com.dp.videoplayer.TestUtils.resetSingletons;
import static com.dp.videoplayer.TestUtils.storage;
import static com.dp.videoplayer.TestUtils.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dp.videoplayer.R;
import com.dp.videoplayer.activity.MainActivity;
import com.dp.videoplayer.activity.PlayVideoActivity;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.data.VideoLocalDao;
import com.dp.videoplayer.utils.FileFilterHelper;
import com.dp.videoplayer.utils.MyDatabaseHelper;
import com.dp.videoplayer.utils.MySharedPreferences;
import com.ipaulpro.afilechooser.FileChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The video list, a video folder, deleting videos and the history, from MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class VideoTabsTest {

	private File dir;

	@Before
	public void setUp() throws Exception {
		resetSingletons();
		dir = storage();
	}

	@Test
	public void videoTabListsVideosByNameWithMetadataAndThumbnail() throws Exception {
		// Only a.mkv gets metadata and a frame, so B.MP4 shows the unknown placeholder and the
		// default image.
		String a = file(dir, "movies/a.mkv").getPath();
		file(dir, "B.MP4");
		addMetadata(a, METADATA_KEY_DURATION, "95000");
		addMetadata(a, METADATA_KEY_VIDEO_WIDTH, "1280");
		addMetadata(a, METADATA_KEY_VIDEO_HEIGHT, "720");
		// A 7x5 bitmap registered at time 1 serves as the thumbnail; its width of 7 is how the
		// test recognizes it in the ImageView.
		ShadowMediaMetadataRetriever.addFrame(a, 1, Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
		GridView grid = grid(start());
		// Two items are expected: a.mkv from a subfolder and B.MP4 from the root.
		waitFor(() -> grid.getAdapter().getCount() == 2);

		View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
		// 95000 ms is shown as 01:35; the width and height join as 1280x720.
		assertEquals("a.mkv 1280x720 01:35", cell(first));
		// With no resolution the middle field is empty, which gives two spaces, and the duration
		// reads Unknown.
		assertEquals("B.MP4  Unknown", cell(second));
		ImageView thumb = first.findViewById(R.id.imageView);
		// The thumbnail arrives after the cell is built, so the test polls until the bitmap is in
		// place.
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 7);
		assertEquals(R.drawable.ic_image_default,
				shadowOf(((ImageView) second.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void scanSkipsHiddenNamesAndAndroidOnlyAtTheTopLevel() throws Exception {
		// A leading dot and an Android folder are skipped only at the root. d.mp3 and e.xmp4 do
		// not match the video pattern. keep.Mov shows that extensions match regardless of case.
		for (String path : new String[] { ".hidden/a.mp4", ".b.mp4", "Android/data/c.mp4", "d.mp3", "e.xmp4",
				"f/.g/keep.3gp", "f/Android/keep.Mov", "keep.mpeg", "f/.keep.wmv" }) {
			file(dir, path);
		}
		List<String> found = new ArrayList<String>();
		for (VideoLocal video : FileFilterHelper.getFilesInPattern(FileFilterHelper.VIDEO_PATTERN)) {
			// Makes each path relative to dir by cutting its path and the separator.
			found.add(video.getPath().substring(dir.getPath().length() + 1));
		}
		// Sorted because the order the scan returns is not part of the check.
		Collections.sort(found);
		assertEquals(Arrays.asList("f/.g/keep.3gp", "f/.keep.wmv", "f/Android/keep.Mov", "keep.mpeg"), found);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void browseListsAndRemembersThePickedFolderUntilAllVideos() throws Exception {
		// The file chooser starts from external storage, so that is pointed at the test directory.
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
		for (String path : new String[] { "top.mp4", "movies/m1.mp4", "movies/sub/m2.avi" }) {
			file(dir, path);
		}
		MainActivity activity = start();
		GridView grid = grid(activity);
		// All three videos, including the one two levels down, are listed before browsing.
		waitFor(() -> grid.getAdapter().getCount() == 3);

		activity.findViewById(R.id.browseBtn).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The chooser is built from the exact intent MainActivity started for a result.
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, request).setup().get();
		// The first child of the chooser's content view is its file list.
		ListView files = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		// Clicks movies/ to enter the folder, then m1.mp4 to pick a file; positions are looked up
		// in the adapter by name.
		for (String name : new String[] { "movies/", "m1.mp4" }) {
			files.performItemClick(null, ((ArrayAdapter<String>) files.getAdapter()).getPosition(name), 0);
		}
		// Hands the chooser's result code and intent back to MainActivity for the same request.
		shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		String folder = new File(dir, "movies").getPath();
		List<String> inFolder = Arrays.asList("m1.mp4", "m2.avi");
		// Picking a file in movies lists that folder's tree, including sub/m2.avi, but not
		// top.mp4.
		waitFor(() -> names(grid).equals(inFolder));
		assertTrue(text(activity, R.id.tvPath).endsWith(folder));
		// The folder is kept in shared preferences, so the next launch opens it again.
		assertEquals(folder, MySharedPreferences.getInstance().getLastVideoPath());

		// A new activity instance reads the saved path and shows the same two videos.
		MainActivity next = start();
		GridView nextGrid = grid(next);
		waitFor(() -> names(nextGrid).equals(inFolder));
		assertEquals(folder, text(next, R.id.tvPath));
		next.findViewById(R.id.btnAllVideo).performClick();
		// Sleeping does not run the main looper, so the check of 0 shows that the grid was emptied
		// and that the new scan results had not yet reached it.
		Thread.sleep(1000);
		assertEquals("the scan changed the grid's list off the UI thread", 0, nextGrid.getAdapter().getCount());
		waitFor(() -> nextGrid.getAdapter().getCount() == 3);
		// An empty path label and an empty saved path stand for all videos.
		assertEquals("", text(next, R.id.tvPath));
		assertEquals("", MySharedPreferences.getInstance().getLastVideoPath());
	}

	@Test
	public void longPressEditsAndDeleteRemovesCheckedFilesAndTheirHistory() throws Exception {
		File a = file(dir, "a.mp4"), b = file(dir, "b.mp4"), c = file(dir, "c.mp4");
		// A history row for b.mp4 that deleting the file must remove as well.
		dao().insert(new VideoLocal(null, "b.mp4", b.getPath(), 5000L, 60000, null, 1L));
		MainActivity activity = start();
		GridView grid = grid(activity);
		waitFor(() -> grid.getAdapter().getCount() == 3);

		// Long-pressing row 1, b.mp4, enters edit mode and checks it.
		longPress(grid, 1);
		assertEditing(activity, true);
		CheckBox box = grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkbox);
		assertTrue(box.isChecked() && box.getVisibility() == View.VISIBLE);
		// Checks c.mp4, then toggles a.mp4 on and off, leaving b.mp4 and c.mp4 checked.
		for (int row : new int[] { 2, 0, 0 }) {
			grid.performItemClick(null, row, row);
		}
		activity.findViewById(R.id.btnDelete).performClick();
		// The confirmation lists checked names in grid order, joined by commas.
		assertEquals("Do you want to delete these videos: b.mp4,c.mp4", answer(DialogAction.POSITIVE));
		assertEquals(Arrays.asList("a.mp4"), names(grid));
		// Both files and b.mp4's history row must go, while a.mp4 stays.
		waitFor(() -> !b.exists() && !c.exists() && dao().count() == 0);
		assertTrue(a.exists());
		assertEditing(activity, false);
	}

	@Test
	public void editModeEndsWithoutDeletingOnNoCancelAndBackAndAlertsWhenNothingIsChecked() throws Exception {
		File a = file(dir, "a.mp4");
		MainActivity activity = start();
		GridView grid = grid(activity);
		waitFor(() -> grid.getAdapter().getCount() == 1);

		shadowOf(activity).clickMenuItem(R.id.action_edit);
		assertEditing(activity, true);
		activity.findViewById(R.id.btnDelete).performClick();
		// With nothing checked, OK on the alert keeps edit mode on.
		assertEquals("No item is checked", answer(DialogAction.POSITIVE));
		assertEditing(activity, true);
		grid.performItemClick(null, 0, 0);
		activity.findViewById(R.id.btnDelete).performClick();
		// No in the confirmation ends edit mode and keeps the file.
		answer(DialogAction.NEGATIVE);
		assertEditing(activity, false);
		longPress(grid, 0);
		activity.findViewById(R.id.btnCancel).performClick();
		assertEditing(activity, false);
		assertFalse(((VideoLocal) grid.getAdapter().getItem(0)).isChecked());
		longPress(grid, 0);
		// Back while editing only ends edit mode; the activity keeps running.
		activity.onBackPressed();
		assertEditing(activity, false);
		assertFalse(((VideoLocal) grid.getAdapter().getItem(0)).isChecked());
		assertFalse(activity.isFinishing());
		assertTrue(a.exists());
	}

	@Test
	public void backFromAVideoSavesHistoryThatTheHistoryTabListsNewestFirst() throws Exception {
		File a = file(dir, "a.mp4"), b = file(dir, "b.mp4");
		for (File f : new File[] { a, b }) {
			// 90000 ms of fake media for each file, so the player can prepare it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(90000, 0));
		}
		// Every new player's shadow reports 640x360; these shadow fields are written by
		// reflection.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
		// b.mp4 starts in history at 00:20 of 01:30 with a last-view value of 1, which
		// playAndGoBack's count does not include.
		dao().insert(new VideoLocal(null, "b.mp4", b.getPath(), 20000L, 90000, null, 1L));
		// The controller is kept so the activity can be paused and resumed later.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		GridView grid = grid(main.get());
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		// After 5000 ms of play, a.mp4 is saved as the one row with a last-view value above 1.
		playAndGoBack(main.get(), 5000, 1);

		GridView history = showHistory(main.get());
		waitFor(() -> history.getAdapter().getCount() == 2);
		// a.mp4 shows 00:05 of 01:30 and the player's resolution; b.mp4's seeded row has no
		// resolution.
		assertEquals("a.mp4 640x360 00:05 - 01:30", cell(history.getAdapter().getView(0, null, history)));
		assertEquals("b.mp4  00:20 - 01:30", cell(history.getAdapter().getView(1, null, history)));
		history.performItemClick(null, 1, 1);
		// Reopening b.mp4 resumes at 20000 ms, so 6000 ms more gives 26000 ms, shown as 00:26.
		playAndGoBack(main.get(), 6000, 2);
		// Pausing and resuming reloads the history, with b.mp4 now first as the newest.
		main.pause().resume();
		waitFor(() -> names(history).equals(Arrays.asList("b.mp4", "a.mp4")));
		assertEquals("b.mp4 640x360 00:26 - 01:30", cell(history.getAdapter().getView(0, null, history)));
		// Replaying updates b.mp4's row rather than adding another.
		assertEquals(2, dao().count());
	}

	@Test
	public void historyEditModeDeletesCheckedRowsAndClearsAllAfterConfirmation() throws Exception {
		for (int i = 1; i <= 3; i++) {
			// Last-view values 1 to 3 make v3 the newest, so history lists v3, v2, v1.
			dao().insert(new VideoLocal(null, "v" + i + ".mp4", dir + "/v" + i + ".mp4", 1000L, 9000, null, (long) i));
		}
		MainActivity activity = start();
		GridView history = showHistory(activity);
		waitFor(() -> history.getAdapter().getCount() == 3);

		shadowOf(activity).clickMenuItem(R.id.action_edit);
		activity.findViewById(R.id.btnDeleteHistory).performClick();
		assertEquals("No item is checked", answer(DialogAction.POSITIVE));
		// Rows 0 and 2 are v3 and v1.
		history.performItemClick(null, 0, 0);
		history.performItemClick(null, 2, 2);
		activity.findViewById(R.id.btnDeleteHistory).performClick();
		assertEquals("Do you want to remove these videos from history: v3.mp4,v1.mp4", answer(DialogAction.POSITIVE));
		assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
		waitFor(() -> dao().count() == 1);
		assertEquals(Arrays.asList("v2.mp4"), names(history));
		// The delete ends edit mode, which hides Clear All; a long press shows it again.
		assertEquals(View.GONE, activity.findViewById(R.id.btnClearHistory).getVisibility());

		longPress(history, 0);
		activity.findViewById(R.id.btnClearHistory).performClick();
		assertEquals("Do you want to clear all history?", answer(DialogAction.POSITIVE));
		waitFor(() -> dao().count() == 0);
		assertEquals(0, history.getAdapter().getCount());
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static GridView showHistory(MainActivity activity) {
		((ListView) activity.findViewById(R.id.lvNavigation)).performItemClick(null, 2, 2);
		// Position 2 of the drawer is History; 250 ms of main-looper time lets the fragment switch
		// before the title check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals("History", activity.getTitle().toString());
		return grid(activity);
	}

	/** Plays the video the activity started for that long, goes back and waits for the saved rows. */
	private static void playAndGoBack(MainActivity activity, int ms, long saved) throws Exception {
		// getNextStartedActivity also removes the intent from the shadow's queue, so each call
		// gets the next video started.
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Advances fake time by ms milliseconds, which becomes the saved position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		player.onBackPressed();
		// Polls until exactly saved rows have a last-view value above 1; seeded rows use 1 and
		// only count once they are played.
		waitFor(() -> dao().queryBuilder().where(VideoLocalDao.Properties.LastView.gt(1)).count() == saved);
	}

	private static void longPress(GridView grid, int row) {
		// Calls the listener directly with a null view, passing the row as both position and id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, row, row);
	}

	private static GridView grid(MainActivity activity) {
		return (GridView) activity.findViewById(R.id.listView);
	}

	private static VideoLocalDao dao() {
		// Uses the app's own database session, so rows written here are the ones the activities
		// read.
		return MyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getmSession().getVideoLocalDao();
	}

	/**
	 * Reads adapter items rather than views, so rows that are not laid out count too.
	 */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((VideoLocal) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The cell's name, resolution and duration. */
	private static String cell(View cell) {
		// Joins with single spaces, so an empty field leaves two spaces in a row.
		return ((TextView) cell.findViewById(R.id.video_name)).getText() + " "
				+ ((TextView) cell.findViewById(R.id.video_resolution)).getText() + " "
				+ ((TextView) cell.findViewById(R.id.video_duration)).getText();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertEditing(MainActivity activity, boolean editing) {
		// Edit mode shows the delete bar and hides the browse bar; otherwise the reverse.
		assertEquals(editing ? View.VISIBLE : View.GONE, activity.findViewById(R.id.viewDelete).getVisibility());
		assertEquals(editing ? View.GONE : View.VISIBLE, activity.findViewById(R.id.viewBrowse).getVisibility());
	}

	/** Answers the latest dialog with that button and returns what it said. */
	private static String answer(DialogAction action) {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getActionButton(action).performClick();
		return dialog.getContentView().getText().toString();
	}
}
