/*
 * Walks the whole start path through AppRunner and prints each video's name, then the selected
 * one's name and feature, instead of asserting, so its output shows what the list holds. The
 * server is stopped only at the end.
 */
package com.jallanix.videocollection.yujia;

import android.widget.TextView;

import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.application.activity.VideoContentActivity;
import com.jallanix.videocollection.yujia.domian.Video;
import com.jallanix.videocollection.yujia.test.TestGalleryFlow;

import api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric (README): launches it against the stub API server and
 * prints what the video list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		ApiServer server = AppRunner.startServer();
		VideoContentActivity activity = AppRunner.launch();
		TestGalleryFlow gallery = AppRunner.awaitList(activity);
		// The gallery's items are Video objects, so each cast reads a name straight from the data.
		for (int i = 0; i < gallery.getCount(); i++) {
			System.out.println("video: " + ((Video) gallery.getItemAtPosition(i)).getName());
		}
		System.out.println("selected: " + ((TextView) activity.findViewById(R.id.video_name)).getText()
				+ " - " + ((TextView) activity.findViewById(R.id.video_feature)).getText());
		server.stop();
	}
}
