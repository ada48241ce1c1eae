package com.valsafen.android.api.event.ads;

import adevents.AdEvent;

/**
 * An ads event about one ad.
 */
public interface SingleAdEvent extends AdEvent {
}
