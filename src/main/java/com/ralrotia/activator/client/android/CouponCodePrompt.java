/*
 * A Prompt that carries two extra values, a real-time flag and a group ID, taken from its last two
 * constructor arguments and read back through getRealTime and getGroupID. Every other argument is
 * passed unchanged and in the same order to the Prompt constructor.
 */
package com.ralrotia.activator.client.android;

public class CouponCodePrompt extends Prompt{
	private boolean mRealTime = false;
	private String mGroupID = null;
	
	public boolean getRealTime(){
		return this.mRealTime;
	}

	public String getGroupID(){
		return this.mGroupID;
	}
	
	public CouponCodePrompt(int activator_id, int seq, String xml_path,
			int processingtype, boolean enabled, String promptid, String title,
			boolean required, String location, String firstOn, boolean last,
			boolean fld_flag, int fld_order, String key, String contents,
			int fld_maxlen, int fld_minlen, String fld_mask, int fld_lines,
			boolean fld_secure, String fld_fmt, String fld_type,
			boolean fld_editable, String fld_dependent_fld, String fld_context,
			boolean real_time, String group_id) {
		super(activator_id, seq, xml_path, processingtype, enabled, promptid, title, required,
        		location, firstOn, last, fld_flag, fld_order, key, contents, fld_maxlen, fld_minlen,
        		fld_mask, fld_lines, fld_secure, fld_fmt, fld_type, fld_editable, fld_dependent_fld, fld_context);
		// These assignments always replace the field defaults of false and null; the constructor
		// is the only place either field is set.
		this.mRealTime = real_time;
		this.mGroupID = group_id;
	}

}
