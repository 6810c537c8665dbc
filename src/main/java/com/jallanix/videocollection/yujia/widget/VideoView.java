/*
 * Wraps whatever prepared listener is set so that the video's size is recorded first;
 * getVideoWidth and getVideoHeight give 0 until the player has prepared once. setVideoScale
 * resizes the view by changing the width and height of its layout params.
 */
package com.jallanix.videocollection.yujia.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The platform VideoView, which also tells the prepared video's size and can be given the size
 * to show it at.
 */
public class VideoView extends android.widget.VideoView {
	private int mVideoWidth;
	private int mVideoHeight;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The video's size is taken from the player before the listener hears that it is prepared.
	 */
	@Override
	public void setOnPreparedListener(final OnPreparedListener l) {
		super.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				// Called after the size is stored, so the caller's listener can already read it to
				// scale the view.
				l.onPrepared(mp);
			}
		});
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}
}
