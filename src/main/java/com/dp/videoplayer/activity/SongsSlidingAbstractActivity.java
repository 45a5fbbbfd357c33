/*
 * Base activity that pairs a song list with a sliding player panel and keeps both in step with
 * playback broadcasts. initView finds the panel and list through the subclass's four id hooks,
 * places two player fragments and binds an empty MusicPlayingAdapter whose row clicks ask
 * MusicControllingHelper to play that position. While the activity is resumed, a receiver refills
 * the list, moves the highlighted row or empties the list, and every branch ends in
 * showHidePlayerView. The panel listener switches the drag player's option and keeps
 * isPanelExpanded current, and both container taps and back presses read that flag.
 */
package com.dp.videoplayer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dp.videoplayer.adapter.MusicPlayingAdapter;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.media_controller.Mp3PlayerFragment;
import com.dp.videoplayer.media_controller.MusicConstants;
import com.dp.videoplayer.media_controller.MusicControllingHelper;
import com.dp.videoplayer.utils.LogUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public abstract class SongsSlidingAbstractActivity extends BaseActionbarActivity implements MusicConstants {
    protected static final String TAG = "SongsSliding";

    private SlidingUpPanelLayout mSlidingPanel;
    protected ListView lvList;
    private View mViewPlayerContainer;
    private Mp3PlayerFragment mDragPlayer;
    private Mp3PlayerFragment mBottomPlayer;
    protected MusicPlayingAdapter mMusicPlayingAdapter;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while paused are not
     * received and the list keeps its old contents until the next one arrives.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CONTROLLER_SET_SONGS.equals(action)) {
                LogUtils.i("ACTION_CONTROLLER_SET_SONGS in activity");
                // A missing song list leaves the adapter untouched, but the panel visibility is
                // still recomputed below.
                ArrayList<VideoLocal> songs = intent.getParcelableArrayListExtra(KEY_SONGS);
                // Falls back to the first row when the extra is absent.
                int playingPosition = intent.getIntExtra(KEY_SONG_POSITION, 0);

                if (songs != null && mMusicPlayingAdapter != null) {
                    // The list is replaced as a whole in broadcast order, so row positions match
                    // the positions later sent back by the row click listener.
                    mMusicPlayingAdapter.clear();
                    for (VideoLocal song : songs) {
                        mMusicPlayingAdapter.add(song);
                    }
                    mMusicPlayingAdapter.setPlayingPosition(playingPosition);
                    lvList.smoothScrollToPosition(playingPosition);
                    // Redrawing after setPlayingPosition makes the highlighted title follow the
                    // new playing song.
                    mMusicPlayingAdapter.notifyDataSetChanged();
                }

                showHidePlayerView();
            } else if (ACTION_SONG_INFORMATION.equals(action)) {
                LogUtils.i("ACTION_SONG_INFORMATION in activity");
                int playingPosition = intent.getIntExtra(KEY_SONG_POSITION, 0);
                // Only the highlight and the scroll change here; the song list itself stays as it
                // was.
                mMusicPlayingAdapter.setPlayingPosition(playingPosition);
                lvList.smoothScrollToPosition(playingPosition);
                mMusicPlayingAdapter.notifyDataSetChanged();

                showHidePlayerView();
            } else if (ACTION_CONTROLLER_CLOSE_PLAYER.equals(action)) {
                LogUtils.i("ACTION_CONTROLLER_CLOSE_PLAYER in activity");
                // Emptying the adapter drops the count to zero, which makes the following call
                // hide the panel.
                mMusicPlayingAdapter.clear();
                showHidePlayerView();
            }
        }
    };

    /**
     * Each subclass supplies its own layout ids; initView casts the first two results to
     * SlidingUpPanelLayout and ListView, so those ids must name views of those types.
     */
    protected abstract int getSlidingPanelId();

    protected abstract int getListViewId();

    /**
     * This container is both the tap target that toggles the panel and the host of the drag player
     * fragment.
     */
    protected abstract int getDrawViewContainerId();

    protected abstract int getBottomPlayerViewContainerId();

    @Override
    protected void initView(Bundle savedInstanceState) {
        mSlidingPanel = (SlidingUpPanelLayout) findViewById(getSlidingPanelId());
        lvList = (ListView) findViewById(getListViewId());

        // slide player
        mDragPlayer = Mp3PlayerFragment.newInstance(Mp3PlayerFragment.PlayerOption.NORMAL);

        // bottom player
        mBottomPlayer = Mp3PlayerFragment.newInstance(Mp3PlayerFragment.PlayerOption.BOTTOM);

        // The drag player starts as NORMAL and is switched between NORMAL and TOP by the panel
        // listener, while the bottom player stays BOTTOM.
        mViewPlayerContainer = findViewById(getDrawViewContainerId());
        findViewById(getDrawViewContainerId()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle uses the flag kept by the slide listener instead of asking the panel
                // for its state.
                if (isPanelExpanded) {
                    mSlidingPanel.collapsePanel();
                } else {
                    mSlidingPanel.expandPanel();
                }
            }
        });
        // Each player is put in its own transaction, one in the panel container and one in the
        // bottom container. Replacing drops the copies restored after a configuration change.
        getSupportFragmentManager().beginTransaction().replace(getDrawViewContainerId(), mDragPlayer).commit();
        getSupportFragmentManager().beginTransaction().replace(getBottomPlayerViewContainerId(), mBottomPlayer).commit();

        // The adapter starts empty; songs arrive only through the set-songs broadcast.
        mMusicPlayingAdapter = new MusicPlayingAdapter(this, new ArrayList<VideoLocal>());
        lvList.setAdapter(mMusicPlayingAdapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed as is, which relies on the rows keeping the order of
                // the broadcast song list.
                MusicControllingHelper.playSongAtPosition(SongsSlidingAbstractActivity.this, position);
            }
        });

        setPanelListener();

        // With the adapter still empty this hides the panel until songs are broadcast.
        showHidePlayerView();
    }

    /**
     * Set true only on full expansion and false only on collapse; sliding, hiding and anchoring
     * leave it unchanged.
     */
    private boolean isPanelExpanded = false;

    private void showHidePlayerView() {
        // The panel shows only when the container exists and the list holds at least one song;
        // zero songs hides it.
        if (mViewPlayerContainer != null && mMusicPlayingAdapter != null && mMusicPlayingAdapter.getCount() > 0) {
            mSlidingPanel.showPanel();
        } else {
            mSlidingPanel.hidePanel();
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONTROLLER_SET_SONGS);
        intentFilter.addAction(ACTION_SONG_INFORMATION);
        intentFilter.addAction(ACTION_CONTROLLER_CLOSE_PLAYER);

        // Each resume registers once and each pause unregisters, so registrations do not
        // accumulate.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; the exit dialog appears only from the collapsed
        // state.
        if (isPanelExpanded) {
            mSlidingPanel.collapsePanel();
        } else {
            showExitDialog();
        }
    }

    private void setPanelListener() {
        mSlidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                mDragPlayer.changePlayerOption(Mp3PlayerFragment.PlayerOption.NORMAL);
                // During a drag the player is held at NORMAL and given the inverse offset, so an
                // offset of 0.25 passes 0.75, and the value runs from 1 when collapsed to 0 when
                // fully expanded.
                mDragPlayer.fadeoutView(1 - slideOffset);
            }

            @Override
            public void onPanelHidden(View panel) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                // At full expansion the drag player switches to TOP until the panel collapses
                // again.
                mDragPlayer.changePlayerOption(Mp3PlayerFragment.PlayerOption.TOP);
                isPanelExpanded = true;
            }

            @Override
            public void onPanelCollapsed(View panel) {
                mDragPlayer.changePlayerOption(Mp3PlayerFragment.PlayerOption.NORMAL);
                isPanelExpanded = false;
            }

            @Override
            public void onPanelAnchored(View panel) {

            }
        });
    }

    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Back");
        builder.setMessage("Do you want to stop playing music?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Yes closes the player through the controller and then finishes this activity.
                MusicControllingHelper.closeMusicPlayer(getApplicationContext());
                finish();
            }
        });
        builder.setNeutralButton("Minimize", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // back to home screen
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK launches the home screen in its own task; the player is not closed, so
                // playback goes on.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
