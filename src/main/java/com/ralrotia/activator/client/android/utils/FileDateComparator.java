/*
 * Orders File objects by last-modified time so that the oldest comes first. Any argument that is
 * not a File causes a ClassCastException.
 */
package com.ralrotia.activator.client.android.utils;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
		File f1 = (File)o1;
		File f2 = (File)o2;
		if(f1.lastModified() > f2.lastModified()) return 1;
		if(f1.lastModified() < f2.lastModified()) return -1;
		return 0;
	} 
}
