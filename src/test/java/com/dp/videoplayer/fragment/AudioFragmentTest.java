/*
 * Drives the Audio screen of MainActivity under Robolectric. setUp writes three mp3 files into two
 * folders, plus a text file and an mp4, into test storage. It registers fake artist and duration
 * metadata for each song, opens the Audio drawer row and waits until the expandable list holds two
 * folder groups. Tests then act through the helpers: they find song rows by their visible title,
 * tap them through the list's item-click path and run the main looper for 300 ms after each step.
 * Last, they check groups, intents, dialogs, toasts and the files on disk.
 */
package com.dp.videoplayer.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dp.videoplayer.R;
import com.dp.videoplayer.TestUtils;
import com.dp.videoplayer.activity.*;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.entity.MusicGroup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The audio list and deleting songs, from MainActivity's Audio row. */
@RunWith(RobolectricTestRunner.class)
public class AudioFragmentTest {
	/**
	 * Test storage root; every song path and every group path is resolved against it.
	 */
	private File dir;
	private MainActivity activity;
	private View tab;
	/**
	 * The expandable list of folder groups; row() searches only its currently laid-out children.
	 */
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		TestUtils.resetSingletons();
		dir = TestUtils.storage();
		// Durations are in milliseconds: 61000 ms is shown as 01:01 in the first test, and the
		// upper-case extension still counts as an mp3.
		song("Music/b.MP3", "Bob", 61000);
		song("Music/a.mp3", "Ann", 5000);
		song("Podcasts/talk.mp3", "Tom", 125000);
		// Neither this text file nor the mp4 may appear among the songs: the first test expects
		// Music to hold only a.mp3 and b.MP3.
		TestUtils.file(dir, "Music/notes.txt");
		TestUtils.file(dir, "Music/clip.mp4");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(R.id.lvNavigation);
		// Position 1 of the navigation drawer opens the Audio tab, as the title check in the first
		// test confirms.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		idle();
		tab = activity.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
		list = (ExpandableListView) tab.findViewById(R.id.listView);
		// Two groups, Music and Podcasts, are expected once loading ends; the idle afterwards lets
		// the list lay out its rows so row() can find them.
		TestUtils.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		idle();
	}

	@Test
	public void audioTabGroupsMp3sByFolderAllOpenAndPlaysAGroupOrAll() {
		assertEquals("Audio", activity.getTitle().toString());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		// a.mp3 comes before b.MP3 although b.MP3 was written first, so songs are ordered by name,
		// not by creation order.
		assertEquals("[a.mp3, b.MP3]", names(songsOf("Music")));
		assertEquals("[talk.mp3]", names(songsOf("Podcasts")));
		assertEquals("Bob", text(row("b.MP3"), R.id.song_artist));
		assertEquals("01:01", text(row("b.MP3"), R.id.song_duration));

		// Tapping a song starts PlaySongActivity with only that song's group as the playlist and
		// the tapped song's index in it, 1 for b.MP3.
		tap("b.MP3");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlaySongActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("[a.mp3, b.MP3]", names(intent.getParcelableArrayListExtra(PlaySongActivity.KEY_SONGS_LIST)));
		assertEquals(1, intent.getIntExtra(PlaySongActivity.KEY_SONG_POSITION, -1));
		// Play All sends all three songs from both groups and starts at index 0.
		tab.findViewById(R.id.btnPlayAll).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(3, intent.getParcelableArrayListExtra(PlaySongActivity.KEY_SONGS_LIST).size());
		assertEquals(0, intent.getIntExtra(PlaySongActivity.KEY_SONG_POSITION, -1));
	}

	@Test
	public void longPressEditsTapsToggleAndYesDeletesTheCheckedSongsAndEmptiedGroup() throws Exception {
		// A long press enters edit mode and checks the pressed song.
		assertTrue(row("talk.mp3").performLongClick());
		idle();
		assertEquals(View.VISIBLE, shown(R.id.viewDelete));
		assertEquals(View.GONE, shown(R.id.viewBrowse));
		assertTrue(((CheckBox) row("talk.mp3").findViewById(R.id.checkbox)).isChecked());
		// In edit mode taps toggle checks: b.MP3 is tapped twice and ends unchecked, leaving
		// talk.mp3 and a.mp3 checked.
		tap("a.mp3");
		tap("b.MP3");
		tap("b.MP3");

		tab.findViewById(R.id.btnDelete).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		String message = dialog.getContentView().getText().toString();
		assertTrue(message, message.startsWith("Do you want to delete these songs:"));
		assertTrue(message, message.contains("a.mp3") && message.contains("talk.mp3") && !message.contains("b.MP3"));
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
		// Podcasts lost its only song, so its group is removed and only Music remains.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("[b.MP3]", names(songsOf("Music")));
		// The list changes at once, but the files on disk are polled for with waitFor.
		TestUtils.waitFor(() -> !new File(dir, "Music/a.mp3").exists() && !new File(dir, "Podcasts/talk.mp3").exists());
		assertTrue(new File(dir, "Music/b.MP3").exists());
		// Deleting ends edit mode: the delete bar hides and the remaining row's checkbox is gone.
		assertEquals(View.GONE, shown(R.id.viewDelete));
		assertEquals(View.GONE, row("b.MP3").findViewById(R.id.checkbox).getVisibility());
	}

	@Test
	public void menuEditDeleteWithNothingCheckedAlertsAndCancelClearsTheChecks() {
		// The Edit menu item enters edit mode without checking any song.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_edit));
		idle();
		assertEquals(View.VISIBLE, shown(R.id.viewDelete));
		tab.findViewById(R.id.btnDelete).performClick();
		MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("No item is checked", alert.getContentView().getText().toString());
		alert.dismiss();
		tap("a.mp3");
		assertTrue(songsOf("Music").get(0).isChecked());
		// Cancel leaves edit mode and clears the checks without deleting anything.
		tab.findViewById(R.id.btnCancel).performClick();
		idle();
		assertFalse(songsOf("Music").get(0).isChecked());
		assertEquals(View.GONE, shown(R.id.viewDelete));
	}

	/**
	 * Creates the file and registers its artist and its duration, as a string of milliseconds,
	 * with the metadata retriever shadow under the file's path.
	 */
	private void song(String path, String artist, int ms) throws Exception {
		String file = TestUtils.file(dir, path).getPath();
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
	}

	/**
	 * Picks the group whose path equals the folder under dir; fails the test when none matches,
	 * for example after an emptied group was removed.
	 */
	private List<VideoLocal> songsOf(String folder) {
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			MusicGroup group = (MusicGroup) list.getExpandableListAdapter().getGroup(g);
			if (group.getPath().equals(new File(dir, folder).getPath())) {
				return group.getListAudios();
			}
		}
		throw new AssertionError("no group " + folder);
	}

	/**
	 * Formats names like a list's toString, such as [a.mp3, b.MP3], so a whole group compares as
	 * one string.
	 */
	private static String names(List<VideoLocal> songs) {
		return songs.stream().map(VideoLocal::getName).collect(Collectors.toList()).toString();
	}

	/**
	 * Views without a song_title view are skipped; a song that is not laid out is not found.
	 */
	private View row(String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.song_title) != null && name.equals(text(row, R.id.song_title))) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private void tap(String name) {
		// The position comes from the row view, so the row is looked up once for the position and
		// again for the click.
		int position = list.getPositionForView(row(name));
		list.performItemClick(row(name), position, list.getItemIdAtPosition(position));
		idle();
	}

	private int shown(int id) {
		return tab.findViewById(id).getVisibility();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main-looper tasks that fall due within the next 300 ms of fake time.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
