/*
 * Shows an image from a URL in an ImageView, using the application's in-memory image cache and an
 * image file in the application's cache directory. setImageUrl returns early for a null, already
 * shown or in-flight URL, shows a cached bitmap at once, and otherwise starts an
 * ImageDownloadTask. The task fetches and decodes the image in the background, stores the bitmap
 * in the image cache under its URL, and on the UI thread shows it only if this view still wants
 * that URL. The static in-flight list is filled in onPreExecute and emptied on completion or
 * cancellation. Repeated requests for the same uncached URL count as failures, and after
 * MAX_FAILURES they are ignored.
 */
package com.jallanix.videocollection.yujia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.utils.FileTools;
import com.jallanix.videocollection.yujia.utils.ImageCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class RemoteImageView extends ImageView {
    /**
     * The URL most recently requested. A finished task's image is shown only if its URL still
     * equals this.
     */
    private String mUrl = null;
    private Integer mDefaultImage = null;
    private static final int MAX_FAILURES = 3;
    /**
     * Decoded once and then reused by every instance.
     */
    private static Bitmap dafaultBitmap = null;

    /**
     * Shared by every instance: the URLs with a download running. While a view's own download
     * runs, its further requests for that URL return without starting a task.
     */
    private static ArrayList<String> imageTasks = new ArrayList<String>();
    private Context mContext;
    /**
     * Retries for the current uncached mUrl. It is reset to 0 when a different URL is requested.
     */
    private int mFailure = 0;
    private String mCurrentlyGrabbedUrl;

    public RemoteImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.init();
    }

    public RemoteImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.init();
    }

    public RemoteImageView(final Context context) {
        super(context);
        this.mContext = context;
        this.init();
    }

    private void init() {
        final Bitmap current = this.getDrawingCache();
        if ((current != null) && !current.isRecycled()) {
            current.recycle();
        }
    }

    public void setImageUrl(final String url) {
        if (url == null) {
            return;
        }
        // The URL this view shows, downloaded or from the cache, so a shown URL is not fetched
        // again.
        if (url.equals(this.mCurrentlyGrabbedUrl)) {
            return;
        }

        // The check only applies when this view's own mUrl matches, so another view asking for the
        // same URL still starts its own task.
        if (imageTasks.contains(url) && url.equals(this.mUrl)) {
            return;
        }

        final ImageCache imageCache = CloudApplication.getApplication().getMImageCache();
        if (imageCache.isCached(url)) {
            final Bitmap bmp = imageCache.get(url);
            this.setImageBitmap(bmp);
            this.mUrl = url;
            this.mCurrentlyGrabbedUrl = url;
        } else {
            // A new URL clears mCurrentlyGrabbedUrl because the bitmap on screen no longer belongs
            // to the requested URL.
            if (this.mUrl == null || !this.mUrl.equals(url)) {
                this.mUrl = url;
                this.mFailure = 0;
                this.mCurrentlyGrabbedUrl = null;
            } else {
                // For example, the first request runs with mFailure 0, and the second through
                // fourth calls run at 1, 2 and 3. The fifth call reaches 4, which is greater than
                // 3, so it returns without a task.
                this.mFailure++;
                if (this.mFailure > RemoteImageView.MAX_FAILURES) {
                    return;
                }
            }
            // mUrl equals url on both branches here.
            new ImageDownloadTask().execute(this.mUrl);
        }
    }

    private void loadDefaultImage() {
        if (dafaultBitmap == null) {
            // This dereferences mDefaultImage, so it must be set first, as setDefaultImage does.
            dafaultBitmap = BitmapFactory.decodeResource(this.mContext.getResources(),
                    this.mDefaultImage.intValue());
        }
        this.setImageBitmap(dafaultBitmap);
    }

    public void setDefaultImage(final Integer resid) {
        this.mDefaultImage = resid;
        this.loadDefaultImage();
    }

    public void setDefaultImage(final Integer resid, final boolean isLocalPhoto) {
        this.setImageResource(resid);
    }

    private class ImageDownloadTask extends AsyncTask<String, Void, String> {
        private String mTaskUrl;

        @Override
        protected String doInBackground(final String... args) {
            // Saved so that onPostExecute and onCancelled can match this task to the view and
            // remove it from imageTasks.
            this.mTaskUrl = args[0];
            InputStream in = null;
            File cacheImageFile = null;
            try {
                final FileTools fileTools = new FileTools();
                final String filename = fileTools.getFileName(this.mTaskUrl);
                // The file name is derived from the URL, so the same URL maps to the same cached
                // file.
                cacheImageFile = new File(CloudApplication.getApplication().varConllection.cacheDir,
                        filename);

                // First sight of this URL: download into the file and cache the decoded file; a
                // file that does not decode is a failure.
                if (!cacheImageFile.exists()) {
                    fileTools.creteFileWithUrl(this.mTaskUrl, cacheImageFile);
                    final Bitmap bmp = BitmapFactory.decodeFile(cacheImageFile.getAbsolutePath());
                    if (bmp == null) {
                        return null;
                    }
                    CloudApplication.getApplication().getMImageCache().put(this.mTaskUrl, bmp);
                    return this.mTaskUrl;
                }

                // The file already exists, so the image is fetched again from the network, and the
                // stored file is used only if that fails.
                final URL url = new URL(this.mTaskUrl);
                in = url.openStream();
                final Bitmap bmp = BitmapFactory.decodeStream(in);
                if (bmp != null) {
                    CloudApplication.getApplication().getMImageCache().put(this.mTaskUrl, bmp);
                    return this.mTaskUrl;
                } else { // 解析失败，放CACHE里面的图
                    return this.CacheImage(cacheImageFile) ? this.mTaskUrl : null;
                }
            } catch (final MalformedURLException e) {
                e.printStackTrace();
                return this.CacheImage(cacheImageFile) ? this.mTaskUrl : null;
            } catch (final IOException e) {
                e.printStackTrace();
                return this.CacheImage(cacheImageFile) ? this.mTaskUrl : null;
            } catch (final Exception e) {
                e.printStackTrace();
                return this.CacheImage(cacheImageFile) ? this.mTaskUrl : null;
            } finally {
                // The stream is only opened on the network re-fetch path.
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Removing the URL on cancellation keeps later requests for it from being skipped.
            imageTasks.remove(this.mTaskUrl);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final String url) {
            super.onPostExecute(url);
            // The URL is removed before the match check, so it leaves the list even when the view
            // has since moved to another URL.
            imageTasks.remove(this.mTaskUrl);
            if (this.mTaskUrl.equals(RemoteImageView.this.mUrl)) {
                // A null result leaves the previous image and mCurrentlyGrabbedUrl unset, so the
                // next request for this URL is counted as a retry.
                if (url != null) {
                    final Bitmap bmp = CloudApplication.getApplication().getMImageCache().get(url);
                    RemoteImageView.this.setImageBitmap(bmp);
                    RemoteImageView.this.mCurrentlyGrabbedUrl = url;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before the background work, so the URL is already listed
            // when setImageUrl is next called.
            imageTasks.add(RemoteImageView.this.mUrl);
            super.onPreExecute();
        }

        // Puts the locally stored image file into the image cache, if the file exists and decodes.
        private boolean CacheImage(final File filePath) {
            if (filePath != null && filePath.exists()) {
                final Bitmap bmp = BitmapFactory.decodeFile(filePath.getAbsolutePath());
                if (bmp == null) {
                    return false;
                }
                CloudApplication.getApplication().getMImageCache().put(this.mTaskUrl, bmp);
                return true;
            }
            return false;
        }
    }
}
