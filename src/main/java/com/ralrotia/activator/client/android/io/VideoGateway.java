/*
 * Manages recorded videos. insertVideo and updateVideo keep video rows in the local database
 * through the ActivatorDBAdapter singleton, and getVideoToUpload and getVideoToFTPUpload return
 * the first pending row while refreshing the static counters on VideoRecord. upload sends a file
 * to the server in chunks with its metadata in the query string, and ftp stores it on an FTP
 * server. deleteOldVideos clears files and rows that were uploaded more than a day ago, and
 * sendMMS hands a video to another app through an Intent.
 */
package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;
import com.ralrotia.activator.client.android.db.VideoRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VideoGateway 
{
	private final static String TAG = "VideoGateway";
	private final static String UPLOAD_ENDPOINT = "UploadVideo";
	
	/**
	 * Starts whichever activity handles the given action, with the file attached as a stream and
	 * the address, body and subject as extras. FLAG_ACTIVITY_NEW_TASK is needed when the context
	 * is not an Activity.
	 */
	public static void sendMMS(Context context, String action, String emailAddress, String path, String subject, String message)
	{
		Log.i(TAG, "sendMMS: " + emailAddress + ", " + path);
		
		// path must be absolute because it is appended straight after the file scheme prefix.
		Uri uri = Uri.parse("file://" + path);
		
		Intent intent = new Intent(action);
		intent.putExtra("address", emailAddress);
		intent.putExtra("sms_body", message);
		intent.putExtra("subject", subject);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("video/mpeg");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static boolean upload(String endpoint, String deviceCode, VideoRecord video) 
	{
		return upload(endpoint, deviceCode, video.getUserGuid(), video.getFileName(), video.getDate(), video.getOverlayID(), video.getEventID()); 
	}
	
	/**
	 * Builds a single URL that carries all the metadata as query parameters, then has HttpUploader
	 * send the file in chunks. endpoint must end with a separator, because UPLOAD_ENDPOINT is
	 * appended to it directly.
	 */
	private static boolean upload(String endpoint, String deviceCode, String userGuid, String fileName, long date, int overlayID, int sourceID) 
	{
		File file = new File(fileName);
		// File.length() is 0 for a missing file, so fileSize is then reported as 0.
		long length = file.length();

		String upload_url = endpoint + UPLOAD_ENDPOINT + "?creationDate=";
		upload_url += ApplicationEx.getExcapedDate(date);
		upload_url += "&userID=" + userGuid;
		upload_url += "&deviceCode=" + deviceCode;
		upload_url += "&filename=" + file.getName();
		upload_url += "&fileSize=" + length;
		// An overlay ID of 0 or less leaves out the overlay parameter, and a sourceID of 0 leaves
		// out eventID. E.g. overlay 3 with source 0 ends the URL with "&fileSize=N&overlay=3".
		if (overlayID > 0)
			upload_url += "&overlay=" + overlayID;
		upload_url += ((sourceID == 0)) ? "" : ("&eventID=" + sourceID);
		
		return HttpUploader.uploadFileInChunks(upload_url, fileName, true);
	}
	
	/**
	 * Connects to port 21 with a three-minute connect timeout, logs in, and switches to binary and
	 * passive mode. It then stores the file under its bare name in the login directory and returns
	 * storeFile's result. Any exception is logged and gives false.
	 */
	public static boolean ftp(String server, String fileName)
	{
		boolean rc = false;
		FTPClient ftpClient = new FTPClient();
		FileInputStream fis = null;
		
		try
		{
			// 3*60*1000 = 180,000 ms.
			ftpClient.setConnectTimeout(3*60*1000); // in milliseconds
			
			ftpClient.connect(server, 21); // will throw exception if fails
			ftpClient.login("FTP_USERNAME", "FTP_PASSWORD");
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// In passive mode the client opens the data connection to the server, which lets
			// transfers work when the device cannot accept incoming connections.
			ftpClient.enterLocalPassiveMode();

			File file = new File(fileName);
			fis = new FileInputStream(file);
			rc = ftpClient.storeFile(file.getName(), fis);
			fis.close();
			
			ftpClient.disconnect();
		}
		catch (Exception e)
		{
			Log.i(TAG, e.toString());
		}
		finally
		{
			// The finally block releases the stream and the connection when an exception skipped
			// the normal close and disconnect. Closing an already closed FileInputStream again
			// does nothing.
			if (fis != null)
			{
				try { fis.close(); } catch (IOException e) { }
			}
			if (ftpClient.isConnected())
			{
				try { ftpClient.disconnect(); } catch (IOException e) { }
			}
		}
		
		return rc;
	}
	
	/**
	 * As with surveys, the FTP flag is forced to 0, so the inserted row is pending for FTP again.
	 */
	public static boolean insertVideo(Context context, VideoRecord vr)
	{
		return insertVideo(context, vr.getUserGuid(), vr.getFileName(), vr.getDate(), vr.getUploaded(), 
				vr.getOverlayID(), 0, vr.getEventID());
	}
	
	public static boolean insertVideo(Context context, String userGuid, String fileName, long date, int uploaded, int overlayID, int ftpUploaded, int sourceID) 
	{
		return ActivatorDBAdapter.getInstance(context).insertVideo(userGuid, fileName, date, uploaded, overlayID, ftpUploaded, sourceID);
	}

	public static boolean updateVideo(Context context, VideoRecord vr)
	{
		return updateVideo(context, vr.getID(), vr.getUserGuid(), vr.getFileName(), vr.getDate(), vr.getUploaded(), 
				vr.getOverlayID(), vr.getFTPUploaded(), vr.getEventID()); 
	}
	
	public static boolean updateVideo(Context context, int id, String userGuid, String fileName, long date, int uploaded, int overlayID, int ftpUploaded, int sourceID) 
	{
		return ActivatorDBAdapter.getInstance(context).updateVideo(id, userGuid, fileName, date, uploaded, overlayID, ftpUploaded, sourceID);
	}

	/**
	 * Picks the first row with uploaded 0 and stores the number of such rows in
	 * VideoRecord.uploadCount, returning null when none are pending. Columns 0 to 7 are read by
	 * position and must follow the adapter's video column order.
	 */
	public static VideoRecord getVideoToUpload(Context context)
	{
		Cursor cur = ActivatorDBAdapter.getInstance(context).getVideos("uploaded=0");
		VideoRecord.uploadCount = cur.getCount();
		if (VideoRecord.uploadCount == 0)
		{
			cur.close();
			return null;
		}
		
		cur.moveToFirst();
	
		Integer id = cur.getInt(0);
		String userGuid = cur.getString(1);
		String fileName = cur.getString(2);
		long date = cur.getLong(3);
		Integer uploaded = cur.getInt(4);
		Integer overlayID = cur.getInt(5);
		Integer ftpUploaded = cur.getInt(6);
		Integer sourceID = cur.getInt(7);
		
		cur.close();
		
		return new VideoRecord(id, userGuid, fileName, date, uploaded, overlayID, ftpUploaded, sourceID);	
	}
	
	public static VideoRecord getVideoToFTPUpload(Context context)
	{
		return getVideoRecord(context, "ftp_uploaded=0");
	}
	
	/**
	 * The filter text picks the counter: one mentioning ftp_uploaded refreshes uploadFTPCount, and
	 * any other refreshes uploadCount.
	 */
	private static VideoRecord getVideoRecord(Context context, String where)
	{
		Cursor cur = ActivatorDBAdapter.getInstance(context).getVideos(where);
		int count = cur.getCount();
		if (where.contains("ftp_uploaded"))
			VideoRecord.uploadFTPCount = count;
		else
			VideoRecord.uploadCount = count;
		
		if (count == 0)
		{
			cur.close();
			return null;
		}
		
		cur.moveToFirst();
	
		Integer id = cur.getInt(0);
		String userGuid = cur.getString(1);
		String fileName = cur.getString(2);
		long date = cur.getLong(3);
		Integer uploaded = cur.getInt(4);
		Integer overlayID = cur.getInt(5);
		Integer ftpUploaded = cur.getInt(6);
		Integer sourceID = cur.getInt(7);
		
		cur.close();
		
		return new VideoRecord(id, userGuid, fileName, date, uploaded, overlayID, ftpUploaded, sourceID);	
	}
	
	/**
	 * Removes videos already uploaded over HTTP whose date is more than 24 hours old. It deletes
	 * each file on disk first, then all matching rows, and returns how many rows matched. An
	 * exception is logged and returns the count found so far, and rows stay if it happens before
	 * deleteVideos.
	 */
	public static int deleteOldVideos(Context context)
	{
		int count = 0;
		String where = "";
		
		Cursor cur = null;
		try 
		{
			ActivatorDBAdapter adapter = ActivatorDBAdapter.getInstance(context);
			// 24*60*60*1000 = 86,400,000 ms; the cutoff is the current time minus that, compared
			// with the stored date in milliseconds.
			String TWENTYFOUR_HOURS_AGO = "" + (System.currentTimeMillis() - 24*60*60*1000);
			where = "uploaded = 1 AND date < " + TWENTYFOUR_HOURS_AGO;
			cur = adapter.getVideos(where);
			count = cur.getCount();
			Log.i(TAG, "deleteOldVideos: count=" + count);
			if (count == 0)
				return 0;
			else
			{
				cur.moveToFirst();
				for (int i = 0; i < count; i++)
				{
					String path = cur.getString(2);
					File file = new File(path);
					// A file that is already gone is skipped, and its row is still deleted below.
					if (file.exists())
						file.delete();
					cur.moveToNext();
				}
				
				// The same where string, with its fixed cutoff, is reused so the deletion targets
				// the rows whose files were just removed.
				adapter.deleteVideos(where);
				return count;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
		finally
		{
			// The cursor is closed on every path, including the early return of 0.
			if (cur != null)
				cur.close();
		}
		
		return count;
	}

	/**
	 * Uses the same rule as SurveyGateway.parseUploadResponse: true only when the first boolean
	 * element's text is exactly "true", and false for anything else, including parse errors.
	 */
	public static boolean parseUploadResponse(String xml)
	{
        DocumentBuilder db = null;
        Document doc = null;
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        boolean rc = false;

		try 
		{
			db = dbf.newDocumentBuilder();
			final InputSource is = new InputSource(new StringReader(xml));
			doc = db.parse(is);
			
	        Node item = doc.getElementsByTagName("boolean").item(0);
	        Node n = (item != null) ? item.getFirstChild() : null;
	        if (n != null)
	        {
	        	String success = n.getNodeValue();	        
	        	rc = (success.compareTo("true") == 0);
	        }
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		
		return rc;
	}
}
