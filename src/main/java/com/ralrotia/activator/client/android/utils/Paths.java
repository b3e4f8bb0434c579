package com.ralrotia.activator.client.android.utils;

import com.ralrotia.activator.client.android.ApplicationEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Paths {

	private Paths()  {
		
	}

	/**
	 *  Build the file name of the temporary file storage used to hold 
	 *  captured images prior to user approval.
	 */
	public static String getTempImageFileName(ApplicationEx applicationEx)
	{
		long timestamp = System.currentTimeMillis();			
		return ApplicationEx.TEMP_BUCKET_NAME + "/" + applicationEx.getDeviceID() + "-" + timestamp + ".jpg";
	}
	
	/**
	 *  Build the file name of a picture file.
	 */
	public static String getPhotoFileName(ApplicationEx applicationEx, String fileType)
	{
		long timestamp = System.currentTimeMillis();			
		return ApplicationEx.PHOTO_BUCKET_NAME + "/" + applicationEx.getDeviceID() + "-" + timestamp + fileType;
	}
	
	/**
	 *  Build the file name of a video file.
	 */
	public static String getVideoFileName(ApplicationEx applicationEx)
	{
		long timestamp = System.currentTimeMillis();			
		return ApplicationEx.VIDEO_BUCKET_NAME + "/" + applicationEx.getDeviceID() + "-" + timestamp + ".mp4";		
	}
	
	public static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    try {
	        OutputStream out = new FileOutputStream(dst);
	        try {
	            // Transfer bytes from in to out
	            byte[] buf = new byte[4096];
	            int len;
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        } finally {
	            out.close();
	        }
	    } finally {
	        in.close();
	    }
	}    
}
