/*
 * Supplies list rows from a list of App items. The constructor seeds that list with two fixed
 * entries, ids 1 and 2, and setAppList can replace it. getView inflates the row layout only when
 * no recycled view is passed in, and caches the three child views in a ViewHolder stored as the
 * view's tag, so reused rows skip the lookups. Each call rebinds the image, name and feature text,
 * so a recycled row shows only the current item.
 */
package com.jallanix.videocollection.yujia.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.domian.App;

import java.util.ArrayList;

public class TestAppListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<App> appList;
	
	public TestAppListAdapter(Context mContext){
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appList = new ArrayList<App>();
		App mApp = new App();
		mApp.setId(1);
		mApp.setName("中青视频android手机客户端");
		mApp.setFeatrue("急速影音播放，无限数据云存储，视频随身带。");
		appList.add(mApp);
		
		mApp = new App();
		mApp.setId(2);
		mApp.setName("美女钢琴课android手机客户端");
		mApp.setFeatrue("提供最实用的钢琴手机视频教程培训，PLMM带您学钢琴''");
		appList.add(mApp);
	}
	
	/**
	 * Replaces the list by reference. A null list makes getCount report zero rows, and this method
	 * does not call notifyDataSetChanged.
	 */
	public void setAppList(ArrayList<App> appList){
		this.appList = appList;
	}
		
	@Override
	public int getCount() {
		// Null and empty lists both count as zero rows.
		if(appList !=null && appList.size()>0){
			return appList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise a position out of range throws from
		// ArrayList.get.
		if(appList !=null && appList.size()>0){
			return appList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.app_list_item, null);
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.app_list_image);
			mViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.app_list_name);
			mViewHolder.featrueTextView = (TextView) convertView.findViewById(R.id.app_list_featrue);
			// Keeping the holder as the tag lets the else branch recover the views without
			// findViewById.
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		App mApp = appList.get(position);
		// Only ids other than 1 set icon_2; id 1 gets no image, as in a new row.
		if(mApp.getId()!=1){
			mViewHolder.mImageView.setImageResource(R.drawable.icon_2);
		}else{
			mViewHolder.mImageView.setImageDrawable(null);
		}
		
		mViewHolder.nameTextView.setText(mApp.getName());
		mViewHolder.featrueTextView.setText(mApp.getFeatrue());
		
		return convertView;
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder{
		ImageView mImageView;
		TextView nameTextView;
		TextView featrueTextView;
	}

}
