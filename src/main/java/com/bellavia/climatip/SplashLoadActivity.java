/*
 * Runs the launch flow. It hands the application context to DataProvider, shows the wizard when
 * the stored version code differs from the installed one, and then checks that the network
 * location provider is on and a connection is up. Each failed check shows a blocking dialog with a
 * sound and leads back into the checks once the user acts. When both checks pass, it asks for one
 * location fix and starts a LoadTask that is given this activity. Its startActivity override keeps
 * the splash on screen for at least two seconds before moving on and finishing.
 */
package com.bellavia.climatip;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.WazaBe.HoloEverywhere.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import com.bellavia.climatip.task.LoadTask;

public class SplashLoadActivity extends SActivity {
	/**
	 * onActivityResult uses these codes to tell a return from location settings apart from a
	 * return from the wizard.
	 */
	static final int REQUEST_CODE_SETTINGS = 0;
	static final int REQUEST_CODE_WIZARD = 1;
	static final int STATUS_LOCATION_DISABLED = 1;
	static final int STATUS_NETWORK_DISABLED = 2;
	/**
	 * The location listener writes this field; volatile makes the latest fix visible to threads
	 * other than the one that wrote it.
	 */
	public volatile Location mCurrentLoc;
	/**
	 * The preferences key that stores the version code of the last completed wizard.
	 */
	private final String LAST_VERSIONCODE_RAN = "lastVersionCodeRan";
	/**
	 * Measured in milliseconds.
	 */
	private final long MINIMUM_VISIBLE_TIME = 2000;

	private MediaPlayer mErrorMediaPlayer;
	private LocationManager mLocManager;
	private LocationListener mLocListener;
	private LoadTask mLoadTask;
	
	private SharedPreferences mSharedPrefs;
	private int mCurrentVersionCode;
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(BuildConfig.DEBUG) Log.d("SplashLoadActivity:onCreate", "OnCreate() Called");
		
		// This has to run before any load, because DataProvider resolves its tip strings through
		// this context.
		DataProvider.getInstance().init(getApplicationContext());
		mLocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		setContentView(R.layout.splash_load_activity);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar_brand);
		actionBar.setTitle("");
		
		Typeface robotoThinTypeface = Typeface.createFromAsset(getAssets(), "fonts/tf_roboto_thin.ttf");
		((TextView) findViewById(R.id.splash_textview)).setTypeface(robotoThinTypeface);
		// Played on each failed check and released once all checks pass, or in onDestroy.
		mErrorMediaPlayer = MediaPlayer.create(this, R.raw.bing);
		
		//see if this is the first time the app is being run, and if so show a greeting wizard
		if(isFirstTimeRun()) {
			Intent i = new Intent(this, WizardActivity.class);
			startActivityForResult(i, REQUEST_CODE_WIZARD);
		} else {
			//not running for the first time, continue as usual and not show wizard
			validateAndExecuteLoadTask();
		}
	}
	
	/**
	 * Also fills mSharedPrefs and mCurrentVersionCode, which onActivityResult uses to record a
	 * finished wizard, so this must run first. A missing key reads as 0, so a fresh install shows
	 * the wizard, and so does an update that changes the version code. When the package info can't
	 * be read, the method also returns true.
	 */
	private boolean isFirstTimeRun() {
		//initialize preferences
		mSharedPrefs = getSharedPreferences("climatipPreferences", MODE_PRIVATE);
		
		//see if current app version matches last prefs saved version
		try {
			mCurrentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			int lastVersionCodeRan = mSharedPrefs.getInt(LAST_VERSIONCODE_RAN, 0);
			
			if(BuildConfig.DEBUG) Log.d("WizardActivity:isFirstTimeRun", 
					"lastVersionCodeRan="+lastVersionCodeRan+", mCurrentVersionCode="+mCurrentVersionCode);
			
			//match
			if(lastVersionCodeRan == mCurrentVersionCode) {
				return false;
			}
		//do not match or could not read current app versioncode
		} catch(PackageManager.NameNotFoundException exc) {
		}
		
		return true;
	}
	
	private void requestLocation() {
		// The listener stops listening after the first fix, so each request stores at most one
		// location.
		class LocListener implements LocationListener {

			@Override
			public void onLocationChanged(Location location) {
				if(BuildConfig.DEBUG) Log.d(
					"SplashLoadActivity:requestLocation:LocListener:onLocationChanged", 
					"onLocationChanged() called"
				);
				
				mLocManager.removeUpdates(this);
				mCurrentLoc = location;
			}

			@Override
			public void onProviderDisabled(String provider) { }
			@Override
			public void onProviderEnabled(String provider) { }
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) { }
		};

		mLocListener = new LocListener();
		// Only the network provider is used, with at least 9999 ms and 9999 m between updates. The
		// listener is kept in a field so onDestroy can remove it if no fix has arrived.
		mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 9999, 9999, mLocListener);
	}
	
	private boolean isLocationEnabled() {
		return mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private boolean isNetworkEnabled() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case counts as
		// disabled.
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		
		if(networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The checks run in order, location provider first and connectivity second, so a device with
	 * both off sees only the location dialog until that is fixed.
	 */
	private void validateAndExecuteLoadTask() {
		if(BuildConfig.DEBUG) Log.d("SplashLoadActivity:launchLoadTask","launchLoadTask() Called");
		
		//check if location services are actually enabled before attempting to locate
		if(!isLocationEnabled()) {
			if(BuildConfig.DEBUG) Log.d("SplashLoadActivity:onCreate","Network provider disabled");

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			
			dialogBuilder.setMessage(R.string.dialog_location_msg);
			dialogBuilder.setTitle(R.string.dialog_location_title);
			dialogBuilder.setCancelable(false);
			// The dialog can't be dismissed. Its only button opens location settings, and the
			// return goes through onActivityResult, which runs these checks again.
			dialogBuilder.setNeutralButton(R.string.dialog_location_neubtn, 
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
							REQUEST_CODE_SETTINGS);
				}
				
			});
			
			Window window = dialogBuilder.show().getWindow();
			
			//ensure the dialog is not slightly dimmed/grayed
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mErrorMediaPlayer.start();
		//check if internet access is available before attempting to locate
		} else if(!isNetworkEnabled()) {
			if(BuildConfig.DEBUG) Log.d("SplashLoadActivity:onCreate","Connectivity disabled");
		
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			
			dialogBuilder.setMessage(R.string.dialog_network_msg);
			dialogBuilder.setTitle(R.string.dialog_network_title);
			dialogBuilder.setCancelable(false);
			// Retry runs the checks again at once; this dialog can't be cancelled either.
			dialogBuilder.setPositiveButton(R.string.dialog_network_posbtn, 
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					validateAndExecuteLoadTask();
				}
				
			});
			
			Window window = dialogBuilder.show().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mErrorMediaPlayer.start();
		} else {
			mErrorMediaPlayer.release();
			//all checks passed, request location and execute load task
			requestLocation();
			// The listener is registered before the task starts. The task gets this activity,
			// whose mCurrentLoc the listener fills in.
			mLoadTask = new LoadTask(this);
			mLoadTask.execute();
		}		
	}
	
	@Override
	public void startActivity(final Intent intent) {
		// Measures the time since the "startTimestamp" extra. An intent without that extra uses 0,
		// which gives a duration far over the limit, so the switch happens at once.
		long taskDuration = System.currentTimeMillis() - intent.
				getLongExtra("startTimestamp", 0);

		//if the task took less than the mininmum visible time, wait until it does
		if(taskDuration < MINIMUM_VISIBLE_TIME) {
			// For example, a timestamp 500 ms old leaves 1500 ms to wait. Handler() binds to the
			// calling thread's looper, so this must run on a thread that has one, such as the main
			// thread.
			Handler myHandler = new Handler();
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Calls the base startActivity so the delayed launch doesn't re-enter this
					// override; in both branches the splash finishes.
					SplashLoadActivity.super.startActivity(intent);
					finish();
					overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
				}
			}, MINIMUM_VISIBLE_TIME-taskDuration);
		} else {
			super.startActivity(intent);
			finish();
			overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);			
		}
	}
	
	@Override
	protected void onDestroy() {
		// The splash may go before all checks pass or before a fix arrives.
		mErrorMediaPlayer.release();
		if(mLocListener != null) mLocManager.removeUpdates(mLocListener);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Cancels the load task before the splash is left.
		mLoadTask.cancel(true);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(BuildConfig.DEBUG) Log.d("SplashLoadActivity:onActivityResult", 
				"onActivityResult() Called");

		// Any return from settings, including pressing back, reruns the checks, so the location
		// dialog comes back if the provider is still off.
		if(requestCode == REQUEST_CODE_SETTINGS) {
			validateAndExecuteLoadTask();
		} else if(requestCode == REQUEST_CODE_WIZARD) {
			//finish the wizard and start normal functionality
			if(resultCode == RESULT_OK) {
				// Saving the installed version code makes isFirstTimeRun return false on later
				// launches of this version.
				SharedPreferences.Editor pEditor = mSharedPrefs.edit();
				
				pEditor.putInt(LAST_VERSIONCODE_RAN, mCurrentVersionCode)
						.commit();
				
				validateAndExecuteLoadTask();
			//close the app
			} else if(resultCode == RESULT_CANCELED) {
				// Back in the wizard sets RESULT_CANCELED, so leaving the wizard closes the splash
				// too; other result codes change nothing.
				finish();
			}
		}
	}
}
