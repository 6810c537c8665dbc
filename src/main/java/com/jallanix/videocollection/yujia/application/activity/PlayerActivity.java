/*
 * Plays one video whose name, URL and id come from the launching intent, under title and progress
 * bars that a touch on the video shows or hides. onCreate builds the views, then starts a chain of
 * handler messages. LOADING shows a loading popup and schedules INITLAYOUT, which reports a user
 * action on a background thread and gives the URL to the video view. Once the view is prepared,
 * playback starts and DURATION_CHANGED polls until a duration is known, then starts the
 * once-a-second PROGRESS_CHANGED loop that moves the seek bar and the time text. A popup SoundView
 * sets the music stream volume, and the volume button's alpha mirrors that level.
 */
package com.jallanix.videocollection.yujia.application.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.utils.Intenet2Get;
import com.jallanix.videocollection.yujia.widget.SoundView;
import com.jallanix.videocollection.yujia.widget.SoundView.OnVolumeChangedListener;
import com.jallanix.videocollection.yujia.widget.VideoView;
import com.gfan.sdk.statistics.Collector;

/**
 * 播放主Activity
 */
public class PlayerActivity extends Activity {
	
	private RelativeLayout mTitleRelativeLayout = null;
	private RelativeLayout mProgressRelativeLayout = null;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	private AudioManager mAudioManager = null;
	/**
	 * Highest buffer percentage drawn so far, so the secondary progress only grows. Dragging
	 * resets it to 0 so the next tick redraws from the current buffer.
	 */
	private int seekOldBufferValue = 0;
	
	private VideoView mVideoView = null;
	
	private String videoUrl ;
	private String videoName;
	private Integer videoId;

	private ImageView player_back_button;
	private ImageView player_volume_button;
	private ImageView player_playstate_button;
	private TextView player_video_name;
	private TextView player_currentPlayTime;
	private SeekBar player_mProgressBar;
	private TextView player_durationPlayTime;
	
	private Animation upMenuInAnimation;
	private Animation downMenuInAnimation;
	
	private PopupWindow loadingWindow;
	
	/**
	 * Message codes for mHandler, arriving in order: LOADING, then INITLAYOUT, then
	 * DURATION_CHANGED after preparation, then repeating PROGRESS_CHANGED.
	 */
	private static final int INITLAYOUT = 7;
	private static final int PROGRESS_CHANGED = 6;
	private static final int DURATION_CHANGED = 8;
	private static final int LOADING = 9;
	
	/**
	 * Popup placement for the sound window, computed on the first volume click. A value of 0 means
	 * it has not been computed yet.
	 */
	private int soundViewShowHeight;
	private int soundViewShowX;
	
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;

	private int maxVolume = 0;
	private int currentVolume = 0;
	private boolean isSilent;
	
	/**
	 * Copied from the application-wide values in getScreenSize and read by setVideoScale.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloudApplication.getApplication().varConllection.mActivityStarckMgr.pushActivity(this);
		setContentView(R.layout.player);
		
		getScreenSize();
		
		Intent mIntent = getIntent();
		videoName = mIntent.getStringExtra("name");
		videoUrl = mIntent.getStringExtra("url");
		// The id is 0 when the intent carries no "id" extra.
		videoId = mIntent.getIntExtra("id",0);
		
		SetupVideoLayout();
		
		SetupTitleLayout();
		
		SetupProgressLayout();
		
		// LOADING fires after 200 ms and schedules INITLAYOUT 500 ms later, so the URL reaches the
		// video view about 700 ms after creation.
		mHandler.sendEmptyMessageDelayed(LOADING, 200);
		
	}
	
	private void getScreenSize(){
		screenHeight = CloudApplication.getApplication().varConllection.ScreenHeight;
		screenWidth = CloudApplication.getApplication().varConllection.ScreenWidth;
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				if (mVideoView != null) {
					int i = mVideoView.getCurrentPosition();
					player_mProgressBar.setProgress(i);
					
					int bufferPercentage = mVideoView.getBufferPercentage();
					// With a bar max of 120000 ms and a 50 percent buffer, the secondary progress
					// becomes 50 * 120000 / 100 = 60000.
					if (seekOldBufferValue < bufferPercentage) {
						seekOldBufferValue = bufferPercentage;
						player_mProgressBar.setSecondaryProgress(seekOldBufferValue * player_mProgressBar.getMax() / 100);
					}
					// Positions are in milliseconds. For 3725000 ms: i = 3725, minute = 62, hour =
					// 1, second = 5, minute becomes 2, giving "01:02:05".
					i /= 1000;
					int minute = i / 60;
					int hour = minute / 60;
					int second = i % 60;
					minute %= 60;
					player_currentPlayTime.setText(String.format("%02d:%02d:%02d", hour, minute, second));
					// The loop reschedules itself until onStop removes it or a drag on the seek
					// bar pauses it.
					sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
				}
				break;
			case INITLAYOUT:
				Log.e("################", "start loading!!!!");
				// The report runs on its own thread and is not awaited. The path is set right away
				// whatever its outcome.
				new Thread(new Runnable(){

					@Override
					public void run() {
						Intenet2Get.getInstance().updateUserAction(videoId, 1);
						Log.e("##############", "ok message!!!");
					}
				}).start();
				mVideoView.setVideoPath(videoUrl);
				break;
			case DURATION_CHANGED:
				if (mVideoView != null) {
					int i = mVideoView.getDuration();
					// A duration of 0 or less means it is not known yet, so the check retries
					// every 500 ms.
					if (i > 0) {
						if (loadingWindow != null && loadingWindow.isShowing()) {
							loadingWindow.dismiss();
						}
						// The bar's max is the duration in milliseconds, so getCurrentPosition can
						// be used directly as progress.
						player_mProgressBar.setMax(i);
						i /= 1000;
						int minute = i / 60;
						int hour = minute / 60;
						int second = i % 60;
						minute %= 60;
						player_durationPlayTime.setText(String.format("%02d:%02d:%02d", hour, minute, second));
						mHandler.sendEmptyMessage(PROGRESS_CHANGED);
					} else {
						sendEmptyMessageDelayed(DURATION_CHANGED, 500);
					}
				}
				break;
			case LOADING:
				// Popup creation is posted to run after this message. INITLAYOUT follows 500 ms
				// later.
				post(new Runnable(){

					@Override
					public void run() {
						loadingWindow = getLoadingWindow();
						// InitActivity sets ScreenLev 1 for screens at least 400 wide and 800
						// high. Smaller screens get the offset placement.
						if(CloudApplication.getApplication().varConllection.ScreenLev==1){
							loadingWindow.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
						}else{
							loadingWindow.showAtLocation(mVideoView, Gravity.CENTER_VERTICAL, 50, 20);
						}
					}
				});
				sendEmptyMessageDelayed(INITLAYOUT,500);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void setVideoScale(int flag) {
		switch (flag) {
		case SCREEN_FULL:
			mVideoView.setVideoScale(screenWidth, screenHeight);
			break;
		case SCREEN_DEFAULT:
			int videoWidth = mVideoView.getVideoWidth();
			int videoHeight = mVideoView.getVideoHeight();
			// The fitting box takes the stored height as its width and the stored width as its
			// height. When the video size is not yet known (0), the box is used unchanged.
			int mWidth = screenHeight;
			int mHeight = screenWidth;
			if (videoWidth > 0 && videoHeight > 0) {
				// Cross-multiplication compares aspect ratios without division. With 800 by 480
				// and a 640 by 360 video, 307200 > 288000, so height becomes 800*360/640 = 450.
				if (videoWidth * mHeight  > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight  < mWidth * videoHeight) {
					// A video taller than the box's ratio narrows the width instead. Equal ratios
					// keep the box as it is.
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			mVideoView.setVideoScale(mWidth, mHeight);
			break;
		default:
			break;
		}
	}
	
	private void toggleControllerLayout() {
		// The bars are hidden only when both are showing, and hiding them also closes the sound
		// popup. In any other state both bars slide in.
		if (mTitleRelativeLayout.isShown() && mProgressRelativeLayout.isShown()) {
			mTitleRelativeLayout.setVisibility(View.INVISIBLE);
			mProgressRelativeLayout.setVisibility(View.INVISIBLE);
			if (mSoundWindow.isShowing()) {
				mSoundWindow.dismiss();
			}
		} else {
			mProgressRelativeLayout.setAnimation(upMenuInAnimation);
			mTitleRelativeLayout.setAnimation(downMenuInAnimation);
			mProgressRelativeLayout.setVisibility(View.VISIBLE);
			mTitleRelativeLayout.setVisibility(View.VISIBLE);
			mProgressRelativeLayout.startAnimation(upMenuInAnimation);
			mTitleRelativeLayout.startAnimation(downMenuInAnimation);
		}
	}

	@Override
	protected void onStop() {
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
		}
		// Drops pending loop messages so DURATION_CHANGED and PROGRESS_CHANGED stop rescheduling
		// once playback is stopped.
		mHandler.removeMessages(LOADING);
		mHandler.removeMessages(DURATION_CHANGED);
		mHandler.removeMessages(PROGRESS_CHANGED);
		mVideoView.stopPlayback();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A player closed before its video was set up neither sets it up later nor keeps the spinner.
		mHandler.removeMessages(INITLAYOUT);
		if (loadingWindow != null && loadingWindow.isShowing()) {
			loadingWindow.dismiss();
		}
		// Pairs with the push in onCreate.
		CloudApplication.getApplication().varConllection.mActivityStarckMgr.popActivity(this);
	}
	
	/**
	 * 得到当前Alpha值，对应当前系统音量大小
	 * @return 返回alpha的值
	 */
	private int findAlphaFromSound() {
		if (mAudioManager != null) {
			// Maps volume from 0 to max onto an alpha from 85 to 204. With max 15 and current 7:
			// 119 * 7 / 15 = 55 in integer division, giving 140.
			return 85 + 119 * currentVolume / maxVolume;
		}
		return 204;
	}
	
	/**
	 * 更新音量
	 * @param sound 要改成的音量值
	 */
	private void updateVolume(int sound){
		if (mAudioManager != null) {
			if (isSilent) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sound, 0);
			}
			// The requested level is recorded even when silent, so the alpha follows the requested
			// level, not the stream.
			currentVolume = sound;
			player_volume_button.setAlpha(findAlphaFromSound());
		}
	}
	
	/**
	 * Inflates loading_bar into a new focusable 180 by 180 popup. It stores the popup in
	 * loadingWindow as well as returning it, replacing any earlier reference.
	 */
	public PopupWindow getLoadingWindow(){
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View loadingView = mLayoutInflater.inflate(R.layout.loading_bar, null);
		
		loadingWindow = new PopupWindow(loadingView, 180, 180);
		loadingWindow.setFocusable(true);
		loadingWindow.update();
		return loadingWindow;
	}
	
	/**
	 * 设置进度条布局
	 */
	private void SetupProgressLayout() {
		mProgressRelativeLayout = (RelativeLayout) findViewById(R.id.player_progress_layout);
		mProgressRelativeLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		player_playstate_button = (ImageView) mProgressRelativeLayout.findViewById(R.id.player_pause_button);
		player_currentPlayTime = (TextView) mProgressRelativeLayout.findViewById(R.id.player_video_currenttime);
		player_mProgressBar = (SeekBar) mProgressRelativeLayout.findViewById(R.id.player_progress_bar);
		player_durationPlayTime = (TextView) mProgressRelativeLayout.findViewById(R.id.player_video_duration);
		player_volume_button = (ImageView) mProgressRelativeLayout.findViewById(R.id.player_volume_button);
		
		player_playstate_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// When the view cannot pause, the button does nothing, including not resuming.
				if (mVideoView.canPause()) {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
						player_playstate_button.setImageResource(R.drawable.play_state);
					} else {
						mVideoView.start();
						player_playstate_button.setImageResource(R.drawable.pause_state);
					}
				}
			}
			
		});
		
		// player_back_button is found in SetupTitleLayout, so onCreate must call that before this
		// method.
		player_back_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mVideoView.stopPlayback();
				PlayerActivity.this.finish();
			}
			
		});
		
		player_mProgressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			// Last progress reported, whether from the user or from PROGRESS_CHANGED. The seek on
			// release uses it.
			int mProgress;
			
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				mProgress = progress;
				int i = mProgress;

				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				player_currentPlayTime.setText(String.format("%02d:%02d:%02d", hour, minute, second));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the ticks so they do not move the thumb during a drag, and resets the
				// buffer mark so it is redrawn afterwards.
				mHandler.removeMessages(PROGRESS_CHANGED);
				seekOldBufferValue = 0;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Removing before resending keeps a single PROGRESS_CHANGED loop running after the
				// seek.
				mVideoView.seekTo(mProgress);
				mHandler.removeMessages(PROGRESS_CHANGED);
				mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			}
			
		});
		
		player_volume_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSoundWindow.isShowing()) {
					mSoundWindow.dismiss();
				} else {
					if (soundViewShowHeight == 0) {
						soundViewShowHeight = player_volume_button.getHeight();
					}
					if (soundViewShowX == 0) {
						// Offset of the button's centre from the right edge, using ScreenHeight as
						// the width, minus half the popup width. For example, ScreenHeight 800
						// with a button spanning 700 to 760 gives 800 - 730 = 70, then minus half
						// the view width.
						int x = (player_volume_button.getLeft() + player_volume_button.getRight()) / 2;
						soundViewShowX = CloudApplication.getApplication().varConllection.ScreenHeight - x;
						soundViewShowX -= mSoundView.getViewWidth() / 2;
					}
					mSoundWindow.showAtLocation(mVideoView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
					// With BOTTOM | RIGHT gravity, the offsets count from the right and bottom
					// edges. The popup height is fixed at 163.
					mSoundWindow.update(soundViewShowX, soundViewShowHeight, mSoundView.getViewWidth(), 163);
				}
			}
		});
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// maxVolume and currentVolume must be read before the alpha is first set below.
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		player_volume_button.setAlpha(findAlphaFromSound());
		mSoundView = new SoundView(this);

		mSoundView.setOnVolumeChangeListener(new OnVolumeChangedListener() {
			@Override
			public void setYourVolume(int index) {
				updateVolume(index);
			}
		});
		// Created without a size; the volume click sets the size through update when the popup is
		// shown.
		mSoundWindow = new PopupWindow(mSoundView);
	}
	
	/**
	 * 设置Title头部信息
	 */
	private void SetupTitleLayout() {
		mTitleRelativeLayout = (RelativeLayout) findViewById(R.id.player_title_layout);
		mTitleRelativeLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		player_back_button = (ImageView) mTitleRelativeLayout.findViewById(R.id.player_back_button);
		player_video_name = (TextView) mTitleRelativeLayout.findViewById(R.id.player_video_name);
		// videoName is read from the intent in onCreate before this runs.
		player_video_name.setText(videoName);
		
	}
	
	/**
	 * 设置要播放视频的布局
	 */
	private void SetupVideoLayout(){
		mVideoView = (VideoView) findViewById(R.id.my_player);
		upMenuInAnimation = AnimationUtils.loadAnimation(this, R.anim.up_menu_in);
		downMenuInAnimation = AnimationUtils.loadAnimation(this, R.anim.down_menu_in);
		
		mVideoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch event delivered here flips the bars. Returning false leaves the event
				// to the view's own handling.
				toggleControllerLayout();
				return false;
			}
		});
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Scales to fit, starts playback, then begins polling for the duration.
				setVideoScale(SCREEN_DEFAULT);
				mVideoView.start();
				mHandler.sendEmptyMessage(DURATION_CHANGED);
			}
		});
		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Finishing the video closes the player.
				mVideoView.stopPlayback();
				finish();
			}
		});
		
		mVideoView.setOnErrorListener(new OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Removes the spinner and stops playback. The dialog cannot be cancelled, and its
				// only button closes the player.
				if (loadingWindow != null && loadingWindow.isShowing()) {
					loadingWindow.dismiss();
				}
				mVideoView.stopPlayback();
				new AlertDialog.Builder(PlayerActivity.this)
					.setTitle(R.string.sorry_message)
					.setMessage(R.string.play_error_message)
					.setPositiveButton(R.string.iknow_message, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setCancelable(false)
					.show();
				return false;
			}
			
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to the Collector statistics SDK in pairs.
		Collector.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Collector.onResume(this);
	}
	
}
