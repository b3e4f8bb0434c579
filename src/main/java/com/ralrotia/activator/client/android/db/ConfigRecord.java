/*
 * Holds one config row in memory: the row id fixed at construction plus setting and value, whose
 * setters change only this object, not the stored row; ActivatorDBAdapter.updateConfigSetting
 * takes getID() to write it back.
 */
package com.ralrotia.activator.client.android.db;

/**
 * ConfigRecord class.
 * Represents an individual config record.
 */
public class ConfigRecord {
    
    private int mID;
    private String mSetting;
    private String mValue;
    
    public ConfigRecord(int recordID, String setting, String value) {
        mID = recordID;
        mSetting = setting;
        mValue = value;
    }

    public int getID() {
        return mID;
    }
    
    public String getSetting() {
        return mSetting;
    }
    
    public String getValue() {
        return mValue;
    }
    
    public void setSetting(String setting) {
        mSetting = setting;
    }
    
    public void setValue(String value) {
        mValue = value;
    }
}
