/*
 * Mutable data holder for one video in the gallery; VideoGellryAdapter loads each row's picture
 * from picUrl, and every field stays zero or null until its setter runs.
 */
package com.jallanix.videocollection.yujia.domian;

public class Video {
	private int id;
	private String name;
	private String feature;
	private String picUrl;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
