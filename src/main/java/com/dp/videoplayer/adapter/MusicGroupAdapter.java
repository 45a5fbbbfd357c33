/*
 * Feeds an expandable list from a list of MusicGroup objects: each group row shows the group's
 * path, and each child row shows one VideoLocal's name, artist, formatted duration and a picture.
 * The adapter keeps the caller's list itself, so clear, addGroup and removeGroup change that same
 * list, and the caller must call notifyDataSetChanged for the rows to follow. Each checkbox's
 * state is kept in its song rather than in the row views, so it survives row recycling and
 * switches of edit mode.
 */
package com.dp.videoplayer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.caching.ImageLoadingHelper;
import com.dp.videoplayer.caching.ImageViewForCaching;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.entity.MusicGroup;
import com.dp.videoplayer.utils.Utils;

import java.util.List;

/**
 * Groups are folders and children their songs. In edit mode each song row shows a checkbox bound
 * to the song's checked state, as in VideoAdapter.
 */
public class MusicGroupAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * The caller's list, not a copy; counts and lookups always read its current contents.
     */
    private List<MusicGroup> groups;
    private boolean isEdit = false;
    private ImageLoadingHelper mImageLoadingHelper;

    public MusicGroupAdapter(Activity activity, List<MusicGroup> groups) {
        this.activity = activity;
        this.groups = groups;
        // One helper for the whole adapter, so at most 8 pictures are read at once; further
        // requests wait in its queue.
        mImageLoadingHelper = new ImageLoadingHelper(activity, 8);
    }

    /**
     * Controls only checkbox visibility. Call notifyDataSetChanged after setEdit to redraw the rows.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void clear() {
        groups.clear();
    }

    public void addGroup(MusicGroup group) {
        groups.add(group);
    }

    public void removeGroup(int groupPosition) {
        // Shifts later groups down by one, so group positions and ids change for every group after
        // it.
        groups.remove(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getListAudios().size();
    }

    @Override
    public MusicGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public VideoLocal getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getListAudios().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not use them to
        // track rows across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only unique inside its group: child 0 of group 0 and child 0 of group 1 both get id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one, and inflates a new row only when it does
        // not.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_music_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvGroupName)).setText(getGroup(groupPosition).getPath());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_music_child, parent, false);
        }
        // Final so the checkbox listener below writes into this row's song and no other.
        final VideoLocal song = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.song_title)).setText(song.getName());
        ((TextView) convertView.findViewById(R.id.song_artist)).setText(song.getArtist());
        ((TextView) convertView.findViewById(R.id.song_duration)).setText(Utils.getDuration(song.getDuration()));
        // The row shows the default picture until the worker thread has read this path; a late
        // result for an older path is ignored.
        mImageLoadingHelper.loadImageFromMediaFile((ImageViewForCaching) convertView.findViewById(R.id.imageView), song.getPath());

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // Not focusable, so a tap on the row still reaches the list's child click handling. The
        // listener is replaced before the state is set, so a recycled row never writes into the
        // song it showed before.
        checkBox.setFocusable(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                song.setChecked(isChecked);
            }
        });
        checkBox.setChecked(song.isChecked());
        // The checked state is set even while hidden, so turning edit mode on shows what was
        // already checked. GONE also removes the checkbox's space from the row.
        checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
