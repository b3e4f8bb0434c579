/*
 * Read-only holder for one program step as built by Program.load: its id, name, workflow type,
 * step number, the Survey it presents and whether its captures upload automatically. The only
 * constructor sets every field, replacing the default of mAutoUpload.
 */
package com.ralrotia.activator.client.android;

public class ProgramStep 
{
	private int mId;
	private int mWorkFlowType;
	private String mName;
	private int mProgramStep;
	private Survey mSurvey;
	private boolean mAutoUpload = true;
	
	
	public ProgramStep (int id, String name, int workFlowType, int step, Survey survey, boolean autoUpload)
	{
		mId = id;
		mName = name;
		mWorkFlowType = workFlowType;
		mProgramStep = step;
		mSurvey = survey; 
		mAutoUpload = autoUpload;
	}

	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}

	public int getWorkFlowType() {
		return mWorkFlowType;
	}

	public int getProgramStep() {
		return mProgramStep;
	}

	public Survey getSurvey() {
		return mSurvey;
	}
	
	public boolean getAutoUpload(){
		return mAutoUpload;
	}
	
	
}
