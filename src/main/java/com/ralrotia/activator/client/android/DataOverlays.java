/*
 * Collects the DataOverlay objects parsed from every DataOverlay element, taken either from an XML
 * file or from an already-parsed Document. Callers then fetch overlays by overlay id or by file
 * name, and clearText blanks the text on all of them. An element that fails to parse is simply
 * dropped. A failure of the whole parse makes load return null rather than an empty collection.
 */
package com.ralrotia.activator.client.android;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataOverlays implements Serializable {
	private static final String TAG = "DataOverlays";
	
	private static final String DATA_OVERLAY = "DataOverlay";
	
	/**
	 * Kept in the document order of the DataOverlay elements.
	 */
	private ArrayList<DataOverlay>mOverlays = new ArrayList<DataOverlay>();
	
	public DataOverlays() {
		
	}
	
	/**
	 * Null is skipped, so elements that DataOverlay.load could not parse never enter the list.
	 */
	public void addOverlay(DataOverlay overlay) {
		if (null != overlay) {
			mOverlays.add(overlay);
		}
	}
	
	/**
	 * Returns the list itself, so a change made through it changes this collection.
	 */
	public ArrayList<DataOverlay> getOverlays() {
		return mOverlays;
	}
	
	/**
	 * Resets every overlay's text to "", leaving position and style intact.
	 */
	public void clearText() {
		DataOverlay overlay;
		for (Iterator i = mOverlays.iterator(); i.hasNext(); ) {
			overlay = (DataOverlay)i.next();
			overlay.setText("");
		}
	}
	
	/**
	 * Makes a single pass in list order, so each overlay appears at most once. An overlay is
	 * chosen when its id equals overlayId, or otherwise when its file name equals fileName. Both
	 * names must be non-null for the name match. Example: overlayId 0 returns every overlay loaded
	 * without an overlayId attribute, plus any other overlay whose file name matches.
	 */
	public ArrayList<DataOverlay> getDataOverlays(String fileName, int overlayId) {
		ArrayList<DataOverlay> dataOverlays = new ArrayList<DataOverlay>();
		
		try {
			if (mOverlays.size() > 0) {
				DataOverlay dataOverlay;
				for (int i = 0; i < mOverlays.size(); i++) {
					dataOverlay = mOverlays.get(i);
					if (overlayId == dataOverlay.getOverlayId()) { 	// first search for a match by the overlayId
						dataOverlays.add(dataOverlay);
					} else {										// then search for a match by the fileName
						if (null != fileName && null != dataOverlay.getFileName() && 0 == fileName.compareTo(dataOverlay.getFileName())) {
							dataOverlays.add(dataOverlay);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return dataOverlays;
	}
	
	/**
	 * Returns null on any exception, such as a missing file or malformed XML. The stream is closed
	 * on every path through the finally block.
	 */
	public static DataOverlays load(String dataOverlaysFile) {
		
		DataOverlays dataOverlays = new DataOverlays();
		
		FileInputStream fis = null;
		DocumentBuilder docBuilder;
		
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		
		try {
			final File file = new File(dataOverlaysFile);
			Log.i(TAG, "parse: File=" + dataOverlaysFile);
			fis = new FileInputStream(file);
			docBuilder = dfactory.newDocumentBuilder();
			Document doc = docBuilder.parse(fis);

			NodeList overlayNodeList = doc.getElementsByTagName(DATA_OVERLAY);
			for (int j = 0; j < overlayNodeList.getLength(); j++) {
				Node n = overlayNodeList.item(j);
				// DataOverlay.load returns null for an element it cannot parse, and addOverlay
				// leaves that null out.
				dataOverlays.addOverlay(DataOverlay.load(n));
			} // for all data over lay nodes
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			return null;
		} finally {
			// fis stays null when opening the file threw, so there is nothing to close.
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return dataOverlays;
	}
	
	/**
	 * Same element walk as the file version, for a Document the caller has already parsed.
	 */
	public static DataOverlays load(Document doc) {
		
		DataOverlays dataOverlays = new DataOverlays();
		
		try {
			NodeList overlayNodeList = doc.getElementsByTagName(DATA_OVERLAY);
			for (int j = 0; j < overlayNodeList.getLength(); j++) {
				Node n = overlayNodeList.item(j);
				dataOverlays.addOverlay(DataOverlay.load(n));
			} // for all data over lay nodes
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			return null;
		}
		return dataOverlays;
	}
}
