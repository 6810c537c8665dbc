/*
 * Draws the music stream's volume as a bar filled from the bottom, and asks AudioManager for the
 * volume on every draw instead of storing it. A touch turns its height into a level and passes
 * that level to the listener, which makes the change; the view only redraws.
 */
package com.jallanix.videocollection.yujia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical volume control: the filled part shows the music stream's volume, and a touch at a
 * height asks for the level found there, the top being the maximum.
 */
public class SoundView extends View {
	private static final int VIEW_WIDTH = 44;
	private AudioManager mAudioManager;
	private int maxVolume;
	private Paint mPaint = new Paint();
	private OnVolumeChangedListener mOnVolumeChangedListener;

	public interface OnVolumeChangedListener {
		void setYourVolume(int index);
	}

	public SoundView(Context context) {
		super(context);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mPaint.setColor(0xff00838f);
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener l) {
		mOnVolumeChangedListener = l;
	}

	/**
	 * The width the view is shown at, known before any layout.
	 */
	public int getViewWidth() {
		return VIEW_WIDTH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// e.g. a touch a third of the way down a 15-level view asks for 10.
		int index = Math.round(maxVolume * (getHeight() - event.getY()) / getHeight());
		// Touches outside the view round past the range, so the level is clamped to 0 through
		// maxVolume.
		index = Math.max(0, Math.min(maxVolume, index));
		// setOnVolumeChangeListener must be called before the first touch.
		mOnVolumeChangedListener.setYourVolume(index);
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Fill top for height 163 at volume 5 of 15: 163 - 163*5/15 = 163 - 54 = 109, with integer
		// division rounding the fill down.
		canvas.drawRect(0, getHeight() - getHeight() * volume / maxVolume, getWidth(), getHeight(), mPaint);
	}
}
