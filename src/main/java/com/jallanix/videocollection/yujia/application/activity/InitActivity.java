package com.jallanix.videocollection.yujia.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;
import com.gfan.sdk.statistics.Collector;

public class InitActivity extends Activity {
	/**
	 * Runs once the delayed message from onStart arrives: initialises the application, then opens
	 * the video list in the splash screen's place.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			CloudApplication.getApplication().init();
			
			Intent mIntent = new Intent(InitActivity.this,VideoContentActivity.class);
			startActivity(mIntent);
			finish();
		}
	};
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		CloudApplication.getApplication().varConllection.mActivityStarckMgr.pushActivity(this);
		
		setContentView(R.layout.init);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// These pixel sizes are stored for later screens; PlayerActivity uses them to size the
		// video and place the volume popup.
		int screenWidth = dm.widthPixels; // 获取分辨率宽度
		int screenHeight = dm.heightPixels; // 获取分辨率高度
		
		CloudApplication.getApplication().varConllection.ScreenWidth = screenWidth;
		CloudApplication.getApplication().varConllection.ScreenHeight = screenHeight;
		
		// Level 1 needs at least 400 wide and 800 high; every smaller screen gets level 2, which
		// changes where the player shows its loading popup.
		if (screenWidth >= 400 && screenHeight >= 800) {
			CloudApplication.getApplication().varConllection.ScreenLev = 1;// 480*800分辨率
		} else if (screenWidth >= 320 && screenHeight >= 480) {
			CloudApplication.getApplication().varConllection.ScreenLev = 2;
		} else {
			CloudApplication.getApplication().varConllection.ScreenLev = 2;
		}
        
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Keeps the splash screen up for 3 seconds before the handler moves on; a start after
		// leaving during the wait counts the 3 seconds again rather than queueing a second message.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloudApplication.getApplication().varConllection.mActivityStarckMgr.popActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Statistics pause and resume calls are made as a pair, in every screen's lifecycle.
		Collector.onPause(this);
		Log.i("GFAN_INFO", "调用INITActivity的pause");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Collector.onResume(this);
		Log.i("GFAN_INFO", "调用INITActivity的pause");
	}
}
