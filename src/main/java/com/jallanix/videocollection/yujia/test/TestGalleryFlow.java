/*
 * Adds nothing to Gallery; its one constructor is the form that layout inflation calls.
 */
package com.jallanix.videocollection.yujia.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The cover-flow gallery of the video list.
 */
public class TestGalleryFlow extends Gallery {
	public TestGalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
