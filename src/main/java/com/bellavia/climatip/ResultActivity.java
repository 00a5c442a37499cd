/*
 * Shows the result of a load: the background color, icon and tip come from the starting intent's
 * extras and are applied once in onCreate. A cymbal sound starts as the screen is created, and its
 * player is released in onDestroy. The action bar menu offers a refresh that goes back to the
 * splash screen for a new load, and a rate dialog that opens the app's store page.
 */
package com.bellavia.climatip;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.WazaBe.HoloEverywhere.widget.LinearLayout;
import com.WazaBe.HoloEverywhere.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class ResultActivity extends SActivity {
	private LinearLayout mBgLinearLayout;
	private ImageView mIconImageView;
	private TextView mTipTextView;
	/**
	 * onCreate creates and starts this player, and onDestroy releases it.
	 */
	private MediaPlayer mSuccessMediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BuildConfig.DEBUG) Log.d("ResultActivity:onCreate", "OnCreate() Called");

		// MediaPlayer.create returns a prepared player, so start can be called right away.
		mSuccessMediaPlayer = MediaPlayer.create(this, R.raw.cymbals);
		mSuccessMediaPlayer.start();

		setContentView(R.layout.result_activity);
		mBgLinearLayout = (LinearLayout) findViewById(R.id.bg_linearlayout);
		mIconImageView = (ImageView) findViewById(R.id.icon_imageview);
		mTipTextView = (TextView) findViewById(R.id.tip_textview);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar_brand);
		actionBar.setTitle("");
		
		// applyData uses the three views found above, so it has to run after the findViewById
		// calls.
		applyData(getIntent().getExtras());
		
		Typeface robotoThinTypeface = Typeface.createFromAsset(getAssets(), "fonts/tf_roboto_thin.ttf");
		mTipTextView.setTypeface(robotoThinTypeface);

		Animation enterIconAnim = AnimationUtils.loadAnimation(this, R.anim.icon_anim);
		Animation enterTipAnim = AnimationUtils.loadAnimation(this, R.anim.tip_anim);
		// Fill after keeps the icon at the animation's end state instead of snapping back; the tip
		// animation does not get this setting.
		enterIconAnim.setFillEnabled(true);
		enterIconAnim.setFillAfter(true);
		mIconImageView.startAnimation(enterIconAnim);
		mTipTextView.startAnimation(enterTipAnim);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.actionbar_result_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// Starts a new splash screen, which runs a fresh load, then closes this screen with a
			// fade.
			Intent relaunchIntent = new Intent(this, SplashLoadActivity.class);
			startActivity(relaunchIntent);
			finish();
			overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
			return true;
		case R.id.rate:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(R.string.dialog_rate_msg);
			dialogBuilder.setPositiveButton(R.string.dialog_rate_posbtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					// A market URI asks the device's store app to open the details page for this
					// package.
					marketIntent.setData(Uri.parse("market://details?id=com.bellavia.climatip"));
					startActivity(marketIntent);
				}
			});
			dialogBuilder.show();
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The keys must match the ones the caller put in the intent. "color" and "icon" are resource
	 * ids, "tip" is the text, and a missing int key reads as 0.
	 */
	private void applyData(Bundle extras) {
		mBgLinearLayout.setBackgroundResource(extras.getInt("color"));
		mIconImageView.setImageResource(extras.getInt("icon"));
		mTipTextView.setText(extras.getString("tip"));
	}
	
	@Override
	protected void onDestroy() {
		mSuccessMediaPlayer.release();
		super.onDestroy();
	}
}
