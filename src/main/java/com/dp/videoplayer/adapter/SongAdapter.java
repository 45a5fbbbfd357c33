/*
 * Shows songs in item_song rows with title, artist, a minutes:seconds duration and a thumbnail
 * taken from the media file at the song's path. One ImageLoadingHelper, made in the constructor,
 * serves every holder that BaseArrayAdapter gets from getViewHolder.
 */
package com.dp.videoplayer.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.caching.ImageLoadingHelper;
import com.dp.videoplayer.caching.ImageViewForCaching;
import com.dp.videoplayer.data.VideoLocal;
import com.zenvinia.utility.adapter.BaseArrayAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class SongAdapter extends BaseArrayAdapter<VideoLocal> {

    private ImageLoadingHelper mImageLoadingHelper;

    public SongAdapter(Activity context, List<VideoLocal> objects) {
        super(context, R.layout.item_song, objects);
        mImageLoadingHelper = new ImageLoadingHelper(context, 8);
    }

    @Override
    protected ViewHolderBase getViewHolder() {
        return new ViewHolder();
    }

    private class ViewHolder implements ViewHolderBase {
        TextView mTitle;
        TextView mArtist;
        TextView mDuration;
        ImageViewForCaching imageViewForCaching;

        public void findViews(View v) {
            mTitle = (TextView) v.findViewById(R.id.song_title);
            mArtist = (TextView) v.findViewById(R.id.song_artist);
            mDuration = (TextView) v.findViewById(R.id.song_duration);
            imageViewForCaching = (ImageViewForCaching) v.findViewById(R.id.imageView);
        }

        public void setData(int position) {
            VideoLocal song = getItem(position);
            mTitle.setText(song.getName());
            mArtist.setText(song.getArtist());
            // getDuration is treated as milliseconds and cut down to whole seconds, so 185500
            // becomes 185.
            int duration = song.getDuration() / 1000;
            // Minutes are unpadded and seconds are padded to two digits, so 185 seconds shows as
            // 3:05.
            mDuration.setText(duration / 60 + ":" + new DecimalFormat("00").format(duration % 60));
            // Runs on every bind, so a recycled row is loaded with the current song's path.
            mImageLoadingHelper.loadImageFromMediaFile(imageViewForCaching, song.getPath());
        }
    }
}
