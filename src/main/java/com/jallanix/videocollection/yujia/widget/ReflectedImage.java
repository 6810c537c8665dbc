/*
 * Shows a picture fetched from a URL with a fading mirror reflection added beneath it. setImageUrl
 * shows a bitmap from the application's ImageCache when one is there; otherwise it starts an
 * ImageDownloadTask. That task shows a shared loading image, gets the picture from the network or
 * from a file in the application's cache directory off the UI thread, and stores the reflected
 * bitmap in ImageCache under the URL. When it finishes, it shows the bitmap only if the view still
 * wants that URL. The static imageTasks list is shared by all instances; mUrl,
 * mCurrentlyGrabbedUrl and mFailure track this view's request, what it shows and its retries.
 */
package com.jallanix.videocollection.yujia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.application.R;
import com.jallanix.videocollection.yujia.utils.FileTools;
import com.jallanix.videocollection.yujia.utils.ImageCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ReflectedImage extends ImageView {

	public ReflectedImage(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ReflectedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ReflectedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private static final int MAX_FAILURES = 3;
	private int mFailure = 0;
	private String mUrl;
	/**
	 * The URL whose bitmap is on screen; it is cleared when a different URL is requested, so its
	 * result can set it again.
	 */
	private String mCurrentlyGrabbedUrl;
	private Integer mDefaultImage;
	/**
	 * Shared by every instance: the URLs with a download in progress, so a view asking again for
	 * the URL that it is downloading starts no second task.
	 */
	private static ArrayList<String> imageTasks = new ArrayList<String>();
	

	private Context mContext;

	/**
	 * Recycles any drawing-cache bitmap the view already holds; every constructor runs this after
	 * setting mContext.
	 */
	private void init() {
		Bitmap cache = this.getDrawingCache();
		if (cache != null) {
			if (!cache.isRecycled()) {
				cache.recycle();
			}
		}
	}

	/**
	 * Ignores null, the URL already shown and the URL this view is downloading. Asking again for
	 * the same uncached URL counts up mFailure; after MAX_FAILURES repeats (the fourth) it stops
	 * starting tasks until a different URL resets the count.
	 */
	public void setImageUrl(String url) {
		// Example: a first call with uncached A sets mUrl to A and starts a task whose
		// onPreExecute adds A to imageTasks; a second call with A before that task ends fails the
		// last test and does nothing.
		if (url != null && !url.equals(mCurrentlyGrabbedUrl)
				&& !(imageTasks.contains(url) && url.equals(mUrl))) {
			ImageCache mImageCache = CloudApplication.getApplication()
					.getMImageCache();
			if (mImageCache.isCached(url)) {
				Bitmap bitmap = mImageCache.get(url);
				setImageBitmap(bitmap);
				// Setting both fields makes later calls with this URL stop at the first test.
				mUrl = url;
				mCurrentlyGrabbedUrl = url;
			} else {
				// The same URL with no task running for it means the earlier task ended without a
				// result, so this call is a retry.
				if (mUrl != null && mUrl.equals(url)) {
					mFailure++;
					if (mFailure > MAX_FAILURES) {
						return;
					}
				} else {
					// Replacing mUrl means onPostExecute of any older task no longer matches and
					// leaves the view alone.
					mUrl = url;
					mFailure = 0;
					mCurrentlyGrabbedUrl = null;
				}
				new ImageDownloadTask().execute(mUrl);
			}
		}
	}

	/**
	 * The loading bitmap with its reflection, built once and shared by every instance.
	 */
	private static Bitmap dafaultBitmap = null;

	private void loadDefaultImage() {
		if (dafaultBitmap == null) {
			synchronized (this) {
				if (dafaultBitmap == null) {
					dafaultBitmap = createReflectedImages(R.drawable.loading_image);
				}
			}
		}
		setImageBitmap(dafaultBitmap);

	}

	public void setDefaultImage(Integer resid) {
		mDefaultImage = resid;
		loadDefaultImage();
	}

	/**
	 * Shows the resource directly, with no reflection and without using the shared loading bitmap.
	 */
	public void setDefaultImage(Integer resid, boolean isLocalPhoto) {
		setImageResource(resid);
	}

	/**
	 * Returns the URL, the key to read from ImageCache, on success, or null on failure.
	 */
	private class ImageDownloadTask extends AsyncTask<String, Void, String> {

		private String mTaskUrl;

		@Override
		protected String doInBackground(String... params) {
			// mTaskUrl is first set here on the worker thread, so onPreExecute, which runs before
			// this, registers mUrl instead; both hold the URL passed to execute.
			mTaskUrl = params[0];
			InputStream input = null;
			File mFile = null;
			try {
				FileTools mFileTools = new FileTools();
				String filename = mFileTools.getFileName(mTaskUrl);
				mFile = new File(CloudApplication.getApplication().varConllection.cacheDir, filename);
				
				if(!mFile.exists()){
					try {
						mFileTools.creteFileWithUrl(mTaskUrl, mFile);
					} catch (Exception e) {
						// A partly written file is removed so a later run does not reuse it;
						// rethrowing reaches the general catch, where CacheImage finds no file and
						// the result is null.
						if(mFile.exists()){
							mFile.delete();
						}
						throw e;
					}
					// If the file does not decode, createReflectedImages fails on the null bitmap
					// and the general catch tries CacheImage, which also returns false.
					Bitmap mBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
					Bitmap bmp = createReflectedImages(mBitmap);
					CloudApplication.getApplication().getMImageCache().put(mTaskUrl, bmp);
					// The reflection is drawn into its own bitmap, so the decoded source can be
					// recycled.
					mBitmap.recycle();
					return mTaskUrl;
					
				}else{
					// The file exists, yet the URL is read first; the file is used only when the
					// stream does not decode or the request throws.
					URL imageUrl = new URL(mTaskUrl);
					input = imageUrl.openStream();
					Bitmap mBitmap = BitmapFactory.decodeStream(input);
					if(mBitmap!=null){
						Bitmap bmp = createReflectedImages(mBitmap);
						CloudApplication.getApplication().getMImageCache().put(mTaskUrl, bmp);
						mBitmap.recycle();
						return mTaskUrl;
					}else{
						if(CacheImage(mFile)) {
							return mTaskUrl;
						} else {
							return null;
						}
						
					}
				}
			} catch (MalformedURLException e) {
				// Each failure falls back to the cached file when one exists and decodes.
				e.printStackTrace();
				if(CacheImage(mFile)){
					return mTaskUrl;
				}
			} catch (IOException e) {
				e.printStackTrace();
				if(CacheImage(mFile)){
					return mTaskUrl;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(CacheImage(mFile)){
					return mTaskUrl;
				}
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// Removing the URL lets a later setImageUrl for it start a new task.
			imageTasks.remove(mTaskUrl);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Removed before the check, so the URL can be requested again whether or not this view
			// still wants it.
			imageTasks.remove(mTaskUrl);
			if (mTaskUrl.equals(mUrl)) {
				// On null the loading image stays and mCurrentlyGrabbedUrl is unchanged, so asking
				// for the same URL again counts as a retry.
				if (result != null) {
					ImageCache mImageCache = CloudApplication
							.getApplication().getMImageCache();
					Bitmap bitmap = mImageCache.get(result);
					setImageBitmap(bitmap);
					mCurrentlyGrabbedUrl = result;
				}
			}

		}

		@Override
		protected void onPreExecute() {
			imageTasks.add(mUrl);
			loadDefaultImage();
			super.onPreExecute();
		}
		
		/**
		 * False when the file was never set (failure before it was built), does not exist or does not
		 * decode.
		 */
		private boolean CacheImage(File mFile){
			if(mFile!=null&&mFile.exists()){
				Bitmap mBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
				if(mBitmap==null){
					return false;
				}
				// Stored under mTaskUrl, the same key the network path uses.
				Bitmap bmp = createReflectedImages(mBitmap);
				CloudApplication.getApplication().getMImageCache().put(mTaskUrl, bmp);
				mBitmap.recycle();
				return true;
			}
			return false;
		}

	}
	
	
	/** 
     * 创建倒影效果 
     */  
    private Bitmap createReflectedImages(Bitmap originalImage) {  
        //倒影图和原图的间隔线距离  
        final int reflectionGap = 4;  
        // Example with height 100: the slice starts at 100/3*2 = 66 and is 33 rows tall, and the
        // output is 33*4 = 132 rows; integer division makes these round down when height is not a
        // multiple of 3.
        int width = originalImage.getWidth();  
        int height = originalImage.getHeight();  
        Matrix matrix = new Matrix();  
        // Flips vertically, so the bottom third of the source appears upside down beneath it.
        matrix.preScale(1, -1);
        //创建倒影图  
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,  
                height/3*2, width, height/3, matrix, false);  
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,  
                (height/3*4), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmapWithReflection);  
        canvas.drawBitmap(originalImage, 0, 0, null);  
        Paint deafaultPaint = new Paint();  
        // Fills the 4-row gap with a default Paint, which is opaque black; the gradient pass below
        // also covers this band.
        canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);  
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);  
        Paint paint = new Paint();  
        //创建倒影区域的渲染（由白到透明的渲染）  
        LinearGradient shader = new LinearGradient(0, originalImage  
        		.getHeight(), 0, bitmapWithReflection.getHeight()  
                + reflectionGap, 0x70ffffff,  
                0x00ffffff, Shader.TileMode.CLAMP);  
        // Set the paint to use this shader (linear gradient)  
        paint.setShader(shader);  
        // DST_IN keeps what is already drawn and scales its alpha by the gradient's, so the
        // reflection fades from alpha 0x70 to fully transparent; the gradient's RGB has no effect.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
        // 填充倒影区域  
        canvas.drawRect(0, originalImage.getHeight(), width, bitmapWithReflection.getHeight()  
        		+ reflectionGap, paint);  
        return bitmapWithReflection;  
    }  
    
    /**
     * Same steps as the Bitmap overload, but it decodes a drawable resource through mContext;
     * loadDefaultImage uses it for the shared loading bitmap.
     */
    public  Bitmap createReflectedImages(int resId) {
        //倒影图和原图的间隔线距离  
        final int reflectionGap = 4;  
        Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), resId);
        int width = originalImage.getWidth();  
        int height = originalImage.getHeight();  
        Matrix matrix = new Matrix();  
        matrix.preScale(1, -1);
        //创建倒影图  
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,  
                height/3*2, width, height/3, matrix, false);  
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,  
                (height/3*4), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmapWithReflection);  
        canvas.drawBitmap(originalImage, 0, 0, null);  
        Paint deafaultPaint = new Paint();  
        canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);  
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);  
        Paint paint = new Paint();  
        //创建倒影区域的渲染（由白到透明的渲染）  
        LinearGradient shader = new LinearGradient(0, originalImage  
        		.getHeight(), 0, bitmapWithReflection.getHeight()  
                + reflectionGap, 0x70ffffff,  
                0x00ffffff, Shader.TileMode.CLAMP);  
        // Set the paint to use this shader (linear gradient)  
        paint.setShader(shader);  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
        // 填充倒影区域  
        canvas.drawRect(0, originalImage.getHeight(), width, bitmapWithReflection.getHeight()  
        		+ reflectionGap, paint);  
        return bitmapWithReflection; 
	}

}
