/*
 * Holds the app's current event list in one lazily created instance. The URL-based loadEvents
 * first reads the XML manifest cached on disk, then asks the server for fresh XML. Each source
 * replaces the list only when it parses to a non-null list, and a successful server parse is
 * written back as the new manifest. The JSON-based loadEvents builds the list from an array
 * already fetched elsewhere. Both XML paths share one EventParser, whose null result signals
 * failure.
 */
package com.ralrotia.activator.client.android.events;

import android.util.Log;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.io.HttpUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class EventManager {

	  private static final String TAG = "SmartActivator: EventManager"; 
	  
	  /**
	   * Written by saveManifest after a good server parse and read back by loadManifest on the
	   * next load, so events survive a failed network request.
	   */
	  private static final String EVENT_MANIFEST_FILE = ApplicationEx.ASSETS_BUCKET_NAME + "/eventManifest.txt";
	  
	  private EventParser mParser = new EventParser();
	  
	  /**
	   * This class swaps in a new list instead of editing this one, and getEvents hands out
	   * whichever list is current at the time of the call.
	   */
	  private ArrayList<Event> mEvents = new ArrayList<Event>();
	  
	  public ArrayList<Event> getEvents() {
		  return mEvents;
	  }
	  
	  private EventManager() {};
	  
	  private static EventManager instance = null;
	  
	  /**
	   * Creates the instance on the first call, and every later call returns that same object.
	   */
	  public static EventManager getInstance() {
		  if (instance == null) {
			  instance = new EventManager();
		  }
		  return instance;
	  }
	  
	  /**
	   * The manifest is read first so the cached events stay in place if the server request fails.
	   * A parsed server response then overrides them.
	   */
	  public void loadEvents(final String baseUrl, final String deviceName, final String licenseKey) {
		
		ArrayList<Event> manifestEvents = loadManifest();
		
		if (manifestEvents != null) {
			mEvents = manifestEvents;
		} 
		
		// Set up URL for request
		String url = baseUrl + "Events";
		url += "?device=" + deviceName;
		url += "&licenseKey=" + licenseKey;
		// Uses the device's default locale and time zone, unlike the parsers, which fix Locale.US.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy HH:mm:ss");
		String dateStr = dateFormat.format(Calendar.getInstance().getTime()); 
		// Only the date is URL-encoded here, because the pattern puts a space and colons into the
		// value.
		url += "&date=" + URLEncoder.encode(dateStr);
		
		ArrayList<Event> events = retrieveEvents(url);
		
		if (events != null) {
			mEvents = events;
		}
	}
	  
	 /**
	  * All or nothing: any missing key or unparseable date throws, the exception is logged, and
	  * mEvents keeps its previous list. Each array entry needs id, externalID, name, startDate,
	  * endDate and testEvent.
	  */
	 public void loadEvents(JSONArray jsonEvents) {
		  ArrayList<Event> events = new ArrayList<Event>();
		 
		  try {
			 JSONObject event;
			 
			 for(int i = 0; i < jsonEvents.length(); i++) {
				 event = jsonEvents.getJSONObject(i);
				 
				 int id = event.getInt("id");
				 String customID = event.getString("externalID");
				 String name = event.getString("name");
				 // Month-day-two-digit-year followed by 24-hour time. This must match what the
				 // server sends, or parse throws and the whole array is rejected.
				 SimpleDateFormat numFormat = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
				 Date startDate = numFormat.parse(event.getString("startDate"));
				 Date endDate = numFormat.parse(event.getString("endDate"));
				 // parseBoolean returns true only for the text "true" in any case. Any other text,
				 // such as "1" or "yes", gives false.
				 boolean testEvent = Boolean.parseBoolean(event.getString("testEvent"));
				 
				 events.add(new Event(id, customID, name, startDate, endDate, testEvent));
			 }
			 
			 mEvents = events;
			 
		  } catch(Exception ex) {
			  Log.e("EventManager", "Exception when parsing JSON events array", ex);
		  }
		  
	 }
	 /**
	  * Returns null when the body is null or empty or when parsing fails, so the caller keeps its
	  * current list in those cases.
	  */
	 private ArrayList<Event> retrieveEvents(String url) {
		String xml = HttpUploader.getUrl(url);
		
		if (xml != null && xml.length() != 0) {
			// Fix 'lt;' and 'gt;' 
			xml = xml.replaceAll("&lt;", "<").replaceAll("&gt;", ">"); 
			// The response arrives with its markup escaped, and the replacement above turns it
			// back into elements before parsing.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refuse DOCTYPE declarations so the response can't pull in external entities
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Feature not supported by this parser
			}
			try { 
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(new InputSource(new StringReader(xml)));
				ArrayList<Event> events = mParser.parse(dom);
				if (events != null) {
					// The unescaped text is what gets saved, so loadManifest can parse the file
					// directly without repeating the replacement.
					saveManifest(xml);
				}
				return events;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return null;
			}
		}
		
		return null;
		
	}
	
	/**
	 * Any failure, including a missing file on first run, is logged at info level and returns
	 * null, so loadEvents keeps its current list. readLine drops line breaks, so the lines are
	 * joined with no separator between them.
	 */
	private ArrayList<Event> loadManifest() {
		try {

			File manifestFile = new File(EVENT_MANIFEST_FILE);
			FileInputStream fis = new FileInputStream(manifestFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			fis.close();

			String xml = new String(sb);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(new InputSource(new StringReader(xml)));
			return mParser.parse(dom);

		} catch (Exception e) {
			// Not a big deal just catch the exception and relay.
			Log.i(TAG, e.toString());
		}
		
		return null;			
	}

	/**
	 * Overwrites the manifest completely. Errors are logged and not thrown, so a failed write
	 * leaves the events already loaded in memory untouched.
	 */
	private void saveManifest(String xml) {

		FileOutputStream fOS = null;
		OutputStreamWriter oSW = null;

		try {
			fOS = new FileOutputStream(EVENT_MANIFEST_FILE);
			oSW = new OutputStreamWriter(fOS);
			oSW.write(xml);
			oSW.flush();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (oSW != null) {
					// Closing the writer also closes fOS underneath it, so the second close below
					// acts on a stream that is already closed.
					oSW.close();
				}
				if (fOS != null) {
					fOS.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	
	}
	
	}
