/*
 * Holds one consumer's id, culture and a map from prompt type to detail value. load builds it from
 * an XML string, and getCommaDelimitedData flattens the details into a fixed column order. If
 * parsing or any attribute lookup fails, load logs the error and returns null instead of a partial
 * object.
 */
package com.ralrotia.activator.client.android.consumer;

import android.util.Log;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConsumerInfo {
	private static final String TAG = "ConsumerInfo";
	
	public static final String CONSUMER = "Consumer";
	private static final String CONSUMER_DETAIL = "ConsumerDetail";
	private static final String CULTURE = "culture";
	private static final String ID = "id";
	private static final String PROMPT_TYPE = "promptType";
	private static final String VALUE = "value";

	private String mID = null;
	private String mCulture = null;
	/**
	 * Keyed by prompt type, so a repeated prompt type keeps only the last value put.
	 */
	private Map<Integer, String> mDetails;
	
	public ConsumerInfo(String id, String culture) {
		mID = id;
		mCulture = culture;
		mDetails = new HashMap<Integer, String>();
	}
	
	public void addDetail(int promptType, String value) {
		mDetails.put(promptType, value);
	}
	
	public String getID() {
		return mID;
	}
	
	public String getCulture() {
		return mCulture;
	}
	
	public String getValue(int promptType) {
		return mDetails.get(promptType);
	}
	
	public static ConsumerInfo load(String xml) {
		ConsumerInfo value = null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved
		try {
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException ignored) {
		}
		documentBuilderFactory.setExpandEntityReferences(false);
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(new InputSource(new StringReader(xml)));
			// Only the first Consumer element is used; if there is none, item(0) returns null and
			// the next line throws, which the catch turns into a null result.
			Node consumerNode = doc.getElementsByTagName(ConsumerInfo.CONSUMER).item(0);
			NamedNodeMap consumerNodeAttrs = consumerNode.getAttributes();
			String id = consumerNodeAttrs.getNamedItem(ConsumerInfo.ID).getNodeValue();
			String culture = consumerNodeAttrs.getNamedItem(ConsumerInfo.CULTURE).getNodeValue();
			value = new ConsumerInfo(id, culture);
			// Details come from every ConsumerDetail element anywhere in the document, not only
			// those nested under the Consumer element.
			NodeList detailNodes = doc.getElementsByTagName(ConsumerInfo.CONSUMER_DETAIL);
			for (int i = 0; i < detailNodes.getLength(); i++) {
				Node detailNode = detailNodes.item(i);
				NamedNodeMap detailNodeAttrs = detailNode.getAttributes();
				// A non-numeric promptType throws NumberFormatException, so one bad detail
				// discards the whole result.
				Integer promptType = Integer.valueOf(detailNodeAttrs.getNamedItem(ConsumerInfo.PROMPT_TYPE).getNodeValue());
				String detailValue = detailNodeAttrs.getNamedItem(ConsumerInfo.VALUE).getNodeValue();
				value.addDetail(promptType, detailValue);
			}
			return value;
		}
		catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}
	
	public String getCommaDelimitedData() {
		String data = "";
		int[] prompttypes = {7, 8, 9, 10, 4, 5, 2, 3, 38, 25}; // prompt types in output column order
		for (int prompttype : prompttypes) {
			String value = mDetails.get(prompttype);
			if (value != null)
				data += value;
			// The comma is added for every column, present or not, so the result always has ten
			// commas and ends with one; with only type 7 set to A it is A followed by ten commas.
			data += ",";
		}
		return data;
	}
}
