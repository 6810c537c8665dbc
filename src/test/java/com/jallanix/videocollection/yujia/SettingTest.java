/*
 * Tests the settings screen opened from the list's setting button: sections that open one at a
 * time, the more-apps list loaded from the server and sized to its rows, a row tap opening the
 * browser, the failure toast, and back and exit. assertOpen checks all three sections at once, so
 * each step proves that one is open and the others are closed.
 */
package com.jallanix.videocollection.yujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.application.activity.SettingActivity;
import com.jallanix.videocollection.yujia.application.activity.VideoContentActivity;
import com.jallanix.videocollection.yujia.domian.App;

import api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private ApiServer server;
	private VideoContentActivity list;
	private SettingActivity setting;

	/** Opens the settings from the video list's setting button. */
	@Before
	public void setUp() throws Exception {
		server = AppRunner.startServer();
		list = AppRunner.launch();
		AppRunner.awaitList(list);
		list.findViewById(R.id.setting_button).performClick();
		setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Passing 0 for both ids matches no section, so it asserts that all are closed.
	 */
	private void assertOpen(int text, int arrow) {
		int[][] sections = { { R.id.setting_discription_text, R.id.discription_arrow },
				{ R.id.setting_about_us_text, R.id.about_us_arrow }, { R.id.setting_more_app_text, R.id.more_app_arrow } };
		for (int[] section : sections) {
			// An open text is VISIBLE and a closed one GONE, not INVISIBLE.
			assertEquals(section[0] == text ? View.VISIBLE : View.GONE, setting.findViewById(section[0]).getVisibility());
			ImageView image = (ImageView) setting.findViewById(section[1]);
			// The arrow is matched by the resource id it was created from.
			assertEquals(section[1] == arrow ? R.drawable.arrow_down : R.drawable.arrow_right,
					shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void eachButtonOpensItsSectionAndClosesTheOpenOne() {
		setting.findViewById(R.id.discription_button).performClick();
		assertOpen(R.id.setting_discription_text, R.id.discription_arrow);
		setting.findViewById(R.id.about_us_button).performClick();
		assertOpen(R.id.setting_about_us_text, R.id.about_us_arrow);
		// A second tap on the open section closes it.
		setting.findViewById(R.id.about_us_button).performClick();
		assertOpen(0, 0);
	}

	@Test
	public void moreAppsLoadsTheFirstGroupAndATapOpensTheBrowser() {
		final ListView apps = (ListView) setting.findViewById(R.id.more_app_list);
		assertTrue(apps.getHeight() > 0);
		// The expected row height is the list's laid-out height plus 18 on level-2 screens; for a
		// 50-pixel list there, three rows give (50 + 18) * 3 = 204.
		int rowHeight = apps.getHeight() + (CloudApplication.varConllection.ScreenLev == 2 ? 18 : 0);
		// A section opened during the load stays the only one open.
		setting.findViewById(R.id.more_app_button).performClick();
		setting.findViewById(R.id.about_us_button).performClick();
		// Loading runs in the background, and the adapter is set when it ends.
		AppRunner.await(() -> apps.getAdapter() != null);
		// The list stays hidden because another section was opened meanwhile.
		assertEquals(View.GONE, apps.getVisibility());
		assertOpen(R.id.setting_about_us_text, R.id.about_us_arrow);
		// Reopening now shows the three loaded apps.
		setting.findViewById(R.id.more_app_button).performClick();
		assertEquals(3, apps.getCount());
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(rowHeight * 3, apps.getLayoutParams().height);
		assertEquals("钢琴视频", ((App) apps.getItemAtPosition(1)).getName());
		// No toast means the load reported no failure.
		assertNull(ShadowToast.getTextOfLatestToast());

		// Taps row 1, the second app.
		apps.performItemClick(null, 1, 1);
		Intent browser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://apps.example/packs/2", browser.getDataString());
		// The intent names the stock browser activity directly.
		assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
		// Without that browser the system picks one.
		shadowOf(setting.getApplication()).checkActivities(true);
		// checkActivities(true) makes unresolvable starts fail; the resolve info lets the same
		// intent without a component resolve.
		shadowOf(setting.getPackageManager()).addResolveInfoForIntent(new Intent(browser).setComponent(null), new ResolveInfo());
		apps.performItemClick(null, 1, 1);
		assertNull(shadowOf(setting).getNextStartedActivity().getComponent());

		// Closing the section hides the list, which then stands for it; reopening shows the list again.
		setting.findViewById(R.id.more_app_button).performClick();
		assertEquals(View.GONE, apps.getVisibility());
		setting.findViewById(R.id.about_us_button).performClick();
		setting.findViewById(R.id.more_app_button).performClick();
		assertEquals(View.VISIBLE, apps.getVisibility());
		// While the list stands for the section, the section's text stays hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.setting_more_app_text).getVisibility());
		setting.findViewById(R.id.discription_button).performClick();
		assertEquals(View.GONE, apps.getVisibility());
	}

	@Test
	public void moreAppsWithTheServerDownGivesTheToast() {
		// Stopped before the tap, so the load fails.
		server.stop();
		setting.findViewById(R.id.more_app_button).performClick();
		AppRunner.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("加载数据失败，请确认网络连接是否正常", ShadowToast.getTextOfLatestToast());
		// A failed load leaves the list without an adapter.
		assertNull(((ListView) setting.findViewById(R.id.more_app_list)).getAdapter());
	}

	@Test
	public void backClosesTheScreenAndExitEndsEveryActivity() {
		setting.findViewById(R.id.back_button).performClick();
		assertTrue(setting.isFinishing());
		// Exit ends every activity, including the list below the settings screen.
		AppRunner.assertExits(() -> setting.findViewById(R.id.exit_button).performClick());
		assertTrue(list.isFinishing());
	}
}
