/*
 * Maps a list of Video objects to gallery views, one ReflectedImage per entry, and reuses a
 * recycled view when the gallery offers one. The list is held by reference, so getCount always
 * reports its current size.
 */
package com.jallanix.videocollection.yujia.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallanix.videocollection.yujia.domian.Video;
import com.jallanix.videocollection.yujia.widget.ReflectedImage;

import java.util.ArrayList;

/**
 * One gallery item per video: its picture, downloaded and reflected by ReflectedImage.
 */
public class VideoGellryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Video> videoList;

	public VideoGellryAdapter(Context mContext, ArrayList<Video> videoList) {
		this.mContext = mContext;
		this.videoList = videoList;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReflectedImage mImageView = (ReflectedImage) convertView;
		if (mImageView == null) {
			mImageView = new ReflectedImage(mContext);
		}
		// Set on new and recycled views alike, so a reused view is pointed at its new video's
		// picture.
		mImageView.setImageUrl(videoList.get(position).getPicUrl());
		return mImageView;
	}
}
