package com.dp.videoplayer.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.dp.videoplayer.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads the picture of a media file, its embedded art or else a frame of the video, on worker
 * threads, and shows it on the UI thread. The view shows ic_image_default until then, and keeps
 * it when the file has no picture.
 */
public class ImageLoadingHelper {

	private ThreadPoolExecutor mExecutor;
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param threadCount how many pictures load at once
	 */
	public ImageLoadingHelper(Context context, int threadCount) {
		// Idle threads end after a second, since VideoAdapter makes one helper for each row.
		mExecutor = new ThreadPoolExecutor(threadCount, threadCount, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public void loadImageFromMediaFile(final ImageViewForCaching imageView, final String path) {
		imageView.setTag(path);
		imageView.setImageResource(R.drawable.ic_image_default);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = readPicture(path);
				if (bitmap != null) {
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (path.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		});
	}

	private static Bitmap readPicture(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			byte[] data = retriever.getEmbeddedPicture();
			return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : retriever.getFrameAtTime();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
