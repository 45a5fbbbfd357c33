/*
 * Shows videos in item_video rows with name, resolution, duration text, a thumbnail and a checkbox
 * that appears only in edit mode. setEdit changes the mode, and rows pick it up the next time
 * setData binds them. Checking a box writes through setChecked into the VideoLocal, so the
 * selection lives in the data items rather than in the recycled views.
 */
package com.dp.videoplayer.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.caching.ImageLoadingHelper;
import com.dp.videoplayer.caching.ImageViewForCaching;
import com.dp.videoplayer.data.VideoLocal;
import com.dp.videoplayer.utils.Utils;
import com.zenvinia.utility.adapter.BaseArrayAdapter;

import java.util.List;

public class VideoAdapter extends BaseArrayAdapter<VideoLocal> {
    private boolean isEdit = false;

    public VideoAdapter(Activity context, List<VideoLocal> objects) {
        super(context, R.layout.item_video, objects);
    }

    @Override
    protected ViewHolderBase getViewHolder() {
        return new ViewHolder();
    }

    /**
     * Only sets the flag; visible rows show or hide their checkboxes after the list is refreshed.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    private class ViewHolder implements ViewHolderBase {
        TextView mTitle;
        TextView mResolution;
        TextView mDuration;
        CheckBox mCheckbox;
        ImageViewForCaching imageView;
        private ImageLoadingHelper mImageLoadingHelper;

        public void findViews(View v) {
            mTitle = (TextView) v.findViewById(R.id.video_name);
            mResolution = (TextView) v.findViewById(R.id.video_resolution);
            mDuration = (TextView) v.findViewById(R.id.video_duration);
            imageView = (ImageViewForCaching) v.findViewById(R.id.imageView);
            mCheckbox = (CheckBox) v.findViewById(R.id.checkbox);
            // A non-focusable checkbox leaves focus with the row, so clicks on the row still reach
            // the list's item click listener.
            mCheckbox.setFocusable(false);

            // Each holder makes its own ImageLoadingHelper, unlike SongAdapter, which shares one
            // across all rows.
            mImageLoadingHelper = new ImageLoadingHelper(getContext(), 8);
        }

        public void setData(int position) {
            final VideoLocal video = getItem(position);
            mTitle.setText(video.getName());
            mResolution.setText(video.getResolution());
            // A zero or negative duration shows Unknown; a positive history puts the watched point
            // before the total, joined by a dash.
            if (video.getDuration() > 0) {
                String s;
                if (video.getHistory() > 0) {
                    s = Utils.getDuration(video.getHistory()) + " - " + Utils.getDuration(video.getDuration());
                } else {
                    s = Utils.getDuration(video.getDuration());
                }
                mDuration.setText(s);
            } else {
                mDuration.setText("Unknown");
            }
            mImageLoadingHelper.loadImageFromMediaFile(imageView, video.getPath());

            // The listener is replaced before setChecked runs, so restoring a recycled row's state
            // writes to this row's video and not to the one bound before it.
            mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    video.setChecked(isChecked);
                    mCheckbox.setChecked(isChecked);
                }
            });
            mCheckbox.setChecked(video.isChecked());
            mCheckbox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        }
    }
}
