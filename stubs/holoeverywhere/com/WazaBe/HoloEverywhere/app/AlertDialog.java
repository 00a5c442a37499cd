/*
 * Stand-in for HoloEverywhere's AlertDialog, which no registry serves: the app only uses its
 * Builder, here Android's own AlertDialog.Builder.
 */
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;

public class AlertDialog {
	/**
	 * Dialogs built here are Android's own AlertDialog, not the library's.
	 */
	public static class Builder extends android.app.AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
