/*
 * Checks that MainApplication.getTracker caches one Analytics Tracker per TrackerName: two calls
 * with APP_TRACKER return the same non-null instance, and GLOBAL_TRACKER gets a different one.
 */
package com.dp.videoplayer.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.dp.videoplayer.activity.MainApplication.TrackerName;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	@Test
	public void getTrackerGivesOneTrackerPerName() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		Tracker tracker = app.getTracker(TrackerName.APP_TRACKER);
		assertNotNull(tracker);
		assertSame(tracker, app.getTracker(TrackerName.APP_TRACKER));
		assertNotSame(tracker, app.getTracker(TrackerName.GLOBAL_TRACKER));
	}
}
