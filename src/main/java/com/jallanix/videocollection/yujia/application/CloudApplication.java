/*
 * Publishes the one running Application in a static field from onCreate on, where getApplication
 * can reach it. varConllection exists from class load, but imei, the image cache and the request
 * cache are filled in by init, so code that uses them must run after it.
 */
package com.jallanix.videocollection.yujia.application;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.jallanix.videocollection.yujia.utils.Caller;
import com.jallanix.videocollection.yujia.utils.ImageCache;
import com.jallanix.videocollection.yujia.utils.Intenet2Get;
import com.jallanix.videocollection.yujia.utils.RequestCache;

/**
 * Holds the state every screen shares: varConllection from the start, the device id and the
 * caches once init() has run.
 */
public class CloudApplication extends Application {
	private static CloudApplication mApplication;
	public static VarConllection varConllection = new VarConllection();
	public static String imei;
	private ImageCache mImageCache;

	public static CloudApplication getApplication() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}

	/**
	 * Runs once after the splash: cache directory, device id, caches, then the registration on
	 * its own thread.
	 */
	public void init() {
		varConllection.cacheDir = getCacheDir().getAbsolutePath();
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTelephonyManager.getDeviceId();
		// Each init call makes a fresh cache and drops the bitmaps held so far.
		mImageCache = new ImageCache();
		Caller.setRequestCache(new RequestCache());
		// Registration does network work, so it runs on a new thread; init returns at once and
		// FirstRegist's result is dropped.
		new Thread(new Runnable() {
			public void run() {
				Intenet2Get.getInstance().FirstRegist("");
			}
		}).start();
	}

	public ImageCache getMImageCache() {
		return mImageCache;
	}
}
