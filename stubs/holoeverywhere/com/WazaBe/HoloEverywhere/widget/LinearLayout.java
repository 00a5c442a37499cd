/*
 * Stand-in for HoloEverywhere's LinearLayout, which no registry serves: Android's own LinearLayout, inflated from
 * the app's layouts.
 */
package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {
	/**
	 * Only the inflation constructor exists; the library's widget can also be built from a Context
	 * alone.
	 */
	public LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
