/*
 * Copies a URL's content into a file in 1024-byte chunks and derives file names from URLs by
 * taking the text after the last slash. On any failure, creteFileWithUrl deletes the file and
 * rethrows. Both streams are closed in finally.
 */
package com.jallanix.videocollection.yujia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FileTools {
	
	public void creteFileWithUrl(String flieUrl,File mFile) throws Exception{
		InputStream mInputStream = null;
		FileOutputStream mFileOutputStream=null;
		try {
			URL mUrl = new URL(flieUrl);
			mInputStream = mUrl.openStream();
			if(mFile == null || mFile.exists()){
				mFile.createNewFile();
			}
			mFileOutputStream = new FileOutputStream(mFile);
			int len;
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop.
			while((len =mInputStream.read(buf,0,1024))>0){
				mFileOutputStream.write(buf, 0, len);
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(mFile.exists()){
				mFile.delete();
			}
			throw e;
		}finally{
			if(mInputStream !=null){
				mInputStream.close();
			}
			if(mFileOutputStream !=null){
				mFileOutputStream.close();
			}
		}
	}
	public String getFileName(String filePathUrl){
		// With no slash, lastIndexOf gives -1, so the whole string is returned.
		return filePathUrl.substring(filePathUrl.lastIndexOf("/")+1);
	}
	
	public String getXMLFileName(String fileUrl){
		return new StringBuilder(fileUrl.substring(fileUrl.lastIndexOf("/")+1))
		.append(".xml").toString();
	}

}
