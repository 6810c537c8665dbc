/*
 * Gives every subclass a shared title bar. After a layout is set, it finds the back and settings
 * image views and wires one click handler to both: back closes the screen, and the other button
 * opens SettingActivity. onCreate and onDestroy push and pop the activity on the application's
 * activity stack manager, so each instance is tracked from creation to destruction.
 */
package com.jallanix.videocollection.yujia.application.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;

public class BaseActivity extends Activity {
	protected ImageView back_button;
	protected ImageView setting_button;
	
	private Context mContext;

	@Override
	public void setContentView(int layoutResID) {
		mContext = this;
		super.setContentView(layoutResID);
		// Any layout passed here must contain both back_button and setting_button. Otherwise
		// findViewById returns null and the listener calls below throw.
		back_button = (ImageView) this.findViewById(R.id.back_button);
		setting_button = (ImageView) this.findViewById(R.id.setting_button);
		
		View.OnClickListener buttonClickListener = new View.OnClickListener(){
			/**
			 * 返回按钮关闭当前页面，其他按钮打开设置页面
			 * @param v 被点击的按钮
			 */
			public void onClick(View v) {
				// The single listener tells the two buttons apart by id, so any click not from
				// back_button opens settings.
				if (v.getId() == R.id.back_button) {
					Activity mActivity = (Activity) mContext;
					mActivity.finish();
				} else {
					Intent mIntent = new Intent(mContext, SettingActivity.class);
					startActivity(mIntent);
				}
			}
		};
		back_button.setOnClickListener(buttonClickListener);
		setting_button.setOnClickListener(buttonClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloudApplication.getApplication().varConllection.mActivityStarckMgr.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloudApplication.getApplication().varConllection.mActivityStarckMgr.popActivity(this);
	}

}
