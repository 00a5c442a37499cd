/*
 * Fetches current conditions for a latitude and longitude from a remote weather service and turns
 * them into what the result screen shows: a condition key, an icon, a background color and a tip
 * string. The shared instance needs an application context from init before load runs, because the
 * tip lookup goes through that context's resources. load parses the JSON reply, matches its icon
 * name against seven sorted groups and picks a temperature band from the rounded feels-like
 * Celsius value. The getters then return what the last load stored.
 */
package com.bellavia.climatip;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DataProvider {
	/**
	 * These are icon names as they appear in the response's "icon" field, and load matches them
	 * against the groups below.
	 */
	public static final String CLEAR = "clear";
	public static final String CHANCE_FLURRIES = "chanceflurries";
	public static final String CHANCE_RAIN = "chancerain";
	public static final String CHANCE_SLEET = "chancesleet";
	public static final String CHANCE_SNOW = "chancesnow";
	public static final String CHANCE_TSTORMS = "chancetstorms";
	public static final String CLOUDY = "cloudy";
	public static final String FLURRIES = "flurries";
	public static final String FOG = "fog";
	public static final String HAZY = "hazy";
	public static final String MOSTLY_CLOUDY = "mostlycloudy";
	public static final String MOSTLY_SUNNY = "mostlysunny";
	public static final String PARTLY_CLOUDY = "partlycloudy";
	public static final String PARTLY_SUNNY = "partlysunny";
	public static final String RAIN = "rain";
	public static final String SLEET = "sleet";
	public static final String SNOW = "snow";
	public static final String SUNNY = "sunny";
	public static final String TSTORMS = "tstorms";
	
	/**
	 * The instance is built eagerly, so getInstance always returns this same object.
	 */
	private static DataProvider instance = new DataProvider();
	private final String[] CLEAR_GROUP = {CLEAR, SUNNY};
	private final String[] PARTLY_GROUP = {PARTLY_CLOUDY, MOSTLY_CLOUDY, MOSTLY_SUNNY, PARTLY_SUNNY};
	/**
	 * MOSTLY_CLOUDY and PARTLY_CLOUDY also sit in PARTLY_GROUP, which load checks first, so only
	 * CLOUDY and CHANCE_RAIN ever match through this group.
	 */
	private final String[] CLOUD_GROUP = {CLOUDY, MOSTLY_CLOUDY, PARTLY_CLOUDY, CHANCE_RAIN};
	private final String[] RAIN_GROUP = {RAIN};
	private final String[] STORM_GROUP = {TSTORMS, CHANCE_TSTORMS};
	private final String[] SNOW_GROUP = {SNOW, CHANCE_SNOW, FLURRIES, CHANCE_FLURRIES, SLEET, CHANCE_SLEET};
	private final String[] FOG_GROUP = {FOG, HAZY};
	
	/**
	 * init sets this, and getStringResourceByName dereferences it, so a load that reaches the tip
	 * lookup without init throws a NullPointerException.
	 */
	private Context mAppContext;
	/**
	 * These hold the results of the last load and stay null or zero until a load gets past the
	 * icon match. A load that throws at the icon match leaves mCelsius updated while the other
	 * fields keep their older values.
	 */
	private String mCondition;
	private int mCelsius;
	private int mIconResource;
	private int mColorResource;
	private String mTip;
	
	public DataProvider() {
		// Arrays.binarySearch needs sorted arrays, so each group is sorted once here before any
		// lookup.
		Arrays.sort(CLOUD_GROUP);
		Arrays.sort(CLEAR_GROUP);
		Arrays.sort(FOG_GROUP);
		Arrays.sort(PARTLY_GROUP);
		Arrays.sort(RAIN_GROUP);
		Arrays.sort(STORM_GROUP);
		Arrays.sort(SNOW_GROUP);
	}
	
	public void init(Context appContext) {
		mAppContext = appContext;
	}
	
	/**
	 * Returns a reference to this DataProvider's instance
	 * @return a DataProvider reference
	 */
	public static DataProvider getInstance() {
		return instance;
	}
	
	/**
	 * Returns the concrete string value of a string resource by its name in a String
	 * object form
	 * @return The value of the string resource in a String form
	 */
	private String getStringResourceByName(String resourceName) {
		// getIdentifier looks the name up among the app's string resources and returns 0 when none
		// exists, and getString then throws Resources.NotFoundException.
		String packageName = mAppContext.getPackageName();
		int resId = mAppContext.getResources().
				getIdentifier(resourceName, "string", packageName);
		return mAppContext.getString(resId);
	}
	
	public void load(String lat, String lng) throws IOException, JSONException {
		if(BuildConfig.DEBUG) Log.d("DataProvider:load", lat+", "+lng);

		// For example, lat "45.1" and lng "7.6" give a path ending in /q/45.1,7.6.json.
		URL url = new URL("http://api.wunderground.com/api/YOUR_API_KEY/conditions/geolookup"+
				"/q/"+lat+","+lng+".json");
		InputStreamReader inReader = new InputStreamReader(url.openStream());
		StringBuilder strBuilder = new StringBuilder();
		BufferedReader bufReader = new BufferedReader(inReader);
		
		//read response
		try {
			// readLine strips line breaks, so the body is joined into one string; the JSON parses
			// without them.
			for(String read = bufReader.readLine(); read != null; read = bufReader.readLine()) {
				strBuilder.append(read);
			}
		} finally {
			// Closing the buffered reader also closes the wrapped stream, even when reading fails.
			bufReader.close();
		}
		
		// getJSONObject throws JSONException when the key is absent, so a reply without
		// current_observation ends the load here.
		JSONObject currentNode = new JSONObject(strBuilder.toString())
				.getJSONObject("current_observation");
		
		//set class members up with parsed values
		String wunderIconName = currentNode.getString("icon");

		// The value is read as a string and then parsed, so a non-numeric value throws
		// NumberFormatException. Math.round rounds half up: "7.5" becomes 8 and lands in
		// extra_cold, while "7.4" becomes 7 and lands in super_cold.
		mCelsius = (int) Math.round(Double.parseDouble(currentNode.getString("feelslike_c")));
		
		// binarySearch returns an index of 0 or more on a hit and a negative value on a miss. The
		// first group that matches wins, and an icon in no group fails the load.
		if(Arrays.binarySearch(CLEAR_GROUP, wunderIconName) > -1) {
			// Only the clear and partly groups have day and night variants; the other groups use
			// one icon at any hour.
			if(isDaylight()) {
				mCondition = "sun";
				mIconResource = R.drawable.ic_sun;
			} else {
				mCondition = "moon";
				mIconResource = R.drawable.ic_moon;
			}
		} else if(Arrays.binarySearch(PARTLY_GROUP, wunderIconName) > -1) {
			if(isDaylight()) {
				mCondition = "suncloud";
				mIconResource = R.drawable.ic_suncloud;
			} else {
				mCondition = "mooncloud";
				mIconResource = R.drawable.ic_mooncloud;
			}
		} else if(Arrays.binarySearch(CLOUD_GROUP, wunderIconName) > -1) {
			mCondition = "cloud";
			mIconResource = R.drawable.ic_cloud;
		} else if(Arrays.binarySearch(RAIN_GROUP, wunderIconName) > -1) {
			mCondition = "rain";
			mIconResource = R.drawable.ic_rain;
		} else if(Arrays.binarySearch(STORM_GROUP, wunderIconName) > -1) {
			mCondition = "storm";
			mIconResource = R.drawable.ic_storm;
		} else if(Arrays.binarySearch(SNOW_GROUP, wunderIconName) > -1) {
			mCondition = "snow";
			mIconResource = R.drawable.ic_snow;
		} else if(Arrays.binarySearch(FOG_GROUP, wunderIconName) > -1) {
			mCondition = "fog";
			mIconResource = R.drawable.ic_fog;
		} else {
			throw new JSONException("No condition for icon " + wunderIconName);
		}
		
		//figure out the rest
		if(mCelsius <= 7) {
			mColorResource = R.color.super_cold;
			
			// The resource name joins the condition key and the band, so "rain" at 5 degrees looks
			// up "rain_super_cold".
			mTip = getStringResourceByName(mCondition+"_super_cold");
		} else if(mCelsius >= 8 && mCelsius <= 12) {
			mColorResource = R.color.extra_cold;
			
			mTip = getStringResourceByName(mCondition+"_extra_cold");
		} else if(mCelsius >= 13 && mCelsius <= 17) {
			mColorResource = R.color.high_cold;
			
			mTip = getStringResourceByName(mCondition+"_high_cold");
		} else if(mCelsius >= 18 && mCelsius <= 23) {
			mColorResource = R.color.medium_cold;
			
			mTip = getStringResourceByName(mCondition+"_medium_cold");			
		} else if(mCelsius >= 23 && mCelsius <= 27) {
			mColorResource = R.color.medium_hot;
			
			mTip = getStringResourceByName(mCondition+"_medium_hot");
		} else if(mCelsius >= 28 && mCelsius <= 32) {
			mColorResource = R.color.high_hot;
			
			mTip = getStringResourceByName(mCondition+"_high_hot");			
		} else if(mCelsius >= 33 && mCelsius <= 37) {
			mColorResource = R.color.extra_hot;
			
			mTip = getStringResourceByName(mCondition+"_extra_hot");			
		} else if(mCelsius >= 38) {
			mColorResource = R.color.super_hot;
			
			mTip = getStringResourceByName(mCondition+"_super_hot");
		}
	}

	/**
	 * Uses the device's local clock, where hours 7 through 19 count as day, so 6:59 is night and
	 * 19:59 is still day.
	 */
	private boolean isDaylight() {
		Time now = new Time();
		now.setToNow();
		
		int hour = now.hour;
		
		if(hour >= 7 && hour < 20) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getCondition() {
		return mCondition;
	}
	
	public int getCelsius() {
		return mCelsius;
	}
	
	public int getIcon() {
		return mIconResource;
	}
	
	public int getColor() {
		return mColorResource;
	}
	
	public String getTip() {
		return mTip;
	}
}
