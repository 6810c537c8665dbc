package com.jallanix.videocollection.yujia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jallanix.videocollection.yujia.application.activity.InitActivity;
import com.jallanix.videocollection.yujia.application.activity.VideoContentActivity;
import com.jallanix.videocollection.yujia.test.TestGalleryFlow;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as a phone would, against the stub API server: the start and the tests share it.
 */
public class AppRunner {
	public static final String DEVICE_ID = "356938035643809";

	/** Starts the stub server on a loopback port and sends the app's HTTP to it. */
	public static ApiServer startServer() throws Exception {
		ApiServer server = new ApiServer(new File("stubs"));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getListeningPort()));
		return server;
	}

	/** Launches InitActivity with a device id, lets the splash pass and returns the video list. */
	public static VideoContentActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		idle(3000);
		Intent next = shadowOf(init).getNextStartedActivity();
		return Robolectric.buildActivity(VideoContentActivity.class, next).setup().get();
	}

	/** Waits until the list has loaded and an item is selected. */
	public static TestGalleryFlow awaitList(VideoContentActivity activity) {
		final TestGalleryFlow gallery = (TestGalleryFlow) activity.findViewById(
				com.jallanix.videocollection.yujia.application.R.id.video_gallery_test);
		await(() -> gallery.getSelectedItem() != null);
		return gallery;
	}

	/** Advances the main looper's clock by the given milliseconds. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper, in steps of 50 ms, until the condition holds; background work runs meanwhile. */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
