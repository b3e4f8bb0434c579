package com.ralrotia.activator.client.android.io;

import android.os.Handler;
import android.util.Log;

import com.ralrotia.activator.client.android.Photo;

/**
 * Uploads a saved survey (or, in program mode, a program step file) and an optional photo on its
 * own thread, then sends what=30234 to the handler. getSurveyResult() and getPhotoResult() are
 * true on success; with no photo the photo result is true.
 */
public class AsyncProgramUpload implements Runnable {

    private static final String TAG = "AsyncProgramUpload";
    public static final int UPLOAD_COMPLETE = 30234;

    private Handler mHandler;
    private String mServiceUrl;
    private String mDeviceID;
    private String mUserGuid;
    private String mSurveyFileName;
    private Photo mPhoto;
    private boolean mProgramMode;

    private boolean mSurveyResult = false;
    private boolean mPhotoResult = false;

    public AsyncProgramUpload(Handler handler, String serviceUrl, String deviceID, String userGuid,
                              String registrationKey, String surveyFileName, Photo photo, boolean programMode) {
        mHandler = handler;
        mServiceUrl = serviceUrl;
        mDeviceID = deviceID;
        mUserGuid = userGuid;
        mSurveyFileName = surveyFileName;
        mPhoto = photo;
        mProgramMode = programMode;
    }

    public void start() {
        Thread thread = new Thread(this);
        try {
            thread.start();
        } catch (IllegalThreadStateException e) {
            Log.e(TAG, "The Thread has been started before.", e);
        }
    }

    @Override
    public void run() {
        if (mProgramMode) {
            // ProgramGateway appends its endpoint name directly, so the base needs the separator.
            mSurveyResult = ProgramGateway.upload(mServiceUrl + "/", mDeviceID, mSurveyFileName);
        } else {
            mSurveyResult = SurveyGateway.upload(mServiceUrl, mUserGuid, mDeviceID, mSurveyFileName);
        }

        if (mPhoto != null) {
            mPhotoResult = ImageGateway.upload(mServiceUrl + "/", mDeviceID, mUserGuid, mPhoto);
        } else {
            mPhotoResult = true;
        }

        mHandler.sendEmptyMessage(UPLOAD_COMPLETE);
    }

    public boolean getSurveyResult() {
        return mSurveyResult;
    }

    public boolean getPhotoResult() {
        return mPhotoResult;
    }
}
