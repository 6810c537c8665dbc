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
import com.jallanix.videocollection.yujia.widget.RemoteImageView;

import api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestScreenAndRemoteImageTest {
	@Test
	public void testScreenSeekBarAdvancesEvery800Milliseconds() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		SeekBar bar = (SeekBar) test.findViewById(R.id.player_progress_bar);
		assertEquals(0, bar.getProgress());
		AppRunner.idle(800);
		assertEquals(1000, bar.getProgress());
		assertEquals(2000, bar.getSecondaryProgress());
		AppRunner.idle(800);
		assertEquals(2000, bar.getProgress());
		assertEquals(4000, bar.getSecondaryProgress());
	}

	private static Bitmap shown(final RemoteImageView view) {
		AppRunner.await(() -> view.getDrawable() != null);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void remoteImageShowsTheDownloadThenTheCachedFileWhenOffline() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(AppRunner.DEVICE_ID);
		ApiServer server = AppRunner.startServer();
		CloudApplication.getApplication().init();
		String url = "http://api.example:8082/alone/pic/3.png";
		RemoteImageView view = new RemoteImageView(context);
		view.setImageUrl(url);
		assertEquals(0xff283593, shown(view).getPixel(0, 0));

		// A new start keeps the files but not the memory cache.
		server.stop();
		CloudApplication.getApplication().init();
		RemoteImageView offline = new RemoteImageView(context);
		offline.setImageUrl(url);
		Bitmap fromFile = shown(offline);
		assertFalse(fromFile.isRecycled());
		assertEquals(0xff283593, fromFile.getPixel(0, 0));
	}
}
