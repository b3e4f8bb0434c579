/*
 * Turns a parsed XML document into Event objects by finding every element named Event anywhere in
 * the tree and reading its attributes. A missing required attribute or a malformed number or date
 * makes the whole call return null rather than a partial list. EventManager uses that null both to
 * keep its existing events and to skip saving the manifest.
 */
package com.ralrotia.activator.client.android.events;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventParser {

	  private static final String TAG = "SmartActivator: EventParser";
	  
	  private static final String EVENT = "Event";
	  private static final String ID = "id";
	  private static final String EXTERNAL_ID = "externalID";
	  private static final String NAME = "name";
	  /**
	   * The test flag is read from the attribute "test", while the JSON path in EventManager reads
	   * a key named "testEvent".
	   */
	  private static final String TEST_EVENT = "test";
	  private static final String START_DATE = "startDate";
	  private static final String END_DATE = "endDate";

	  public ArrayList<Event> parse(Document dom) {
	    ArrayList<Event> events = new ArrayList<Event>();
	    try {
	      NodeList rootNodes = dom.getElementsByTagName(EVENT);
	      
	      for(int i = 0; i < rootNodes.getLength(); i++) {
	    	Node rootNode = rootNodes.item(i); 
	    	
	    	if (rootNode != null) {
	    	  NamedNodeMap attributes = rootNode.getAttributes();
	    	  if (attributes != null) {
		        // id, name, startDate, endDate and test are required, because getNamedItem returns
		        // null when an attribute is absent and the following getNodeValue then throws.
		        // externalID is optional and becomes null.
		        int id = Integer.valueOf(attributes.getNamedItem(ID).getNodeValue());
		        Node customNode = attributes.getNamedItem(EXTERNAL_ID);
		        String customID = customNode != null ? customNode.getNodeValue() : null;
		        String name = attributes.getNamedItem(NAME).getNodeValue();
		        
		        // Same pattern and locale as the JSON path, so both sources must send dates in
		        // month-day-two-digit-year, 24-hour-time form.
		        SimpleDateFormat numFormat = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
		        Date startDate = numFormat.parse(attributes.getNamedItem(START_DATE).getNodeValue());
		        Date endDate = numFormat.parse(attributes.getNamedItem(END_DATE).getNodeValue());
		        
		        boolean testEvent = Boolean.parseBoolean(attributes.getNamedItem(TEST_EVENT).getNodeValue());
		        events.add(new Event(id, customID, name, startDate, endDate, testEvent));
	    	  }
	    	}
	      }
	    	
	    } catch (Exception e) {
	      Log.e(TAG, e.toString());
	      // The catch surrounds the whole loop, so a single bad Event element discards all the
	      // elements parsed before it.
	      return null;
	    }
	    
	    return events;
	  }
	  
	}
