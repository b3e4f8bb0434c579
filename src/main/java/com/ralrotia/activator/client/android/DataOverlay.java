/*
 * Holds the placement and style of one text overlay, built from the attributes of one XML element.
 * load requires promptId, fontSize, x and y as integers and fills the optional attributes with
 * defaults. A missing required attribute or a bad number is logged, and load returns null instead
 * of an object. Text is not part of the XML: it starts empty and is filled in later through
 * setText.
 */
package com.ralrotia.activator.client.android;

import android.graphics.Color;
import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DataOverlay implements Serializable {
	private static final String TAG = "DataOverlay";
	
	private static final String OVERLAY_ID = "overlayId";
	private static final String PROMPT_ID = "promptId";
	private static final String RED = "red"; 
	private static final String GREEN = "green";
	private static final String BLUE = "blue";
	private static final String FONT_SIZE = "fontSize";
	private static final String X = "x";
	private static final String Y = "y";
	private static final String FONT = "font";
	private static final String ROTATION = "rotation";
	private static final String FILE_NAME = "fileName";
	private static final String JUSTIFY = "justify";
	
	/**
	 * Justification codes. load stores the raw integer from the justify attribute without checking
	 * that it is one of these three.
	 */
	public static final int JUSTIFY_LEFT = 0;
	public static final int JUSTIFY_CENTER = 1;
	public static final int JUSTIFY_RIGHT = 2;
	
	private int mOverlayId = 0;
	private int mPromptId;
	private String mText = "";
	private int mColor = Color.BLACK;
	private String mFontFileName = null;
	private String mFileName = null;
	private int mFontSize = 0;
	private int mX = 0;
	private int mY = 0;
	private int mRotation = 0;
	private int mJustification = JUSTIFY_LEFT;
	
	/**
	 * Text is not a parameter, so a new overlay always has "" until setText is called.
	 */
	public DataOverlay(int overlayId, int promptId, int color, String fontFileName, int fontSize, int x, int y, int rotation, String fileName, int justification) {
		mOverlayId = overlayId;
		mPromptId = promptId;
		mColor = color;
		mFontSize = fontSize;
		mX = x;
		mY = y;
		mFontFileName = fontFileName;
		mRotation = rotation;
		mFileName = fileName;
		mJustification = justification;
	}
	
	public int getOverlayId() {
		return mOverlayId;
	}
	
	public int getPromptId() {
		return mPromptId;
	}
	
	public String getFontFileName() {
		return mFontFileName;
	}
	
	public int getRotation() {
		return mRotation;
	}
	
	public String getFileName(){
		return mFileName;
	}
	
	public int getJustification() {
		return mJustification;
	}
	
	public String getText() {
		return mText;
	}
	
	public int getColor() {
		return mColor;
	}
	
	public int getFontSize() {
		return mFontSize;
	}
	
	public int getX() {
		return mX;
	}
	
	public int getY() {
		return mY;
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public static DataOverlay load(Node overlayNode) {
		try {
			NamedNodeMap nodeMap = overlayNode.getAttributes();
			// getNamedItem yields null for an absent attribute, so a missing promptId, fontSize, x
			// or y throws here and load returns null.
			final int promptId = Integer.parseInt(nodeMap.getNamedItem(PROMPT_ID).getNodeValue());
			final int fontSize = Integer.parseInt(nodeMap.getNamedItem(FONT_SIZE).getNodeValue());
			final int x = Integer.parseInt(nodeMap.getNamedItem(X).getNodeValue());
			final int y = Integer.parseInt(nodeMap.getNamedItem(Y).getNodeValue());
			final int color = getColor(nodeMap);
			Node fontNode = nodeMap.getNamedItem(FONT);
			// A font attribute of "a.ttf" becomes ASSETS_BUCKET_NAME + "/a.ttf"; with no attribute
			// the name stays null.
			final String fontFileName = (fontNode != null) ? ApplicationEx.ASSETS_BUCKET_NAME + "/" + fontNode.getNodeValue() : null;
			Node rotationNode = nodeMap.getNamedItem(ROTATION);
			final int rotation = (null != rotationNode) ? Integer.parseInt(rotationNode.getNodeValue()) : 0;
			Node fileNode = nodeMap.getNamedItem(FILE_NAME);
			final String fileName = (null != fileNode) ? ApplicationEx.ASSETS_BUCKET_NAME + "/" + fileNode.getNodeValue() : null;
			Node overlayIdNode = nodeMap.getNamedItem(OVERLAY_ID);
			// Without an overlayId attribute the id is 0, which DataOverlays.getDataOverlays then
			// matches against a requested id of 0.
			final int overlayId = (null != overlayIdNode) ? Integer.parseInt(overlayIdNode.getNodeValue()) : 0;
			Node justificationNode = nodeMap.getNamedItem(JUSTIFY);
			final int justification = (null != justificationNode) ? Integer.parseInt(justificationNode.getNodeValue()) : JUSTIFY_LEFT;
			return new DataOverlay(overlayId, promptId, color, fontFileName, fontSize, x, y, rotation, fileName, justification);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}
	
	/**
	 * Returns -1 unless red, green and blue are all present. For example red=255, green=0, blue=0
	 * gives Color.rgb(255, 0, 0), while a missing blue gives -1. As an ARGB int, -1 is the same
	 * value as opaque white.
	 */
	private static int getColor(NamedNodeMap nodeMap) {
		int redColor = -1;
		int greenColor = -1;
		int blueColor = -1;
		Node n = nodeMap.getNamedItem(RED);
		if (null != n) {
			redColor = Integer.parseInt(n.getNodeValue());
		}
		n = nodeMap.getNamedItem(GREEN);
		if (null != n) {
			greenColor = Integer.parseInt(n.getNodeValue());
		}
		n = nodeMap.getNamedItem(BLUE);
		if (null != n) {
			blueColor = Integer.parseInt(n.getNodeValue());
		}
		// A channel given explicitly as -1 also ends up here, just like an absent one.
		if (-1 == redColor || -1 == blueColor || -1 == greenColor) {
			return -1;
		}
		return Color.rgb(redColor, greenColor, blueColor);
	}
}
