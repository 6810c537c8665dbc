/*
 * Keeps URL-to-text entries in memory and evicts them in insertion order. history records every
 * put, and once it holds 21 URLs the oldest one is dropped from both collections.
 */
package com.jallanix.videocollection.yujia.utils;

import java.util.Hashtable;
import java.util.LinkedList;

public class RequestCache {
	
	private static int CACHE_LIMIT = 20;

	private LinkedList<String> history = new LinkedList<String>();
	private Hashtable<String, String> cache = new Hashtable<String, String>();
	
	public String get(String url){
		return cache.get(url);
	}

	public void put(String url,String in){
		history.add(url);
		if(history.size()>CACHE_LIMIT){
			String old_url = history.poll();
			cache.remove(old_url);
		}
		cache.put(url, in);
	}

	public void clearAll(){
		cache.clear();
		history.clear();
	}
}
