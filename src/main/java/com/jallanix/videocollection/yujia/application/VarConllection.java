/*
 * Plain holder of public mutable fields with no locking; the numbers stay zero and cacheDir null
 * until something assigns them.
 */
package com.jallanix.videocollection.yujia.application;

import com.jallanix.videocollection.yujia.utils.ActivityStackMgr;

/**
 * Values shared between screens: the activity stack, the screen size and level, and the cache
 * directory.
 */
public class VarConllection {
	public ActivityStackMgr mActivityStarckMgr = new ActivityStackMgr();
	public int ScreenWidth;
	public int ScreenHeight;
	public int ScreenLev;
	public String cacheDir;
}
