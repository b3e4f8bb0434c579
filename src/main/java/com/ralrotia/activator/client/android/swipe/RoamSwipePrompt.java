/*
 * Prompt subtype that carries the settings and the outcome of a card-swipe charge. Credentials,
 * the QA flag, the transaction label and the cash flag are fixed by the constructor and have only
 * getters. Customer details, the amount and the transaction results start empty and are filled
 * through setters. saveAnswer ignores the text it is given and stores "true" or "false" from the
 * success flag, so setSuccess must be called before an answer is saved.
 */
package com.ralrotia.activator.client.android.swipe;

import com.ralrotia.activator.client.android.Prompt;

public class RoamSwipePrompt extends Prompt {
    
    /**
     * Fixed at construction with no setters, so other credentials need a new prompt instance.
     */
    private String  mActivationKey;
    private String  mUserName;
    private String  mPassword;
    private boolean mQA = false;
    /**
     * Start as empty strings so the getters return non-null until a setter supplies a value; the
     * setters store whatever they are given, null included.
     */
    private String  mName = "";
    private String  mAddress = "";
    private String  mState = "";
    private String  mPostalCode = "";
    private String  mEmail = "";
    /**
     * Charge outcome, defaulting to failure with empty text.
     */
    private String  mTxnId = "";
    private String  mChargeAmount = "";
    private boolean mSuccess = false;
    private String  mError = "";
    private String  mAuthCode = "";
    private String  mTxnLabel = "";
    private boolean mCash = false;
    private String  mClerkDisplay = "";
    
    /**
     * All but the last six parameters go unchanged to Prompt; the last six configure the swipe.
     */
    public RoamSwipePrompt(int id, int order, String name,
                           int maxLength, boolean required, String description,
                           String answer, boolean masked, String hint, String format,
                           boolean fixed, boolean hidden, int maxTextLength, String validator,
                           String errorMessage, int minLength, int inputType, String unit,
                           int maxLengthPerLine, boolean multiline, String prefix, String postfix,
                           boolean readOnly, String note, String longDescription, String activationKey,
                           String userName, String password, boolean QA, String txnLabel,
                           boolean cash) 
    {
        super(id, order, name,
              maxLength, required, description,
              answer, masked, hint, format,
              fixed, hidden, maxTextLength, validator,
              errorMessage, minLength, inputType, unit,
              maxLengthPerLine, multiline, prefix, postfix,
              readOnly, note, longDescription);
        mActivationKey = activationKey;
        mUserName = userName;
        mPassword = password;
        mQA = QA;
        mTxnLabel = txnLabel;
        mCash = cash;
    }
  
    public String getActivationKey()
    {
        return mActivationKey;
    }

    public String getUserName() 
    {
        return mUserName;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public boolean getQA()
    {
        return mQA;
    }
    
    public String getName()
    {
        return mName;
    }

    public String getAddress() 
    {
        return mAddress;
    }
    
    public String getState() 
    {
        return mState;
    }
    
    public String getPostalCode() 
    {
        return mPostalCode;
    }

    public String getEmail() 
    {
        return mEmail;
    }

    public String getTxnId() 
    {
        return mTxnId;
    }

    public String getChargeAmount() 
    {
        return mChargeAmount;
    }

    public boolean getSuccess() 
    {
        return mSuccess;
    }

    public String getError()
    {
        return mError;
    }

    public String getAuthCode()
    {
        return mAuthCode;
    }
    
    public String getTxnLabel()
    {
        return mTxnLabel;
    }

    public String getClerkDisplay()
    {
        return mClerkDisplay;
    }

    public boolean getCash()
    {
        return mCash;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public void setState(String state)
    {
        mState = state;
    }
    
    public void setEmail(String email)
    {
        mEmail = email;
    }

    public void setPostalCode(String postalCode)
    {
        mPostalCode = postalCode;
    }

    public void setTxnId(String txnId)
    {
        mTxnId = txnId;
    }

    public void setChargeAmount(String chargeAmount)
    {
        mChargeAmount = chargeAmount;
    }

    /**
     * Decides what saveAnswer stores, so it must be called before the answer is saved.
     */
    public void setSuccess(boolean success )
    {
        mSuccess = success;
    }

    public void setError(String error)
    {
        mError = error;
    }

    public void setAuthCode(String authCode)
    {
        mAuthCode = authCode;
    }

    public void setClerkDisplay(String clerkDisplay)
    {
        mClerkDisplay = clerkDisplay;
    }

//------------------------------------------------------------------------------------------------
    
    @Override
    public boolean saveAnswer(String answer) 
    {
        // The stored answer comes from mSuccess alone, e.g. after setSuccess(true) a call to
        // saveAnswer("anything") saves "true"; the return value is whatever Prompt.saveAnswer
        // reports.
        if( mSuccess ) {
            return super.saveAnswer("true");
        } else {
            return super.saveAnswer("false");
        }
    }

}
