/*
 * Shows audio files grouped by parent folder in an expandable list and lets the user play,
 * multi-select and delete them. Loading runs on a worker thread that filters files by the audio
 * pattern, sorts them by name and groups them, then fills the adapter on the UI thread. A tap
 * plays a song or, in edit mode, toggles its check, and a long press on a song enters edit mode.
 * The inherited isEdited flag drives the two button bars, the adapter's edit mode and when checks
 * are cleared. Deleting removes entries from the adapter at once and deletes the files in the
 * background.
 */
package com.dp.videoplayer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dp.videoplayer.R;
import com.dp.videoplayer.activity.PlaySongActivity;
import com.dp.videoplayer.adapter.MusicGroupAdapter;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.entity.MusicGroup;
import com.dp.videoplayer.utils.FileFilterHelper;
import com.dp.videoplayer.utils.MyDatabaseHelper;
import com.dp.videoplayer.utils.Utils;

import io.vov.vitamio.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioFragment extends EdittableBaseFragment implements View.OnClickListener {

    /**
     * Created once per fragment instance: initView builds it only when null and initialize reloads
     * only when it has no groups, so a recreated view reuses already loaded data.
     */
    private MusicGroupAdapter mAdapter;
    private ExpandableListView mExpandableListView;
    private View viewEdit;
    private View viewBrowse;
    private View progressBar;

    public static AudioFragment newInstance() {
        AudioFragment audioFragment = new AudioFragment();
        return audioFragment;
    }

    @Override
    protected void initView(View view) {
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.listView);
        view.findViewById(R.id.btnPlayAll).setOnClickListener(this);
        view.findViewById(R.id.btnDelete).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        viewEdit = view.findViewById(R.id.viewDelete);
        viewBrowse = view.findViewById(R.id.viewBrowse);
        progressBar=view.findViewById(R.id.progressBar);
        if (mAdapter == null) {
            mAdapter = new MusicGroupAdapter(context, new ArrayList<>());
        }

        mExpandableListView.setAdapter(mAdapter);

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // In edit mode a tap only flips the check and redraws; returning true marks the
                // click as handled either way.
                if(isEdited){
                    VideoLocal videoLocal=mAdapter.getGroup(groupPosition).getListAudios().get(childPosition);
                    videoLocal.setChecked(!videoLocal.isChecked());
                    mAdapter.notifyDataSetChanged();
                }else{
                    playAudioMusic(childPosition, mAdapter.getGroup(groupPosition).getListAudios());
                }
                return true;
            }
        });

        mExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Consuming the press while already editing keeps it from reaching any other
                // handler.
                if(isEdited){
                    return true;
                }else{
                    boolean isCallEdit=false;
                    try {
                        // A long press on a song enters edit mode with that song checked
                        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                            // pos is a flat row index; converting it to a packed position yields
                            // the group and child indices used to find the entry.
                            long packedPos = ((ExpandableListView) adapterView).getExpandableListPosition(pos);

                            int groupPosition = ExpandableListView
                                    .getPackedPositionGroup(packedPos);

                            int childPosition = ExpandableListView
                                    .getPackedPositionChild(packedPos);

                            VideoLocal videoLocal=mAdapter.getGroup(groupPosition).getListAudios().get(childPosition);

                            videoLocal.setChecked(true);

                            // The entry is checked before edit mode starts, and entering edit mode
                            // keeps existing checks, so the pressed song shows as selected.
                            changeEditState(true);

                            isCallEdit=true;

                        }
                    }catch (Exception e){}
                    // Stays false when the press is not on a song or any step throws, so the press
                    // is then not consumed.
                    return isCallEdit;
                }
            }
        });

        showHideEditView();
    }

    /**
     * The player receives the whole list and the tapped index; the list travels as Parcelable
     * extras, so the player gets copies carrying only the parcelled fields.
     */
    private void playAudioMusic(int pos, ArrayList<VideoLocal> list) {
        Intent intent = new Intent(context, PlaySongActivity.class);
        intent.putParcelableArrayListExtra(PlaySongActivity.KEY_SONGS_LIST, list);
        intent.putExtra(PlaySongActivity.KEY_SONG_POSITION, pos);
        startActivity(intent);
    }

    private void showHideEditView() {
        viewBrowse.setVisibility(isEdited()?View.GONE:View.VISIBLE);
        viewEdit.setVisibility(isEdited()?View.VISIBLE:View.GONE);
    }

    @Override
    public void changeEditState(boolean isEdited) {
        super.changeEditState(isEdited);
        showHideEditView();
        mAdapter.setEdit(isEdited);
        // Leaving edit mode clears every check so the next edit session starts with nothing
        // selected.
        if(!isEdited){
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                for (int j = 0; j < mAdapter.getChildrenCount(i); j++) {
                    mAdapter.getGroup(i).getListAudios().get(j).setChecked(false);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initialize(View view) {
        // Loads only when the adapter is empty, so the file scan is not repeated each time the
        // view is set up.
        if (mAdapter != null && mAdapter.getGroupCount() == 0) {
            loadAllAudioFilesFromSdcard();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio;
    }

    private void checkAndDeleteVideo() {
        if (mAdapter != null) {
            List<String> names = new ArrayList<>();
            final List<VideoLocal> list = new ArrayList<>();
            // Collects checked entries across all groups and records each one's group index for
            // deleteSongs.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                for (int j = 0; j < mAdapter.getChildrenCount(i); j++) {
                    VideoLocal video = mAdapter.getGroup(i).getListAudios().get(j);
                    if (video.isChecked()) {
                        video.setGroupPosition(i);
                        list.add(video);
                        names.add(video.getName());
                    }
                }
            }
            if (list.isEmpty()) {
                Utils.showAlertDialogMaterial(context, getString(R.string.delete),
                        getString(R.string.message_no_song_is_checked));
            } else {
                // The names are joined with commas after the prompt, e.g. checked a.mp3 and b.mp3
                // give the prompt followed by " a.mp3,b.mp3".
                String message = getString(R.string.message_confirm_delete_song) + " " + StringUtils.join(names, ",");
                new MaterialDialog.Builder(context).title(R.string.delete).content(message).positiveText(R.string.yes_label)
                        .negativeText(R.string.no_label).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Both answers leave edit mode, which also clears all remaining checks.
                        deleteSongs(list);
                        Toast.makeText(context, getString(R.string.message_delete_successfully), Toast.LENGTH_SHORT).show();
                        changeEditState(false);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        changeEditState(false);
                    }
                }).show();
            }
        }
    }

    private void deleteSongs(final List<VideoLocal> list) {
        for (VideoLocal videoLocal : list) {
            // Group positions were recorded before any group is removed, and groups are dropped
            // only in the next loop, so each stored index still points at the right group here.
            List<VideoLocal> groupList = mAdapter.getGroup(videoLocal.getGroupPosition()).getListAudios();
            groupList.remove(videoLocal);
        }
        // Remove emptied groups from the end so the stored group positions stay valid
        for (int i = mAdapter.getGroupCount() - 1; i >= 0; i--) {
            if (mAdapter.getGroup(i).getListAudios().isEmpty()) {
                mAdapter.removeGroup(i);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Files are deleted off the UI thread after the adapter was already updated, so the list
        // changes at once whatever happens to the files.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyDatabaseHelper.getInstance(context).getmSession().getVideoLocalDao();
                for (VideoLocal videoLocal : list) {
                    File file = new File(videoLocal.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPlayAll:
                // Play all joins every group in display order into one list and starts at index 0;
                // with no groups the player gets an empty list.
                ArrayList<VideoLocal> list = new ArrayList<>();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    list.addAll(mAdapter.getGroup(i).getListAudios());
                }
                playAudioMusic(0, list);
                break;
            case R.id.btnCancel:
                changeEditState(false);
                break;
            case R.id.btnDelete:
                checkAndDeleteVideo();
                break;
        }
    }

    /**
     * Buckets entries by parentFolderPath in one pass, keeping input order inside each bucket;
     * e.g. /a/x, /b/y, /a/z give two groups, /a holding x then z and /b holding y. Group order
     * follows HashMap iteration, not the sorted input.
     */
    private List<MusicGroup> groupAudio(List<VideoLocal> list) {
        List<MusicGroup> groupList = new ArrayList<>();
        HashMap<String, ArrayList<VideoLocal>> map = new HashMap<>();
        for (VideoLocal videoLocal : list) {
            ArrayList<VideoLocal> listInHash = map.get(videoLocal.getParentFolderPath());
            if (listInHash == null) {
                listInHash = new ArrayList<>();
                map.put(videoLocal.getParentFolderPath(), listInHash);
            }
            listInHash.add(videoLocal);
        }
        for (String path : map.keySet()) {
            groupList.add(new MusicGroup(path, map.get(path)));
        }
        return groupList;
    }

    private void loadAllAudioFilesFromSdcard() {
        // Shown on the UI thread here and hidden in the posted callback once the adapter is
        // filled.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoLocal> list = FileFilterHelper.getFilesInPattern(FileFilterHelper.AUDIO_PATTERN);
                // Sorting before grouping leaves each folder's songs in name order, since
                // groupAudio keeps input order within a bucket.
                Utils.sortVideoByNames(list);

                final List<MusicGroup> listMusic = groupAudio(list);
                // The adapter and views may only be touched on the UI thread, so the grouped
                // result is handed back through runOnUiThread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Clearing first replaces any groups already present instead of appending
                        // to them.
                        mAdapter.clear();
                        for (MusicGroup musicGroup : listMusic) {
                            mAdapter.addGroup(musicGroup);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Expanding every group after the data change shows all songs without
                        // tapping headers.
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            mExpandableListView.expandGroup(i);
                        }
                    }
                });
            }
        }).start();
    }
}
