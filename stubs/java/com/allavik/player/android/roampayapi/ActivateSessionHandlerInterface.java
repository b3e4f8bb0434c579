// Stand-in for the ROAM pay API (com.allavik.player.android.roampayapi), a payment service client
// that no registry serves. The answer to RoamPayApi.initiateSession.
package com.allavik.player.android.roampayapi;

public interface ActivateSessionHandlerInterface
{
    void onResponse(InitiateSessionResults results);
}
