/*
 * Mutable data holder for one entry of the settings screen's more-apps list. Fields start as zero
 * or null and change only through the setters, which store what they are given without checks.
 */
package com.jallanix.videocollection.yujia.domian;

public class App {
	private int id;
	private String name;
	private String featrue;
	private String teminalType;
	private String picUrl;
	private String infoUrl;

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

	public String getFeatrue() {
		return featrue;
	}

	public void setFeatrue(String featrue) {
		this.featrue = featrue;
	}

	public void setTeminalType(String teminalType) {
		this.teminalType = teminalType;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}
}
