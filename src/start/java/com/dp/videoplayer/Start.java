package com.dp.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dp.videoplayer.activity.MainActivity;
import com.dp.videoplayer.media_controller.MusicPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * Starts the app the way Android does, with the folder given as -Dfolder as external storage, and
 * prints what the screen shows: the title, the drawer rows and the listed videos.
 * Run: ./prep.sh && mvn -q test -Dtest=Start -Dfolder=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("folder", ".")).toAbsolutePath());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent service = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(MusicPlayerService.class, service).create().startCommand(0, 1);

		// The video scan runs on a worker thread and hides the progress bar when it is done.
		View progressBar = activity.findViewById(R.id.progressBar);
		for (int i = 0; i < 200 && progressBar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("Title: " + activity.getTitle());
		print("Drawer", (AdapterView<?>) activity.findViewById(R.id.lvNavigation), R.id.menu_textView);
		print("Videos", (AdapterView<?>) activity.findViewById(R.id.listView), R.id.video_name, R.id.video_resolution,
				R.id.video_duration);
	}

	private static void print(String heading, AdapterView<?> list, int... textIds) {
		System.out.println(heading + ":");
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder line = new StringBuilder("  ");
			for (int id : textIds) {
				line.append(((TextView) row.findViewById(id)).getText()).append("  ");
			}
			System.out.println(line.toString().replaceAll("\\s+$", ""));
		}
	}
}
