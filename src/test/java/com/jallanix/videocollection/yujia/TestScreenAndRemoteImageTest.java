/*
 * Tests the test screen's seek bar timer and the remote image views: downloading, reuse from the
 * memory cache, reading the saved file offline after a restart, and that a view ends up showing
 * the picture for its latest url. With no activity running, startApp sets the device id and starts
 * the server, then calls init as the splash would, so that the caches exist. Pictures are told
 * apart by the ARGB value of their first pixel.
 */
package com.jallanix.videocollection.yujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.application.activity.TestActivity;
import com.jallanix.videocollection.yujia.widget.ReflectedImage;
import com.jallanix.videocollection.yujia.widget.RemoteImageView;

import java.util.List;

import api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestScreenAndRemoteImageTest {
	@Test
	public void testScreenSeekBarAdvancesEvery800Milliseconds() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		SeekBar bar = (SeekBar) test.findViewById(R.id.player_progress_bar);
		assertEquals(0, bar.getProgress());
		AppRunner.idle(800);
		// One 800 ms tick moves progress by 1000 and the secondary bar by 2000; the second tick
		// doubles both.
		assertEquals(1000, bar.getProgress());
		assertEquals(2000, bar.getSecondaryProgress());
		AppRunner.idle(800);
		assertEquals(2000, bar.getProgress());
		assertEquals(4000, bar.getSecondaryProgress());
	}

	private static Bitmap shown(final RemoteImageView view) {
		// Waits, up to AppRunner.await's limit, for any drawable to appear.
		AppRunner.await(() -> view.getDrawable() != null);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Starts the stub server, then the application as the splash screen does, on a phone with a device id. */
	private static ApiServer startApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(AppRunner.DEVICE_ID);
		ApiServer server = AppRunner.startServer();
		CloudApplication.getApplication().init();
		return server;
	}

	@Test
	public void remoteImageShowsTheDownloadThenTheCachedFileWhenOffline() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApiServer server = startApp();
		String url = "http://api.example:8082/alone/pic/3.png";
		RemoteImageView view = new RemoteImageView(context);
		view.setImageUrl(url);
		assertEquals(0xff283593, shown(view).getPixel(0, 0));

		// A new start keeps the files but not the memory cache.
		server.stop();
		// init makes a new image cache, so the memory copy is gone.
		CloudApplication.getApplication().init();
		RemoteImageView offline = new RemoteImageView(context);
		offline.setImageUrl(url);
		Bitmap fromFile = shown(offline);
		assertFalse(fromFile.isRecycled());
		assertEquals(0xff283593, fromFile.getPixel(0, 0));
	}

	@Test
	public void imageViewsShowTheirLatestUrlAndEveryDownloadEnds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApiServer server = startApp();
		String base = "http://api.example:8082/alone/pic/", orange = base + "1.png", blue = base + "3.png";
		// Static list shared by every RemoteImageView; it is empty once all downloads have ended.
		List<?> downloads = ReflectionHelpers.getStaticField(RemoteImageView.class, "imageTasks");
		RemoteImageView view = new RemoteImageView(context);
		view.setImageUrl(orange);
		new RemoteImageView(context).setImageUrl(blue);
		// Both pictures are now downloaded and cached.
		AppRunner.await(downloads::isEmpty);
		// Downloaded, then cached, then the downloaded one again.
		view.setImageUrl(blue);
		view.setImageUrl(orange);
		assertEquals(0xffef6c00, shown(view).getPixel(0, 0));
		// Back to a cached picture before the next download ends: that one is dropped.
		view.setImageUrl(base + "2.png");
		view.setImageUrl(orange);
		// Waiting for the 2.png download to end shows that its late result does not replace
		// orange.
		AppRunner.await(downloads::isEmpty);
		assertEquals(0xffef6c00, shown(view).getPixel(0, 0));

		// The same in a reused gallery picture.
		ReflectedImage reflected = new ReflectedImage(context);
		reflected.setImageUrl(base + "4.png");
		// 4.png has not been loaded before, so its download is still pending when blue is set.
		reflected.setImageUrl(blue);
		// ReflectedImage keeps its own static list of downloads.
		List<?> reflections = ReflectionHelpers.getStaticField(ReflectedImage.class, "imageTasks");
		AppRunner.await(reflections::isEmpty);
		assertEquals(0xff283593, ((BitmapDrawable) reflected.getDrawable()).getBitmap().getPixel(0, 0));
		server.stop();
	}
}
