/*
 * Fetches URL content as streams, with an optional in-memory RequestCache shared statically by all
 * callers and a disk cache in the application's cache directory. doGetCache names the disk file
 * after the URL. On a first request it downloads straight to that file. Later requests try memory,
 * then a network refresh that rewrites the file and the memory entry, then the stale file.
 * doGetNoCache opens the URL with no caching, and convertStreamToString reads a stream as UTF-8
 * lines and closes it.
 */
package com.jallanix.videocollection.yujia.utils;

import com.jallanix.videocollection.yujia.application.CloudApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public class Caller {

	/**
	 * Stays null until setRequestCache is called; while null, doGetCache skips the memory layer.
	 */
	private static RequestCache requestCache = null;

	public static void setRequestCache(RequestCache requestCache) {
		Caller.requestCache = requestCache;
	}

	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings and each line gets a newline back, so "a\r\nb"
				// becomes "a\nb\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static InputStream doGetCache(String url) throws IOException {
		FileTools mFileTools = new FileTools();
		String filename = mFileTools.getXMLFileName(url);
		String dir = CloudApplication.varConllection.cacheDir;
		File mFile = new File(dir, filename);
		if (!mFile.exists()) {
			try {
				mFileTools.creteFileWithUrl(url, mFile);
			} catch (Exception e) {
				e.printStackTrace();
				if (mFile.exists()) {
					mFile.delete();
				}
				// The partial file is deleted so a later call retries the download instead of
				// reading a truncated copy.
				return null;
			}
			return new FileInputStream(mFile);
		} else {
			// File present: use the memory cache first, then the network, whose reply also renews
			// the file, then the file on disk if the request fails.
			if (requestCache != null) {
				String cache = requestCache.get(url);
				if (cache != null) {
					return new ByteArrayInputStream(cache.getBytes());
				}
			}
			try {
				URL downUrl = new URL(url);
				// If opening the URL fails, it throws before the file is touched, so the old copy
				// is still there for the fallback below.
				String xmlString = convertStreamToString(downUrl.openStream());
				FileOutputStream mFileOutputStream = new FileOutputStream(mFile);
				mFileOutputStream.write(xmlString.getBytes());
				mFileOutputStream.close();
				if (requestCache != null) {
					requestCache.put(url, xmlString);
				}
				return new ByteArrayInputStream(xmlString.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
				return new FileInputStream(mFile);
			}
		}
	}

	/**
	 * Returns null on failure.
	 */
	public static InputStream doGetNoCache(String url) {
		// The caller owns the returned stream and must close it.
		InputStream inputStream = null;
		try {
			URL downUrl = new URL(url);
			inputStream = downUrl.openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
