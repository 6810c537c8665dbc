/*
 * Parses a video listing XML into Video objects. A get_video tag creates the list, and each video
 * start tag begins a Video. Its child tags set the id, name, feature, picture URL and play URL,
 * and the closing video tag appends it. Any exception returns null instead of a partial list, and
 * so does a document with no get_video tag.
 */
package com.jallanix.videocollection.yujia.utils;

import android.util.Xml;

import com.jallanix.videocollection.yujia.domian.Video;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class VideoFunction {
	
	public static ArrayList<Video> build(InputStream data){
		
		ArrayList<Video> videoList = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(data, "utf-8");
			int evenType = parser.getEventType();
			Video video=null;
						
			while(evenType!=XmlPullParser.END_DOCUMENT){
				switch(evenType){
					case XmlPullParser.START_TAG:
						// Tags not matched below are ignored, so extra elements inside a video do
						// not stop parsing.
						String tag_name = parser.getName();
						if(tag_name.equals("get_video")){
							videoList = new ArrayList<Video> ();
						}else if(tag_name.equals("video")){
							video = new Video();
						}else if(tag_name.equals("resid")){
							// A non-numeric resid throws NumberFormatException, which the catch
							// turns into a null result.
							video.setId(new Integer(parser.nextText()));
						}else if(tag_name.equals("resname")){
							video.setName(parser.nextText());
						}else if(tag_name.equals("feature")){
							video.setFeature(parser.nextText());
						}else if(tag_name.equals("picurl")){
							video.setPicUrl(parser.nextText());
						}else if(tag_name.equals("playurl")){
							video.setUrl(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("video")){							
							if(video !=null){
								videoList.add(video);
							}
						}
						break;			
				}
				evenType = parser.next();
			}
		} catch (Exception e) {
			videoList =null;
			e.printStackTrace();
		}
		return videoList;
	}

}
