/*
 * Holds each pushed activity until it is popped, so the stack keeps a reference to every open
 * screen.
 */
package com.jallanix.videocollection.yujia.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The open activities, pushed in onCreate and popped in onDestroy, so that exit can end them all.
 */
public class ActivityStackMgr {
	private Stack<Activity> activityStack = new Stack<Activity>();

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every tracked activity, the newest first.
	 */
	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			// Popping before finish means each entry is already gone if finish leads to
			// popActivity, which then removes nothing.
			activityStack.pop().finish();
		}
	}
}
