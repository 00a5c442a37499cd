/*
 * Checks how DataProvider turns one weather reply into a condition name, icon, colour id and tip
 * text. Each test sets LocalWeather's reply to an icon and a feels-like value and then calls load.
 * The provider fetches through the proxy that LocalWeather sets, so a LocalWeather must exist
 * before load. The default zone is pinned to Asia/Tokyo and the shadow clock is set because day or
 * night changes the condition; tearDown restores the zone for later tests.
 */
package com.bellavia.climatip;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import java.util.TimeZone;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	/** 2026-06-01T00:00 in Asia/Tokyo, which keeps no summer time. */
	private static final long TOKYO_MIDNIGHT = 1780239600000L;
	private static final long HOUR = 3600000L;

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built, before setUp changes the default, so tearDown can
	 * put the original back.
	 */
	private final TimeZone mDefaultZone = TimeZone.getDefault();
	private LocalWeather mWeather;
	private DataProvider mProvider;

	@Before
	public void setUp() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		mWeather = new LocalWeather();
		mProvider = new DataProvider();
		// init with the application must come before any load.
		mProvider.init(mApp);
	}

	@After
	public void tearDown() {
		mWeather.stop();
		TimeZone.setDefault(mDefaultZone);
	}

	private void load(String icon, String feelsLike) throws Exception {
		mWeather.observe(icon, feelsLike);
		// The coordinates never matter here: LocalWeather gives every request the same reply.
		mProvider.load("35.68", "139.69");
	}

	private void assertResult(String condition, int icon, String band, int color) {
		assertEquals(condition, mProvider.getCondition());
		assertEquals(icon, mProvider.getIcon());
		assertEquals(color, mProvider.getColor());
		// The tip resource is named condition_band, e.g. "cloud" with "super_cold" gives
		// R.string.cloud_super_cold; a missing name gives 0, and getString(0) throws.
		int tip = mApp.getResources().getIdentifier(condition + "_" + band, "string", mApp.getPackageName());
		assertEquals(mApp.getString(tip), mProvider.getTip());
	}

	@Test
	public void eachIconGroupPicksItsConditionAndIcon() throws Exception {
		Object[][] cases = {
				{"sunny", "sun", R.drawable.ic_sun},
				// Also in the cloud group, but the partly group is checked first.
				{"mostlycloudy", "suncloud", R.drawable.ic_suncloud},
				{"chancerain", "cloud", R.drawable.ic_cloud},
				{"rain", "rain", R.drawable.ic_rain},
				{"chancetstorms", "storm", R.drawable.ic_storm},
				{"sleet", "snow", R.drawable.ic_snow},
				{"hazy", "fog", R.drawable.ic_fog},
		};
		// Noon lies inside the 7 to 20 daylight span, so the day forms are expected; feels-like 15
		// falls in the 13–17 high_cold band.
		SystemClock.setCurrentTimeMillis(TOKYO_MIDNIGHT + 12 * HOUR);
		for(Object[] c : cases) {
			load((String) c[0], "15");
			assertResult((String) c[1], (Integer) c[2], "high_cold", R.color.high_cold);
		}
	}

	/**
	 * The shadow clock only moves forward.
	 */
	@Test
	public void daylightRunsFromSevenTillEightInTheDefaultZone() throws Exception {
		// Each pair sits on a boundary: 06:59 gives moon, 07:00 sun-and-cloud, 19:59 still sun,
		// 20:00 moon-and-cloud, so 7 counts as day and 20 as night.
		SystemClock.setCurrentTimeMillis(TOKYO_MIDNIGHT + 7 * HOUR - 60000);
		load("clear", "15");
		assertResult("moon", R.drawable.ic_moon, "high_cold", R.color.high_cold);
		SystemClock.setCurrentTimeMillis(TOKYO_MIDNIGHT + 7 * HOUR);
		load("partlysunny", "15");
		assertResult("suncloud", R.drawable.ic_suncloud, "high_cold", R.color.high_cold);
		SystemClock.setCurrentTimeMillis(TOKYO_MIDNIGHT + 20 * HOUR - 60000);
		load("clear", "15");
		assertResult("sun", R.drawable.ic_sun, "high_cold", R.color.high_cold);
		SystemClock.setCurrentTimeMillis(TOKYO_MIDNIGHT + 20 * HOUR);
		load("partlysunny", "15");
		assertResult("mooncloud", R.drawable.ic_mooncloud, "high_cold", R.color.high_cold);
	}

	@Test
	public void feelsLikeBandsPickColourAndTip() throws Exception {
		// Feels-like strings are read with decimals: 7 is still super_cold but 7.5 is already
		// extra_cold, and each pair after that pins both ends of a band, e.g. 13 and 17 for
		// high_cold, up to 38 for super_hot.
		Object[][] cases = {
				{"7", "super_cold", R.color.super_cold},
				{"7.5", "extra_cold", R.color.extra_cold},
				{"12", "extra_cold", R.color.extra_cold},
				{"13", "high_cold", R.color.high_cold},
				{"17", "high_cold", R.color.high_cold},
				{"18", "medium_cold", R.color.medium_cold},
				{"23", "medium_cold", R.color.medium_cold},
				{"24", "medium_hot", R.color.medium_hot},
				{"27", "medium_hot", R.color.medium_hot},
				{"28", "high_hot", R.color.high_hot},
				{"32", "high_hot", R.color.high_hot},
				{"33", "extra_hot", R.color.extra_hot},
				{"37", "extra_hot", R.color.extra_hot},
				{"38", "super_hot", R.color.super_hot},
		};
		for(Object[] c : cases) {
			// The clock is not set here, so the test expects cloudy to give cloud whatever the
			// hour.
			load("cloudy", (String) c[0]);
			assertResult("cloud", R.drawable.ic_cloud, (String) c[1], (Integer) c[2]);
		}
	}

	@Test(expected = JSONException.class)
	public void iconInNoGroupFailsTheLoad() throws Exception {
		// This first load succeeds, so the expected JSONException can only come from the icon that
		// is in no group.
		load("rain", "15");
		load("unknown", "15");
	}
}
