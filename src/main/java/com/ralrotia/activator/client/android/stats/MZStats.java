/*
 * Serializable set of counters for one day: a survey total, a count per survey name, and photo,
 * video and signature counts. increment picks the counter from the type constant and adds the
 * value to it, and a type that matches no constant changes nothing. MZStatsManager saves these
 * objects with Java serialization, so changing the fields can stop saved files from loading.
 */
package com.ralrotia.activator.client.android.stats;

import java.io.Serializable;
import java.util.HashMap;

public class MZStats implements Serializable {
	
	public static final int PHOTO = 1;
	public static final int VIDEO = 2;
	public static final int SURVEY = 3;
	public static final int SIGNATURE = 4;
	
	private int surveys;
	private HashMap<String, Integer> surveysByName;
	private int photos;
	private int videos;
	private int signatures;

	
	/**
	 * The parameters put signatures before videos, which is not the order the fields are declared
	 * in.
	 */
	public MZStats(int surveys, HashMap<String, Integer> surveysByName, int photos, int signatures, int videos){
		this.surveys = surveys;
		this.surveysByName = surveysByName;
		this.photos = photos;
		this.signatures = signatures;
		this.videos = videos;
	}
	
	/**
	 * For SURVEY the value goes both to the total and to surveyName's entry, and the map is
	 * created on first use; two calls with value 1 for "A" leave surveys at 2 and the map as
	 * {A=2}.
	 */
	public void increment(int type, int value, String surveyName){
		switch(type){
		case PHOTO:
			photos += value;
			break;
		case VIDEO:
			videos += value;
			break;
		case SURVEY:
			surveys += value;
			if (surveysByName == null)
				surveysByName = new HashMap<String, Integer>();
			int val = value;
			if (surveysByName.get(surveyName) != null)
				val += surveysByName.get(surveyName);
			surveysByName.put(surveyName, val);
			break;
		case SIGNATURE:
			signatures += value;
			break;
		}
	}

	public int getSurveys() {
		return surveys;
	}
	public HashMap<String, Integer> getSurveysByName() {
		return surveysByName;
	}
	public int getPhotos() {
		return photos;
	}
	public int getVideos() {
		return videos;
	}
	public int getSignatures() {
		return signatures;
	}

}
