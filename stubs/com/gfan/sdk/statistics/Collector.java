package com.gfan.sdk.statistics;

import android.content.Context;

/**
 * Stand-in for the outside statistics SDK, which can't be had: it takes the screens' calls and
 * reports nothing.
 */
public class Collector {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void setAppClickCount(String click) {
	}
}
