/*
 * Fixed description of an image to draw: a file name plus x, y, width and height, all set once by
 * the constructor. The class has no setters, so a value never changes after it is built.
 */
package com.ralrotia.activator.client.android.utils;

public class ImageDrawInfo {
	
	private String mFileName;
	/**
	 * The width and height are kept apart from x and y; the getters return each one unchanged.
	 */
	private int mX,mY, mW,mH;
	
	public String getFileName()
	{
		return mFileName;
	}
	
	public int getX()
	{
		return mX;
	}
	public int getY()
	{
		return mY;
	}
	
	public int getHeight()
	{
		return mH;
	}
	
	public int getWidth()
	{
		return mW;
	}
	
	
	public ImageDrawInfo( String fileName,int x, int y, int w, int h )
	{
		mFileName = fileName;
		mX = x;
		mY = y;
		mW = w;
		mH = h;
		
	}

}
