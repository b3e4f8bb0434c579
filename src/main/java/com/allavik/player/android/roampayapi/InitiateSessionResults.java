/*
 * Holds the outcome of a session initiation: the user name, the email and the error text, plus
 * five flags. The string constructor turns each flag text into a boolean through
 * parseStringToBool, while the no-argument constructor leaves empty strings and false flags for
 * the protected setters to fill.
 */
package com.allavik.player.android.roampayapi;

public class InitiateSessionResults
{

    private String RoamPayUserName = "";
    private String userEmail = "";
    private String error = "";
    private boolean success = false;
    private boolean isBoarded = false;
    private boolean forceChangePassword = false;
    private boolean getAcceptedTermsAndConditions = false;
    private boolean confirmPaymentInfo = false;

    public InitiateSessionResults()
    {
    }

    /**
     * The arguments are positional strings: success comes after the email, and error comes last. A
     * null name, email or error is stored as null, replacing the empty default.
     */
    public InitiateSessionResults(String roamPayUserName, String userEmail, String success, String boarded, String forceChangePassword, String acceptedTerms, String confirmPaymentInfo, String error)
    {
        this.userEmail = userEmail;
        this.RoamPayUserName = roamPayUserName;
        this.error = error;
        this.success = parseStringToBool(success);
        this.isBoarded = parseStringToBool(boarded);
        this.forceChangePassword = parseStringToBool(forceChangePassword);
        this.getAcceptedTermsAndConditions = parseStringToBool(acceptedTerms);
        this.confirmPaymentInfo = parseStringToBool(confirmPaymentInfo);

    }

    /**
     * Only the exact lowercase text true gives true; for example True, 1, an empty string or null
     * all give false.
     */
    private boolean parseStringToBool(String toParse)
    {
        return toParse != null && toParse.equals("true");
    }

    /**
     * Returns an empty string when the object was built with no arguments and never set;
     * CreateActivity treats an empty name as a failed session.
     */
    public String getRoamPayUserName()
    {
        return RoamPayUserName;
    }

    protected void setRoamPayUserName(String roamPayUserName)
    {
        RoamPayUserName = roamPayUserName;
    }

    public String getUserEmail()
    {
        return userEmail;
    }

    protected void setUserEmail(String userEmail)
    {
        this.userEmail = userEmail;
    }

    public String getError()
    {
        return error;
    }

    protected void setError(String error)
    {
        this.error = error;
    }

    public boolean isSuccess()
    {
        return success;
    }

    protected void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean isBoarded()
    {
        return isBoarded;
    }

    protected void setBoarded(boolean boarded)
    {
        isBoarded = boarded;
    }

    public boolean isForceChangePassword()
    {
        return forceChangePassword;
    }

    protected void setForceChangePassword(boolean forceChangePassword)
    {
        this.forceChangePassword = forceChangePassword;
    }

    public boolean isGetAcceptedTermsAndConiditions()
    {
        return getAcceptedTermsAndConditions;
    }

    protected void setGetAcceptedTermsAndConiditions(boolean getAcceptedTermsAndConditions)
    {
        this.getAcceptedTermsAndConditions = getAcceptedTermsAndConditions;
    }

    public boolean isConfirmPaymentInfo()
    {
        return confirmPaymentInfo;
    }

    protected void setConfirmPaymentInfo(boolean confirmPaymentInfo)
    {
        this.confirmPaymentInfo = confirmPaymentInfo;
    }


}
