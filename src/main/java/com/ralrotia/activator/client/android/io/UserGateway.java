/*
 * Handles the device user. callGetUser sends the entered PIN to the server's device login path
 * through an MZHttpRequest tied to a Handler. parseJson or parseXml then pulls the user ID out of
 * a reply. addUser, getUser and removeAllUsers keep the PIN-to-GUID pairing in the local database
 * through the ActivatorDBAdapter singleton.
 */
package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.ralrotia.activator.client.android.MZHttpRequest;
import com.ralrotia.activator.client.android.User;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UserGateway 
{
	private static final String ACTIVATE_DEVICE_ENDPOINT = "GetUserID";
	private static final String DEVICE_CODE = "deviceCode";
	private static final String PIN = "PIN";
	
	
	/**
	 * The action code and handler go to MZHttpRequest along with the POST parameters. This method
	 * returns nothing, so any reply has to arrive through that request and its handler.
	 */
	public static void callGetUser(int action, String endPoint, String pin, Handler handler)
	{
		String dest = endPoint + "/device/login";
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("pin", pin);
		
		MZHttpRequest request = new MZHttpRequest(action, dest, "POST", parameters, handler);
		request.start();
	}
	
	/**
	 * Returns null when no row matches the PIN. Otherwise it builds the User from the first
	 * matching row, taking the PIN from column 1 and the GUID from column 2 rather than reusing
	 * the argument.
	 */
	public static User getUser(Context context, String pin)
	{
		Cursor cur = ActivatorDBAdapter.getInstance(context).getUser(pin);
		if (cur.getCount() == 0)
		{
			cur.close();
			return null;
		}
		
		cur.moveToFirst();
	
		pin = cur.getString(1);
		String guid = cur.getString(2);
		cur.close();
		
		return new User(pin, guid);
	}
	
	public static boolean addUser(Context context, User user) 
	{
		return addUser(context, user.getPin(), user.getGuid());
	}

	public static boolean addUser(Context context, String pin, String guid) 
	{
		return ActivatorDBAdapter.getInstance(context).insertUser(pin, guid);
	}

	public static void removeAllUsers(Context context)
	{
		ActivatorDBAdapter.getInstance(context).deleteUsers();
	}
	
	/**
	 * Returns the userID string from a JSON object. Malformed JSON or a missing key is logged and
	 * gives an empty string, never null.
	 */
	public static String parseJson(String json)
	{
		String userGuid = "";
		
		try 
		{
			JSONObject obj = new JSONObject(json);
			userGuid = obj.getString("userID");
		} 
		catch (Exception e) 
		{
			Log.e("UserGateway", "Exception thrown when retrieving userID", e);
		}
		
		return userGuid;
	}
	
	/**
	 * Returns the text of the first string element, or null when that element is absent or empty
	 * or the XML cannot be parsed. Unlike parseJson, failure here gives null, so callers must
	 * check for it.
	 */
	public static String parseXml(String xml)
	{
		String userGuid = null;
        DocumentBuilder db = null;
        Document doc = null;
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try 
		{
			db = dbf.newDocumentBuilder();
			final InputSource is = new InputSource(new StringReader(xml));
			doc = db.parse(is);
			
	        Node s = doc.getElementsByTagName("string").item(0);
	        Node n = (s != null) ? s.getFirstChild() : null;
	        if (n != null)
	        	userGuid = n.getNodeValue();	        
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
		
		return userGuid;
	}
}
