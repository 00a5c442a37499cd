/*
 * Runs SplashLoadActivity's LoadTask for real. The wizard is skipped and network location enabled,
 * so the splash's checks pass and it starts the task. LocalWeather answers the task's HTTP
 * request, and a simulated fix lets the task go on. Tests wait on the task's own future, read by
 * reflection from the private mLoadTask field, and then idle the main looper so the delayed start
 * of the result screen comes due.
 */
package com.bellavia.climatip.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.bellavia.climatip.LocalWeather;
import com.bellavia.climatip.R;
import com.bellavia.climatip.ResultActivity;
import com.bellavia.climatip.SplashLoadActivity;
import com.bellavia.climatip.SplashLoadActivityTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LoadTaskTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private LocalWeather mWeather;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		SplashLoadActivityTest.skipWizard();
		SplashLoadActivityTest.setNetworkLocation(true);
		// Created before any splash, so the proxy already points at it when the task connects.
		mWeather = new LocalWeather();
	}

	@After
	public void tearDown() {
		mWeather.stop();
	}

	/**
	 * Opens the splash, whose checks pass and start the task, and hands the location listener one fix.
	 */
	private SplashLoadActivity openSplashWithFix() {
		SplashLoadActivity splash = Robolectric.buildActivity(SplashLoadActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.12);
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling runs the main-thread work the fix sets off before the test waits on the task.
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	private static LoadTask task(SplashLoadActivity splash) throws Exception {
		// There is no accessor, so the field name must match; a rename makes getDeclaredField
		// throw NoSuchFieldException.
		Field field = SplashLoadActivity.class.getDeclaredField("mLoadTask");
		field.setAccessible(true);
		return (LoadTask) field.get(splash);
	}

	@Test
	public void fixLeadsToTheResultScreen() throws Exception {
		mWeather.observe("rain", "10.2");
		SplashLoadActivity splash = openSplashWithFix();
		// get blocks on the background work for up to 20 s and throws TimeoutException past that.
		assertEquals(LoadTask.STATUS_OK, (int) task(splash).get(20, TimeUnit.SECONDS));
		// The request path carries the key segment as the app sends it and the fix as lat,lng
		// exactly as set: 51.5,-0.12.
		assertEquals("/api/YOUR_API_KEY/conditions/geolookup/q/51.5,-0.12.json", mWeather.lastPath());

		// 2000 ms covers the splash's minimum visible time measured in SplashLoadActivityTest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent result = shadowOf(splash).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		// Feels-like 10.2 falls in the extra_cold band (7.5 to 12 in DataProviderTest), and rain
		// gives the rain icon and the rain_extra_cold tip.
		assertEquals(R.color.extra_cold, result.getIntExtra("color", 0));
		assertEquals(R.drawable.ic_rain, result.getIntExtra("icon", 0));
		assertEquals(mApp.getString(R.string.rain_extra_cold), result.getStringExtra("tip"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void failedLoadFinishesTheSplash() throws Exception {
		// A reply with no current_observation makes the task end with STATUS_UNEXPECTED_ERROR.
		mWeather.reply("{\"response\":{}}");
		SplashLoadActivity splash = openSplashWithFix();
		assertEquals(LoadTask.STATUS_UNEXPECTED_ERROR, (int) task(splash).get(20, TimeUnit.SECONDS));
		assertTrue(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Even after the full wait, a failed load starts no result screen.
		assertNull(shadowOf(splash).getNextStartedActivity());

		mWeather.stop();
		// With the server stopped, the second splash meets a failed connection instead of a bad
		// reply and ends the same way.
		splash = openSplashWithFix();
		assertEquals(LoadTask.STATUS_UNEXPECTED_ERROR, (int) task(splash).get(20, TimeUnit.SECONDS));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backCancelsTheRunningTask() throws Exception {
		// No fix is simulated, so the task is still waiting when Back arrives.
		SplashLoadActivity splash = Robolectric.buildActivity(SplashLoadActivity.class).setup().get();
		splash.onBackPressed();
		assertTrue(task(splash).isCancelled());
		// The task's thread stops waiting for a fix, so later tasks can run.
		for(long end = System.currentTimeMillis() + 5000; task(splash).getStatus() != AsyncTask.Status.FINISHED; ) {
			// The task reaches FINISHED only after its cancellation is handled on the main looper,
			// hence idling between checks, bounded by 5 s of wall time.
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
