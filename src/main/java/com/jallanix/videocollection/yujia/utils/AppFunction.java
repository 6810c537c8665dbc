/*
 * Parses an XML package listing into App objects with a pull parser, reading events until the end
 * of the document. A video_package_get start tag creates the result list, and each pack start tag
 * begins a new App. Child tags fill that App from their text, and the closing pack tag appends it.
 * Any exception drops the partial list and returns null, and so does a document with no
 * video_package_get tag.
 */
package com.jallanix.videocollection.yujia.utils;

import android.util.Xml;

import com.jallanix.videocollection.yujia.domian.App;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AppFunction {

public static ArrayList<App> build(InputStream data){
		
		ArrayList<App> appList = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(data, "utf-8");
			int evenType = parser.getEventType();
			App mApp = null;
						
			while(evenType!=XmlPullParser.END_DOCUMENT){
				switch(evenType){
					case XmlPullParser.START_TAG:
						// Tags not matched below are ignored, and names are compared
						// case-sensitively.
						String tag_name = parser.getName();
						if(tag_name.equals("video_package_get")){
							appList = new ArrayList<App> ();
						}else if(tag_name.equals("pack")){
							mApp = new App();
						}else if(tag_name.equals("packageid")){
							// Non-numeric text makes new Integer throw NumberFormatException,
							// which the catch turns into a null result.
							mApp.setId(new Integer(parser.nextText()));
						}else if(tag_name.equals("packagename")){
							mApp.setName(parser.nextText());
						}else if(tag_name.equals("teminaltype")){
							mApp.setTeminalType(parser.nextText());
						}else if(tag_name.equals("pic")){
							mApp.setPicUrl(parser.nextText());
						}else if(tag_name.equals("url")){
							mApp.setInfoUrl(parser.nextText());
						}else if(tag_name.equals("packagedescription")){
							mApp.setFeatrue(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						// An App joins the list only on its closing tag, so a document cut off
						// inside a pack never adds that entry.
						if(parser.getName().equals("pack")){							
							if(mApp !=null){
								appList.add(mApp);
							}
						}
						break;			
				}
				evenType = parser.next();
			}
		} catch (Exception e) {
			appList =null;
			e.printStackTrace();
		}
		return appList;
	}
}
