/*
 * Plain mutable holder for one list item: a description, an image resource ID, and an extra string
 * and int that travel with the item. Fields start as null or 0 until their setters run.
 */
package com.ralrotia.activator.client.android.utils;

public class ITItemDetails 
{
	private String stringExtra;
	public String getStringExtra() {
		return stringExtra;
	}

	public void setStringExtra(String stringExtra) {
		this.stringExtra = stringExtra;
	}

	private int intExtra;
	

	   public int getIntExtra() {
		return intExtra;
	}

	public void setIntExtra(int intExtra) {
		this.intExtra = intExtra;
	}

	private String itemDescription;
	   /**
	    * The ID is stored as given; nothing here checks that it names a real resource.
	    */
	   private int imageResourceID;
	   
	   
	   public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public int getImageResourceID() {
		return imageResourceID;
	}

	public void setImageResourceID(int imageResourceID) {
		this.imageResourceID = imageResourceID;
	}

}
