/*
 * Supplies list rows built from ImageTextItem entries, each row showing a title and an image.
 * getView reuses a recycled row or inflates the image_title layout, then fills its title and image
 * from the item at that position. The image comes from a file path when the item has one and from
 * a resource ID otherwise.
 */
package com.ralrotia.activator.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.R;

import java.util.ArrayList;

public class ImageTextAdapter  extends BaseAdapter {

	/**
	 * The adapter keeps the caller's list itself, so changes to that list show up in getCount and
	 * getView.
	 */
	private ArrayList<ImageTextItem> mItems; 
	private Activity activity;
	/**
	 * This inflater belongs to each adapter instance and comes from its
	 * own context.
	 */
	private LayoutInflater mInflater = null;	

		public ImageTextAdapter(Context c, ArrayList<ImageTextItem> items) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;	
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the ID, so an item's ID changes when items are inserted or
		// removed before it.
		return pos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi=convertView;
		ImageTextItem item = null;
		if(convertView == null)
			vi = mInflater.inflate(R.layout.image_title, null);

		item = mItems.get(position);
		
		// A null entry yields a null row instead of a filled view.
		if (item == null) return null;

		TextView title = (TextView)vi.findViewById(R.id.title);
		// A null title clears the text, so a recycled row does not keep its earlier title.
		title.setText(item.getTitle() != null ? item.getTitle() : "");

		ImageView image = (ImageView)vi.findViewById(R.id.image);
		// A file path takes priority; the resource ID is used only when no path is set.
		if (item.getImage() != null) {
			Drawable d = Drawable.createFromPath(item.getImage());
			image.setImageDrawable(d);
		} else {
			// Reads the package-visible field directly and loads the drawable through the
			// resources of the application instance.
			image.setImageDrawable(ApplicationEx.instance.getResources().getDrawable(item.mResourceID));
		}
		
		return vi;
	}

}
