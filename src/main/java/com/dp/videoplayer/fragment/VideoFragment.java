/*
 * Lists video files from storage in a grid, either from a storage-wide pattern scan or from one
 * folder picked through a file chooser. The chosen folder is saved in shared preferences so the
 * next initView rescans it. Scans run on worker threads and refill the videos list on the UI
 * thread. Tapping plays a video; a long press enters edit mode, where taps toggle checks and a
 * confirmed delete removes the files from disk along with their matching history rows. The bottom
 * bar switches between browse and delete controls as the edit flag changes.
 */
package com.dp.videoplayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dp.videoplayer.R;
import com.dp.videoplayer.activity.PlayVideoActivity;
import com.dp.videoplayer.adapter.VideoAdapter;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.data.VideoLocalDao;
import com.dp.videoplayer.utils.FileFilterHelper;
import com.dp.videoplayer.utils.LogUtils;
import com.dp.videoplayer.utils.MyConstants;
import com.dp.videoplayer.utils.MyDatabaseHelper;
import com.dp.videoplayer.utils.MySharedPreferences;
import com.dp.videoplayer.utils.Utils;
import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends EdittableBaseFragment implements View.OnClickListener {

    /**
     * Marks the file-chooser result in onActivityResult; results with any other request code go
     * straight to the superclass.
     */
    private static final int REQUEST_CODE = 6385;
    private View viewEdit, viewBrowse;
    private TextView tvPath;
    /**
     * The list the adapter is built on; both scans reach the grid by replacing its contents and
     * then notifying the adapter, without calling add on the adapter.
     */
    private List<VideoLocal> videos = new ArrayList<VideoLocal>();
    private View progressBar;
    private VideoAdapter mAdapter;
    public VideoFragment() {
    }

    public static VideoFragment newInstance() {
        VideoFragment fragment = new VideoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("OnCreate");
    }

    @Override
    protected void initView(View root) {
        final GridView gridView = (GridView) root.findViewById(R.id.listView);
        tvPath = (TextView) root.findViewById(R.id.tvPath);
        viewBrowse = root.findViewById(R.id.viewBrowse);
        viewEdit = root.findViewById(R.id.viewDelete);
        root.findViewById(R.id.browseBtn).setOnClickListener(this);
        root.findViewById(R.id.btnAllVideo).setOnClickListener(this);
        root.findViewById(R.id.btnCancel).setOnClickListener(this);
        root.findViewById(R.id.btnDelete).setOnClickListener(this);

        progressBar = root.findViewById(R.id.progressBar);
        // The adapter is created only once per fragment instance, so if initView runs again for a
        // new view it reuses the same adapter and the items already loaded.
        if (mAdapter == null) {
            mAdapter = new VideoAdapter(context, videos);
        }
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // While editing, a tap toggles the item's checked flag for checkAndDeleteVideo;
                // otherwise the whole VideoLocal is sent to the player under FILE_VIDEO.
                if (isEdited()) {
                    VideoLocal item = mAdapter.getItem(position);
                    item.setChecked(!item.isChecked());
                    mAdapter.notifyDataSetChanged();
                } else {
                    VideoLocal video = mAdapter.getItem(position);
                    Intent intent = new Intent(context, PlayVideoActivity.class);
                    intent.putExtra(MyConstants.FILE_VIDEO, video);
                    startActivity(intent);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The first long press checks its item before switching to edit mode; once
                // editing, long presses are consumed and do nothing.
                if (!isEdited) {
                    LogUtils.e("OnClick : " + position);
                    VideoLocal item = mAdapter.getItem(position);
                    item.setChecked(true);
                    changeEditState(true);
                }
                return true;
            }
        });
        // An empty saved path stands for the all-videos mode set by btnAllVideo, so the
        // storage-wide scan runs; otherwise only the saved folder is scanned.
        String lastSelectedFolder = MySharedPreferences.getInstance().getLastVideoPath();
        tvPath.setText(lastSelectedFolder);

        // A scan starts only when the adapter is empty, so a recreated view keeps earlier results
        // instead of scanning again.
        if (mAdapter != null && mAdapter.getCount() <= 0) {
            if (TextUtils.isEmpty(lastSelectedFolder)) {
                loadAllVideosInSdcard();
            } else {
                loadVideoFilesFromPath(lastSelectedFolder);
            }
        }

        showHideBottomView();
    }

    /**
     * Exactly one of the delete bar and the browse bar is visible at any time.
     */
    private void showHideBottomView() {
        viewEdit.setVisibility(isEdited ? View.VISIBLE : View.GONE);
        viewBrowse.setVisibility(!isEdited ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeEditState(boolean editState) {
        super.changeEditState(editState);
        showHideBottomView();
        mAdapter.setEdit(editState);
        // Leaving edit mode unchecks every item so no selection carries over into the next edit
        // session.
        if (!editState) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mAdapter.getItem(i).setChecked(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initialize(View root) {

    }

    /**
     * Clears both the list and the adapter up front so the grid is empty and the progress bar is
     * showing while the scan runs.
     */
    private void loadAllVideosInSdcard() {
        videos.clear();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The storage-wide scan for VIDEO_PATTERN matches runs off the UI thread into its
                // own list. Results are sorted by name.
                final List<VideoLocal> list = FileFilterHelper.getFilesInPattern(FileFilterHelper.VIDEO_PATTERN);
                Utils.sortVideoByNames(list);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // videos is replaced and the adapter told only on the UI thread.
                        videos.clear();
                        videos.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    /**
     * Gathers checked items and their names in adapter order. With none checked it shows an alert;
     * otherwise it confirms, and both answers leave edit mode, while only the positive one
     * deletes.
     */
    private void checkAndDeleteVideo(){
        if (mAdapter == null && mAdapter.getCount() <= 0) {
            return;
        }
        final List<String> names = new ArrayList<String>();
        final List<VideoLocal> list = new ArrayList<VideoLocal>();
        for (int i = 0; i < mAdapter.getCount(); i++){
            if (mAdapter.getItem(i).isChecked()){
                list.add(mAdapter.getItem(i));
                names.add(mAdapter.getItem(i).getName());
            }
        }
        if (list.isEmpty()) {
            Utils.showAlertDialogMaterial(context, getString(R.string.delete), getString(R.string.message_no_song_is_checked));
        } else {
            // For checked items x.mp4 and y.mp4 the dialog shows the message, a space, then
            // "x.mp4,y.mp4".
            String message = getString(R.string.message_confirm_delete_video) + " " + TextUtils.join(",", names);
            new MaterialDialog.Builder(context)
                    .title(R.string.delete)
                    .content(message)
                    .positiveText(R.string.yes_label)
                    .negativeText(R.string.no_label)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            deleteVideos(list);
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
     * Removes the items from the grid at once, then on a worker thread deletes each file that
     * still exists and removes the history row whose Path matches it. The DAO is fetched inside
     * the thread.
     */
    private void deleteVideos(final List<VideoLocal> list) {
        for (VideoLocal videoLocal : list){
            mAdapter.remove(videoLocal);
        }
        mAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoLocalDao videoLocalDao = MyDatabaseHelper.getInstance(context).getmSession().getVideoLocalDao();
                for (VideoLocal videoLocal : list){
                    File file = new File(videoLocal.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    // limit(1) means at most one history row is removed for each path, even if
                    // several rows share it.
                    List<VideoLocal> videoLocals = videoLocalDao.queryBuilder().where(VideoLocalDao.Properties.Path.eq(videoLocal.getPath())).limit(1).list();
                    if (videoLocals != null && videoLocals.size() > 0) {
                        videoLocalDao.delete(videoLocals.get(0));
                    }

                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                changeEditState(false);
                break;
            case R.id.btnDelete:
                checkAndDeleteVideo();
                break;
            case R.id.browseBtn:
                // The chooser's answer comes back to onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(context, FileChooserActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.btnAllVideo:
                // Clearing the saved path makes a later initView also take the storage-wide
                // branch.
                MySharedPreferences.getInstance().setLastVideoPath("");
                tvPath.setText("");
                loadAllVideosInSdcard();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case REQUEST_CODE:
                // If the file selection was successful
                if (resultCode == Activity.RESULT_OK) {
                    if (result != null) {
                        // Get the URI of the selected file
                        final Uri uri = result.getData();
                        LogUtils.e("Uri = " + uri.toString());
                        // A failure resolving the path, such as a null path making new File throw,
                        // is caught here and reported with a toast, and the preference is left
                        // unchanged.
                        try {
                            // Get the file path from the URI
                            final String path = FileUtils.getPath(context, uri);
                            // The picked file only selects a folder: its parent directory is
                            // scanned and saved. Choosing /sdcard/Movies/a.mp4, for example, scans
                            // and saves /sdcard/Movies.
                            final String parentFolderPath = new File(path).getParent();
                            tvPath.setText("Songs in " + parentFolderPath);
                            loadVideoFilesFromPath(parentFolderPath);
                            MySharedPreferences.getInstance().setLastVideoPath(parentFolderPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Cant open file!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
        // The superclass is called for every request code, including REQUEST_CODE.
        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Scans only the given folder into a fresh list off the UI thread, sorts it by name, then
     * replaces videos on the UI thread. Unlike loadAllVideosInSdcard it does not clear the grid
     * first, so the previous results stay visible until the new list arrives.
     */
    private void loadVideoFilesFromPath(final String folderPath) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<VideoLocal> list = new ArrayList<VideoLocal>();
                FileFilterHelper.scanDirectory(new File(folderPath), list, FileFilterHelper.VIDEO_PATTERN);
                Utils.sortVideoByNames(list);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        videos.clear();
                        videos.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
