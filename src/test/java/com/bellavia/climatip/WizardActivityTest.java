/*
 * Builds WizardActivity on its own and checks its page count and its two ways out. The start
 * button finishes with RESULT_OK and Back finishes with RESULT_CANCELED, the codes that
 * SplashLoadActivity reads to go on or to close the app.
 */
package com.bellavia.climatip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

	@Test
	public void fourPagesAndStartReturnsOk() {
		WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
		ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Right after setup the pager holds all four pages as children, not just the current page
		// and its neighbour.
		assertEquals(4, pager.getChildCount());

		wizard.findViewById(R.id.start_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void backCancels() {
		WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
		wizard.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
		assertTrue(wizard.isFinishing());
	}
}
