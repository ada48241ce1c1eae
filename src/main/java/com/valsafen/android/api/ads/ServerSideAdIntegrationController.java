package com.valsafen.android.api.ads;

/**
 * What the player gives a server-side ad integration to report through.
 */
public interface ServerSideAdIntegrationController {
    String getIntegrationId();
}
