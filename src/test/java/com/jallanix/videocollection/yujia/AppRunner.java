/*
 * Shared driver for the Robolectric tests and AppStart. It starts the stub API server and sends
 * the app's HTTP to it through the proxy properties, walks the app from the splash to the video
 * list, and waits for background work. idle only moves the simulated main looper, while await adds
 * real sleeps so that threads doing network and image work can finish. assertExits turns the app's
 * System.exit into an assertion.
 */
package com.jallanix.videocollection.yujia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.application.activity.InitActivity;
import com.jallanix.videocollection.yujia.application.activity.VideoContentActivity;
import com.jallanix.videocollection.yujia.test.TestGalleryFlow;
import com.jallanix.videocollection.yujia.widget.ReflectedImage;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as a phone would, against the stub API server: the start and the tests share it.
 */
public class AppRunner {
	/**
	 * The tests check that the registration and play reports carry this id.
	 */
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
		// 3000 ms is the splash wait; LaunchTest shows that nothing starts before it ends.
		idle(3000);
		Intent next = shadowOf(init).getNextStartedActivity();
		// Robolectric records the next activity but does not start it, so it is built here from
		// the splash's intent.
		return Robolectric.buildActivity(VideoContentActivity.class, next).setup().get();
	}

	/** Waits until the list has loaded, an item is selected and the pictures have come. */
	public static TestGalleryFlow awaitList(VideoContentActivity activity) {
		final TestGalleryFlow gallery = (TestGalleryFlow) activity.findViewById(R.id.video_gallery_test);
		// Static list of ReflectedImage downloads still running; empty means every picture has
		// arrived.
		final List<?> downloads = ReflectionHelpers.getStaticField(ReflectedImage.class, "imageTasks");
		await(() -> gallery.getSelectedItem() != null && downloads.isEmpty());
		return gallery;
	}

	/**
	 * Runs the action, which must end the app with System.exit(0); the exit is stopped there so
	 * that the test JVM stays.
	 */
	public static void assertExits(Runnable action) {
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, so installing this manager blocks nothing but exit.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// AssertionError is not a SecurityException, so it passes the catch below.
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			if (!e.getMessage().equals("exit 0")) {
				throw e;
			}
		} finally {
			// Removed even on failure, so later code can exit the JVM again.
			System.setSecurityManager(null);
		}
	}

	/** Advances the main looper's clock by the given milliseconds. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper, in steps of 50 ms, until the condition holds; background work runs meanwhile. */
	public static void await(BooleanSupplier condition) {
		// At most 200 rounds of 50 ms looper time and 20 ms real sleep: 10 s simulated and about 4
		// s of wall time.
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
