/*
 * Runs one card-swipe credit sale through RoamPayApi and returns the outcome to the calling
 * activity. onCreate reads customer, amount and credential extras, then chains the steps through
 * mHandler: session activation, arming the swipe, decoding, the charge, and exit. Each
 * asynchronous API callback only records fields and posts a Runnable, so dialogs and finishing
 * happen in the order the posts arrive. Fields carry state between steps: mSession gates
 * re-activation, the mSwiped* fields carry decoded card data into processCharge, and exit packs
 * the result fields into the returned Intent.
 */
package com.ralrotia.activator.client.android.swipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bbpos.swiper.SwiperController;
import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.BaseActivity;
import com.ralrotia.activator.client.android.R;
import com.allavik.player.android.roampayapi.ActivateSessionHandler;
import com.allavik.player.android.roampayapi.ApiSwipeHandler;
import com.allavik.player.android.roampayapi.InitiateSessionResults;
import com.allavik.player.android.roampayapi.RoamApiResults;
import com.allavik.player.android.roampayapi.RoamPayApi;
import com.allavik.player.android.roampayapi.RoamPayApiResultsHandler;

public class RoamSwipeActivity extends BaseActivity
{
//------------------------------------------------------------------------------------------------
    private static final String TAG                    = "RoamSwiper";
    /**
     * Intent extra keys shared with the caller; the customer, credential, amount, label and QA
     * keys are read from the launching Intent, while TXN_ID, SUCCESS, AUTH_CODE, ERROR and
     * CLERK_DISPLAY are written back in the result.
     */
    public static final String  NAME                   = "NAME";
    public static final String  EMAIL                  = "EMAIL";
    public static final String  ADDRESS                = "ADDRESS";
    public static final String  POSTAL_CODE            = "POSTAL_CODE";
    public static final String  STATE                  = "STATE";
    public static final String  CITY                   = "CITY";
    public static final String  USER_NAME              = "USER_NAME";
    public static final String  PASSWORD               = "PASSWORD";
    public static final String  ACTIVATION_KEY         = "KEY";
    public static final String  CHARGE_AMOUNT          = "CHARGE_AMOUNT";
    public static final String  TXN_ID                 = "TXN_ID";
    public static final String  SUCCESS                = "SUCCESS";
    public static final String  AUTH_CODE              = "AUTH_CODE";
    public static final String  ERROR                  = "ERROR";
    public static final String  TRANSACTION_LABEL      = "TRANSACTION_LABEL";
    public static final String  CLERK_DISPLAY          = "CLERK_DISPLAY";
    public static final String  QA                     = "QA";
//------------------------------------------------------------------------------------------------
    public static final String  PROVISION_FILE_NAME  = "provision";
    
    /**
     * Prefix matched against the upper-cased clerk display text to decide whether a sale
     * succeeded.
     */
    private static final String APPROVED             = "APPR";
    
    /**
     * Passed to both setTimeout and initiateSwipe, whereas WAIT_TIMEOUT is a postDelayed delay and
     * so is in milliseconds, 20 seconds.
     */
    final int    SWIPE_TIMEOUT = 20;
    final int    WAIT_TIMEOUT = 20000;
    private final int    INVALID_TXN_ID = -1;
//------------------------------------------------------------------------------------------------
    private String mImageFileName = null;
    private String mLandscapeImageFileName = null;
    private ImageView mImageView = null;
    private LinearLayout mLayout = null;
    private ProgressDialog mDialog = null;
    
    /**
     * Updated by the plug and unplug callbacks of the swipe handler.
     */
    private boolean  mConnected = false;

    /**
     * Credentials and amount for the session and the sale; onCreate ends the activity if any of
     * them is null.
     */
    private String mActivationKey = null;
    private String mUserName = null;
    private String mPassword = null;
    private String mChargeAmount = null;
    private String mClerkDisplay = "";
    private String mOrderNumber = null;
//------------------------------------------------------------------------------------------------
    private String  mAuthCode = "";
    private String  mError = "";
    private String  mTxnId = "";
    private boolean mChargeSuccess = false;
    /**
     * Set once activation returns a non-empty user name; doInitiateSession and the connect dialog
     * skip activation while it is true.
     */
    private boolean mSession = false;
    private boolean mQA = false;
//------------------------------------------------------------------------------------------------
    private String mSwipedEncTrack = null;
    private String mSwipedKsn = null;
    private String mSwipedCardHolderName = null;
    private String mSwipedRedactedNum = null;
    private String mSwipedExpDate = null;
//------------------------------------------------------------------------------------------------
    private String  mName = "";
    private String  mAddress = null;
    private String  mCity = "";
    private String  mState = "";
    private String  mPostalCode = null;
    private String  mEmail = "";
    private String  mTransactionLabel = "";
//------------------------------------------------------------------------------------------------
    private Handler mHandler = new Handler();
    final RoamPayApi mRoamPayApi = new RoamPayApi(this);
    private MyApiSwipeHandler mSwipeHandler = new MyApiSwipeHandler();

//================================================================================================
// Constructor
//================================================================================================
    public RoamSwipeActivity() {
    }
    
//================================================================================================
// Life cycle control
//================================================================================================
    
    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(R.layout.roam_swiper);
        // Must follow setContentView, because it also looks up mLayout and mImageView in the
        // inflated layout.
        initializeIntentData( getIntent() );
        super.setImage(mImageFileName, mLandscapeImageFileName, mImageView);
        
        // In QA mode initializeIntentData fills the first three, so only a missing charge amount
        // can stop the flow here.
        if(mActivationKey == null || mUserName == null || mPassword == null || mChargeAmount == null) {
            Toast.makeText(this, "Missing initiateSession parameters...", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        // Both are required non-empty because they are sent to creditSale with the customer
        // details.
        if(mAddress == null || mAddress.length() == 0 || mPostalCode == null || mPostalCode.length() == 0) {
            Toast.makeText(this, "Missing address or postal code parameters...", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        // Device id, a dash and the current epoch milliseconds, e.g. "dev42-1234567"; this value
        // goes back as TXN_ID, while processCharge builds its own id the same way for the sale
        // request.
        mTxnId = ((ApplicationEx)getApplication()).getDeviceID()+ "-"+System.currentTimeMillis();

        showStatusDialog(R.string.swiper_credit_please_wait);
        // Posted instead of called inline, so activation starts only after onCreate has returned.
        mHandler.post(doInitiateSession);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        mLayout.setOrientation(newConfig.orientation);
        // Reloads the image variant that matches the new orientation through
        // BaseActivity.setImage.
        setImage(mImageFileName, mLandscapeImageFileName, mImageView);
    }
    
    @Override
    public void onBackPressed()
    {
        // Back leaves through exit, so the caller still receives the result extras gathered so
        // far.
        exit(Activity.RESULT_CANCELED);
    }
    
//================================================================================================
// Intent processing  
//================================================================================================
    
    private void initializeIntentData( Intent intent )
    {
        mImageFileName = intent.getStringExtra("IMAGE");
        mLandscapeImageFileName = intent.getStringExtra("LANDSCAPE_IMAGE");
        mLayout = (LinearLayout) findViewById(R.id.roam_swiper_layout);
        mImageView = (ImageView) findViewById(R.id.image_view);
        
        mName = intent.getStringExtra(NAME);
        if(mName == null) mName = "";
        mEmail = intent.getStringExtra(EMAIL);
        if(mEmail == null) mEmail = "";
        mAddress = intent.getStringExtra(ADDRESS);
        mPostalCode = intent.getStringExtra(POSTAL_CODE);
        mState = intent.getStringExtra(STATE);
        if(mState == null) mState = "";
        mCity = intent.getStringExtra(CITY);
        if(mCity == null) mCity = "";
        mTransactionLabel = intent.getStringExtra(TRANSACTION_LABEL);
        if(mTransactionLabel == null) mTransactionLabel = "";
        
        mChargeAmount = intent.getStringExtra(CHARGE_AMOUNT);
        mQA = intent.getBooleanExtra(QA, false);
        // QA mode ignores the credential extras and uses fixed values and a TEST label;
        // processCharge likewise swaps in fixed card and customer data.
        if(mQA) {
            mActivationKey = "YOUR_ACTIVATION_KEY";
            mUserName = "qa_user";
            mPassword = "YOUR_PASSWORD";
            mTransactionLabel = "TEST";
        } else {
            mActivationKey = intent.getStringExtra(ACTIVATION_KEY);
            mUserName = intent.getStringExtra(USER_NAME);
            mPassword = intent.getStringExtra(PASSWORD);
        }
    }

//================================================================================================
// Cleanup 
//================================================================================================
    
    @Override
    protected void onDestroy()
    {
        // Stops the swipe listener before teardown, which covers every path that calls finish.
        mRoamPayApi.deactivateSwipe();
        super.onDestroy();
    }

//================================================================================================
// Return the result to the caller
//================================================================================================
    
    private void exit(int resultCode)
    {
        // Closes any progress dialog, then packs the outcome fields into the result; the result is
        // set with RESULT_OK and the caller learns the outcome from SUCCESS, ERROR and the other
        // extras.
        dismissStatusDialog();
        Intent intent = new Intent();
        intent.putExtra(TXN_ID, mTxnId);
        intent.putExtra(AUTH_CODE, mAuthCode);
        intent.putExtra(ERROR, mError);
        intent.putExtra(SUCCESS, mChargeSuccess);
        intent.putExtra(CLERK_DISPLAY, mClerkDisplay);
        RoamSwipeActivity.this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

//================================================================================================
// Initialize Roam 
//================================================================================================
    private void initiateSession() {
        // Starts activation asynchronously, and its outcome arrives through
        // MyActivateSessionHandler; a synchronous exception is treated like a failed activation
        // and posted to doInvalidSession, which ends the activity.
        try {
            Log.v("initiateSession", "before initiateSession");
            MyActivateSessionHandler sessionHandler = new MyActivateSessionHandler();
            mRoamPayApi.initiateSession(mActivationKey, PROVISION_FILE_NAME, mUserName, mPassword, mQA, sessionHandler);
            Log.v("initiateSession", "after initiateSession");
        }
        catch(Exception ex) {
            Log.v("initiateSession", "initiateSession threw exception");
            mHandler.post(doInvalidSession);
        }
    }

//================================================================================================
// Dialog processing
//================================================================================================
    
    private void showConnectDialog()
    {
        // OK re-arms the swipe, shows the wait dialog and schedules doCheckReady after
        // WAIT_TIMEOUT ms, but only while no session exists; doInitiateSwiper cancels that pending
        // check when it runs.
        dismissStatusDialog();
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(getString(R.string.swiper_please_connect));
        alert.setButton("OK",
                        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if( !mSession ) {
                    mHandler.post( doInitiateSwiper );
                    mHandler.post( doShowWaitDialog );
                    mHandler.postDelayed( doCheckReady, WAIT_TIMEOUT );
                }
            }
        });
        alert.show();
    }

    private void showStatusDialog( int stringId )
    {
        // Each call replaces mDialog, so dismissStatusDialog reaches only the most recent progress
        // dialog.
        mDialog = ProgressDialog.show(this, "", getString(stringId), true);
    }

    private void dismissStatusDialog()
    {
        // Returns quietly when no dialog has been created yet, and the isShowing check lets
        // callers dismiss repeatedly without effect.
        if( mDialog == null ) {
            return;
        }
        if( mDialog.isShowing() ) {
            mDialog.dismiss();
        }
    }
   

    /**
     * Receives the activation result: a non-empty RoamPay user name counts as success, sets
     * mSession and arms the swipe, while a null or empty name or an API error ends the activity
     * through doInvalidSession.
     */
    public class MyActivateSessionHandler extends ActivateSessionHandler
    {
        @Override
        public void onResponse (InitiateSessionResults results){
            Log.d(TAG, "ActivateSession Results...");
            String roampayUser = results.getRoamPayUserName();
            if (roampayUser != null && ! roampayUser.equals("")) {
                mSession = true;
                mHandler.post( doInitiateSwiper );
            } else {
                mHandler.post(doInvalidSession);
            }
        }

        @Override
        public void onError (RoamPayApi.RoamPayApiErrors error ) {
            Log.e(TAG, "Activate error: "+error.name());
            mHandler.post(doInvalidSession);
        }
    }

//================================================================================================
// Tasks posted to the handler
//================================================================================================
    
    private Runnable doInitiateSession = new Runnable() {
        public void run() {
            // When a session already exists, only the wait dialog is cleared.
            if( !mSession ) {
                initiateSession();
            } else {
                dismissStatusDialog();
            }
        }
    };
    
    private Runnable doDeviceNotFound = new Runnable() {
        public void run() {
            // Posted when the reader is unplugged; the toast is shown and the flow ends with the
            // outcome fields still at their defaults.
            Toast.makeText(RoamSwipeActivity.this, R.string.swiper_device_not_found, Toast.LENGTH_LONG).show();
            exit(Activity.RESULT_CANCELED);
        }
    };

    private Runnable doInvalidSession = new Runnable() {
        public void run() {
            Toast.makeText(RoamSwipeActivity.this, "initiateSession failed...", Toast.LENGTH_LONG).show();
            exit(-1);
        }
    };

    private Runnable doChargeComplete = new Runnable() {
        public void run() {
            // Posted by the charge handler after it has recorded the auth code, clerk display,
            // success flag and error, so exit returns those values.
            exit(-1);
        }
    };
    
    private Runnable doDismissStatusDialog = new Runnable() {
        public void run() {
            dismissStatusDialog();
        }
    };
    
    private Runnable doShowConnectDialog = new Runnable() {
        public void run() {
            showConnectDialog();
        }
    };

    private Runnable doInitiateSwiper = new Runnable() {
        public void run() {
            // Removes any doCheckReady that the connect dialog scheduled before arming a new
            // swipe; decode and device errors post this task again, so each retry arms the reader
            // with the same timeout.
            mHandler.removeCallbacks(doCheckReady);
            mRoamPayApi.setTimeout( SWIPE_TIMEOUT );
            MyApiSwipeHandler swipeHandler = new MyApiSwipeHandler();
            mRoamPayApi.initiateSwipe(SWIPE_TIMEOUT, swipeHandler);
        }
    };
    
    private Runnable doCheckReady = new Runnable() {
        public void run() {
        }
    };
    
    private Runnable doTimeout = new Runnable() {
        public void run() {
            Toast.makeText(RoamSwipeActivity.this, R.string.swiper_timeout, Toast.LENGTH_LONG).show();
            exit(Activity.RESULT_CANCELED);
        }
    };
    
    private Runnable doDecodeError = new Runnable() {
        public void run() {
            // Lets the user retry after a failed read: OK posts doInitiateSwiper, which arms the
            // reader again.
            AlertDialog alert = new AlertDialog.Builder(RoamSwipeActivity.this).create();
            alert.setMessage(RoamSwipeActivity.this.getString(R.string.swiper_decode_error));
            alert.setButton("OK",
                            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   mHandler.post( doInitiateSwiper );
               }
            });
            alert.show();
        }
    };
    
    private Runnable doError = new Runnable() {
        public void run() {
            // Same retry path as doDecodeError, with the generic swiper error message for device
            // errors.
            AlertDialog alert = new AlertDialog.Builder(RoamSwipeActivity.this).create();
            alert.setMessage(RoamSwipeActivity.this.getString(R.string.swiper_error));
            alert.setButton("OK",
                            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   mHandler.post( doInitiateSwiper );
               }
            });
            alert.show();
        }
    };
    
    private Runnable doProcessCharge = new Runnable() {
        public void run()
        {
            processCharge();
        }
    };
    
    private Runnable doShowWaitDialog = new Runnable() {
        public void run() {
            showStatusDialog(R.string.swiper_credit_please_wait);
        }
    };
    
    private Runnable doShowProcessingDialog = new Runnable() {
        public void run() {
            showStatusDialog(R.string.swiper_processing_please_wait);
        }
    };
    
//================================================================================================
// Does the charge with the data obtained from the swipe
//================================================================================================
    
    public void processCharge()
    {
        Log.i(TAG, "Processing Charge...");
        
        // In QA mode the swiped card data and several customer fields are overwritten with fixed
        // sample values, so a test sale does not depend on what was swiped.
        if( mQA ) {
            mSwipedRedactedNum = "************4713";
            mSwipedKsn = "0010110505110082";
            mSwipedEncTrack = "xN9gwiDfOBTqT/U/hWRUXZ0oUuo01G1mO7mcWn74NnRict2MTmT8h8jEnsEM/JLFyMSewQz8ksXIxJ7BDPySxQ==";
            mSwipedCardHolderName =  "SAMPLE/PAT^1106101      ";
            mName = "Pat Sample";
            mState = "MA";
            mAddress = "100 Example Street";
        }
        
        // A new id is built for each sale request, separate from the mTxnId returned to the
        // caller.
        String txnId = ((ApplicationEx)getApplication()).getDeviceID()+ "-"+System.currentTimeMillis();
        mOrderNumber = "order111";
        // The sale runs asynchronously and its result comes back through
        // MyRoamPayApiResultsHandler; the arguments are positional, so their order must match the
        // creditSale signature, and the fixed strings and flags fill fields this flow does not
        // collect, with the country fixed to US.
        mRoamPayApi.creditSale(txnId, "", mTransactionLabel, mEmail, "false", mPostalCode,
                               mName, mAddress, "", mCity, mState, "US", "false", "111", mChargeAmount,
                               "", "", "", "0", mSwipedEncTrack, "", mSwipedRedactedNum, mSwipedKsn,
                               mSwipedCardHolderName, false, new MyRoamPayApiResultsHandler() );
    }

//================================================================================================
// Swipe handler
//================================================================================================
    
    public class MyApiSwipeHandler extends ApiSwipeHandler
    {
        @Override
        public void onDecodeCompleted(String encTrack, String ksn, String track2, String redactedNum, String cardHolderName, String expDate, String sessionData )
        {
            Log.i(TAG, "Decode Completed");

            mSwipedEncTrack = encTrack;
            mSwipedKsn = ksn;
            mSwipedCardHolderName = cardHolderName;
            mSwipedRedactedNum = redactedNum;
            mSwipedExpDate = expDate;
            mHandler.post(doShowProcessingDialog);
            mHandler.post(doProcessCharge);
        }

        @Override
        public void onDecodeError(String encTrack)
        {
            Log.i(TAG, "Decode Error: "+encTrack);
            mHandler.post(doDecodeError);
        }
        
        @Override
        public void onError(String message)
        {
            Log.i(TAG, "Device Error: "+message);
            mHandler.post(doError);
        }
        
        /**
         * Interrupt, ready, no-device, decoding-start and waiting-for-device events are only
         * logged and change no state.
         */
        @Override
        public void onInterrupted()
        {
            Log.i(TAG, "Device Interrupted");
        }

        @Override
        public void onDeviceReady(String info)
        {
            Log.i(TAG, "Device Ready: "+info);
        }

        @Override
        public void onNoDeviceDetected()
        {
            Log.i(TAG, "No Device Detected");
        }

        @Override
        public void onTimeout()
        {
            Log.i(TAG, "Device Timeout");
            mHandler.post(doTimeout);
        }
        
        @Override
        public void onDecodingStart()
        {
            Log.i(TAG, "Decoding Start");
        }

        @Override
        public void onWaitingForCardSwipe()
        {
            Log.i(TAG, "Waiting for Card Swipe");
            // Clears the please-wait dialog once the reader is listening for a card.
            mHandler.post(doDismissStatusDialog);
        }

        @Override
        public void onWaitingForDevice()
        {
            Log.i(TAG, "Waiting on Device");
        }

        @Override
        public void onDecodeError(SwiperController.DecodeResult decodeResult)
        {
            Log.i(TAG, "Device DecodeError");
            mHandler.post(doDecodeError);
        }

        @Override
        public void onDevicePlugged()
        {
            Log.i(TAG, "Device Plugged");
            mConnected = true;
        }

        @Override
        public void onDeviceUnplugged()
        {
            // An unplug ends the whole flow through doDeviceNotFound; the flow does not wait for
            // the reader to be plugged in again.
            mConnected = false;
            Log.i(TAG, "Device Unplugged");
            mHandler.post(doDeviceNotFound);
        }
    }
    
    public class MyRoamPayApiResultsHandler extends RoamPayApiResultsHandler
    {
        @Override
        public void onResponse (RoamApiResults results)
        {
            // The success flag from results is only logged; success is decided from the clerk
            // display instead.
            Log.d(TAG, "RoamApiResults: "+results.getSuccess());
            mAuthCode = results.getAuthCode();
            // Upper-casing makes the prefix test case-insensitive, e.g. "Approved 0123" becomes
            // "APPROVED 0123", starts with APPR and sets mChargeSuccess, while "Declined" leaves
            // it false.
            mClerkDisplay = results.getClerkDisplay().toUpperCase();
            if( mClerkDisplay.startsWith(APPROVED) ) {
                mChargeSuccess = true;
            } else {
                mChargeSuccess = false;
            }
            mError = results.getError();
            // The dismiss is posted before doChargeComplete, so the queue closes the dialog and
            // then exits.
            mHandler.post(doDismissStatusDialog);
            mHandler.post(doChargeComplete);
        }
        
        @Override
        public void onError(RoamPayApi.RoamPayApiErrors error)
        {
            Log.e(TAG, "RoamApiResults has error.");
            // On an API error the outcome is reset, so exit reports a failure with the error
            // enum's name as the error text.
            mChargeSuccess = false;
            mAuthCode = "";
            mError = error.name();
            mHandler.post(doDismissStatusDialog);
            mHandler.post(doChargeComplete);
        }
    }
}
