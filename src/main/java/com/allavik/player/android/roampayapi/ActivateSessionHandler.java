/*
 * Default session-activation callback that only logs: a response writes a debug line, and an error
 * writes its error type under the same tag.
 */
package com.allavik.player.android.roampayapi;

import android.util.Log;

public class ActivateSessionHandler implements ActivateSessionHandlerInterface
{
    @Override
    public void onResponse(InitiateSessionResults results)
    {
        Log.d("CreateActivity", "Activate Results come back");
    }

    public void onError(RoamPayApi.RoamPayApiErrors errorType)
    {
        Log.e("CreateActivity", "::ActivateSessionHandler: " + errorType.toString());
    }
}
