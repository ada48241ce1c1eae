package adevents;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.ads.AdsEvent;

/**
 * An ads event about one ad, such as the ad beginning.
 */
public interface AdEvent extends AdsEvent {
    Ad getAd();
}
