/*
 * Shows the entry screen: a gallery of videos fetched from the server, with the selected video's
 * name and feature fading in below it. Loading starts 300 ms after creation through mHandler. It
 * runs in a background task that keeps a progress dialog up until the result arrives, then
 * installs the gallery adapter and reveals the description area. Selecting an item sets
 * currentVideo, which the play button and a click on the selected item use to launch the player
 * with its url, name and id. Back asks for confirmation before clearing the activity stack and
 * exiting.
 */
package com.jallanix.videocollection.yujia.application.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallanix.videocollection.yujia.adpter.VideoGellryAdapter;
import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.domian.Video;
import com.jallanix.videocollection.yujia.test.TestGalleryFlow;
import com.jallanix.videocollection.yujia.utils.Intenet2Get;
import com.gfan.sdk.statistics.Collector;

import java.util.ArrayList;

public class VideoContentActivity extends BaseActivity{

	private TestGalleryFlow mGalleryFlow;
	private ProgressDialog loadingDialog;//加载时候的PROGRESS
	private TextView mvideo_name_TextView,mvideo_feature_TextView;
	private LinearLayout mvideo_name_layout;
	private Animation mFadeInAnimation;
	/**
	 * Replaced on every selection, and left unchanged when the gallery reports no selection.
	 */
	private Video currentVideo;//当前显示的视屏
	
	private final int INITDATA = 0;
	/**
	 * What-code of the auto-advance message that a touch on the gallery removes.
	 */
	private final int FLASHDATA = 1;
	private final int LOADING = 2;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		back_button.setVisibility(View.GONE);//第一次进入的界面   不需要左上角的返回键
		mvideo_name_layout = (LinearLayout)findViewById(R.id.video_name_layout);
		mvideo_name_TextView = (TextView)findViewById(R.id.video_name);
		mvideo_feature_TextView = (TextView)findViewById(R.id.video_feature);
		
		mGalleryFlow =(TestGalleryFlow)findViewById(R.id.video_gallery_test);
		mGalleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				Video mVideo = (Video)adapterView.getItemAtPosition(position);
				currentVideo = mVideo;
				if(currentVideo!=null){
					String name = currentVideo.getName();
					String feature = currentVideo.getFeature();
					mvideo_name_TextView.setText(name);
					mvideo_feature_TextView.setText(feature);
					
					// Loaded once and reused for every later selection.
					if(mFadeInAnimation==null){
						mFadeInAnimation = AnimationUtils.loadAnimation(VideoContentActivity.this, android.R.anim.fade_in);
					}
					// The name layout and the feature text share one animation object, so a single
					// start fades both in together.
					mvideo_name_layout.setAnimation(mFadeInAnimation);
					mvideo_feature_TextView.setAnimation(mFadeInAnimation);
					mvideo_name_layout.startAnimation(mFadeInAnimation);
				}
			}
		});
		
		mGalleryFlow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts only to the first touch of a gesture, and returns false so the gallery
				// still scrolls and receives clicks.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					mHandler.removeMessages(FLASHDATA);//取消自动切换图片的MESSAGE
				}
				return false;
			}
		});
		//点击当前选中的视频时播放
		mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(currentVideo!=null){
					Video mVideo = (Video)parent.getItemAtPosition(position);
					// Plays only when the clicked item has the same id as the current selection; a
					// click on any other item does nothing here.
					if(currentVideo.getId()==mVideo.getId()){
						Collector.setAppClickCount("播放:"+currentVideo.getName()+" id="+currentVideo.getId());
						Intent mIntent = new Intent(VideoContentActivity.this, PlayerActivity.class);
						mIntent.putExtra("url", currentVideo.getUrl());
						mIntent.putExtra("name", currentVideo.getName());
						mIntent.putExtra("id", currentVideo.getId());
						startActivity(mIntent);
					}
				}
			}
		});
		
		
		// Launches the player with the same three extras as the item click, using whatever video
		// is currently selected.
		findViewById(R.id.player_play_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Collector.setAppClickCount("播放:"+currentVideo.getName()+" id="+currentVideo.getId());
				Intent mIntent = new Intent(VideoContentActivity.this,PlayerActivity.class);
				mIntent.putExtra("url", currentVideo.getUrl());
				mIntent.putExtra("name", currentVideo.getName());
				mIntent.putExtra("id", currentVideo.getId());
				startActivity(mIntent);
			}
		});
		
		// The load is posted on mHandler rather than started directly, so onDestroy can drop it if
		// the screen closes within 300 ms.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				new LoadDataTask().execute((Void[]) null);
			}
		}, 300);
		
	}
	/**
	 * 由服务器上加载网络数据
	 */
	class LoadDataTask extends AsyncTask<Void, Void, ArrayList<Video>>{

		@Override
		protected ArrayList<Video> doInBackground(Void... params) {
			Intenet2Get server = Intenet2Get.getInstance();
			ArrayList<Video> mList = server.getVideos();
			return mList;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
		@Override
		protected void onPostExecute(ArrayList<Video> result) {
			// Only null counts as failure; an empty list still installs an adapter and reveals the
			// description area.
			if(result!=null){
				VideoGellryAdapter mAdapter = new VideoGellryAdapter(VideoContentActivity.this, result);
				mGalleryFlow.setAdapter(mAdapter);
				findViewById(R.id.video_description_layout).setVisibility(View.VISIBLE);
				mvideo_name_layout.setVisibility(View.VISIBLE);
			}
			else {
				//toast 数据读取失败！！！
				Toast.makeText(VideoContentActivity.this, "没有获取到数据，请确认网络是否连接", 2000).show();
			}
			// The dialog is dismissed on both the success and failure paths.
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before doInBackground starts, as an indeterminate spinner.
			loadingDialog = ProgressDialog.show(VideoContentActivity.this, "请稍后", "数据正在加载中...", true);
			super.onPreExecute();
		}
		
	}
	
	
	
	/**
	 * Has no message handling of its own; it only carries the delayed load and the removals of its
	 * queued work.
	 */
	Handler mHandler = new Handler(){
	};
	
	/**
	 * 监听返回键，确认后退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a confirmation dialog; choosing cancel simply closes it and leaves the screen
		// as it was.
		if(keyCode==KeyEvent.KEYCODE_BACK){
				new AlertDialog.Builder(this)
						.setMessage("确定要退出吗?")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Same exit path as the settings screen: pop every tracked
									// activity, then end the process.
									CloudApplication.getApplication().varConllection.mActivityStarckMgr.popAllActivity();
									System.exit(0);
								}
				}).setNegativeButton("取消", null).show();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load not yet started is dropped, and the dialog goes with its window.
		mHandler.removeCallbacksAndMessages(null);
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The statistics collector is paused and resumed together with the activity.
		Collector.onPause(this);
		Log.i("GFAN_INFO", "调用VideoActivity的pause");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Collector.onResume(this);
		Log.i("GFAN_INFO", "调用VideoActivity的resume");
	}
}
