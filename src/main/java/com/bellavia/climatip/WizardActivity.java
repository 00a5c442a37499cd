/*
 * Shows a four-page introduction in a ViewPager whose pages are views already in the layout, with
 * an underline indicator tracking the current page. It reports to the activity that started it for
 * a result: the start button sets RESULT_OK and closes with a fade, while back sets
 * RESULT_CANCELED.
 */
package com.bellavia.climatip;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.WazaBe.HoloEverywhere.widget.Button;
import com.WazaBe.HoloEverywhere.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import com.viewpagerindicator.UnderlinePageIndicator;

public class WizardActivity extends SActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BuildConfig.DEBUG) Log.d("WizardActivity:onCreate", "OnCreate() Called");
		
		
		setContentView(R.layout.wizard_activity);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar_brand);
		actionBar.setTitle("");
		
		Typeface robotoThinTypeface = Typeface.createFromAsset(getAssets(), 
				"fonts/tf_roboto_thin.ttf");
		((TextView) findViewById(R.id.hello_textview)).setTypeface(robotoThinTypeface);
		((TextView) findViewById(R.id.how_textview)).setTypeface(robotoThinTypeface);
		((TextView) findViewById(R.id.palette_textview)).setTypeface(robotoThinTypeface);
		((TextView) findViewById(R.id.preview_textview)).setTypeface(robotoThinTypeface);
		((TextView) findViewById(R.id.swipe0_textview)).setTypeface(robotoThinTypeface);
		((TextView) findViewById(R.id.start_textview)).setTypeface(robotoThinTypeface);
		((Button) findViewById(R.id.start_button)).setTypeface(robotoThinTypeface);
		((TextView) findViewById(R.id.nice_textview)).setTypeface(robotoThinTypeface);
		
		//wizard pager (four layouts as four pages)
		class WizardPagerAdapter extends PagerAdapter {

			@Override
			public int getCount() {
				// This count must match the number of cases in instantiateItem.
				return 4;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, so identity decides the match.
				return view == object;
			}
			
			@Override
			public Object instantiateItem(View collection, int position) {
				int resId = 0;
				switch (position) {
				case 0:
					resId = R.id.page_one;
					break;
				case 1:
					resId = R.id.page_two;
					break;
				case 2:
					resId = R.id.page_three;
					break;
				case 3:
					resId = R.id.page_four;
					break;
				}

				return findViewById(resId);
			}

		}
		
		WizardPagerAdapter adapter = new WizardPagerAdapter();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// With four pages, a limit of 3 keeps every page in range from any position, so no page is
		// ever destroyed; the adapter does not override destroyItem.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		
		//page indicator showing wizard position
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.titles);
		indicator.setViewPager(pager);
		// Keeps the underline visible instead of fading it out when paging stops.
		indicator.setFades(false);
	}
	
	@Override
	public void onBackPressed() {
		// The caller reads RESULT_CANCELED as a request to close the app.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	public void onClickStartBtn(View view) {
		if(BuildConfig.DEBUG) Log.d("WizardActivity:onClickStartBtn", "onClickStartBtn() Called");
		
		// RESULT_OK tells the caller to save the version code and go on with loading.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
	}
}
