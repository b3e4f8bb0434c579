/*
 * Keeps one shared factory that hands out FilterScanner objects by file name. It reuses a scanner
 * already in its list whose name matches exactly, and otherwise builds a new one, which parses the
 * file at once.
 */
package com.ralrotia.activator.client.android.filteredscan;

import java.util.ArrayList;

public class FilterScanFactory {

	private ArrayList<FilterScanner> mFilters = null;
	private static FilterScanFactory mInstance = null;

	private FilterScanFactory() {
		mFilters = new ArrayList<FilterScanner>();
	}

	public static FilterScanFactory getInstance() {
		if (mInstance == null) {
			mInstance = new FilterScanFactory();
		}
		return mInstance;
	}

	public FilterScanner getFilterScanner(String fileName) {
		FilterScanner filterScanner = null;

		// With several matches, the last one in the list wins.
		for (FilterScanner filter : mFilters) {
			if (filter.getFileName().compareTo(fileName) == 0) {
				filterScanner = filter;
			}
		}

		if (filterScanner == null) {
			filterScanner = new FilterScanner(fileName);
		}

		if (filterScanner != null) {
			mFilters.add(filterScanner);
		}

		return filterScanner;
	}
}
