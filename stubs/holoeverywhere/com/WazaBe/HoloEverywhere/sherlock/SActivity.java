/*
 * Stand-in for HoloEverywhere's SActivity, which no registry serves: the app's activities need
 * no more of it than ActionBarSherlock's SherlockActivity gives.
 */
package com.WazaBe.HoloEverywhere.sherlock;

import com.actionbarsherlock.app.SherlockActivity;

public class SActivity extends SherlockActivity {
}
