/*
 * Drives SplashLoadActivity through what it does before and after a load: the first-run wizard,
 * the network location and connection checks, and the minimum time before the result screen. That
 * state lives outside any one activity, in the shared preferences and the shadow location and
 * connectivity services. So tests set it with skipWizard and setNetworkLocation before building a
 * splash, and LoadTaskTest reuses both helpers.
 */
package com.bellavia.climatip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SplashLoadActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The device has both sounds; the shadow player needs to be told so.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@Test
	public void firstRunShowsWizardAndOkSkipsItNextTime() {
		SplashLoadActivity splash = Robolectric.buildActivity(SplashLoadActivity.class).setup().get();
		// With no version code saved, the splash starts the wizard for a result under
		// REQUEST_CODE_WIZARD.
		IntentForResult wizard = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(WizardActivity.class.getName(), wizard.intent.getComponent().getClassName());
		assertEquals(SplashLoadActivity.REQUEST_CODE_WIZARD, wizard.requestCode);

		// Location off, so the checks after the wizard stop at a dialog.
		setNetworkLocation(false);
		shadowOf(splash).receiveResult(wizard.intent, Activity.RESULT_OK, null);
		// After OK the splash goes on to its checks and stops at the location dialog instead of
		// finishing.
		assertFalse(splash.isFinishing());

		SplashLoadActivity next = Robolectric.buildActivity(SplashLoadActivity.class).setup().get();
		// Preferences persist within the test, so a second splash finds the version code that the
		// OK stored and starts no wizard.
		assertNull(shadowOf(next).getNextStartedActivityForResult());
	}

	@Test
	public void cancelledWizardClosesTheApp() {
		SplashLoadActivity splash = Robolectric.buildActivity(SplashLoadActivity.class).setup().get();
		IntentForResult wizard = shadowOf(splash).getNextStartedActivityForResult();
		shadowOf(splash).receiveResult(wizard.intent, Activity.RESULT_CANCELED, null);
		// A cancelled wizard closes the splash, and with it the app.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void locationOffLeadsToLocationSettings() throws Exception {
		// The wizard check runs during setup, so the version code must be stored before the
		// activity is built.
		skipWizard();
		setNetworkLocation(false);
		SplashLoadActivity splash = Robolectric.buildActivity(SplashLoadActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(mApp.getString(R.string.dialog_location_title), shadowOf(dialog).getTitle());
		// Not cancelable, so Back can't dismiss the dialog without one of its buttons.
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The button's listener runs through a posted message, so the looper is idled before the
		// settings request can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(SplashLoadActivity.REQUEST_CODE_SETTINGS, settings.requestCode);
	}

	@Test
	public void networkOffDialogRunsTheChecksAgain() throws Exception {
		skipWizard();
		setNetworkLocation(true);
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashLoadActivity.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.dialog_network_title), shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A different, showing dialog proves the positive button ran the checks again, and they
		// failed again on the same missing network.
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void resultWaitsForTheMinimumVisibleTime() throws Exception {
		skipWizard();
		// Location off stops the splash at its dialog, so no load starts and the only result
		// screen is the one this test starts.
		setNetworkLocation(false);
		SplashLoadActivity splash = Robolectric.buildActivity(SplashLoadActivity.class).setup().get();
		// As if the load had taken 500 ms: the result screen starts 1500 ms later.
		splash.startActivity(new Intent(splash, ResultActivity.class)
				.putExtra("startTimestamp", System.currentTimeMillis() - 500));
		// The 1500 ms are bracketed: nothing has started at 1000 ms, and the result screen has
		// started by 1600 ms, 2000 ms after startTimestamp.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ResultActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	public static void skipWizard() throws PackageManager.NameNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// The installed version code is what the splash compares with the saved one to decide on
		// the wizard.
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// commit writes synchronously, so the value is in place before the next activity reads it;
		// mode 0 is MODE_PRIVATE.
		app.getSharedPreferences("climatipPreferences", 0).edit()
				.putInt("lastVersionCodeRan", versionCode).commit();
	}

	public static void setNetworkLocation(boolean enabled) {
		LocationManager locManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is switched; the other providers keep their shadow defaults.
		shadowOf(locManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
	}
}
