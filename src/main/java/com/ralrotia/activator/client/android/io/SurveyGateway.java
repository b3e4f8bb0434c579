/*
 * Moves survey records between the app, the local database and the server. queueSurvey stores a
 * finished survey's videos, signatures and the survey itself as pending rows. getSurveyToUpload
 * and getSurveyToFTPUpload pick the first pending row and refresh the static pending counters on
 * SurveyRecord. upload hands the named file to HttpUploader, and updateSurvey writes changed flags
 * back. Database work goes through the ActivatorDBAdapter singleton for the given Context, and
 * parseUploadResponse reads the server's XML success reply.
 */
package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.database.Cursor;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.Survey;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;
import com.ralrotia.activator.client.android.db.SurveyRecord;
import com.ralrotia.activator.client.android.video.SAVideo;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SurveyGateway 
{
	private final static String TAG = "SurveyGateway";
	private final static String UPLOAD_ENDPOINT = "UploadSurvey";


	/**
	 * Only the record's file name is taken from the record; the rest of the arguments are passed
	 * through to the overload below.
	 */
	public static boolean upload(String endPoint, String userGuid, String deviceCode, SurveyRecord survey)
	{
		return upload(endPoint, userGuid, deviceCode, survey.getFileName());
	}
	
	public static boolean upload(String endPoint, String userGuid, String deviceCode, String fileName)
	{
		// The target is the endpoint followed by a fixed path, so endPoint should carry no
		// trailing slash; e.g. endPoint "X" gives "X/survey/upload".
		String destinationPath = endPoint + "/survey/upload";
        return HttpUploader.uploadSurveyFile(destinationPath, fileName, true);
	}
	
	/**
	 * The FTP flag is forced to 0 here whatever the record held, so the inserted row is always
	 * pending for FTP.
	 */
	public static boolean insertSurvey(Context context, SurveyRecord sr)
	{
		return insertSurvey(context, sr.getUserGuid(), sr.getFileName(), sr.getDate(), sr.getUploaded(), 0); 
	}
	
	public static boolean insertSurvey(Context context, String userGuid, String fileName, long date, int uploaded, int ftpUploaded) 
	{
		return ActivatorDBAdapter.getInstance(context).insertSurvey(userGuid, fileName, date, uploaded, ftpUploaded);
	}

	/**
	 * Every field is written back, and the record's ID selects which row changes; use it after a
	 * record from getSurveyToUpload has its upload flags changed.
	 */
	public static boolean updateSurvey(Context context, SurveyRecord sr)
	{
		return updateSurvey(context, sr.getID(), sr.getUserGuid(), sr.getFileName(), sr.getDate(), sr.getUploaded(), sr.getFTPUploaded()); 
	}
	
	public static boolean updateSurvey(Context context, int id, String userGuid, String fileName, long date, int uploaded, int ftpUploaded) 
	{
		return ActivatorDBAdapter.getInstance(context).updateSurvey(id, userGuid, fileName, date, uploaded, ftpUploaded);
	}

	/**
	 * Queries rows whose uploaded flag is 0 and stores their count in SurveyRecord.uploadCount as
	 * a side effect. Only the first row becomes a record, and null means nothing is pending.
	 */
	public static SurveyRecord getSurveyToUpload(Context context)
	{
		Cursor cur = ActivatorDBAdapter.getInstance(context).getSurveys("uploaded=0");
		SurveyRecord.uploadCount = cur.getCount();
		if (SurveyRecord.uploadCount == 0)
		{
			// The cursor is closed on the empty path too, since it never leaves this method.
			cur.close();
			return null;
		}
		
		cur.moveToFirst();
	
		// Columns are read by position (id, user GUID, file name, date, uploaded, FTP uploaded),
		// so they must follow the column order of the adapter's survey query.
		Integer id = cur.getInt(0);
		String userGuid = cur.getString(1);
		String fileName = cur.getString(2);
		long date = cur.getLong(3);
		Integer uploaded = cur.getInt(4);
		Integer ftpUploaded = cur.getInt(5);
		// All values are copied out before the cursor is closed, which lets the record outlive the
		// cursor.
		cur.close();
		
		return new SurveyRecord(id, userGuid, fileName, date, uploaded, ftpUploaded);
	}
	
	public static SurveyRecord getSurveyToFTPUpload(Context context)
	{
		return getSurveyRecord(context, "ftp_uploaded=0");
	}
	
	/**
	 * Reads the same way as getSurveyToUpload but for any filter. The filter text picks the
	 * counter: one mentioning ftp_uploaded refreshes uploadFTPCount, and any other filter
	 * refreshes uploadCount.
	 */
	private static SurveyRecord getSurveyRecord(Context context, String where)
	{
		Cursor cur = ActivatorDBAdapter.getInstance(context).getSurveys(where);
		int count = cur.getCount();
		if (where.contains("ftp_uploaded"))
			SurveyRecord.uploadFTPCount = count;
		else
			SurveyRecord.uploadCount = count;
		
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
		Integer ftpUploaded = cur.getInt(5);
		cur.close();
		
		return new SurveyRecord(id, userGuid, fileName, date, uploaded, ftpUploaded);
	}

	/**
	 * Returns true only when the first boolean element's first child has text exactly "true". A
	 * missing or empty element, any other text such as "True", or a parse failure gives false,
	 * with the stack trace printed.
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
			
	        // item(0) is null when no boolean element exists, and the null checks turn that into
	        // false.
	        Node b = doc.getElementsByTagName("boolean").item(0);
	        Node n = (b != null) ? b.getFirstChild() : null;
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
	
	/**
	 * Stores one video row per recorded video and one signature row per signature, all tagged with
	 * the current user and the survey's event ID, then adds the survey row. The result reflects
	 * only the survey insert; the video and signature inserts' results are ignored.
	 */
	public static boolean queueSurvey(ApplicationEx app, Survey survey)
	{
		boolean rc = false; 
		
		String userGuid = app.getCurrentUser().getGuid();
		// The signatures and the survey row share this timestamp, while each video keeps its own
		// recorded time.
		long date = System.currentTimeMillis();
		LinkedList<SAVideo> videos = survey.getVideos();
		LinkedList<String> signatures = survey.getSignatures();
		
		// An ID of 0 means no event; VideoGateway.upload then leaves out the eventID parameter.
		int sourceID = 0;
		if (survey.getEvent() != null)
			sourceID = survey.getEvent().getID();

		// videos
		Iterator i = videos.iterator();
		while (i.hasNext())
		{
			SAVideo video = (SAVideo)i.next();
			String path = video.getFileName();		
			long time = video.getTime();
			int overlay = video.getOverlay();
		
			// Videos start with uploaded 0 and FTP uploaded 0, so they are pending for both the
			// HTTP upload and the FTP upload.
			VideoGateway.insertVideo(app, userGuid, path, time, 0, overlay, 0, sourceID); 
		}
			
		// signatures
		i = signatures.iterator();
		while (i.hasNext())
		{
			String sig = (String)i.next();
			SignatureGateway.insertSignature(app, userGuid, sig, date, 0, sourceID);
		}

		// survey
		int uploaded = survey.getUploaded() == true ? 1 : 0;
		// The FTP flag is inverted. A survey marked for FTP gets 0 (pending), and one not marked
		// gets 1, so getSurveyToFTPUpload never selects it.
		int ftpUploaded = survey.getFTP() == true ? 0 : 1;
		rc = insertSurvey(app, userGuid, survey.getFileName(), date, uploaded, ftpUploaded); 

		return rc;
	}
}
