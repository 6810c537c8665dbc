/*
 * Returns true when the reply's first state element holding 0 or 1 holds 1. Other state values are
 * skipped and the search continues. A reply with no decisive state, or any exception, gives false.
 * The stream is closed in the finally block.
 */
package com.jallanix.videocollection.yujia.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ResultFunction {

	public static Boolean build(InputStream data){
		
		Boolean result = false;
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(data, "utf-8");
			int evenType = parser.getEventType();
			
			while(evenType!=XmlPullParser.END_DOCUMENT){
				if(evenType == XmlPullParser.START_TAG && parser.getName().equals("state")){
					String code = parser.nextText();
					if(code.equals("0")){
						result = false;
						break;
					}else if(code.equals("1")){
						result = true;
						break;
					}
				}			
				evenType = parser.next();
			}
		} catch (Exception e) {
			result = false;
		}finally{
			try {
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
