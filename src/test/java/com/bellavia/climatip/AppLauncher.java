/*
 * Runs the app once from its launch intent to the result screen without a device. It first sets
 * the clock, media, location provider and connection on the shadows, then opens the splash and
 * answers the first-run wizard if the splash asks for it. It then feeds a single location fix and
 * pumps the main looper until the splash starts the result screen. The weather request goes out
 * over real HTTP on the load's own thread, so the pumping is paced by wall time as well as by the
 * shadow clock.
 */
package com.bellavia.climatip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app in Robolectric, its host, as a new user would, and prints what the result screen
 * shows. It is not one of the tests: the README's start command selects it, with the weather
 * service from stubs/ behind the http.proxyHost and http.proxyPort settings and the location fix
 * given as -Dlat and -Dlng.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: a wall clock, the sounds, network location and a connection.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Every media source reports a 300 ms clip that prepares with no delay, so the app's
		// sounds can load on the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		LocationManager locManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With network location off the splash stops at a dialog instead of asking for a fix
		// (SplashLoadActivityTest).
		shadowOf(locManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A connected Wi-Fi network lets the splash's connection check pass; with no active
		// network it shows a dialog instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashLoadActivity splash = Robolectric.buildActivity(SplashLoadActivity.class, start).setup().get();
		// Null when the splash goes straight to its checks because the wizard is already recorded
		// as done for this version.
		IntentForResult wizardRequest = shadowOf(splash).getNextStartedActivityForResult();
		if(wizardRequest != null) {
			WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, wizardRequest.intent)
					.setup().get();
			// The start button sets RESULT_OK and finishes the wizard (WizardActivityTest); its
			// code is handed back below, as Android would do on return.
			wizard.findViewById(R.id.start_button).performClick();
			shadowOf(splash).receiveResult(wizardRequest.intent, shadowOf(wizard).getResultCode(), null);
			// The wizard's start is handled; what the splash starts next is the result screen.
			shadowOf(splash).clearNextStartedActivities();
		}

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// Without -Dlat or -Dlng, parseDouble gets null and throws, so the run stops before any
		// request.
		fix.setLatitude(Double.parseDouble(System.getProperty("lat")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lng")));
		// The fix reaches the listener that the splash registered when its checks passed and it
		// started the load.
		shadowOf(locManager).simulateLocation(fix);

		Intent result = null;
		for(long end = System.currentTimeMillis() + 30000; result == null; ) {
			if(System.currentTimeMillis() > end) {
				throw new IllegalStateException("no result screen within 30 s");
			}
			// Sleeping gives the load's thread real time for its HTTP request, while each pass
			// also moves the main looper 50 ms so posted steps come due; the splash's minimum time
			// of about 2000 ms alone takes some 40 passes.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			result = shadowOf(splash).getNextStartedActivity();
		}

		// Robolectric does not start the next activity by itself, so the result screen is built
		// from the intent the splash started.
		ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
		System.out.println("tip:    " + ((TextView) screen.findViewById(R.id.tip_textview)).getText());
		// The extras are resource ids; a missing one gives 0, which names no resource and makes
		// getResourceEntryName throw.
		System.out.println("icon:   " + app.getResources().getResourceEntryName(result.getIntExtra("icon", 0)));
		System.out.println("colour: " + app.getResources().getResourceEntryName(result.getIntExtra("color", 0)));
	}
}
