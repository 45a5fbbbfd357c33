/*
 * Hosts a navigation drawer that swaps video, audio and history fragments into the main layout.
 * Before the layout is set, it initializes the media library, starts the music service and loads
 * the promotion config. initView loads ads and builds the drawer list, then initialize creates the
 * fragments and restores the selected menu from saved state. The mMenu field is shared by drawer
 * clicks, the edit action, back handling and state saving, so each of them acts on the fragment
 * currently shown. Back first leaves a fragment's edit mode; otherwise it takes the exit path,
 * which may show an interstitial ad.
 */
package com.dp.videoplayer.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.adapter.MenuAdapter;
import com.dp.videoplayer.entity.MyMenu;
import com.dp.videoplayer.fragment.AudioFragment;
import com.dp.videoplayer.fragment.FragmentTransactionHelper;
import com.dp.videoplayer.fragment.HistoryFragment;
import com.dp.videoplayer.fragment.VideoFragment;
import com.dp.videoplayer.media_controller.MusicControllingHelper;
import com.dp.videoplayer.utils.MyConstants;
import com.zenvinia.utility.adshelper.AdManager;
import com.zenvinia.utility.promotehelper.AppPromoteHelper;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActionbarActivity implements
		MyConstants {

	/**
	 * Indices line up with drawer rows, MENU_TITLE and MENU_ICON. The drawer builds only as many
	 * rows as MENU_TITLE has entries (three), so DIRECTORY gets no row.
	 */
	public enum MENU {
		VIDEO(0), AUDIO(1), HISTORY(2), DIRECTORY(3);

		private final int index;

		MENU(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/**************************************************/

	private static final int REQUEST_CODE = 6384;

	private final String TAG_VIDEO_FRAGMENT = "VIDEO";
	private final String TAG_AUDIO_FRAGMENT = "AUDIO";

	/**
	 * Bundle key under which onSaveInstanceState stores mMenu's ordinal and initialize reads it
	 * back.
	 */
	private final String MENU_POSITION = "menu_position";

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle actionBarDrawerToggle;

	private ListView listViewLeft;
	private String[] MENU_TITLE;
	/**
	 * Read in parallel with MENU_TITLE by the same index, so it must have at least as many entries
	 * as there are titles.
	 */
	public static final int[] MENU_ICON = { R.drawable.ic_video, R.drawable.ic_audio, R.drawable.ic_history, R.drawable.ic_directory };

	/****************************************************/
	private VideoFragment mVideoFragment;
	private AudioFragment mAudioFragment;
	private HistoryFragment mHistoryFragment;

	/* Manage pushing fragment into container */
	private FragmentTransactionHelper mFragmentTransactionHelper;

	/* SelectedFragment */
	private MENU mMenu = MENU.VIDEO;

	/**
	 * Stays null until the ads config listener fires, which is why both exit paths check it before
	 * showing an interstitial.
	 */
	private AdManager adManager;

	@Override
	protected int getActivityLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void initBeforeSetContent() {
		super.initBeforeSetContent();

		/* Initialize Media Library */
		Vitamio.isInitialized(getApplicationContext());

		// Started here, before any fragment exists, and stopped again in onDestroy.
		MusicControllingHelper.startMusicService(this);

		AppPromoteHelper.getInstances(getApplicationContext()).loadRemoteConfigOffUiThread();

	}

	@SuppressWarnings("deprecation")
	private void loadAds() {
		final ViewGroup bannerView = (ViewGroup) findViewById(R.id.bannerView);
		// The ad config loads asynchronously, so the banner and interstitials are created only in
		// the callback. Of the two AdManagers, only the one built with false is kept in adManager
		// for later use.
		AdManager.initAds(
				this,
				ConfigAdsUrl,
				"203529985",
				new AdManager.OnAdsConfigListener() {

					@Override
					public void onAdsConfigLoaded() {
						AdManager temp = new AdManager(MainActivity.this);
						temp.loadInterstitialAds(true,
								"YOUR_INTERSTITIAL_AD_UNIT_ID");

						adManager = new AdManager(MainActivity.this);
						adManager.loadInterstitialAds(false,
								"YOUR_INTERSTITIAL_AD_UNIT_ID");
						adManager.addBanners(bannerView, "YOUR_BANNER_AD_UNIT_ID");
					}
				});
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		// Runs after setContentView, so findViewById can locate the banner container.
		loadAds();

		// Must be filled before setUpNavigation, because the drawer loop sizes itself from this
		// array.
		MENU_TITLE = new String[] { getString(R.string.tab_video),
				getString(R.string.tab_audio), getString(R.string.tab_history) };

		/***************************************/
		setUpNavigation();

		/***************************************/

		ActionBar actionBar = getSupportActionBar();
		// Enables the home icon so that its taps reach actionBarDrawerToggle in
		// onOptionsItemSelected.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	protected void initialize(Bundle savedInstanceState) {

		// Initialize helper
		mFragmentTransactionHelper = new FragmentTransactionHelper(this,
				R.id.main_layout);

		// Initialize Fragment
		mVideoFragment = VideoFragment.newInstance();
		mAudioFragment = AudioFragment.newInstance();
		mHistoryFragment = HistoryFragment.newInstance();

		// Restore the selected menu position
		int pos = 0;
		if (savedInstanceState != null) {
			pos = savedInstanceState.getInt(MENU_POSITION);
		}
		if (pos <= 0)
			pos = 0;
		mMenu = MENU.values()[pos];
		listViewLeft.setItemChecked(pos, true);
		selectFragment(mMenu);
	}

	private void setUpNavigation() {

		listViewLeft = (ListView) findViewById(R.id.lvNavigation);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// define action for simple navigation
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.message_open_drawer, R.string.message_close_drawer);
		// Registering the toggle as drawer listener keeps the action-bar icon in step with the
		// drawer's open and close state.
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

		List<MyMenu> menuList = new ArrayList<MyMenu>();
		// Example: titles video, audio and history pair with ic_video, ic_audio and ic_history,
		// giving three rows.
		for (int i = 0; i < MENU_TITLE.length; i++) {
			menuList.add(new MyMenu(MENU_TITLE[i], MENU_ICON[i]));
		}

		MenuAdapter menuAdapter = new MenuAdapter(this, menuList);

		// set adapter to menu left
		listViewLeft.setAdapter(menuAdapter);

		// Set onclick to fill change fragment
		addNavigationClickListener();
	}

	private void addNavigationClickListener() {

		listViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row position is used directly as the MENU ordinal.
				mMenu = MENU.values()[position];

				// The swap runs 250 ms later while the drawer closes. mMenu is read when the
				// runnable fires, so a second tap within that window decides which fragment is
				// shown.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						selectFragment(mMenu);
					}
				}, 250);
				mDrawerLayout.closeDrawers();

			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Syncs the indicator after the activity's state is restored, so it matches whether the
		// drawer is open.
		if (actionBarDrawerToggle != null) {
			actionBarDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		// The toggle consumes home taps; only items it does not handle reach the switch.
		boolean handle = actionBarDrawerToggle.onOptionsItemSelected(item);
		if (!handle) {
			switch (id) {
			case R.id.get_app:
				AppPromoteHelper appPromoteHelper = AppPromoteHelper
						.getInstances(this);
				// Passes false here, unlike showExitDialog, which passes true.
				appPromoteHelper.setExitDialog(false);
				appPromoteHelper.showPromoteDialog(this,
						new AppPromoteHelper.OnPromoteDialogClickListener() {
							@Override
							public void OnDismissClicked() {
								super.OnDismissClicked();
							}
						});
				break;

			case R.id.action_edit:
				// Turns on edit mode only in the fragment matching mMenu, and only when it is not
				// already editing.
				if (mMenu == MENU.HISTORY && mHistoryFragment != null && !mHistoryFragment.isEdited()) {
					mHistoryFragment.changeEditState(true);
				}
				else if (mMenu == MENU.VIDEO && mVideoFragment != null && !mVideoFragment.isEdited()) {
					mVideoFragment.changeEditState(true);
				}
				else if (mMenu == MENU.AUDIO && mAudioFragment != null && !mAudioFragment.isEdited()) {
					mAudioFragment.changeEditState(true);
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the ordinal, which equals getIndex for every MENU value, so initialize can index
		// MENU.values() with it.
		outState.putInt(MENU_POSITION, mMenu.ordinal());
	}

	/**
	 * Select fragment
	 * 
	 * @param menu
	 */
	public void selectFragment(MENU menu) {
		// Creates the fragment if its field is null, then replaces the container content with it.
		// Afterwards it sets the title from MENU_TITLE by index and closes the drawers, which also
		// happens on the initial call from initialize.
		switch (menu) {
		case VIDEO:
			if (mVideoFragment == null) {
				mVideoFragment = VideoFragment.newInstance();
			}
			mFragmentTransactionHelper.replaceFragmentToView(mVideoFragment,
					false);
			break;
		case AUDIO:
			if (mAudioFragment == null) {
				mAudioFragment = AudioFragment.newInstance();
			}
			mFragmentTransactionHelper.replaceFragmentToView(mAudioFragment,
					false);
			break;
		case HISTORY:
			if (mHistoryFragment == null) {
				mHistoryFragment = HistoryFragment.newInstance();
			}
			mFragmentTransactionHelper.replaceFragmentToView(mHistoryFragment,
					false);
			break;
		default:
			break;
		}

		setTitle(MENU_TITLE[menu.getIndex()]);
		mDrawerLayout.closeDrawers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the service started in initBeforeSetContent.
		MusicControllingHelper.stopMusicService(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode in the fragment for mMenu; only when that fragment is not
		// editing does it go to the exit flow.
		if (mMenu == MENU.HISTORY && mHistoryFragment != null && mHistoryFragment.isEdited()) {
			mHistoryFragment.changeEditState(false);
		}
		else if (mMenu == MENU.VIDEO && mVideoFragment != null && mVideoFragment.isEdited()) {
			mVideoFragment.changeEditState(false);
		}
		else if (mMenu == MENU.AUDIO && mAudioFragment != null && mAudioFragment.isEdited()) {
			mAudioFragment.changeEditState(false);
		}
		else {
			showExitDialog();
		}
	}

	protected void showExitDialog() {
		AppPromoteHelper appPromoteHelper = AppPromoteHelper
				.getInstances(this);
		// When suggested apps are shown, the dialog decides what happens. Only its exit button
		// shows an interstitial and finishes the activity; dismiss and minimize only call super.
		if (appPromoteHelper.isSuggestedAppsShow()) {
			appPromoteHelper.setExitDialog(true);
			appPromoteHelper.showPromoteDialog(this,
					new AppPromoteHelper.OnPromoteDialogClickListener() {

						@Override
						public void OnExitClicked() {
							super.OnExitClicked();
							// Ads may not be loaded yet
							if (adManager != null) {
								adManager.showInterstitialAds();
							}
							finish();
						}

						@Override
						public void OnDismissClicked() {
							super.OnDismissClicked();
						}

						@Override
						public void OnMinimizeClicked() {
							super.OnMinimizeClicked();
						}
					});
		} else {
			// Without the dialog, the activity shows an interstitial if one was loaded and
			// finishes at once.
			if (adManager != null) {
				adManager.showInterstitialAds();
			}
			finish();
		}
	}

}
