/*
 * Stand-in for HoloEverywhere's Button, which no registry serves: Android's own Button, inflated from
 * the app's layouts.
 */
package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {
	/**
	 * Only the inflation constructor exists; the library's widget can also be built from a Context
	 * alone.
	 */
	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
