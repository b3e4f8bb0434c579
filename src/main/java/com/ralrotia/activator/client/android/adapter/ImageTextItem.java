/*
 * A list entry with an image path, a resource ID, a title and an integer value, which can be
 * passed between Android components as a Parcelable. writeToParcel and readFromParcel handle the
 * same four fields in the same order, and CREATOR rebuilds items through the Parcel constructor.
 */
package com.ralrotia.activator.client.android.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageTextItem implements Parcelable {

	String mImage = null;
	String mTitle = null;
	/**
	 * These defaults never survive construction, because both constructors assign all four fields.
	 */
	int mValue = -1;
	int mResourceID = -1;
	
	public static final Parcelable.Creator<ImageTextItem> CREATOR = new Parcelable.Creator<ImageTextItem>() {
					public ImageTextItem  createFromParcel(Parcel parcel) {
						return new ImageTextItem(parcel);
					}
				
					public ImageTextItem [] newArray(int size) {
						return new ImageTextItem [size];
					}
				};
	
	public ImageTextItem(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	public ImageTextItem(String image, int resourceID, String title, int value) {
		mImage = image;
		mTitle = title;
		mValue = value;
		mResourceID = resourceID;
	}
	
	public String getImage() {
		return mImage;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public int getResourceID() {
		return mResourceID;
	}
	
	
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mImage);
		dest.writeString(mTitle);
		dest.writeInt(mValue);
		dest.writeInt(mResourceID);
	}
	
	/**
	 * Reads must follow the order writeToParcel writes (image, title, value, resource ID);
	 * swapping two reads would put data into the wrong fields.
	 */
	private void readFromParcel(Parcel parcel) {
		mImage = parcel.readString();
		mTitle = parcel.readString();
		mValue = parcel.readInt();
		mResourceID = parcel.readInt();
	}
}
