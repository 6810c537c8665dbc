/*
 * Tests the player screen opened from the list's play button: the title, loading popup, video path
 * and play report; then scaling, starting and the times once prepared; then pause, the volume
 * popup, toggling the bars by touch, and the three ways the screen closes. The VideoView shadow
 * plays nothing, so the tests call its prepared, completion and error listeners themselves, with
 * one MediaPlayer whose video size is set by reflection.
 */
package com.jallanix.videocollection.yujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.application.activity.PlayerActivity;
import com.jallanix.videocollection.yujia.application.activity.VideoContentActivity;
import com.jallanix.videocollection.yujia.widget.SoundView;

import java.util.Map;

import api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private ApiServer server;
	private PlayerActivity player;
	private ShadowVideoView video;
	private MediaPlayer mediaPlayer = new MediaPlayer();

	@Before
	public void setUp() throws Exception {
		server = AppRunner.startServer();
		open();
	}

	/** Opens the player from a tap on the list's play button, and lets it load. */
	private void open() {
		VideoContentActivity list = AppRunner.launch();
		AppRunner.awaitList(list);
		list.findViewById(R.id.player_play_button).performClick();
		player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		video = shadowOf((android.widget.VideoView) player.findViewById(R.id.my_player));
		// Lets the player's first posted steps run before a test looks.
		AppRunner.idle(200);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private void prepare() {
		// The shadow's size fields are private, so reflection sets a 640 by 360 video, a 16:9
		// ratio.
		ReflectionHelpers.setField(shadowOf(mediaPlayer), "videoWidth", 640);
		ReflectionHelpers.setField(shadowOf(mediaPlayer), "videoHeight", 360);
		// 3725000 ms is 1 h 2 min 5 s, shown later as 01:02:05.
		video.setDuration(3725000);
		video.getOnPreparedListener().onPrepared(mediaPlayer);
		// Runs any work the prepared handler posted.
		AppRunner.idle(0);
	}

	@Test
	public void reportsThePlayThenScalesStartsAndShowsTheTimes() {
		assertEquals("晨起唤醒瑜伽", text(R.id.player_video_name));
		PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(loading.isShowing());
		// Half a second more lets the delayed start set the video path.
		AppRunner.idle(500);
		assertEquals("http://media.example/yujia/1.mp4", video.getVideoPath());
		// The play report goes out on another thread, so the test waits for the server to log it.
		AppRunner.await(() -> !server.plays.isEmpty());
		Map<String, String> play = server.plays.get(0);
		assertEquals("1", play.get("resid"));
		assertEquals(AppRunner.DEVICE_ID, play.get("imei"));
		assertEquals("1", play.get("type"));

		prepare();
		// The stored height is the horizontal size; a 16:9 video fits it at that width.
		ViewGroup.LayoutParams size = player.findViewById(R.id.my_player).getLayoutParams();
		int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		assertEquals(width, size.width);
		// 640 by 360 fitted to width w is w*360/640 high; for w = 800 that is 450.
		assertEquals(width * 360 / 640, size.height);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Preparing also dismisses the loading popup.
		assertFalse(loading.isShowing());
		assertEquals("01:02:05", text(R.id.player_video_duration));

		SeekBar bar = (SeekBar) player.findViewById(R.id.player_progress_bar);
		assertEquals(3725000, bar.getMax());
		bar.setProgress(61000);
		// The label follows progress at once, even before the touch ends: 61000 ms is 00:01:01.
		assertEquals("00:01:01", text(R.id.player_video_currenttime));
		// The video seeks only when tracking stops, so the test calls that listener by hand.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(61000, ((android.widget.VideoView) player.findViewById(R.id.my_player)).getCurrentPosition());
	}

	@Test
	public void pauseVolumeAndTouchTogglingTheBars() {
		AppRunner.idle(500);
		prepare();
		player.findViewById(R.id.player_pause_button).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

		player.findViewById(R.id.player_volume_button).performClick();
		PopupWindow volume = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(volume.isShowing());
		SoundView sound = (SoundView) volume.getContentView();
		// The popup's view is not laid out here, so it gets 44 by 163 by hand; the touch math
		// divides by the height.
		sound.layout(0, 0, 44, 163);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// y = 0 is the top: round(max * (163 - 0) / 163) = max.
		sound.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 22, 0, 0));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// y = 163 is the bottom: round(max * 0 / 163) = 0.
		sound.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 22, 163, 0));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		View videoView = player.findViewById(R.id.my_player);
		long now = SystemClock.uptimeMillis();
		// The first touch hides both bars and the volume popup; the second shows the bars again.
		videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, player.findViewById(R.id.player_title_layout).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.player_progress_layout).getVisibility());
		assertFalse(volume.isShowing());
		videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_title_layout).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_progress_layout).getVisibility());
	}

	@Test
	public void completionBackButtonAndErrorDialogCloseThePlayer() {
		AppRunner.idle(500);
		// Completion closes the player with no dialog.
		video.getOnCompletionListener().onCompletion(mediaPlayer);
		assertTrue(player.isFinishing());

		// open builds a new list and player, so each case starts fresh.
		open();
		player.findViewById(R.id.player_back_button).performClick();
		assertTrue(player.isFinishing());

		open();
		video.getOnErrorListener().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.play_error_message), shadowOf(dialog).getMessage().toString());
		// An error closes nothing until the dialog's button is pressed.
		assertFalse(player.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle(0);
		assertTrue(player.isFinishing());
	}
}
