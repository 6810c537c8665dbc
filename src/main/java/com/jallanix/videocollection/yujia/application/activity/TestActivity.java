package com.jallanix.videocollection.yujia.application.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import com.jallanix.videocollection.yujia.application.R;

public class TestActivity extends Activity{

	SeekBar mSeekBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		mSeekBar = (SeekBar)findViewById(R.id.player_progress_bar);
		mSeekBar.setMax(50000);
		// Each tick fires 800 ms after the last and raises progress by 1000 and secondary progress
		// by 2000 out of 50000. The secondary bar is full after 25 ticks and the primary after 50.
		// The handler reschedules itself until the activity is destroyed.
		mHandler.sendEmptyMessageDelayed(0, 800);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(0);
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			mSeekBar.incrementProgressBy(1000);
			mSeekBar.incrementSecondaryProgressBy(2000);
			
			Log.e("####################", "mSeekBar1 is"+mSeekBar.getProgress()+"  mSeekBar2 is "+mSeekBar.getSecondaryProgress());
			sendEmptyMessageDelayed(0, 800);
		};
	};
	
}
