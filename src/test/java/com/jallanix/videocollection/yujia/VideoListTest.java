/*
 * Drives VideoContentActivity under Robolectric against an ApiServer that is started before and
 * stopped after every test, or stopped earlier to simulate no network. AppRunner.launch opens the
 * list and awaitList waits until its gallery is filled. The counts and texts asserted are those of
 * the videos the server sends, so changing its catalogue changes what these tests expect. Screen
 * changes after a selection or a failed load arrive asynchronously, so they are polled with
 * AppRunner.await instead of read at once.
 */
package com.jallanix.videocollection.yujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.application.activity.PlayerActivity;
import com.jallanix.videocollection.yujia.application.activity.VideoContentActivity;
import com.jallanix.videocollection.yujia.test.TestGalleryFlow;
import com.jallanix.videocollection.yujia.widget.ReflectedImage;

import api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRunner.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listShowsReflectedPicturesAndTheSelectedVideo() {
		final VideoContentActivity list = AppRunner.launch();
		final TestGalleryFlow gallery = AppRunner.awaitList(list);
		// The first dialog shown is the loading ProgressDialog; by the time the gallery is filled
		// it has been dismissed.
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertTrue(loading instanceof ProgressDialog);
		assertFalse(loading.isShowing());
		assertEquals(4, gallery.getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.video_name_layout).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.video_description_layout).getVisibility());
		assertEquals("十五分钟舒展全身，唤醒一天的活力", ((TextView) list.findViewById(R.id.video_feature)).getText().toString());

		// The picture, 90 high, with a reflection of its lower third below it.
		Bitmap picture = ((BitmapDrawable) ((ReflectedImage) gallery.getSelectedView()).getDrawable()).getBitmap();
		// The height is 90 + 90/3 = 120, because the reflection adds a third of the picture's
		// height below it.
		assertEquals(120, picture.getHeight());
		// The top-left pixel lies in the unreflected part, so it must keep the picture's own
		// colour.
		assertEquals(0xffef6c00, picture.getPixel(0, 0));

		// Selecting the third entry updates the name label asynchronously, hence the wait.
		gallery.setSelection(2);
		AppRunner.await(() -> "睡前安神瑜伽".equals(((TextView) list.findViewById(R.id.video_name)).getText().toString()));
	}

	@Test
	public void tapOnTheSelectedVideoOrThePlayButtonOpensThePlayer() {
		VideoContentActivity list = AppRunner.launch();
		TestGalleryFlow gallery = AppRunner.awaitList(list);
		// Position 1 is not the selected entry, so the tap starts nothing; only a tap on position
		// 0, the selected one, opens the player.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		assertNull(shadowOf(list).getNextStartedActivity());
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		assertPlayerOfFirstVideo(shadowOf(list).getNextStartedActivity());
		list.findViewById(R.id.player_play_button).performClick();
		assertPlayerOfFirstVideo(shadowOf(list).getNextStartedActivity());
	}

	/**
	 * getIntExtra falls back to 0, so a missing id fails against the expected 1.
	 */
	private static void assertPlayerOfFirstVideo(Intent intent) {
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://media.example/yujia/1.mp4", intent.getStringExtra("url"));
		assertEquals("晨起唤醒瑜伽", intent.getStringExtra("name"));
		assertEquals(1, intent.getIntExtra("id", 0));
	}

	@Test
	public void unreachableServerWithNothingCachedGivesTheToast() {
		// Stopping the server before launch makes the load fail; the toast comes asynchronously
		// and is awaited, and the name layout stays hidden.
		server.stop();
		VideoContentActivity list = AppRunner.launch();
		AppRunner.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有获取到数据，请确认网络是否连接", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.findViewById(R.id.video_name_layout).getVisibility());
	}
}
