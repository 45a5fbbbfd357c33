/*
 * Drives MainActivity under Robolectric through its navigation drawer, tab switching, edit mode,
 * back key and promote dialogs. Each test checks which fragment sits in main_layout, the title,
 * and whether the activity finishes. Delayed messages and drawer slides run only when a test idles
 * the main looper, so the helpers tapRow and settle advance it by hand. recordInterstitial swaps
 * the activity's private adManager for a subclass that only records interstitial requests.
 * tearDown turns the suggested-apps flag back off, so one test setting it cannot change what back
 * does in the next.
 */
package com.dp.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.TestUtils;
import com.dp.videoplayer.fragment.AudioFragment;
import com.dp.videoplayer.fragment.EdittableBaseFragment;
import com.dp.videoplayer.fragment.HistoryFragment;
import com.dp.videoplayer.fragment.VideoFragment;
import com.dp.videoplayer.media_controller.MusicPlayerService;
import com.zenvinia.utility.adshelper.AdManager;
import com.zenvinia.utility.promotehelper.AppPromoteHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestUtils.resetSingletons();
	}

	@After
	public void tearDown() {
		// getAppAndExitWithSuggestedAppsShowThePromoteDialog turns this flag on; with it on, back
		// shows an exit dialog instead of finishing, which would break the back assertions of the
		// other tests.
		AppPromoteHelper.getInstances(RuntimeEnvironment.getApplication()).setSuggestedAppsShow(false);
	}

	@Test
	public void startShowsDrawerAndVideoTabAndStartsMusicService() {
		// Confirms Robolectric built the manifest's MainApplication rather than a plain
		// Application.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		// setup() runs create, start, resume and makes the activity visible, so the drawer list
		// and the first tab exist before any assertion.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView drawer = (ListView) activity.findViewById(R.id.lvNavigation);
		String[] rows = { "Video", "Audio", "History" };
		assertEquals(rows.length, drawer.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			// Each row is built fresh from the adapter rather than read from laid-out children, so
			// the check does not depend on the list having been measured.
			TextView title = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.menu_textView);
			assertEquals(rows[i], title.getText().toString());
		}
		assertEquals("Video", activity.getTitle().toString());
		// getNextStartedService returns the first service intent the activity started; it must
		// name MusicPlayerService.
		assertEquals(MusicPlayerService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void homeTogglesDrawerAndRowTapShowsTabThatSurvivesRotation() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

		// clickMenuItem returns true only when the activity handled the home item.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		// The drawer opens by animating, so it reports open only after settle runs the slide to
		// its end.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		// Row 2 is History.
		tapRow(activity, 2);
		// Right after the tap the old Video tab is still in main_layout; the swap shows only after
		// the looper advances 250 ms below.
		assertTrue(shown(activity) instanceof VideoFragment);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(shown(activity) instanceof HistoryFragment);
		assertEquals("History", activity.getTitle().toString());
		// Picking a row also closes the drawer, again by animation.
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		// recreate() destroys and rebuilds the activity, so History, its title and the checked
		// drawer row must all be restored from saved state.
		activity = controller.recreate().get();
		assertTrue(shown(activity) instanceof HistoryFragment);
		assertEquals("History", activity.getTitle().toString());
		assertEquals(2, ((ListView) activity.findViewById(R.id.lvNavigation)).getCheckedItemPosition());
	}

	@Test
	public void eachDrawerRowShowsItsOwnIcon() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvNavigation);
		int[] icons = { R.drawable.ic_video, R.drawable.ic_audio, R.drawable.ic_history };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.menu_icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void editThenBackLeavesEditModeThenAsksInterstitialAndFinishes() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Called before any edit or back step, because it waits until the activity has created its
		// AdManager.
		boolean[] interstitial = recordInterstitial(activity);
		EdittableBaseFragment video = shown(activity);

		// R.id.action_edit switches the visible tab into edit mode.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_edit));
		assertTrue(video.isEdited());

		// The first back only leaves edit mode: no finish and no interstitial.
		activity.onBackPressed();
		assertFalse(video.isEdited());
		assertFalse(activity.isFinishing());
		assertFalse(interstitial[0]);

		// With nothing left to undo, back requests the interstitial and finishes the activity.
		activity.onBackPressed();
		assertTrue(interstitial[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editAndBackActOnTheVisibleTabOnly() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Row 1 is Audio; the 250 ms idle lets the delayed tab swap happen.
		tapRow(activity, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		EdittableBaseFragment audio = shown(activity);
		assertTrue(audio instanceof AudioFragment);

		shadowOf(activity).clickMenuItem(R.id.action_edit);
		assertTrue(audio.isEdited());

		tapRow(activity, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		EdittableBaseFragment video = shown(activity);
		// Edit mode belongs to each fragment, so the Video tab starts unedited even while Audio
		// stays edited.
		assertFalse(video.isEdited());
		// Back goes to the visible, unedited Video tab, so it finishes the activity and leaves the
		// hidden Audio tab still in edit mode.
		activity.onBackPressed();
		assertTrue(audio.isEdited());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getAppAndExitWithSuggestedAppsShowThePromoteDialog() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		boolean[] interstitial = recordInterstitial(activity);

		shadowOf(activity).clickMenuItem(R.id.get_app);
		AlertDialog promote = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(promote.isShowing());
		// The promote dialog hides its positive button; only the negative one closes it.
		assertEquals(View.GONE, promote.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		promote.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the dismissal posted by the click before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		// With suggested apps on, back shows a second dialog and the activity finishes only after
		// its positive button.
		AppPromoteHelper.getInstances(activity).setSuggestedAppsShow(true);
		activity.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		// exit != promote makes sure a new dialog was shown, not the earlier promote dialog found
		// again.
		assertTrue(exit != promote && exit.isShowing());
		assertFalse(activity.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(interstitial[0]);
		assertTrue(activity.isFinishing());
	}

	private static void tapRow(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.lvNavigation);
		// getChildAt(position) matches the row only while the list starts at row 0; the position
		// also serves as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T shown(MainActivity activity) {
		// T comes from the caller's declared type; a fragment of another type fails with
		// ClassCastException where the result is assigned.
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
	}

	/** Runs the drawer's slide to its end, as drawing frames would. */
	private static void settle(DrawerLayout drawer) {
		// Forty 20 ms steps give 800 ms of simulated time, with computeScroll advancing the
		// drawer's scroller once per step.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}

	/** Waits for the ads config listener to make the activity's AdManager, then records its interstitial requests. */
	private static boolean[] recordInterstitial(MainActivity activity) throws Exception {
		// getDeclaredField finds the private field by name, so renaming adManager in MainActivity
		// breaks this helper.
		Field field = MainActivity.class.getDeclaredField("adManager");
		field.setAccessible(true);
		// Replacing the field before the listener has set it would let the listener overwrite the
		// recorder with a real AdManager.
		TestUtils.waitFor(() -> field.get(activity) != null);
		// A one-element array lets the anonymous subclass write the flag, since captured locals
		// must be effectively final.
		boolean[] asked = { false };
		field.set(activity, new AdManager(activity) {
			@Override
			public void showInterstitialAds() {
				asked[0] = true;
			}
		});
		return asked;
	}
}
