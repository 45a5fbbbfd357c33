package com.dp.videoplayer.caching;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that ImageLoadingHelper fills; its tag holds the path it is waiting for, so a
 * recycled row never shows the picture of the file it showed before.
 */
public class ImageViewForCaching extends ImageView {

	public ImageViewForCaching(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
