package com.valsafen.android.api.ads;

import com.valsafen.android.api.event.ads.AdIntegrationKind;

/**
 * One ad of an ad break.
 */
public interface Ad {
    String getId();

    AdBreak getAdBreak();

    AdIntegrationKind getIntegration();
}
