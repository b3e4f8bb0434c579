/*
 * Plain holder for one event's ID, custom ID, name, start and end dates, and test flag. The
 * constructor sets every field and the class exposes only getters. Being Serializable lets an
 * Event be put into a Bundle or Intent as a whole.
 */
package com.ralrotia.activator.client.android.events;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {
	
	  
	  private int mID;
	  private String mCustomID;
	  private String mName;
	  private boolean mTest;
	  private Date mStartDate;
	  private Date mEndDate;
	  
	  public int getID() {
	    return mID;
	  }

	  public String getCustomID() {
	    return mCustomID;
	  }

	  public String getName() {
	    return mName;
	  }

	  public Date getStartDate() {
	    return mStartDate;
	  }
	  
	  public Date getEndDate() {
	    return mEndDate;
	  }
	  
	  public boolean isTest() {
	    return mTest;
	  }
	  
	  /**
	   * The parameter order differs from the field order, with test last, so callers must pass the
	   * flag after both dates.
	   */
	  public Event(int ID, String customID, String name, Date startDate, Date endDate, boolean test) {
	    mID = ID;
	    mCustomID = customID;
	    mName = name;
	    mTest = test;
	    mStartDate = startDate;
	    mEndDate = endDate;
	  }
	  
	}
