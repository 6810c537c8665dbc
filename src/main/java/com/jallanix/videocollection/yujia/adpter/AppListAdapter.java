/*
 * Adds nothing of its own: the constructor passes the Context straight to TestAppListAdapter, so
 * any change to the rows belongs there.
 */
package com.jallanix.videocollection.yujia.adpter;

import android.content.Context;

import com.jallanix.videocollection.yujia.test.TestAppListAdapter;

/**
 * The settings screen's list of apps; the rows are TestAppListAdapter's.
 */
public class AppListAdapter extends TestAppListAdapter {
	public AppListAdapter(Context mContext) {
		super(mContext);
	}
}
