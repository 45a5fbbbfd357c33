/*
 * Shows the song list passed in the starting intent and plays it through the music service. It
 * extends SongsSlidingAbstractActivity, supplying the layout and the view ids for the sliding
 * player panel. All setup happens in initView after the parent's, and initialize is empty.
 * Playback starts automatically from the intent's position after half a second, and tapping a row
 * plays the same list from that row.
 */
package com.dp.videoplayer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dp.videoplayer.R;
import com.dp.videoplayer.adapter.SongAdapter;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.media_controller.MusicControllingHelper;
import com.dp.videoplayer.utils.LogUtils;

import java.util.ArrayList;

public class PlaySongActivity extends SongsSlidingAbstractActivity {

	/**
	 * Callers put a parcelable ArrayList of VideoLocal under KEY_SONGS_LIST and the starting index
	 * as an int under KEY_SONG_POSITION.
	 */
	public static final String KEY_SONGS_LIST = "listSong";
	public static final String KEY_SONG_POSITION = "songPosition";

	/*****************************************************************************/

	private SongAdapter mSongAdapter;

	/*****************************************************************************/

	private ListView lvSongs;

	/***************************************************************************/

	private ArrayList<VideoLocal> mSongList;

	@Override
	protected int getActivityLayout() {
		return R.layout.activity_playsong;
	}

	@Override
	protected int getListViewId() {
		return R.id.lvList;
	}

	@Override
	protected int getDrawViewContainerId() {
		return R.id.containerPlayer;
	}

	@Override
	protected int getBottomPlayerViewContainerId() {
		return R.id.containerPlayerBottom;
	}

	@Override
	protected int getSlidingPanelId() {
		return R.id.sliding_layout;
	}

	@Override
	protected void initBeforeSetContent() {
		super.initBeforeSetContent();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Runs the parent's setup first, so its views exist before this list is wired.
		super.initView(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		lvSongs = (ListView) findViewById(R.id.lvSongs);

		// The list is null when the extra is missing, and the position defaults to 0 when it is
		// absent.
		mSongList = getIntent().getParcelableArrayListExtra(KEY_SONGS_LIST);
		final int positionClicked = getIntent()
				.getIntExtra(KEY_SONG_POSITION, 0);

		// With no list, only a toast is shown; there is no adapter and nothing plays.
		if (mSongList == null) {
			Toast.makeText(PlaySongActivity.this,
					"Unexpected error. Please restart this application",
					Toast.LENGTH_SHORT).show();
		} else {

			mSongAdapter = new SongAdapter(PlaySongActivity.this, mSongList);
			lvSongs.setAdapter(mSongAdapter);
			lvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtils.i("Clicked position: " + position);
					// Passes the whole list along with the tapped index.
					MusicControllingHelper.playSongs(context, mSongList, position);
				}
			});

			LogUtils.i("Songs size: " + mSongList.size() + ", position: " + positionClicked);
			// The first song starts 500 ms after setup, from positionClicked. Example: a position
			// of 2 in a five-song list starts the third song.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					MusicControllingHelper.playSongs(PlaySongActivity.this,
							mSongList, positionClicked);
				}
			}, 500);
		}
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		// The action-bar up arrow behaves exactly like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
