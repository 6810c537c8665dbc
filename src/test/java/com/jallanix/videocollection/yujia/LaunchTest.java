/*
 * Tests the path from the splash screen to the video list: the screen values stored at the splash,
 * the 3-second wait and its restart, what init sets up, and the registration the server receives.
 * Further tests pin the level-1 screen size, the registration result, and the shared activity
 * stack, with the back key's confirmation ending every screen through System.exit. Each test gets
 * a fresh stub server.
 */
package com.jallanix.videocollection.yujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.application.VarConllection;
import com.jallanix.videocollection.yujia.application.activity.InitActivity;
import com.jallanix.videocollection.yujia.application.activity.VideoContentActivity;
import com.jallanix.videocollection.yujia.utils.Caller;
import com.jallanix.videocollection.yujia.utils.Intenet2Get;

import java.io.File;
import java.util.List;
import java.util.Map;

import api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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
	public void splashStoresScreenThenInitRegistersAndOpensVideoList() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(AppRunner.DEVICE_ID);
		ActivityController<InitActivity> splash = Robolectric.buildActivity(InitActivity.class).setup();
		InitActivity init = splash.get();
		// The splash's whole content is one TextView showing the app name.
		assertEquals(init.getString(R.string.app_name), ((TextView) shadowOf(init).getContentView()).getText().toString());
		VarConllection vars = CloudApplication.varConllection;
		assertEquals(context.getResources().getDisplayMetrics().widthPixels, vars.ScreenWidth);
		assertEquals(context.getResources().getDisplayMetrics().heightPixels, vars.ScreenHeight);
		// The default test screen gives level 2; the next test shows level 1 for 400 by 800 dp.
		assertEquals(2, vars.ScreenLev);

		// 2900 ms is just short of the 3000 ms wait, so nothing may have started yet.
		AppRunner.idle(2900);
		assertNull(shadowOf(init).getNextStartedActivity());
		// Leaving and coming back during the wait starts the 3 seconds again.
		splash.pause().stop().restart();
		AppRunner.idle(2900);
		assertNull(shadowOf(init).getNextStartedActivity());
		// 2900 + 100 reaches 3000 ms counted from the restart.
		AppRunner.idle(100);
		assertEquals(VideoContentActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		assertTrue(init.isFinishing());
		// Checked after the switch, once the splash has run CloudApplication.init.
		assertTrue(new File(vars.cacheDir).isDirectory());
		assertEquals(AppRunner.DEVICE_ID, CloudApplication.imei);
		assertNotNull(CloudApplication.getApplication().getMImageCache());
		assertNotNull(ReflectionHelpers.getStaticField(Caller.class, "requestCache"));

		// Registration runs on its own thread, so the test waits for the server to record it.
		AppRunner.await(() -> !server.registrations.isEmpty());
		Map<String, String> registration = server.registrations.get(0);
		assertEquals(AppRunner.DEVICE_ID, registration.get("imei"));
		assertEquals("yujia-android-1.6|2.0|2.1|2.2-0-2011/7/15-0-v1", registration.get("ver"));
		// init passes an empty string to FirstRegist, and ext arrives empty.
		assertEquals("", registration.get("ext"));
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp-mdpi")
	public void screenOfAtLeast400By800IsLevelOne() {
		Robolectric.buildActivity(InitActivity.class).setup();
		assertEquals(1, CloudApplication.varConllection.ScreenLev);
	}

	@Test
	public void registrationIsTrueOnlyForANewDeviceAndFalseWhenUnreachable() {
		// FirstRegist sends the static imei, so setting it here gives two different device ids.
		CloudApplication.imei = "1234";
		assertTrue(Intenet2Get.getInstance().FirstRegist(""));
		// The same id again returns false.
		assertFalse(Intenet2Get.getInstance().FirstRegist(""));
		// With the server gone, even a new id gives false rather than an exception.
		server.stop();
		CloudApplication.imei = "5678";
		assertFalse(Intenet2Get.getInstance().FirstRegist(""));
	}

	@Test
	public void screensPushAndPopTheStackAndBackKeyAsksThenEndsThemAll() {
		VideoContentActivity list = AppRunner.launch();
		// Read by reflection, since ActivityStackMgr offers no view of its stack.
		List<?> stack = ReflectionHelpers.getField(CloudApplication.varConllection.mActivityStarckMgr, "activityStack");
		assertTrue(stack.contains(list));
		// A second list screen is pushed on creation and is gone after destroy.
		ActivityController<VideoContentActivity> other = Robolectric.buildActivity(VideoContentActivity.class).setup();
		assertTrue(stack.contains(other.get()));
		other.destroy();
		assertFalse(stack.contains(other.get()));

		// The back key only opens a confirmation; the screen stays until its positive button is
		// pressed.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(list.isFinishing());
		AppRunner.assertExits(() -> {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// idle(0) runs work the click posted, so an exit from there is caught too.
			AppRunner.idle(0);
		});
		// The list is finishing and the stack is empty even though the exit itself was blocked.
		assertTrue(list.isFinishing());
		assertTrue(stack.isEmpty());
	}
}
