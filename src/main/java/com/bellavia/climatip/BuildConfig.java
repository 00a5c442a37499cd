package com.bellavia.climatip;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
