/*
 * Stand-in for HoloEverywhere's TextView, which no registry serves: Android's own TextView, inflated from
 * the app's layouts.
 */
package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
	/**
	 * Only the inflation constructor exists; the library's widget can also be built from a Context
	 * alone.
	 */
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
