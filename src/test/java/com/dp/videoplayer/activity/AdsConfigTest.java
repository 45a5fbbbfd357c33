/*
 * Runs AdManager.initAds against a loopback HTTP server, whose status and body the test sets
 * before each fetch, then reads the number stored in the AdsConfig preferences and checks whether
 * a newly made AdManager adds a banner. The fields are volatile because the server's thread reads
 * them while the test thread writes them.
 */
package com.dp.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dp.videoplayer.R;
import com.dp.videoplayer.TestUtils;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.zenvinia.utility.adshelper.AdManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ads config is served by a loopback server this test starts. */
@RunWith(RobolectricTestRunner.class)
public class AdsConfigTest {
	private HttpServer server;
	private volatile int status;
	private volatile String body;

	@Before
	public void setUp() throws Exception {
		TestUtils.resetSingletons();
		// Port 0 lets the system pick a free port; fetch reads the chosen one back from the
		// server's address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Reads status and body when each request arrives, so every fetch gets the values set
			// just before it.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void storedNumberPicksAdmobForOneElseStartAppAndMainActivityLoadsTheBanner() throws Exception {
		Activity activity = started();
		ViewGroup bannerView = (ViewGroup) activity.findViewById(R.id.bannerView);
		assertTrue(bannerView.getChildAt(0) instanceof AdView);

		// A stored 2 gives a non-Admob manager, and a stored 1 gives an Admob one.
		assertEquals(2, fetch(activity, 200, "{\"com.dp.videoplayer\": 2}"));
		assertFalse(admob(activity));
		assertEquals(1, fetch(activity, 200, "{\"com.dp.videoplayer\": 1}"));
		assertTrue(admob(activity));
	}

	@Test
	public void negativeIsStoredAsZeroAndOtherPackagesOrFailedFetchKeepIt() throws Exception {
		Activity activity = started();
		// -3 is stored as 0. After that, a body for another package and a 404 reply both leave the
		// 0 in place.
		assertEquals(0, fetch(activity, 200, "{\"com.dp.videoplayer\": -3}"));
		assertFalse(admob(activity));
		assertEquals(0, fetch(activity, 200, "{\"other.app\": 1}"));
		assertEquals(0, fetch(activity, 404, "{\"com.dp.videoplayer\": 1}"));
		assertFalse(admob(activity));
	}

	/** MainActivity, once its own config fetch (no such host) has ended and its banner is in. */
	private static Activity started() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup bannerView = (ViewGroup) activity.findViewById(R.id.bannerView);
		// Waits until MainActivity's own failed config fetch has finished and its banner is added,
		// so it cannot overwrite the numbers the test fetches.
		TestUtils.waitFor(() -> bannerView.getChildCount() == 1);
		return activity;
	}

	/** Serves the body, runs initAds, checks the listener ran on the UI thread, returns the stored number. */
	private int fetch(Activity activity, int code, String json) throws Exception {
		status = code;
		body = json;
		// An array, so the lambda can record the thread while the variable itself stays
		// effectively final.
		Thread[] listener = { null };
		AdManager.initAds(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/ads_config.txt", "app",
				() -> listener[0] = Thread.currentThread());
		TestUtils.waitFor(() -> listener[0] != null);
		assertSame(Looper.getMainLooper().getThread(), listener[0]);
		// -1 is returned when no number has been stored at all.
		return activity.getSharedPreferences("AdsConfig", Context.MODE_PRIVATE).getInt("adsNumber", -1);
	}

	/** Whether an AdManager made now is an Admob one: only those put a banner in. */
	private static boolean admob(Activity activity) {
		FrameLayout frame = new FrameLayout(activity);
		new AdManager(activity).addBanners(frame, "banner");
		// Admob managers add one banner to the frame; other managers add none.
		return frame.getChildCount() == 1;
	}
}
