/*
 * Builds a settings screen with three collapsible sections and an exit button, all driven by one
 * shared click listener. The listener keeps at most one section open. It tracks that section
 * through the pressed button's id and the visible view, and points the matching arrow down. The
 * first time the more-apps section opens, it shows placeholder text and starts a background fetch
 * of app entries. When the fetch returns, the list replaces the placeholder, is sized to its row
 * count, and opens each app's info link in a browser.
 */
package com.jallanix.videocollection.yujia.application.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallanix.videocollection.yujia.adpter.AppListAdapter;
import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.domian.App;
import com.jallanix.videocollection.yujia.utils.Intenet2Get;
import com.gfan.sdk.statistics.Collector;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity{
	/**
	 * Id of the button whose section is open, or null when none is open; a second press of the
	 * same id collapses the section.
	 */
	private Integer ViewId;
	private View showView;//当前展开显示的View，再次点击同一按钮或点击其他按钮时隐藏
	/**
	 * Non-null only while a fetch is running, so repeated presses never start a second one; the
	 * task clears it when it finishes or is cancelled.
	 */
	private LoadingDataTask mDataTask;
	private ImageView more_app_ImageView,about_us_ImageView,discription_ImageView;//各项右侧的箭头图标
	private TextView more_app_TextView,discription_TextView,about_us_TextView;
	private ListView more_app_ListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		back_button.setVisibility(View.VISIBLE);
		
		more_app_ImageView = (ImageView)findViewById(R.id.more_app_arrow);
		about_us_ImageView = (ImageView)findViewById(R.id.about_us_arrow);
		discription_ImageView = (ImageView)findViewById(R.id.discription_arrow);
		
		more_app_TextView = (TextView)findViewById(R.id.setting_more_app_text);
		InitItems();
		more_app_ListView = (ListView)findViewById(R.id.more_app_list);
		// Keeps row children from taking focus so that taps reach the list's item-click listener.
		more_app_ListView.setItemsCanFocus(false);
		discription_TextView = (TextView)findViewById(R.id.setting_discription_text);
		about_us_TextView = (TextView)findViewById(R.id.setting_about_us_text);
	}
	
	private void InitItems(){
		View.OnClickListener mbuttonClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				// First press after everything is collapsed: just record the id and fall through
				// to open that section.
				if(ViewId==null){
					ViewId=id;//记录第一次点击的按钮id
				}
				else if(ViewId.intValue()==id){//判断两次ICON是相同
					more_app_ImageView.setImageResource(R.drawable.arrow_right);
					discription_ImageView.setImageResource(R.drawable.arrow_right);
					about_us_ImageView.setImageResource(R.drawable.arrow_right);
					showView.setVisibility(View.GONE);
					showView=null;
					ViewId=null;
					return;
				}
				else ViewId=id;
				
				if(showView!=null){
					showView.setVisibility(View.GONE);
				}
				//申请显示资源
				switch (id) {
				case R.id.more_app_button:
					 more_app_ImageView.setImageResource(R.drawable.arrow_down);
					 discription_ImageView.setImageResource(R.drawable.arrow_right);
					 about_us_ImageView.setImageResource(R.drawable.arrow_right);
					 // Until the list has an adapter, the placeholder text stands in for it, so
					 // the section always shows something.
					 showView = more_app_ListView.getAdapter()==null?more_app_TextView:more_app_ListView;//申请显示的VIEW
					 showView.setVisibility(View.VISIBLE);
					 // Starts a fetch only when none is running and no data is loaded yet; closing
					 // and reopening while loading reuses the running task.
					 if(mDataTask==null&&more_app_ListView.getAdapter()==null){
						 mDataTask = new LoadingDataTask(SettingActivity.this);
						 mDataTask.execute();
					 }
					break;
				case R.id.discription_button:
					discription_ImageView.setImageResource(R.drawable.arrow_down);
					more_app_ImageView.setImageResource(R.drawable.arrow_right);
					about_us_ImageView.setImageResource(R.drawable.arrow_right);
					showView = discription_TextView;//申请显示的VIEW
					showView.setVisibility(View.VISIBLE);
					break;
				case R.id.about_us_button:
					about_us_ImageView.setImageResource(R.drawable.arrow_down);
					 more_app_ImageView.setImageResource(R.drawable.arrow_right);
					 discription_ImageView.setImageResource(R.drawable.arrow_right);
					showView = about_us_TextView;//申请显示的VIEW
					showView.setVisibility(View.VISIBLE);
					break;
				case R.id.exit_button:
					// Clears the app's activity stack and then ends the process, so the break is
					// never reached.
					CloudApplication.getApplication().varConllection.mActivityStarckMgr.popAllActivity();
					System.exit(0);
					break;

				default:
					break;
				}
				
			}
		};
		
		findViewById(R.id.more_app_button).setOnClickListener(mbuttonClickListener);
		findViewById(R.id.discription_button).setOnClickListener(mbuttonClickListener);
		findViewById(R.id.about_us_button).setOnClickListener(mbuttonClickListener);
		findViewById(R.id.exit_button).setOnClickListener(mbuttonClickListener);
	}
	
	
	/**
	 * 加载更多应用界面的数据
	 */
	class LoadingDataTask extends AsyncTask<Void, Void, ArrayList<App>>{
		Context mContext;
		public LoadingDataTask(Context context){
			this.mContext=context;
		}
		protected ArrayList<App> doInBackground(Void... params) {
			Intenet2Get server = Intenet2Get.getInstance();
			ArrayList<App> mPackages= server.getPackages();
			return mPackages;
		}
		@Override
		protected void onPostExecute(final ArrayList<App> result) {
			super.onPostExecute(result);
			
			// A non-empty result fills the list. An empty one changes nothing, and only null shows
			// the failure toast. In both cases the adapter stays null, so a later open fetches
			// again.
			if(result!=null&&result.size()!=0){
				// After loading, the list replaces the placeholder text as the open view, so
				// collapsing the section hides the list. A section closed meanwhile stays closed.
				if(showView==more_app_TextView){
					more_app_TextView.setVisibility(View.GONE);
					more_app_ListView.setVisibility(View.VISIBLE);
					showView = more_app_ListView;
				}else{
					more_app_ListView.setVisibility(View.GONE);
				}
				// 更新视图
				final int size =result.size();
				//ListView每个记录的高度
				int ItemHeight = more_app_ListView.getHeight();
				// The list's current height is taken as the height of one row.
				int ListViewWidth = more_app_ListView.getWidth();
				AppListAdapter mAppListAdapter = new AppListAdapter(mContext);
				mAppListAdapter.setAppList(result);
				//把ListView的高度设置成为 每行的高x行数
				if(CloudApplication.getApplication().varConllection.ScreenLev==2){
					ItemHeight = ItemHeight + 18;
				}
				// Height is row height times app count, e.g. 60 px and 5 apps gives 300 px, or
				// (60+18)×5 = 390 px at screen level 2.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ListViewWidth, ItemHeight*size);
				more_app_ListView.setLayoutParams(lp);
				
				// Once set, the adapter makes later presses show the list directly and stops any
				// further fetches.
				more_app_ListView.setAdapter(mAppListAdapter);
				more_app_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						App mApp = (App)parent.getItemAtPosition(position);
						Uri infoUri = Uri.parse(mApp.getInfoUrl());
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(infoUri);
						// Open the app's info URL with the stock browser activity named
						// explicitly; where it is missing, the system chooses a handler.
						intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// Dropping the component turns this into an implicit intent resolved
							// from ACTION_VIEW and the URI.
							intent.setComponent(null);
							startActivity(intent);
						}
					}
				});
			}
			else if(result==null){
				ToastNoSucces();
			}
			
			// Cleared on every outcome so that a failed or empty load can be retried by opening
			// the section again.
			mDataTask=null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mDataTask=null;
		}
		
		/**
		 * 通知用户下载数据失败
		 */
		void ToastNoSucces(){
			Toast.makeText(mContext, "加载数据失败，请确认网络连接是否正常", 2000).show();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The statistics collector is paused and resumed together with the activity.
		Collector.onPause(this);
		Log.i("GFAN_INFO", "调用SettingActivity的pause");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Collector.onResume(this);
		Log.i("GFAN_INFO", "调用SettingActivity的resume");
	}
}
