/*
 * Builds request URLs on a fixed API base and maps the replies to results. getVideos and
 * getPackages use the disk- and memory-cached path and parse the XML. FirstRegist goes uncached
 * and reads a state flag. updateUserAction sends a logging request and ignores the reply.
 * getInstance creates one shared instance on first use. A null stream from a fetch reaches callers
 * as null, or as false for FirstRegist.
 */
package com.jallanix.videocollection.yujia.utils;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.domian.App;
import com.jallanix.videocollection.yujia.domian.Video;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Intenet2Get {

	private static String GET_API = "http://api.example:8082/alone/";

	private static Intenet2Get instance = null;

	private InputStream doGet(String command) {
		InputStream inputStream = null;
		try {
			String GET_URL = new StringBuilder().append(GET_API).append(command)
					.toString();
			// Caller.doGetCache can also return null without throwing, so both failure cases end
			// up as a null stream.
			inputStream = Caller.doGetCache(GET_URL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	private InputStream doGetNoCache(String command) {
		String GET_URL = new StringBuilder().append(GET_API).append(command)
				.toString();
		return Caller.doGetNoCache(GET_URL);
	}

	public static Intenet2Get getInstance() {
		if (instance == null) {
			instance = new Intenet2Get();
		}
		return instance;
	}

	public boolean FirstRegist(String ext) {
		// The imei comes from application state, and ext is appended exactly as passed.
		InputStream inputStream = doGetNoCache(new StringBuilder().append("api.php?act=reg&imei=")
				.append(CloudApplication.imei)
				.append("&ver=yujia-android-1.6|2.0|2.1|2.2-0-2011/7/15-0-v1&ext=")
				.append(ext).toString());
		// Registration succeeds only when the reply's state element holds 1.
		return inputStream == null? false:ResultFunction.build(inputStream);
	}

	public ArrayList<Video> getVideos() {
		InputStream inputStream = doGet("api.php?act=video_get&ver=yujia-android-1.6|2.0|2.1|2.2-0-2011/7/15-0-v1");
		if (inputStream == null) {
			return null;
		}
		return VideoFunction.build(inputStream);
	}
	
	public void updateUserAction(Integer vId,int type) {
		// The reply stream is discarded. Because the request goes through the cached path, it also
		// writes a cache file named after the URL.
		doGet("api.php?act=use_log_add&resid="+vId.toString()+"&imei="+CloudApplication.imei+"&ver=yujia-android-1.6|2.0|2.1|2.2-0-2011/7/15-0-v1&type="+type);
	}
	
	public ArrayList<App> getPackages(){
		InputStream inputStream = doGet("api.php?act=video_package_get&pid=1&limit=0,9");
		if (inputStream == null) {
			return null;
		}
		return AppFunction.build(inputStream);
	}

}
