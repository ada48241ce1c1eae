package com.valsafen.android.api.event.ads;

import adevents.AdEvent2;

/**
 * An ads event about one ad.
 */
public interface SingleAdEvent extends AdEvent2 {
}
