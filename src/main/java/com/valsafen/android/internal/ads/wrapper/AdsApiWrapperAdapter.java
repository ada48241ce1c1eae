/*
 * Adapts the player's Ads API to the AdsWrapper contract. The constructor registers one listener
 * per event type from the generic and IMA event lists through addListener, which both records the
 * pair in the listeners map and subscribes it on ads. Each listener ends in dispatchEvent, which
 * hands single-ad and ad-break events to the AdEventDispatcher. Queries delegate to ads, except
 * getUpcomingAds, and removeAllListeners unregisters every recorded pair.
 */
package com.valsafen.android.internal.ads.wrapper;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType;
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher;
import com.valsafen.android.api.ads.wrapper.AdsApiWrapper;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.ads.AdBreakEvent;
import com.valsafen.android.api.event.ads.SingleAdEvent;
import com.valsafen.android.api.player.Player;

import com.valsafen.android.api.event.ads.AdsEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class AdsApiWrapperAdapter extends AdsWrapper {
    public final AdEventDispatcher eventDispatcher;

    public final Ads ads;

    /**
     * Every subscription made on ads is recorded here so removeAllListeners can unregister it;
     * registering directly on ads instead of through addListener would leave that listener
     * attached.
     */
    public final HashMap<EventType<?>, EventListener<?>> listeners;

    public AdsApiWrapperAdapter(Player player, AdEventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
        this.ads = player.getAds();
        this.listeners = new HashMap<>();

        // Forward generic ad events
        for (EventType<?> eventType : AdsApiWrapper.Companion.getALL_AD_EVENTS()) {
            //noinspection unchecked,rawtypes
            addListener(eventType, (EventListener<AdsEvent>) event -> this.forwardAdEvent(event));
        }

        // Forward IMA specific events
        for (GoogleImaAdEventType eventType : AdsApiWrapper.Companion.getALL_IMA_AD_EVENTS()) {
            //noinspection unchecked,rawtypes
            addListener(eventType, (EventListener<AdsEvent>) event -> this.forwardImaEvent(event));
        }
    }

    @Override
    public final void onAttach() {
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final AdBreak getCurrentAdBreak() {
        return ads.getCurrentAdBreak();
    }

    @Override
    public final List<Ad> getCurrentAds() {
        return ads.getCurrentAds();
    }

    @Override
    public final List<Ad> getUpcomingAds() {
        // Always empty: the upcoming ads are not taken from ads.
        return CollectionsKt.emptyList();
    }

    @Override
    public final void removeAllListeners() {
        // reset() runs while the listeners are still registered on ads.
        reset();
        for (Map.Entry<EventType<?>, EventListener<?>> entry : this.listeners.entrySet()) {
            //noinspection unchecked,rawtypes
            ads.removeEventListener((EventType) entry.getKey(), (EventListener) entry.getValue());
        }

        // Cleared only after every entry was removed from ads, so a later addListener starts from
        // an empty record.
        listeners.clear();
    }

    @Override
    public final boolean isPlaying() {
        return ads.isPlaying();
    }

    public final void addListener(EventType eventType, EventListener listener) {
        listeners.put(eventType, listener);
        ads.addEventListener(eventType, listener);
    }

    private void forwardAdEvent(AdsEvent event) {
        dispatchEvent(event);
    }

    /**
     * Identical to forwardAdEvent; both paths end in dispatchEvent.
     */
    private void forwardImaEvent(AdsEvent event) {
        dispatchEvent(event);
    }

    public final void dispatchEvent(AdsEvent event) {
        // The two checks are independent: an event matching neither type is not forwarded, and
        // each dispatch passes an empty map and null as the last two arguments.
        if (event instanceof SingleAdEvent) {
            eventDispatcher.dispatchAdEvent(((SingleAdEvent) event).getType(), ((SingleAdEvent) event).getAd(), MapsKt.emptyMap(), null);
        }
        if (event instanceof AdBreakEvent) {
            eventDispatcher.dispatchAdBreakEvent(((AdBreakEvent) event).getType(), ((AdBreakEvent) event).getAdBreak(), MapsKt.emptyMap(), null);
        }
    }
}
