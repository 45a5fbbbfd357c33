/*
 * Shows previously viewed videos from the VideoLocal table in a grid, newest LastView first, and
 * lets the user play one or remove some or all of them from the history. initView wires the grid
 * and three buttons, and onResume reloads the list on a background thread each time the fragment
 * resumes. A long press enters edit mode with the pressed item already checked; while editing,
 * taps toggle checks and the Clear, Delete and Cancel buttons are shown. Both delete paths ask for
 * confirmation, update the adapter at once on the UI thread, then remove rows from the database on
 * a worker thread.
 */
package com.dp.videoplayer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dp.videoplayer.R;
import com.dp.videoplayer.activity.PlayVideoActivity;
import com.dp.videoplayer.adapter.VideoAdapter;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.data.VideoLocalDao;
import com.dp.videoplayer.utils.MyConstants;
import com.dp.videoplayer.utils.MyDatabaseHelper;
import com.dp.videoplayer.utils.Utils;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends EdittableBaseFragment implements View.OnClickListener {

    private VideoAdapter mVideoAdapter;
    private Button btnClear, btnDelete, btnCancel;
    private GridView mGridView;
    /**
     * DAO for the history table, shared by the loading query and both delete paths, all of which
     * use it from worker threads.
     */
    private VideoLocalDao mVideoLocalDao;
    /**
     * Shown while loadHistoryVideo's query runs and hidden once its results are posted back to the
     * UI thread.
     */
    private View progressBar;

    public HistoryFragment() {
    }

    public static HistoryFragment newInstance() {
        HistoryFragment historyFragment = new HistoryFragment();
        return historyFragment;
    }

    @Override
    protected void initView(View root) {
        // Taken from the shared database session before any listener is installed, so every later
        // query and delete goes through this one DAO.
        mVideoLocalDao = MyDatabaseHelper.getInstance(context).getmSession().getVideoLocalDao();
        btnClear = (Button) root.findViewById(R.id.btnClearHistory);
        btnDelete = (Button) root.findViewById(R.id.btnDeleteHistory);
        btnCancel = (Button) root.findViewById(R.id.btnCancel);
        mGridView = (GridView) root.findViewById(R.id.listView);
        progressBar = root.findViewById(R.id.progressBar);

        btnDelete.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The adapter starts empty; rows arrive only from loadHistoryVideo.
        mVideoAdapter = new VideoAdapter(context, new ArrayList<VideoLocal>());
        mGridView.setAdapter(mVideoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In edit mode a tap only flips the item's checked flag, which
                // checkAndDeleteHistory later reads to build its delete list; outside edit mode
                // the tap opens the player instead.
                if (isEdited) {
                    VideoLocal item = mVideoAdapter.getItem(position);
                    item.setChecked(!item.isChecked());
                    mVideoAdapter.notifyDataSetChanged();
                } else {
                    VideoLocal video = mVideoAdapter.getItem(position);
                    Intent intent = new Intent(context, PlayVideoActivity.class);
                    // The whole VideoLocal goes into the intent under FILE_VIDEO, so the
                    // receiving activity must read the same key.
                    intent.putExtra(MyConstants.FILE_VIDEO, video);
                    startActivity(intent);
                }
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Outside edit mode a long press checks the pressed item before switching modes,
                // so it is already selected when the delete buttons appear. Returning true
                // consumes the event, so no ordinary tap is also delivered for it.
                if (!isEdited) {
                    VideoLocal item = mVideoAdapter.getItem(position);
                    item.setChecked(true);
                    changeEditState(true);
                }
                return true;
            }
        });
        // Run once here so the buttons match the current edit flag before any toggling happens.
        showHideDeleteButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the grid reflect database changes made while the fragment
        // was in the background.
        loadHistoryVideo();
    }

    /**
     * Clear, Delete and Cancel all follow the edit flag together; the third expression is written
     * inverted but gives the same result as the first two.
     */
    private void showHideDeleteButtons() {
        btnClear.setVisibility(isEdited ? View.VISIBLE : View.GONE);
        btnDelete.setVisibility(isEdited ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(!isEdited ? View.GONE : View.VISIBLE);
    }

    @Override
    public void changeEditState(boolean editState) {
        super.changeEditState(editState);
        mVideoAdapter.setEdit(editState);
        // Leaving edit mode unchecks every item so the next edit session starts with no stale
        // selections; entering it keeps the check set by the long press.
        if (!editState) {
            for (int i = 0; i < mVideoAdapter.getCount(); i++){
                mVideoAdapter.getItem(i).setChecked(false);
            }
        }
        mVideoAdapter.notifyDataSetChanged();
        showHideDeleteButtons();
    }

    @Override
    protected void initialize(View root) {

    }

    /**
     * Queries all history rows sorted by LastView descending off the UI thread, then replaces the
     * adapter contents on the UI thread. If the query returns null or an empty list, only the
     * progress bar is hidden and the adapter keeps what it had.
     */
    private void loadHistoryVideo(){
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<VideoLocal> list = mVideoLocalDao.queryBuilder().orderDesc(VideoLocalDao.Properties.LastView).list();
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (list != null && list.size() > 0) {
                            mVideoAdapter.clear();
                            for (VideoLocal videoLocal : list){
                                mVideoAdapter.add(videoLocal);
                            }
                            mVideoAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    /**
     * Collects checked items and their names in adapter order. With none checked it shows an alert
     * and stays in edit mode; otherwise it asks for confirmation, and either answer leaves edit
     * mode, but only the positive one deletes.
     */
    private void checkAndDeleteHistory(){
        if (mVideoAdapter == null && mVideoAdapter.getCount() <= 0) {
            return;
        }
        final List<String> names = new ArrayList<String>();
        final List<VideoLocal> list = new ArrayList<VideoLocal>();
        for (int i = 0; i < mVideoAdapter.getCount(); i++){
            if (mVideoAdapter.getItem(i).isChecked()){
                list.add(mVideoAdapter.getItem(i));
                names.add(mVideoAdapter.getItem(i).getName());
            }
        }
        if (list.isEmpty()) {
            Utils.showAlertDialogMaterial(context, getString(R.string.delete), getString(R.string.message_no_song_is_checked));
        } else {
            // Names are joined with commas after the message and a space; checked items named a
            // and b give the message followed by " a,b".
            String message = getString(R.string.message_confirm_delete_history) + " " + StringUtils.join(names, ",");
            new MaterialDialog.Builder(context)
                    .title(R.string.delete)
                    .content(message)
                    .positiveText(R.string.yes_label)
                    .negativeText(R.string.no_label)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            deleteHistory(list);
                            Toast.makeText(context, getString(R.string.message_delete_successfully), Toast.LENGTH_SHORT).show();
                            changeEditState(false);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            changeEditState(false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks for confirmation before wiping the whole history; when the adapter is null or empty it
     * returns early and no dialog appears.
     */
    private void checkAndClearHistory(){
        if (mVideoAdapter == null || mVideoAdapter.getCount()  == 0) {
            return;
        }
        new MaterialDialog.Builder(context)
                .title(R.string.delete)
                .content(R.string.message_confirm_clear_history)
                .positiveText(R.string.yes_label)
                .negativeText(R.string.no_label)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        deleteAllHistory();
                        Toast.makeText(context, getString(R.string.message_delete_successfully), Toast.LENGTH_SHORT).show();
                        changeEditState(false);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        changeEditState(false);
                    }
                })
                .show();
    }

    /**
     * The grid is emptied first on the UI thread, then every row is deleted on a worker thread; an
     * exception from the delete is caught there and not reported.
     */
    private void deleteAllHistory(){
        mVideoAdapter.clear();
        mVideoAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mVideoLocalDao.deleteAll();
                }catch (Exception e){}
            }
        }).start();
    }

    /**
     * Removes the chosen items from the adapter and refreshes the grid immediately, then deletes
     * the same objects from the table in one transaction on a worker thread.
     */
    private void deleteHistory(final List<VideoLocal> list) {
        for (VideoLocal videoLocal : list){
            mVideoAdapter.remove(videoLocal);
        }
        mVideoAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mVideoLocalDao.deleteInTx(list);
                }catch (Exception e){}
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the three edit-mode buttons; clicks from any other view are
        // ignored.
        switch (view.getId()){
            case R.id.btnClearHistory:
                checkAndClearHistory();
                break;
            case R.id.btnDeleteHistory:
                checkAndDeleteHistory();
                break;
            case R.id.btnCancel:
                changeEditState(false);
                break;
        }
    }
}
