/*
 * Builds ResultActivity from an intent carrying what the splash hands it: a colour resource id, a
 * drawable resource id and the tip text. It then checks what the screen shows and what its refresh
 * and rate menu items start.
 */
package com.bellavia.climatip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ResultActivity mResult;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Intent intent = new Intent(mApp, ResultActivity.class)
				.putExtra("color", R.color.high_hot)
				.putExtra("icon", R.drawable.ic_suncloud)
				.putExtra("tip", "Shorts and a cap");
		mResult = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	@Test
	public void showsColourIconAndTip() {
		ColorDrawable background = (ColorDrawable) mResult.findViewById(R.id.bg_linearlayout).getBackground();
		// The colour extra is a resource id, so the expected value is resolved through getColor
		// before comparing.
		assertEquals(mApp.getColor(R.color.high_hot), background.getColor());
		ImageView icon = (ImageView) mResult.findViewById(R.id.icon_imageview);
		// getCreatedFromResId shows the image was loaded from the drawable id in the extra.
		assertEquals(R.drawable.ic_suncloud, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Shorts and a cap", ((TextView) mResult.findViewById(R.id.tip_textview)).getText().toString());
	}

	@Test
	public void refreshStartsANewLoad() {
		shadowOf(mResult).clickMenuItem(R.id.refresh);
		Intent next = shadowOf(mResult).getNextStartedActivity();
		assertEquals(SplashLoadActivity.class.getName(), next.getComponent().getClassName());
		// Refresh both starts a new splash and finishes this screen.
		assertTrue(mResult.isFinishing());
	}

	@Test
	public void rateOpensTheStorePage() {
		shadowOf(mResult).clickMenuItem(R.id.rate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Rate shows a dialog first; only its positive button leads to the store page.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An AlertDialog button runs its listener through a posted message, so the looper must
		// idle before the started intent exists.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(mResult).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.bellavia.climatip", market.getDataString());
	}
}
