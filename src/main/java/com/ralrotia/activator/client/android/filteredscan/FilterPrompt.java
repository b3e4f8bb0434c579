/*
 * Holds one extraction rule read from a filter file, plus the text last extracted with it.
 * FilterScanner builds each instance through the package-private constructor and later writes the
 * result with setValue. All other fields stay as constructed.
 */
package com.ralrotia.activator.client.android.filteredscan;

import java.io.Serializable;

public class FilterPrompt implements Serializable {

	int mType;
	String mTag;
	int mFormat;
	char mDelimiter;
	int mDelimiterIndex;
	/**
	 * For fields a format does not use, FilterScanner stores -1, or (char)0 for characters, and
	 * its processing code treats those values as unset.
	 */
	int mStart;
	int mLength;
	int mOffset;
	char mStartChar;
	int mStartCharIndex;
	char mEndChar;
	int mEndCharIndex;
	/**
	 * Starts empty and is reset to empty before each extraction, so it stays empty when a rule
	 * fails.
	 */
	String mValue = "";

	public int getType() {
		return mType;
	}

	public String getTag() {
		return mTag;
	}

	public int getFormat() {
		return mFormat;
	}

	public char getDelimiter() {
		return mDelimiter;
	}

	public int getDelimiterIndex() {
		return mDelimiterIndex;
	}

	public int getStart() {
		return mStart;
	}

	public int getLength() {
		return mLength;
	}

	public int getOffset() {
		return mOffset;
	}

	public char getStartChar() {
		return mStartChar;
	}

	public int getStartCharIndex() {
		return mStartCharIndex;
	}

	public char getEndChar() {
		return mEndChar;
	}

	public int getEndCharIndex() {
		return mEndCharIndex;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	FilterPrompt(int type, String tag, int format, char delimiter,
			int delimiterIndex, int start, int length, int offset,
			char startChar, int startCharIndex, char endChar, int endCharIndex) {
		mType = type;
		mTag = tag;
		mFormat = format;
		mDelimiter = delimiter;
		mDelimiterIndex = delimiterIndex;
		mStart = start;
		mLength = length;
		mOffset = offset;
		mStartChar = startChar;
		mStartCharIndex = startCharIndex;
		mEndChar = endChar;
		mEndCharIndex = endCharIndex;
	}
}
