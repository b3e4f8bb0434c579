/*
 * Reads a file of extraction rules and applies them to a scanned string, cutting out one field per
 * rule. The constructor parses the file once and turns each Prompt element inside the first
 * Prompts element into a FilterPrompt through loadFilterPrompt. process can then be called on each
 * new input; it writes each field into its prompt's value, which is read back through getPrompts.
 * A field is located by fixed position, by counting delimiters, or by a start and end given as
 * positions or as counted marker characters, and nthOccurrence does the counting.
 */
package com.ralrotia.activator.client.android.filteredscan;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterScanner {

	private final static String TAG = "FilterScanner";

	private final static String TAG_NAME = "tag";
	private final static String TYPE = "type";
	private final static String VARIABLE = "variable";
	private final static String FIXED = "fixed";
	private final static String DELIMITED = "delimited";
	private final static String FORMAT = "format";
	private final static String DELIMITER = "delimiter";
	private final static String DELIMITER_INDEX = "delimiterIndex";
	private final static String LENGTH = "length";
	private final static String START = "start";
	private final static String START_CHAR = "startChar";
	private final static String END_CHAR = "endChar";
	private final static String START_CHAR_INDEX = "startCharIndex";
	private final static String END_CHAR_INDEX = "endCharIndex";
	private final static String PROMPTS = "Prompts";
	private final static String PROMPT = "Prompt";
	private final static String OFFSET = "offset";

	private final static int FORMAT_FIXED = 1;
	private final static int FORMAT_DELIMITED = 2;
	private final static int FORMAT_VARIABLE = 4;

	private ArrayList<FilterPrompt> mPrompts;
	private String mFileName = null;

	public String getFileName() {
		return mFileName;
	}

	public ArrayList<FilterPrompt> getPrompts() {
		return mPrompts;
	}

	/**
	 * Any failure while opening or parsing is logged and swallowed. A missing or malformed file
	 * therefore gives a scanner with no prompts, or with only the prompts read before the failing
	 * one, and the file name is still set afterwards.
	 */
	public FilterScanner(String fileName) {

		mPrompts = new ArrayList<FilterPrompt>();

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		FileInputStream stream = null;

		try {
			File file = new File(fileName);
			Log.i(TAG, "parse: File=" + fileName);
			stream = new FileInputStream (file);

			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(stream);

			Element prompts = (Element) document.getElementsByTagName(PROMPTS).item(0);

			NodeList prompt = prompts.getElementsByTagName(PROMPT);    	
			for (int i=0; i < prompt.getLength(); i++) {
				FilterPrompt filterPrompt = loadFilterPrompt (prompt.item(i));
				// An unknown format gives null; it is left out so callers never see a null prompt.
				if (filterPrompt != null) {
					mPrompts.add(filterPrompt);
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());

		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		mFileName = fileName;
	}

	/**
	 * Used only for the delimiter attribute, and an empty value throws from charAt. For example,
	 * "*44" yields the character with code 44, ','.
	 */
	private char charFromString (String stringChar) {

		// "*<number>" gives the character by its code
		if (stringChar.startsWith("*")) {
			return ((char)Integer.valueOf(stringChar.substring(1, stringChar.length())).intValue());
		} else {
			return stringChar.charAt(0);
		}
	}

	private FilterPrompt loadFilterPrompt (Node node) {

		FilterPrompt filterPrompt = null;

		NamedNodeMap attributes = node.getAttributes();

		// type, format and tag are required: if one is missing, getNamedItem returns null, the
		// call throws, and the remaining prompts are not loaded. offset is optional and defaults
		// to 0.
		int type = Integer.parseInt(attributes.getNamedItem(TYPE).getNodeValue());
		String format = attributes.getNamedItem(FORMAT).getNodeValue();
		String tag = attributes.getNamedItem(TAG_NAME).getNodeValue();
		int offset = 0;
		Node offsetNode = attributes.getNamedItem(OFFSET);
		if (offsetNode!=null) {
			offset = Integer.parseInt(offsetNode.getNodeValue());
		}

		if (format.compareTo(FIXED) == 0) {
			int format_value = FORMAT_FIXED;
			int start = Integer.parseInt(attributes.getNamedItem(START).getNodeValue());
			int length = Integer.parseInt(attributes.getNamedItem(LENGTH).getNodeValue());
			filterPrompt = new FilterPrompt(type, tag, format_value, (char)0, -1, start, length, offset, (char)0, -1, (char)0, -1);

		} else if (format.compareTo(DELIMITED) == 0) {
			int format_value = FORMAT_DELIMITED;
			char delimiter = charFromString(attributes.getNamedItem(DELIMITER).getNodeValue());
			int delimiterIndex = Integer.parseInt(attributes.getNamedItem(DELIMITER_INDEX).getNodeValue());
			filterPrompt = new FilterPrompt(type, tag, format_value, delimiter, delimiterIndex, -1, -1, offset, (char)0, -1, (char)0, -1);

		} else if (format.compareTo(VARIABLE) == 0) {

			int format_value = FORMAT_VARIABLE;
			int start = -1;
			if (attributes.getNamedItem(START) != null) {
				start = Integer.parseInt(attributes.getNamedItem(START).getNodeValue());
			}
			// Unlike delimiter, startChar and endChar take the first character of the attribute
			// literally, with no "*" code form.
			char startChar = 0;
			if (attributes.getNamedItem(START_CHAR) != null) {
				startChar = String.valueOf(attributes.getNamedItem(START_CHAR).getNodeValue()).charAt(0);
			}
			char endChar = 0;
			if (attributes.getNamedItem(END_CHAR) != null) {
				endChar = String.valueOf(attributes.getNamedItem(END_CHAR).getNodeValue()).charAt(0);
			}
			int startCharIndex = -1;
			if (attributes.getNamedItem(START_CHAR_INDEX) != null) {
				startCharIndex = Integer.parseInt(attributes.getNamedItem(START_CHAR_INDEX).getNodeValue());
			}
			int endCharIndex = -1;
			if (attributes.getNamedItem(END_CHAR_INDEX) != null) {
				endCharIndex = Integer.parseInt(attributes.getNamedItem(END_CHAR_INDEX).getNodeValue());
			}
			int length = -1;
			if (attributes.getNamedItem(LENGTH) != null) {
				length = Integer.parseInt(attributes.getNamedItem(LENGTH).getNodeValue());
			}
			filterPrompt = new FilterPrompt(type, tag, format_value, (char)0, -1, start, length, offset, startChar, startCharIndex, endChar, endCharIndex);
		}

		return filterPrompt;
	}

	/**
	 * Returns the index of the n-th occurrence of c, counting from 1, or -1 if there are fewer.
	 * For "a,b,c" with n=2, the first search finds 1, and the loop then searches from 2 and finds
	 * 3. An n of 0 or 1 gives the first occurrence.
	 */
	private static int nthOccurrence(String str, char c, int n) {
		int pos = str.indexOf(c, 0);
		while (--n > 0 && pos != -1) {
			pos = str.indexOf(c, pos + 1);
		}
		return pos;
	}

	/**
	 * Each prompt is cleared first, and an exception while extracting it is logged and leaves it
	 * empty, so one bad rule doesn't stop the others. The method returns true in every case.
	 */
	public boolean process (String data) {
		boolean status = true;
		for (int p=0;p<mPrompts.size();p++) {
			FilterPrompt prompt = mPrompts.get(p);
			prompt.setValue("");

			try {
				int format = prompt.getFormat();
				switch (format) {
				case FORMAT_FIXED:
					// Example: start 3, offset 2 and length 4 give data.substring(5, 9).
					int index = prompt.getStart() + prompt.getOffset();
					prompt.setValue(data.substring(index, index + prompt.getLength()));

					break;
				case FORMAT_DELIMITED:
					// delimiterIndex 0 selects the first field, which starts at 0 with no offset.
					// Otherwise the field starts just past the delimiterIndex-th delimiter, moved
					// by offset, and a missing delimiter leaves the value empty.
					index = 0;
					if (prompt.mDelimiterIndex != 0) {
						int location = nthOccurrence(data, prompt.getDelimiter(), prompt.mDelimiterIndex);
						if (-1 == location) {
							continue;
						}
						index = location + prompt.getOffset() + 1;
					}

					// The field ends at the next delimiter or at the end of the data. Example:
					// "AA|BBB|C" with '|' and index 1 gives start 3, end 6, "BBB".
					int end = nthOccurrence(data, prompt.getDelimiter(), prompt.mDelimiterIndex+1);
					if (-1 == end) {
						end = data.length();
					}

					prompt.setValue(data.substring(index,end));
					break;
				case FORMAT_VARIABLE:
					processVariablePrompt (data, prompt);

					break;
				}

			} catch (Exception e) {

				Log.e (TAG, e.toString());
			}

		}
		return status;
	}

	/**
	 * The start comes from start if set, else from the startCharIndex-th startChar plus offset
	 * plus one. The end comes from start plus length if set, else from the endCharIndex-th endChar
	 * counted from the beginning of the data, or from the data end if that character is absent. An
	 * unset start or end stays -1, and substring then throws into the caller's catch. process does
	 * not read the return value.
	 */
	private boolean processVariablePrompt (String data, FilterPrompt prompt) {

		int start = -1;
		int end = -1;

		// offset is added only in the startChar case, not to a given start.
		if (-1 != prompt.getStart()) {
			start = prompt.getStart();

		} else if (0 != prompt.getStartChar()) {
			int location = nthOccurrence(data, prompt.getStartChar(), prompt.getStartCharIndex());
			if (-1 == location) {
				return false;
			}
			start = location + prompt.getOffset() + 1;
		}

		if (-1 != prompt.getLength()) {
			end = start + prompt.getLength();

		} else if (0 != prompt.getEndChar()) {
			int location = nthOccurrence(data, prompt.getEndChar(), prompt.getEndCharIndex());
			if (-1 == location) {
				end = data.length();
			} else {
				end = location;
			}
		}

		prompt.setValue(data.substring(start, end));

		return true;
	}

}
