/*
 * TextView that shows a message and hides itself (GONE) three seconds after the latest call to
 * showText.
 */
package com.dp.videoplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewAutoHide extends TextView {

	private static final int TIME_AUTO_HIDE = 3000;

	/**
	 * The Handler binds to the looper of the constructing thread, so the hide runs there;
	 * construction must happen on a thread with a looper, such as the UI thread.
	 */
	private Handler mHandlerAutoHide = new Handler();

	public TextViewAutoHide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewAutoHide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewAutoHide(Context context) {
		super(context);
	}

	public void showText(String textToShow) {
		// Cancelling the pending hide makes repeated calls restart the 3-second timer instead of
		// hiding early.
		mHandlerAutoHide.removeCallbacksAndMessages(null);

		if (getVisibility() != VISIBLE)
			setVisibility(VISIBLE);

		setText(textToShow);

		// Hiding text after 3s
		mHandlerAutoHide.postDelayed(mRunnableAutoHide, TIME_AUTO_HIDE);
	}

	private Runnable mRunnableAutoHide = new Runnable() {
		@Override
		public void run() {
			setVisibility(GONE);
			LogUtils.d("Hide text");
		}
	};
}
