// Stand-in for the ROAM pay API (com.allavik.player.android.roampayapi), a payment service client
// that no registry serves. The service's answer to a sale, refund or void.
package com.allavik.player.android.roampayapi;

import java.util.Map;

public class RoamApiResults
{
    private final boolean success;
    private final String authCode;
    private final String clerkDisplay;
    private final String error;
    private final Map<String, String> results;

    /**
     * results holds every field of the answer by name.
     */
    RoamApiResults(boolean success, String authCode, String clerkDisplay, String error, Map<String, String> results)
    {
        this.success = success;
        this.authCode = authCode;
        this.clerkDisplay = clerkDisplay;
        this.error = error;
        this.results = results;
    }

    public boolean getSuccess()
    {
        return success;
    }

    /**
     * "" unless approved.
     */
    public String getAuthCode()
    {
        return authCode;
    }

    /**
     * Text for the clerk: "APPROVED" or "DECLINED".
     */
    public String getClerkDisplay()
    {
        return clerkDisplay;
    }

    /**
     * "" when approved, else why not.
     */
    public String getError()
    {
        return error;
    }

    public Map<String, String> getResults()
    {
        return results;
    }
}
