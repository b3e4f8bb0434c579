/*
 * A Prompt that carries one extra value, a filter file name, taken from the last constructor
 * argument and read back through getFilterFileName. Every other argument is passed unchanged and
 * in the same order to the Prompt constructor.
 */
package com.ralrotia.activator.client.android;

public class ConsumerInfoPrompt extends Prompt {

	private String mFilterFileName;

	public String getFilterFileName() {
		return mFilterFileName;
	}

	public ConsumerInfoPrompt(int activator_id, int seq, String xml_path, int processingtype,
    		boolean enabled, String promptid, String title, boolean required,
			String location, String firstOn, boolean last, boolean fld_flag,
			int fld_order, String key, String contents,
			int fld_maxlen, int fld_minlen, String fld_mask, int fld_lines, boolean fld_secure,
			String fld_fmt, String fld_type, boolean fld_editable, String fld_dependent_fld, String fld_context,
			String filtefilename) {
    	super(activator_id, seq, xml_path, processingtype, enabled, promptid, title, required,
        		location, firstOn, last, fld_flag, fld_order, key, contents, fld_maxlen, fld_minlen,
        		fld_mask, fld_lines, fld_secure, fld_fmt, fld_type, fld_editable, fld_dependent_fld, fld_context);
    	// Stored as given, null included; this constructor is the only place the field is
    	// assigned.
    	this.mFilterFileName = filtefilename;
		
	}
}
