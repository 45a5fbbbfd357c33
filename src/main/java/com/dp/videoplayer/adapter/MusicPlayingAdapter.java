/*
 * Lists the current playback queue in item_playing_list rows, drawing the playing song's title in
 * main_color and the others in gray_dark. setData reads mPosition only when a row is bound, so
 * callers set the position and then call notifyDataSetChanged, as the activity's receiver does.
 */
package com.dp.videoplayer.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.data.VideoLocal;
import com.zenvinia.utility.adapter.BaseArrayAdapter;

import java.util.List;

public class MusicPlayingAdapter extends BaseArrayAdapter<VideoLocal> {

    /**
     * Defaults to the first row; a position outside the list highlights no row.
     */
    private int mPosition = 0;

    public MusicPlayingAdapter(Activity context, List<VideoLocal> items) {
        super(context, R.layout.item_playing_list, items);
    }

    public void setPlayingPosition(int pos) {
        this.mPosition = pos;
    }

    @Override
    protected ViewHolderBase getViewHolder() {
        return new ViewHolder();
    }

    private class ViewHolder implements ViewHolderBase {
        ImageView mThumbIcon;
        TextView mTitle;

        public void findViews(View v) {
            mThumbIcon = (ImageView) v.findViewById(R.id.song_thumb);
            mTitle = (TextView) v.findViewById(R.id.song_title);
        }

        public void setData(int position) {
            VideoLocal song = getItem(position);
            mTitle.setText(song.getName());
            // Both branches set a color because a recycled row would otherwise keep the previous
            // song's color.
            if (mPosition == position) {
                mTitle.setTextColor(getContext().getResources().getColor(R.color.main_color));
            } else {
                mTitle.setTextColor(getContext().getResources().getColor(R.color.gray_dark));
            }
        }
    }
}
