package com.dp.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dp.videoplayer.R;
import com.dp.videoplayer.media_controller.MusicPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsDrawerAndVideoTabAndStartsMusicService() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView drawer = (ListView) activity.findViewById(R.id.lvNavigation);
		String[] rows = { "Video", "Audio", "History" };
		assertEquals(rows.length, drawer.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			TextView title = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.menu_textView);
			assertEquals(rows[i], title.getText().toString());
		}
		assertEquals("Video", activity.getTitle().toString());
		assertEquals(MusicPlayerService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
