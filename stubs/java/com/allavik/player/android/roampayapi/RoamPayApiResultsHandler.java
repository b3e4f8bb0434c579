// Stand-in for the ROAM pay API (com.allavik.player.android.roampayapi), a payment service client
// that no registry serves. Receives the answer to a sale, refund or void; callers override both.
package com.allavik.player.android.roampayapi;

import android.util.Log;

public class RoamPayApiResultsHandler
{
    public void onResponse(RoamApiResults results)
    {
        Log.d("RoamPayApi", "Results come back, success=" + results.getSuccess());
    }

    public void onError(RoamPayApi.RoamPayApiErrors errorType)
    {
        Log.e("RoamPayApi", "::RoamPayApiResultsHandler: " + errorType.toString());
    }
}
